/*
 * Binds a RecyclerView to one list that mixes Hit wallpapers, Photo wallpapers and native ads,
 * choosing the layout for each position by the element's class. Binding loads each thumbnail
 * through Picasso over a random color placeholder or fills an ad view. A tap on a wallpaper starts
 * WallpapersDetails with an image address and caption. addItems grows the caller's list, loads up
 * to five native ads, and after the final callback inserts ads every 15 positions, carrying the
 * insertion index and ad pool over to later calls.
 */
package com.caldedex.wallpapershd.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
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

public class AdapterDesignWallpapers extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder. Code 0 is the
     * fallback for anything that is neither an ad nor a Photo.
     */
    private static final int MENU_ITEM_VIEW_TYPE_PIXABAY = 0;
    private static final int MENU_ITEM_VIEW_TYPE_PEXELS = 2;
    private static final int UNIFIED_NATIVE_AD_VIEW_TYPE = 3;

    /**
     * This is the caller's own list, stored without a copy. addItems appends to it and ad objects
     * are inserted straight into it.
     */
    private List<Object> mRecyclerViewItems;
    private Context mContext;

    /**
     * Pool of every loaded ad. Insertions pick from it at random, so repeats across positions are
     * possible.
     */
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();
    private AdLoader adLoader;
    /**
     * Position of the next ad. It advances by 15 per insert and persists between addItems calls,
     * keeping the spacing continuous across pages.
     */
    private int adPerItems = 15;

    public AdapterDesignWallpapers(Context mContext, List<Object> mRecyclerViewItems ) {
        this.mContext = mContext;
        this.mRecyclerViewItems = mRecyclerViewItems;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v;
        // Any type other than the ad and Pexels codes, including 0, falls through to the Pixabay
        // layout.
        switch (viewType) {
            case UNIFIED_NATIVE_AD_VIEW_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_unified,parent,false);
                return new UnifiedNativeAdViewHolder(v);

            case MENU_ITEM_VIEW_TYPE_PEXELS:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pexels,parent,false);
                return new PexelsViewHolder(v);

            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pixabay,parent,false);
                return new PixabayViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is derived again from the element so that the casts in each case agree with its
        // class.
        int viewType = getItemViewType(position);

        switch (viewType) {
            case MENU_ITEM_VIEW_TYPE_PIXABAY:
                List<Integer> list = new ArrayList<>();
                list.add(R.color.color1);
                list.add(R.color.color2);
                list.add(R.color.color3);
                list.add(R.color.color4);
                list.add(R.color.color5);
                list.add(R.color.color6);
                list.add(R.color.color7);
                list.add(R.color.color8);
                list.add(R.color.color9);
                list.add(R.color.color10);

                Collections.shuffle(list);
                Random rand = new Random();
                // The shuffled ten-color palette is rebuilt per bind. n falls in 0 to 8 because
                // nextInt gets 10 - 1 = 9 as its exclusive bound, and the chosen color fills the
                // view until the preview loads.
                int n = rand.nextInt(list.size() - 1);

                PixabayViewHolder pixabayViewHolder = (PixabayViewHolder)holder;

                Hit mHit = (Hit) mRecyclerViewItems.get(position);
                String photo = mHit.getPreviewURL();

                // The preview address goes into the row image. A failed load shows the error
                // drawable.
                Picasso.get()
                        .load(photo)
                        .placeholder(list.get(n))
                        .error(R.drawable.adt_ic_error)
                        .into(pixabayViewHolder.imageViewPixabay);

                break;
                
            case MENU_ITEM_VIEW_TYPE_PEXELS:
                List<Integer> list2 = new ArrayList<>();
                list2.add(R.color.color1);
                list2.add(R.color.color2);
                list2.add(R.color.color3);
                list2.add(R.color.color4);
                list2.add(R.color.color5);
                list2.add(R.color.color6);
                list2.add(R.color.color7);
                list2.add(R.color.color8);
                list2.add(R.color.color9);
                list2.add(R.color.color10);

                Collections.shuffle(list2);
                Random rand2 = new Random();
                int n2 = rand2.nextInt(list2.size() - 1);

                PexelsViewHolder pexelsViewHolder = (PexelsViewHolder) holder;
                Photo mPhoto = (Photo) mRecyclerViewItems.get(position);
                // Thumbnails use the small size, while a click passes the portrait size on to the
                // details screen.
                String photos = mPhoto.getSrc().getSmall();

                Picasso.get()
                        .load(photos)
                        .placeholder(list2.get(n2))
                        .error(R.drawable.adt_ic_error)
                        .into(pexelsViewHolder.imageViewPexels);

                break;

            case UNIFIED_NATIVE_AD_VIEW_TYPE:
                // The element here is the ad object that addItems placed at this index.
                UnifiedNativeAd nativeAd = (UnifiedNativeAd)mRecyclerViewItems.get(position);
                populateNativeAdView(nativeAd, ((UnifiedNativeAdViewHolder) holder).getAdView());
                break;
        }


    }


    @Override
    public int getItemCount() {
        return mRecyclerViewItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Ads are tested before Photo. All other elements, Hit among them, become Pixabay rows and
        // are cast to Hit.
        Object recyclerViewItem = mRecyclerViewItems.get(position);
        if (recyclerViewItem instanceof UnifiedNativeAd) {
            return UNIFIED_NATIVE_AD_VIEW_TYPE;
        } else if (recyclerViewItem instanceof Photo) {
            return MENU_ITEM_VIEW_TYPE_PEXELS;
        } else {
            return MENU_ITEM_VIEW_TYPE_PIXABAY;
        }
    }


   /**
    * Holder for Hit rows. It registers itself as the click listener of the entire item view.
    */
   public class PixabayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

       public ImageView imageViewPixabay;

        PixabayViewHolder(@NonNull View itemView) {
            super(itemView);
            imageViewPixabay = itemView.findViewById(R.id.bg_pixabay);
            itemView.setOnClickListener(this);

        }

       @Override
       public void onClick(View v) {
           // The position is taken when the click happens, so it stays correct after ads have
           // shifted items.
           int position = getAdapterPosition();

           Hit hit = (Hit) mRecyclerViewItems.get(position);
           // The large image address and the tags are sent under "image_url" and "image_tags", the
           // same keys the Pexels holder uses.
           String wallUrl = hit.getLargeImageURL();
           String wallTag = hit.getTags();

           Intent intent = new Intent(mContext, WallpapersDetails.class);
           intent.putExtra("image_url", wallUrl);
           intent.putExtra("image_tags", wallTag);
           mContext.startActivity(intent);

       }
   }

    public class PexelsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView imageViewPexels;

        PexelsViewHolder(@NonNull View itemView) {
            super(itemView);
            imageViewPexels = itemView.findViewById(R.id.bg_pexels);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();

            Photo photo =  (Photo) mRecyclerViewItems.get(position);
            String wallUrl = photo.getSrc().getPortrait();
            String wallTag = photo.getPhotographer();

            Intent intent = new Intent(mContext, WallpapersDetails.class);
            intent.putExtra("image_url", wallUrl);
            // The photographer value gets a prefix, turning X into "By X".
            intent.putExtra("image_tags", "By "+wallTag);
            mContext.startActivity(intent);
        }
    }




    /**
     * Sets the headline, body and call-to-action text from the ad, then shows or hides each
     * optional asset view.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // Some assets are guaranteed to be in every UnifiedNativeAd.

        NativeAd.Image icon = nativeAd.getIcon();

        // A null icon, rating or advertiser makes its view INVISIBLE, which still reserves its
        // space. A non-null one restores VISIBLE, because the view may come from an ad that lacked
        // it.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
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

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Appends new items and loads ads for them. The view is notified immediately, and again once
     * ads are inserted.
     */
    public void addItems(List<Object> newList) {
        mRecyclerViewItems.addAll(newList);
        // Tested after addAll, so the branch is skipped only when the list and newList are both
        // empty.
        if (!mRecyclerViewItems.isEmpty()) {
            // Each call builds a fresh loader and stores it in the field that the callbacks query.
            AdLoader.Builder builder = new AdLoader.Builder(mContext, mContext.getString(R.string.native_ad_unit));
            adLoader = builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

                @SuppressLint("RestrictedApi")
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    mNativeAds.add(unifiedNativeAd);
                    // isLoading turns false only after the last requested ad has loaded or failed,
                    // so insertion happens once per batch.
                    if (!adLoader.isLoading()) {
                        if (mNativeAds.size() <= 0) {
                            return;
                        }
                        // With 40 items and the index at 15, ads land at 15 (41 items) and at 30
                        // (42 items). The index then reaches 45, which is not below 42, so the
                        // loop ends. Each insert pushes later items one place down, and the size
                        // is re-read on every pass.
                        while (adPerItems < mRecyclerViewItems.size()) {
                            Random rand = new Random();
                            int n = rand.nextInt(mNativeAds.size());

                            mRecyclerViewItems.add(adPerItems, mNativeAds.get(n));
                            adPerItems = adPerItems + 15; // Next ad.
                        }
                        notifyDataSetChanged();
                    }
                }
            }).withAdListener(new AdListener() {

                @SuppressLint("RestrictedApi")
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // The failure path repeats the splice with whatever ads were already pooled,
                    // and does nothing if none arrived.
                    if (!adLoader.isLoading()) {
                        if (mNativeAds.size() <= 0) {
                            return;
                        }
                        while (adPerItems < mRecyclerViewItems.size()) {
                            Random rand = new Random();
                            int m = rand.nextInt(mNativeAds.size());
                            mRecyclerViewItems.add(adPerItems, mNativeAds.get(m));
                            adPerItems = adPerItems + 15; // Next ad.
                        }
                        notifyDataSetChanged();
                    }
                }
            }).build();
            // Requests a batch of five ads. Each result fires one of the callbacks above.
            adLoader.loadAds(new AdRequest.Builder().build(), 5);
        }
        // Shows the appended items at once instead of waiting for the ad batch.
        notifyDataSetChanged();
    }

}
