/*
 * Drives a RecyclerView whose single list mixes Pixabay hits, Pexels photos and native ads, with
 * each element's class choosing its row type and layout. Binding loads a thumbnail through Picasso
 * over a random colour placeholder, or fills the native ad view. addItems grows the shared list
 * and requests a batch of ads, and when the batch completes the ads are inserted at every
 * fifteenth index of that list. A tap on a content row starts WallpapersDetails with a larger
 * image URL plus either the Pixabay tags or a "By ..." photographer credit.
 */
package com.caldedex.wallpapershd.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.caldedex.wallpapershd.R;
import com.caldedex.wallpapershd.activities.WallpapersDetails;
import com.caldedex.wallpapershd.model.Hit;
import com.caldedex.wallpapershd.modelPexels.Photo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Adapter class to populate the images in RecyclerView
 * */

public class AdapterSpaceWallpapers extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Serves for layout-independent work: intents, activity starts, the ad unit string and the ad
     * loader.
     */
    private Context mContext;
    /**
     * The caller's list itself, not a copy, so insertions here also appear there; only Hit, Photo
     * and UnifiedNativeAd elements fit the casts used below.
     */
    private List<Object> mRecyclerViewItems;

    private AdLoader adLoader;
    /**
     * Accumulates loaded ads from every addItems call; nothing removes them, so any earlier ad
     * stays a candidate.
     */
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();
    /**
     * Holds the next index to receive an ad, starting at 15 and advancing by 15 per insertion; it
     * survives across addItems calls, so each page continues where the last slot left off.
     */
    private int adPerItems = 15; // Number of contents after which one ad will appear

    public AdapterSpaceWallpapers(Context context, List<Object> recyclerViewItems) {
        mContext = context;
        mRecyclerViewItems = recyclerViewItems;
    }

    // An inner class to hold the views from the Pixabay image list item
    public class PixabayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageViewPixabay;

        PixabayViewHolder(View view) {
            super(view);
            imageViewPixabay = view.findViewById(R.id.bg_pixabay);
            // Clicks anywhere on the row reach this holder.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            //Pixabay's image
            Hit hitsSpaceImages = (Hit) mRecyclerViewItems.get(getAdapterPosition());
            // The larger image is handed to the details screen; the row itself shows only the
            // preview URL.
            String spaceHDImageUrl = hitsSpaceImages.getLargeImageURL();
            // The Pixabay tags are sent as they are, without the "By " prefix the Pexels holder
            // adds.
            String imageTags = hitsSpaceImages.getTags();
            Intent intent = new Intent(mContext, WallpapersDetails.class);

            // Both holders start WallpapersDetails with the same image_url and image_tags keys.
            intent.putExtra("image_url", spaceHDImageUrl);
            intent.putExtra("image_tags", imageTags);
            mContext.startActivity(intent);
        }
    }

    // An inner class to hold the views from the Pexels image list item
    public class PexelsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageViewPexels;

        PexelsViewHolder(View view) {
            super(view);
            imageViewPexels = view.findViewById(R.id.bg_pexels);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Pexels's image
            Photo photoPexels = (Photo) mRecyclerViewItems.get(getAdapterPosition());
            // Portrait size is sent to the details screen, while the row loads the small size.
            String spaceHDImageUrl = photoPexels.getSrc().getPortrait();
            String imageTags = photoPexels.getPhotographer();
            Intent intent = new Intent(mContext, WallpapersDetails.class);

            intent.putExtra("image_url", spaceHDImageUrl);
            // The photographer name is sent with a "By " prefix as the credit.
            intent.putExtra("image_tags", "By " + imageTags);
            mContext.startActivity(intent);
        }
    }

    /**
     * Any distinct ints work; getItemViewType produces them and onCreateViewHolder branches on
     * them.
     */
    private static final int UNIFIED_NATIVE_AD_VIEW_TYPE = 3;
    private static final int MENU_ITEM_VIEW_TYPE_PEXELS = 2;
    private static final int MENU_ITEM_VIEW_TYPE_PIXABAY = 0;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case UNIFIED_NATIVE_AD_VIEW_TYPE:
                // Inflates the native ad layout
                View nativeAdLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_unified, parent, false);
                viewHolder = new UnifiedNativeAdViewHolder(nativeAdLayoutView);
                break;
            case MENU_ITEM_VIEW_TYPE_PEXELS:
                View menuItemLayoutViewPexels = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pexels, parent, false);
                viewHolder = new PexelsViewHolder(menuItemLayoutViewPexels);
                break;
            // Every type other than the ad and Pexels values lands here and gets the Pixabay
            // layout.
            default:
                View menuItemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pixabay, parent, false);
                viewHolder = new PixabayViewHolder(menuItemLayoutView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Derived from the element at position, so it agrees with the holder created for that row.
        int viewType = getItemViewType(position);

        // Rebuilt and shuffled on each bind, so every cell gets one of the ten colours as its
        // loading placeholder.
        List<Integer> mDefaultColors = new ArrayList<>();
        mDefaultColors.add(R.color.color1);
        mDefaultColors.add(R.color.color2);
        mDefaultColors.add(R.color.color3);
        mDefaultColors.add(R.color.color4);
        mDefaultColors.add(R.color.color5);
        mDefaultColors.add(R.color.color6);
        mDefaultColors.add(R.color.color7);
        mDefaultColors.add(R.color.color8);
        mDefaultColors.add(R.color.color9);
        mDefaultColors.add(R.color.color10);
        Collections.shuffle(mDefaultColors);
        // With ten colours this is nextInt(9), an index from 0 to 8 in the shuffled list.
        int randomColor = new Random().nextInt(mDefaultColors.size() - 1);

        switch (viewType) {
            case UNIFIED_NATIVE_AD_VIEW_TYPE:
                UnifiedNativeAd nativeAd = (UnifiedNativeAd) mRecyclerViewItems.get(position);
                // getAdView on UnifiedNativeAdViewHolder supplies the view that
                // populateNativeAdView fills.
                populateNativeAdView(nativeAd, ((UnifiedNativeAdViewHolder) holder).getAdView());
                break;

            case MENU_ITEM_VIEW_TYPE_PEXELS:
                PexelsViewHolder pexelsViewHolder = (PexelsViewHolder) holder;
                Photo photos = (Photo) mRecyclerViewItems.get(position);
                // The small source keeps the grid light; adt_ic_error is shown if the load fails.
                String spaceHDImageUrlPexels = photos.getSrc().getSmall();
                Picasso.get()
                        .load(spaceHDImageUrlPexels)
                        .placeholder(mDefaultColors.get(randomColor))
                        .error(R.drawable.adt_ic_error)
                        .into(pexelsViewHolder.imageViewPexels);
                break;

            default:
                PixabayViewHolder pixabayViewHolder = (PixabayViewHolder) holder;
                Hit hitsSpaceImages = (Hit) mRecyclerViewItems.get(position);
                // The preview URL fills the cell; the large URL is fetched only after a tap.
                String spaceHDImageUrl = hitsSpaceImages.getPreviewURL();
                Picasso.get()
                        .load(spaceHDImageUrl)
                        .placeholder(mDefaultColors.get(randomColor))
                        .error(R.drawable.adt_ic_error)
                        .into(pixabayViewHolder.imageViewPixabay);
                break;
        }
    }

    // Filling up the ad's assets
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // Optional assets are hidden when the ad doesn't provide them.
        if (nativeAd.getIcon() == null) {
            // INVISIBLE keeps the slot's space so the ad layout does not shift.
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Registers the native ad with its view.
        adView.setNativeAd(nativeAd);
    }

    @Override
    public int getItemCount() {
        // Ads count as rows too, since they share the list with content.
        return mRecyclerViewItems.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // Elements that are neither ads nor Photos are treated as Pixabay rows and cast to Hit
        // when bound.
        if (mRecyclerViewItems.get(position) instanceof UnifiedNativeAd) {
            return UNIFIED_NATIVE_AD_VIEW_TYPE;
        } else if (mRecyclerViewItems.get(position) instanceof Photo) {
            return MENU_ITEM_VIEW_TYPE_PEXELS;
        } else {
            return MENU_ITEM_VIEW_TYPE_PIXABAY;
        }
    }

    // Adds items and loads native ads to insert between them
    public void addItems(List<Object> items) {
        // The new page is appended before any ad slot is computed.
        mRecyclerViewItems.addAll(items);

        // Skips the ad request only when the list is still empty after the append.
        if (!mRecyclerViewItems.isEmpty()) {
            // Each call replaces adLoader; both callbacks read this field to tell whether the
            // batch has finished.
            adLoader = new AdLoader.Builder(mContext, mContext.getString(R.string.native_ad_unit))
                    .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            // Ads are stored one by one, and placement runs once isLoading reports
                            // the batch is over.
                            mNativeAds.add(unifiedNativeAd);
                            if (!adLoader.isLoading()) {
                                if (mNativeAds.size() <=0) {
                                    return;
                                }
                                // The list grows by one per insert. From 20 items: an ad goes in
                                // at 15 (size 21), then 30 is not below 21, so the loop stops and
                                // the next page starts at slot 30.
                                while (adPerItems < mRecyclerViewItems.size()) {
                                    // Any stored ad may be chosen, so repeats across slots are
                                    // possible.
                                    int randomIndex = new Random().nextInt(mNativeAds.size());
                                    mRecyclerViewItems.add(adPerItems, mNativeAds.get(randomIndex));
                                    adPerItems = adPerItems + 15;
                                }
                                // A full refresh, because the inserts move every later row.
                                notifyDataSetChanged();
                            }
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // A failed last request still places whatever ads arrived earlier;
                            // with none stored, the guard returns.
                            if (!adLoader.isLoading()) {
                                if (mNativeAds.size() <=0) {
                                    return;
                                }
                                while (adPerItems < mRecyclerViewItems.size()) {
                                    int randomIndex = new Random().nextInt(mNativeAds.size());
                                    mRecyclerViewItems.add(adPerItems, mNativeAds.get(randomIndex));
                                    adPerItems = adPerItems + 15;
                                }
                                notifyDataSetChanged();
                            }
                        }
                    }).build();
            // Asks for up to 5 ads; results come back through the callbacks after this method
            // returns.
            adLoader.loadAds(new AdRequest.Builder().build(), 5);
        }
        // Content shows right away, ahead of any ads.
        notifyDataSetChanged();
    }
}
