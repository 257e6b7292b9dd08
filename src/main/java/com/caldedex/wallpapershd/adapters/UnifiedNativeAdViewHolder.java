/*
 * Prepares a RecyclerView row for a native ad. It treats the row's root as a UnifiedNativeAdView
 * and tells it which child views hold each ad asset, so an adapter can later fill the ad through
 * getAdView.
 */
package com.caldedex.wallpapershd.adapters;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caldedex.wallpapershd.R;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * Row for one native ad, in the layout ad_unified. Its asset views are registered with the ad view.
 */
public class UnifiedNativeAdViewHolder extends RecyclerView.ViewHolder {

    private UnifiedNativeAdView adView;

    public UnifiedNativeAdViewHolder(@NonNull View view) {
        super(view);
        // The row's root view must itself be a UnifiedNativeAdView, or this cast throws
        // ClassCastException.
        adView = (UnifiedNativeAdView) view;
        // The asset views are looked up once per holder here rather than on every bind.
        // Registering them tells the ad view which view shows which asset.
        adView.setHeadlineView(view.findViewById(R.id.ad_headline));
        adView.setBodyView(view.findViewById(R.id.ad_body));
        adView.setCallToActionView(view.findViewById(R.id.ad_call_to_action));
        adView.setIconView(view.findViewById(R.id.ad_app_icon));
        adView.setStarRatingView(view.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(view.findViewById(R.id.ad_advertiser));
    }

    public UnifiedNativeAdView getAdView() {
        return adView;
    }
}
