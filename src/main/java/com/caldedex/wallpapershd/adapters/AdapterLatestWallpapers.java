/*
 * Feeds a RecyclerView a mixed list of Pixabay Hit items, Pexels Photo items and AdMob unified
 * native ads, with one layout and holder per element type. getItemViewType sorts each element by
 * its runtime class, onCreateViewHolder inflates the matching layout, and onBindViewHolder loads a
 * thumbnail with Picasso or fills the ad view. addItems appends a page of results, requests five
 * native ads, and once loading stops splices them into the same list every 15 positions, with
 * adPerItems carrying the next slot across calls. Tapping a wallpaper opens WallpapersDetails with
 * a larger image URL and a "By" credit line.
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

public class AdapterLatestWallpapers extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; they only need to be distinct from each other.
     */
    private static final int MENU_ITEM_VIEW_TYPE_PIXABAY = 0, MENU_ITEM_VIEW_TYPE_PEXELS = 2, UNIFIED_NATIVE_AD_VIEW_TYPE = 3;

    /**
     * Holds Hit, Photo and UnifiedNativeAd elements side by side; any other type falls to the
     * Pixabay branch and fails the Hit cast when bound.
     */
    private List<Object> mRecyclerViewItems;
    private Context mContext;
    /**
     * Every native ad delivered by any load so far; it is only appended to here, so later
     * insertions can reuse ads from earlier pages.
     */
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();
    /**
     * Replaced on each addItems call; the callbacks read this field, so they check the most
     * recently built loader.
     */
    private AdLoader adLoader;
    /**
     * Index of the next ad slot; it keeps growing across addItems calls so a new page continues
     * the spacing instead of restarting at 15.
     */
    private int adPerItems = 15;

    /**
     * Keeps the caller's list itself rather than a copy, so addItems and the ad insertion change
     * that list directly.
     */
    public AdapterLatestWallpapers(Context mContext, List<Object> mRecyclerViewItems) {
        this.mContext = mContext;
        this.mRecyclerViewItems = mRecyclerViewItems;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;

        switch (viewType) {

            case MENU_ITEM_VIEW_TYPE_PEXELS: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pexels, parent, false);
                viewHolder = new PexelsViewHolder(v);
                break;
            }

            case UNIFIED_NATIVE_AD_VIEW_TYPE: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_unified, parent, false);
                viewHolder = new UnifiedNativeAdViewHolder(v);
                break;
            }

            // Covers MENU_ITEM_VIEW_TYPE_PIXABAY and any unlisted id.
            default: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pixabay, parent, false);
                viewHolder = new PixabayViewHolder(v);
                break;
            }
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        int viewType = getItemViewType(position);

        //Shuffle colors
        List<Integer> colorsList = new ArrayList<>();
        colorsList.add(R.color.color1);
        colorsList.add(R.color.color2);
        colorsList.add(R.color.color3);
        colorsList.add(R.color.color4);
        colorsList.add(R.color.color5);
        colorsList.add(R.color.color6);
        colorsList.add(R.color.color7);
        colorsList.add(R.color.color8);
        colorsList.add(R.color.color9);
        colorsList.add(R.color.color10);
        Collections.shuffle(colorsList);
        // Picks an index into the shuffled colour ids; the chosen colour is shown as the
        // placeholder while the thumbnail downloads.
        int random = new Random().nextInt(colorsList.size() - 1);

        switch (viewType) {

            case MENU_ITEM_VIEW_TYPE_PEXELS:

                PexelsViewHolder pexelsViewHolder = (PexelsViewHolder) holder;
                // Grid cells use the small Pexels rendition; the click handler opens the portrait
                // one.
                String imageURLPexels = ((Photo) mRecyclerViewItems.get(position)).getSrc().getSmall();
                Picasso.get()
                        .load(imageURLPexels)
                        .placeholder(colorsList.get(random))
                        .error(R.drawable.adt_ic_error)
                        .into(pexelsViewHolder.imageViewPexels);

                break;

            case MENU_ITEM_VIEW_TYPE_PIXABAY:

                PixabayViewHolder pixabayViewHolder = (PixabayViewHolder) holder;
                // Grid cells use the Pixabay preview URL; the click handler opens the large image.
                String imageURLPixabay = ((Hit) mRecyclerViewItems.get(position)).getPreviewURL();
                Picasso.get()
                        .load(imageURLPixabay)
                        .placeholder(colorsList.get(random))
                        .error(R.drawable.adt_ic_error)
                        .into(pixabayViewHolder.imageViewPixabay);
                break;

            // The holder was built in onCreateViewHolder for this same type, so the cast matches
            // the ad element at this position.
            case UNIFIED_NATIVE_AD_VIEW_TYPE:
                UnifiedNativeAd nativeAd = (UnifiedNativeAd) mRecyclerViewItems.get(position);
                populateNativeAdView(nativeAd, ((UnifiedNativeAdViewHolder) holder).getAdView());
                break;
        }
    }

    /**
     * Headline, body and call to action are set without a null check; the icon, star rating and
     * advertiser are optional and are hidden with INVISIBLE, which keeps their layout space so the
     * card does not shift.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();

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

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }

    @Override
    public int getItemCount() {
        return mRecyclerViewItems.size();
    }

    /**
     * Order matters: ads are checked first, then Photo, and everything else is treated as a
     * Pixabay Hit.
     */
    @Override
    public int getItemViewType(int position) {
        final Object recyclerViewItem = mRecyclerViewItems.get(position);
        if (recyclerViewItem instanceof UnifiedNativeAd) {
            return UNIFIED_NATIVE_AD_VIEW_TYPE;
        } else if (recyclerViewItem instanceof Photo) {
            return MENU_ITEM_VIEW_TYPE_PEXELS;
        }
        return MENU_ITEM_VIEW_TYPE_PIXABAY;
    }

    /**
     * Pixabay cell; the holder registers itself as the click listener on the whole item view.
     */
    public class PixabayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView imageViewPixabay;

        PixabayViewHolder(View itemView) {
            super(itemView);
            imageViewPixabay = itemView.findViewById(R.id.bg_pixabay);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // Read at click time rather than captured at bind time, so it reflects ads inserted
            // after this cell was bound.
            int position = getAdapterPosition();
            Hit hit = (Hit) mRecyclerViewItems.get(position);
            String url = hit.getLargeImageURL();
            String tags =  hit.getUser();

            Intent intent = new Intent(mContext, WallpapersDetails.class);
            intent.putExtra("image_url", url);
            // Credits the Pixabay uploader, e.g. user "anna" gives "By anna".
            intent.putExtra("image_tags", "By " + tags);
            mContext.startActivity(intent);
        }
    }

    public class PexelsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageViewPexels;

        PexelsViewHolder(View itemView) {
            super(itemView);
            imageViewPexels = itemView.findViewById(R.id.bg_pexels);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            int position = getAdapterPosition();
            Photo photo = (Photo)mRecyclerViewItems.get(position);
            // Opens the portrait rendition and credits the photographer as "By name".
            String url = photo.getSrc().getPortrait();
            String tags =  photo.getPhotographer();

            Intent intent = new Intent(mContext, WallpapersDetails.class);
            intent.putExtra("image_url", url);
            intent.putExtra("image_tags", "By " + tags);
            mContext.startActivity(intent);
        }
    }

    /**
     * Appends a page and shows it at once through the final notifyDataSetChanged; ads arrive
     * asynchronously and trigger a second refresh.
     */
    public void addItems(List<Object> list) {

        this.mRecyclerViewItems.addAll(list);

        // Only false when both the existing list and the new page are empty, so no ad request is
        // made for an empty grid.
        if (!this.mRecyclerViewItems.isEmpty()) {

            adLoader = new AdLoader.Builder(mContext, mContext.getString(R.string.native_ad_unit))
                    .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                            mNativeAds.add(unifiedNativeAd);

                            // Fires once per delivered ad; insertion waits until the whole request
                            // of five has finished so all delivered ads are available to choose
                            // from.
                            if (!adLoader.isLoading()) {

                                if (mNativeAds.size() <= 0) {
                                    return;
                                }

                                // Example with 40 content items and adPerItems 15: an ad goes in
                                // at 15 (size 41), then at 30 (size 42), and 45 stops the loop.
                                // Each insertion shifts later items, so 15 wallpapers precede the
                                // first ad and 14 sit between later ones.
                                while (adPerItems < mRecyclerViewItems.size()) {

                                    // Any collected ad may be chosen, so the same ad can appear in
                                    // several slots.
                                    int r = new Random().nextInt(mNativeAds.size());
                                    mRecyclerViewItems.add(adPerItems, mNativeAds.get(r));
                                    adPerItems = adPerItems + 15;
                                }
                                notifyDataSetChanged();
                            }
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {

                            // Same insertion as the success path, so ads that did arrive are still
                            // placed when part of the request fails; with none collected nothing
                            // is inserted.
                            if (!adLoader.isLoading()) {

                                if (mNativeAds.size() <= 0) {
                                    return;
                                }

                                while (adPerItems < mRecyclerViewItems.size()) {

                                    int r = new Random().nextInt(mNativeAds.size());
                                    mRecyclerViewItems.add(adPerItems, mNativeAds.get(r));
                                    adPerItems = adPerItems + 15;
                                }
                                notifyDataSetChanged();
                            }
                        }
                    })
                    .build();
            // Requests five ads in one call; each arrives through onUnifiedNativeAdLoaded or a
            // failure through onAdFailedToLoad.
            adLoader.loadAds(new AdRequest.Builder().build(), 5);
        }

        notifyDataSetChanged();
    }
}
