// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): only the members the app calls.
// loadAds answers later on the main thread with test ads, one at a time, as if each came over the
// network, and no network is used.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {

    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener;
    private boolean loading;

    private AdLoader(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
        this.listener = listener;
    }

    public boolean isLoading() {
        return loading;
    }

    /** Hands n test ads to the listener; isLoading() is false by the time the last one arrives. */
    public void loadAds(AdRequest request, int n) {
        loading = n > 0;
        Handler main = new Handler(Looper.getMainLooper());
        for (int i = 1; i <= n; i++) {
            final int number = i;
            main.postDelayed(() -> {
                loading = number < n;
                listener.onUnifiedNativeAdLoaded(testAd(number));
            }, 100L * number);
        }
    }

    /** Odd-numbered test ads carry an icon, a rating and an advertiser; even ones have none. */
    private static UnifiedNativeAd testAd(int number) {
        boolean full = number % 2 == 1;
        NativeAd.Image icon = !full ? null : new NativeAd.Image() {
            @Override
            public Drawable getDrawable() {
                return new ColorDrawable(0xFF1E88E5);
            }
        };
        return new UnifiedNativeAd("Test ad " + number, "A test ad from the ads stand-in.", "Open",
                icon, full ? 4.5 : null, full ? "Test advertiser" : null);
    }

    public static class Builder {
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(listener);
        }
    }
}
