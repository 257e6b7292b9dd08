// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): only the members the app calls.
// loadAds answers later on the main thread with test ads, one at a time, as if each came over the
// network, and no network is used. When an ad's turn comes and the device has no connected network,
// the batch ends there: no more ads come from it and the AdListener hears onAdFailedToLoad(2).
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {

    private final Context context;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener;
    private final AdListener adListener;
    private boolean loading;

    private AdLoader(Context context, UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener,
                     AdListener adListener) {
        this.context = context;
        this.listener = listener;
        this.adListener = adListener;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Hands n test ads to the listener; isLoading() is false by the time the last one arrives, or
     * once the batch has failed for want of a network.
     */
    public void loadAds(AdRequest request, int n) {
        loading = n > 0;
        Handler main = new Handler(Looper.getMainLooper());
        for (int i = 1; i <= n; i++) {
            final int number = i;
            main.postDelayed(() -> {
                if (!connected()) {
                    main.removeCallbacksAndMessages(null);
                    loading = false;
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(2); // the SDK's network-error code
                    }
                    return;
                }
                loading = number < n;
                listener.onUnifiedNativeAdLoaded(testAd(number));
            }, 100L * number);
        }
    }

    private boolean connected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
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
        private final Context context;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(context, listener, adListener);
        }
    }
}
