/*
 * Feeds a RecyclerView with a mixed list of Hit items, Photo items and loaded native ads, and
 * picks a layout and holder for each element by its runtime class. getItemViewType sorts each
 * element, onCreateViewHolder inflates the matching layout, and onBindViewHolder loads a thumbnail
 * with Picasso or fills the ad view. Tapping a wallpaper row opens WallpapersDetails with the
 * image address and a caption as extras. addItems appends to the caller's list and requests up to
 * five native ads. When loading ends it splices ads into that same list every 15 positions, so the
 * list, the ad pool and the next-ad index are state shared across calls.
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

public class AdapterDarkWallpapers extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder. Any element that is neither an ad nor a Photo falls to code 0.
     */
    private static final int MENU_ITEM_VIEW_TYPE_PIXABAY = 0;
    private static final int MENU_ITEM_VIEW_TYPE_PEXELS = 2;
    private static final int UNIFIED_NATIVE_AD_VIEW_TYPE = 3;

    /**
     * Held by reference, not copied, so the caller's list is the one that addItems appends to and
     * that ads are inserted into, beside the wallpaper items.
     */
    private List<Object> mRecyclerViewItems;
    private Context mContext;

    /**
     * Every ad delivered by the loader is kept here, and insertions draw from it at random, so one
     * ad object can appear at several positions.
     */
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();
    private AdLoader adLoader;
    /**
     * Index where the next ad goes. It grows by 15 per insertion and is never reset, so later
     * addItems calls continue the spacing from where the last one stopped.
     */
    private int adPerItems = 15;

    public AdapterDarkWallpapers(Context mContext, List<Object> mRecyclerViewItems ) {
        this.mContext = mContext;
        this.mRecyclerViewItems = mRecyclerViewItems;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        // Unknown view types, including 0, get the Pixabay layout and holder through the default
        // branch.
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

        // The type is recomputed from the element itself, so the casts below match the class that
        // getItemViewType found.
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

                // The palette is rebuilt and shuffled on every bind. n then runs from 0 to 8,
                // because the bound passed is 10 - 1 = 9 and is exclusive, and picks the color
                // shown as placeholder until the image arrives.
                Collections.shuffle(list);
                Random rand = new Random();
                int n = rand.nextInt(list.size() - 1);

                PixabayViewHolder pixabayViewHolder = (PixabayViewHolder)holder;
                Hit mHit = (Hit) mRecyclerViewItems.get(position);
                String photo = mHit.getPreviewURL();

                // The preview address is loaded into the row. The error drawable replaces it if
                // the load fails.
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
                // The grid uses the small size, while the click handler below sends the portrait
                // size to the details screen.
                String photos = mPhoto.getSrc().getSmall();

                Picasso.get()
                        .load(photos)
                        .placeholder(list2.get(n2))
                        .error(R.drawable.adt_ic_error)
                        .into(pexelsViewHolder.imageViewPexels);

                break;

            case UNIFIED_NATIVE_AD_VIEW_TYPE:
                // At this position the element is the ad object itself, put there by addItems.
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
        // Order matters: ads are checked first, then Photo. Everything else, Hit included, is
        // treated as a Pixabay row and cast to Hit when bound or clicked.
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
     * Row holder for Hit items. The holder itself is the click listener on the whole row view.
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
            // The position is read at click time rather than captured at bind time, so it accounts
            // for ads inserted after the row was bound.
            int position = getAdapterPosition();
            Hit hit = (Hit) mRecyclerViewItems.get(position);

            // The large image address and the tag string go to the details screen under the keys
            // "image_url" and "image_tags". The Pexels holder uses the same keys.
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
            // The caption is the photographer value with a prefix, so a value of X arrives as "By
            // X".
            intent.putExtra("image_tags", "By "+wallTag);
            mContext.startActivity(intent);

        }
    }


    /**
     * Copies the ad's headline, body and call-to-action text into the views exposed by the
     * holder's ad view, then handles the optional assets.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // Some assets are guaranteed to be in every UnifiedNativeAd.
        NativeAd.Image icon = nativeAd.getIcon();

        // A missing icon, star rating or advertiser hides its view as INVISIBLE, which keeps its
        // space in the layout. A present one is set VISIBLE again, since a recycled view may have
        // been hidden by an earlier ad.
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
     * Appends a page of items and requests native ads. The view is notified at once, and again
     * after ads are spliced in.
     */
    public void addItems(List<Object> newList) {

        mRecyclerViewItems.addAll(newList);

        // The check runs after addAll, so it is false only when both the list and newList are
        // empty.
        if (!mRecyclerViewItems.isEmpty()) {
            // A new loader is built on every call and replaces the field, which the callbacks read
            // through adLoader.
            AdLoader.Builder builder = new AdLoader.Builder(mContext, mContext.getString(R.string.native_ad_unit));
            adLoader = builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

                @SuppressLint("RestrictedApi")
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    mNativeAds.add(unifiedNativeAd);
                    // Insertion waits until isLoading reports false, meaning the last requested ad
                    // has arrived or failed, so ads are spliced in once per batch.
                    if (!adLoader.isLoading()) {
                        if (mNativeAds.size() <= 0) {
                            return;
                        }
                        // Example with 40 items and adPerItems 15: an ad goes to index 15 (41
                        // items), then to 30 (42 items), then 45 is not below 42 and the loop
                        // stops. Each insert shifts later items by one, and the growing size is
                        // re-read on every pass.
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
                    // Same splice as the success path, run when the final request fails. It still
                    // uses ads gathered earlier and returns unchanged if the pool is empty.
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
            // Requests five ads. Each success or failure fires one of the callbacks above.
            adLoader.loadAds(new AdRequest.Builder().build(), 5);
        }
        // Refreshes for the appended items right away, without waiting for the ads.
        notifyDataSetChanged();
    }

}
