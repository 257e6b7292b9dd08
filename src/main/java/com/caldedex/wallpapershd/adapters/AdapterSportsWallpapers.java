/*
 * Feeds a RecyclerView from one mutable list that mixes Pixabay Hit items, Pexels Photo items and
 * Google native ads, picking the layout and ViewHolder by each item's runtime type. Binding loads
 * thumbnails with Picasso behind a random colour placeholder, and tapping a photo opens
 * WallpapersDetails with a larger image URL and a caption. addItems appends a page of items, then
 * starts a native ad load; when loading finishes, the delivered ads are spliced into the same list
 * every 15 positions and the view is refreshed. The insertion index lives in a field, so later
 * pages continue the spacing where the last one stopped.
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

public class AdapterSportsWallpapers extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * View type codes returned by getItemViewType and switched on when creating and binding; the
     * Pixabay value has no case of its own and falls to the default branch, which also catches any
     * item that is neither an ad nor a Photo.
     */
    private static final int UNIFIED_NATIVE_AD_VIEW_TYPE = 3;
    private static final int MENU_ITEM_VIEW_TYPE_PEXELS = 2;
    private static final int MENU_ITEM_VIEW_TYPE_PIXABAY = 0;

    /**
     * Rebuilt on every addItems call; the load callbacks read this field, so they test isLoading
     * on the most recently built loader.
     */
    private AdLoader adLoader;

    /**
     * Collects every native ad delivered by any load and is never cleared, so insertions after a
     * later page can reuse ads from earlier loads.
     */
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();
    private Context mContext;
    /**
     * The caller's list, held by reference and changed in place by addItems and by ad insertion;
     * positions therefore count ads as well as photos, and each element must be a Hit, a Photo or
     * a UnifiedNativeAd for the casts in binding to hold.
     */
    private List<Object> mRecyclerViewItems;
    /**
     * Index where the next ad goes: starts at 15, grows by 15 after each insertion and persists
     * across addItems calls.
     */
    private int adPerItems = 15;


    public AdapterSportsWallpapers(Context context, List<Object> recyclerViewItems) {
        this.mContext = context;
        this.mRecyclerViewItems = recyclerViewItems;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case MENU_ITEM_VIEW_TYPE_PEXELS:
                // Call Pexels ViewHolder
                View pexelsLayoutview;
                pexelsLayoutview = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pexels, parent, false);
                return new PexelsViewHolder(pexelsLayoutview);
            case UNIFIED_NATIVE_AD_VIEW_TYPE:
                View nativeAdLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_unified, parent, false);
                return new UnifiedNativeAdViewHolder(nativeAdLayoutView);

            default:
                // Call Pixabay ViewHolder
                View pixabayLayoutview;
                pixabayLayoutview = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pixabay, parent, false);
                return new PixabayViewHolder(pixabayLayoutview);
        }

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int viewType = getItemViewType(position);

        //To generate random background color

        List<Integer> backgroundColors = new ArrayList<>(); //Create a list to save our adaptive background colors
        backgroundColors.add(R.color.color1);
        backgroundColors.add(R.color.color2);
        backgroundColors.add(R.color.color3);
        backgroundColors.add(R.color.color4);
        backgroundColors.add(R.color.color5);
        backgroundColors.add(R.color.color6);
        backgroundColors.add(R.color.color7);
        backgroundColors.add(R.color.color8);
        backgroundColors.add(R.color.color9);
        backgroundColors.add(R.color.color10);

        Collections.shuffle(backgroundColors);

        Random rand = new Random();

        // nextInt(9) yields 0 to 8, so the index always falls inside the ten shuffled entries;
        // because of the shuffle, any of the ten colours can sit at those indices and the
        // placeholder varies from bind to bind.
        int randomGenerated = rand.nextInt(backgroundColors.size() - 1);

        switch (viewType) {

            case MENU_ITEM_VIEW_TYPE_PEXELS:
                // Fetch Image and display through Picasso
                PexelsViewHolder pexelsViewHolder = (PexelsViewHolder) holder;   //View Holder object
                Photo pic = (Photo) mRecyclerViewItems.get(position);
                String pexels_images = pic.getSrc().getSmall();
                // The shuffled colour resource shows while Picasso fetches the small Pexels
                // rendition; if the load fails, the error drawable replaces it.
                Picasso.get().load(pexels_images).placeholder(backgroundColors.get(randomGenerated)).error(R.drawable.adt_ic_error).into(pexelsViewHolder.imageViewPexels); //pass the object holder
                break;
            case UNIFIED_NATIVE_AD_VIEW_TYPE:
                UnifiedNativeAd nativeAd = (UnifiedNativeAd) mRecyclerViewItems.get(position);
                populateNativeAdView(nativeAd, ((UnifiedNativeAdViewHolder) holder).getAdView());
                break;
            default:
                // Fetch Image and display through Picasso
                PixabayViewHolder pixabayViewHolder = (PixabayViewHolder) holder;   //View Holder object
                Hit pixabayItem = (Hit) mRecyclerViewItems.get(position);
                String pixabay_images = pixabayItem.getPreviewURL();
                Picasso.get().load(pixabay_images).placeholder(backgroundColors.get(randomGenerated)).error(R.drawable.adt_ic_error).into(pixabayViewHolder.imageViewPixabay); //pass the object holder
                break;

        }

    }


    // populates a native ad view with data from a given UnifiedNativeAd.
    private void populateNativeAdView(UnifiedNativeAd nativeAd,
                                      UnifiedNativeAdView adView) {
        // The headline and body and CTA buttons are guaranteed to be in the UnifiedNativeAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // Optional assets are hidden when the ad doesn't provide them
        NativeAd.Image icon = nativeAd.getIcon();
        // Optional assets are set to INVISIBLE rather than GONE, so the row keeps its layout space
        // either way, and a recycled row is made VISIBLE again when the next ad supplies the
        // asset.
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

    @Override
    public int getItemCount() {
        return mRecyclerViewItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Classifies by runtime type: ads and Photos are tested explicitly and everything else
        // counts as Pixabay, which onBindViewHolder then casts to Hit.
        Object recyclerViewItem = mRecyclerViewItems.get(position);
        if (recyclerViewItem instanceof UnifiedNativeAd) {
            return UNIFIED_NATIVE_AD_VIEW_TYPE;
        } else if (recyclerViewItem instanceof Photo) {
            return MENU_ITEM_VIEW_TYPE_PEXELS;
        } else {
            return MENU_ITEM_VIEW_TYPE_PIXABAY;
        }
    }


    public void addItems(List<Object> itemsList) {
        mRecyclerViewItems.addAll(itemsList);

        // Ads are requested only when the list holds something after the append, so an empty first
        // page starts no load.
        if (!mRecyclerViewItems.isEmpty()) {
            adLoader = new AdLoader.Builder(mContext, mContext.getString(R.string.native_ad_unit))
                .forUnifiedNativeAd(unifiedNativeAd -> {

                    // Runs once per delivered ad; each ad is stored before checking whether the
                    // whole batch has finished.
                    mNativeAds.add(unifiedNativeAd); //Add Ads to the list

                    // Insertion waits until the loader reports nothing still pending, so the list
                    // is rewritten once per load rather than once per ad.
                    if (!adLoader.isLoading()) {
                        // Guards the nextInt call below, which throws for a bound of zero.
                        if (mNativeAds.size() <= 0) {
                            return;
                        }
                        // Each insertion lengthens the list by one before the next test. Example:
                        // 40 items with adPerItems at 15 get ads at 15 and 30 (size 41, then 42);
                        // 45 then fails the test, so the loop stops and the next page resumes at
                        // 45.
                        while (this.adPerItems < mRecyclerViewItems.size()) {
                            //Random Ad from list to be displayed
                            int randomGenerated = new Random().nextInt(mNativeAds.size());
                            mRecyclerViewItems.add(this.adPerItems, mNativeAds.get(randomGenerated));
                            this.adPerItems = this.adPerItems + 15;
                        }
                        notifyDataSetChanged();
                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        // A failed request runs the same insertion with whatever ads have already
                        // arrived, so a partial batch is still placed once loading stops.
                        if (!adLoader.isLoading()) {
                            if (mNativeAds.size() <= 0) {
                                return;
                            }
                            while (adPerItems < mRecyclerViewItems.size()) {
                                //Random Ad from list to be displayed
                                int randomGenerated = new Random().nextInt(mNativeAds.size());
                                mRecyclerViewItems.add(adPerItems, mNativeAds.get(randomGenerated));
                                adPerItems = adPerItems + 15;
                            }
                            notifyDataSetChanged();
                        }
                    }
                }).build();

            // Requests up to five ads in one batch; each success triggers the callback above.
            adLoader.loadAds(new AdRequest.Builder().build(), 5);
        }
        // Refreshes right away with the appended items; ads arrive later and trigger their own
        // refresh.
        notifyDataSetChanged();
    }


    // Pixabay View Holder
    public class PixabayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        ImageView imageViewPixabay; //Image view from item_layout

        PixabayViewHolder(View itemView) {
            super(itemView);

            imageViewPixabay = itemView.findViewById(R.id.bg_pixabay);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            int position = getAdapterPosition();  //Get position of element clicked

            Hit itemPixabay = (Hit) mRecyclerViewItems.get(position); //fetch that element/photo
            String url = itemPixabay.getLargeImageURL(); //fetch that element's image URL
            String title = itemPixabay.getTags();

            //on click open the selected Photo in WallpapersDetails
            Intent detailsIntent = new Intent(mContext, WallpapersDetails.class);
            // The detail screen gets the full-size Pixabay URL and the item's tags under the same
            // extra keys the Pexels holder uses.
            detailsIntent.putExtra("image_url", url);
            detailsIntent.putExtra("image_tags", title);
            mContext.startActivity(detailsIntent);

        }


    }

    // Pexels View holder
    public class PexelsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        ImageView imageViewPexels; //Image view from item_layout

        PexelsViewHolder(View itemView) {
            super(itemView);

            imageViewPexels = itemView.findViewById(R.id.bg_pexels);

            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {

            int position = getAdapterPosition();  //Get position of element clicked

            Photo item = (Photo) mRecyclerViewItems.get(position); //fetch that element/photo
            // The portrait rendition goes to the detail view, while the grid showed the small one.
            String url = item.getSrc().getPortrait(); //fetch that element's image URL
            String photographer = item.getPhotographer();

            //on click open the selected Photo in WallpapersDetails
            Intent detailsIntent = new Intent(mContext, WallpapersDetails.class);
            detailsIntent.putExtra("image_url", url);
            // The photographer name, prefixed with By, travels under image_tags, so the detail
            // screen shows it where Pixabay items show tags.
            detailsIntent.putExtra("image_tags", "By "+photographer);
            mContext.startActivity(detailsIntent);

        }
    }


}
