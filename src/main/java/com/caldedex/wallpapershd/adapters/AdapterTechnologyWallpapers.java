/*
 * Backs a RecyclerView with a single list holding Pixabay Hit objects, Pexels Photo objects and
 * native ads, where each element's class decides its row layout and ViewHolder. Photo rows get
 * their thumbnails through Picasso with a randomly chosen colour as placeholder, and a click sends
 * a bigger image URL plus a caption to WallpapersDetails. addItems extends the list and then asks
 * for a batch of native ads; when the batch is done the ads are inserted into that same list at
 * every fifteenth slot. Because the next slot index is a field, spacing carries over from one page
 * to the next.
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

public class AdapterTechnologyWallpapers extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Codes produced by getItemViewType; Pixabay rows are reached through the default branches, so
     * any element that is not an ad or a Photo is treated as Pixabay.
     */
    private static final int UNIFIED_NATIVE_AD_VIEW_TYPE = 3;
    private static final int MENU_ITEM_VIEW_TYPE_PEXELS = 2;
    private static final int MENU_ITEM_VIEW_TYPE_PIXABAY = 0;

    /**
     * A new loader is stored on each addItems call, and both callbacks consult this field when
     * asking whether loading is still in progress.
     */
    private AdLoader adLoader;

    /**
     * Grows with every delivered ad and is never emptied, so a later insertion pass may pick an ad
     * loaded for an earlier page.
     */
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();
    private Context mContext;
    /**
     * Same list object the caller passed in; appended pages and inserted ads both land here, so
     * adapter positions include ad rows.
     */
    private List<Object> mRecyclerViewItems;
    /**
     * Next slot for an ad: 15 at first, advanced by 15 after every insertion, and kept between
     * pages.
     */
    private int adPerItems = 15;


    /**
     * Stores the reference rather than a copy, so later changes made by addItems are visible to
     * the caller as well.
     */
    public AdapterTechnologyWallpapers(Context context, List<Object> recyclerViewItems) {
        this.mContext = context;
        this.mRecyclerViewItems = recyclerViewItems;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates with attachToRoot false, leaving the RecyclerView to attach the row itself.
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

        // The bound of 9 gives indices 0 to 8 into the ten shuffled colours; since the list is
        // reshuffled on every bind, the colour picked changes each time a row is bound, even at
        // the same position.
        int randomGenerated = rand.nextInt(backgroundColors.size() - 1);

        switch (viewType) {


            case MENU_ITEM_VIEW_TYPE_PEXELS:
                // Fetch Image and display through Picasso
                PexelsViewHolder pexelsViewHolder = (PexelsViewHolder) holder;   //View Holder object
                Photo pic = (Photo) mRecyclerViewItems.get(position);
                String pexels_images = pic.getSrc().getSmall();
                // Shows the chosen colour until the small Pexels image arrives, and the error
                // drawable if loading fails.
                Picasso.get().load(pexels_images).placeholder(backgroundColors.get(randomGenerated)).error(R.drawable.adt_ic_error).into(pexelsViewHolder.imageViewPexels); //pass the object holder
                break;

            case UNIFIED_NATIVE_AD_VIEW_TYPE:
                // An ad row stores the UnifiedNativeAd itself, so the element is passed straight
                // to the populate step.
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
        // Missing optional assets are made INVISIBLE, keeping row height stable; when a reused row
        // later binds an ad that has the asset, it is shown again.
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
        // Only UnifiedNativeAd and Photo are checked; any other element is reported as Pixabay and
        // later cast to Hit.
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
        // The page goes onto the end of the list before any ads are requested.
        mRecyclerViewItems.addAll(itemsList);

        // Skips the ad request when the list is still empty after appending.
        if (!mRecyclerViewItems.isEmpty()) {
            // Each call builds a fresh loader for the ad unit id held in the string resources.
            adLoader = new AdLoader.Builder(mContext, mContext.getString(R.string.native_ad_unit))
                    .forUnifiedNativeAd(unifiedNativeAd -> {

                        //Add Ads to the list
                        mNativeAds.add(unifiedNativeAd);

                        // Every delivered ad is kept, but insertion starts only once the loader
                        // has nothing left in flight, so one batch leads to one pass over the
                        // list.
                        if (!adLoader.isLoading()) {
                            // Without ads there is nothing to place, and nextInt would throw for a
                            // bound of zero.
                            if (mNativeAds.size() <= 0) {
                                return;
                            }
                            // Worked case: a list of 20 with adPerItems at 15 gets one ad at index
                            // 15 (size 21); 30 is not below 21, so the loop ends and the next
                            // page's pass begins at 30.
                            while (adPerItems < mRecyclerViewItems.size()) {

                                //Random Ad from list to be displayed

                                int randomGenerated = new Random().nextInt(mNativeAds.size());

                                //Add the Ads from the list to the layout

                                mRecyclerViewItems.add(adPerItems, mNativeAds.get(randomGenerated));
                                adPerItems = adPerItems + 15;
                            }
                            // A single refresh covers every ad placed in this pass.
                            notifyDataSetChanged();
                        }
                    }).withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int i) {
                            // When a request fails after some ads have arrived, the same placement
                            // runs so those ads are still used.
                            if (!adLoader.isLoading()) {
                                if (mNativeAds.size() <= 0) {
                                    return;
                                }
                                while (adPerItems < mRecyclerViewItems.size()) {

                                    //Random Ad from list to be displayed

                                    int randomGenerated = new Random().nextInt(mNativeAds.size());

                                    //Add the Ads from the list to the layout

                                    mRecyclerViewItems.add(adPerItems, mNativeAds.get(randomGenerated));
                                    adPerItems = adPerItems + 15;
                                }
                                notifyDataSetChanged();
                            }
                        }
                    }).build();

            // Asks for as many as five ads in one request; each one delivered runs the callback
            // above.
            adLoader.loadAds(new AdRequest.Builder().build(), 5);
        }
        // Shows the new page immediately; any ads are placed later by the callbacks, which refresh
        // again.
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

            // This position already accounts for inserted ads, so it indexes the shared list
            // directly.
            int position = getAdapterPosition();  //Get position of element clicked

            Hit itemPixabay = (Hit) mRecyclerViewItems.get(position); //fetch that element/photo
            String url = itemPixabay.getLargeImageURL(); //fetch that element's image URL
            String title = itemPixabay.getTags();

            //on click open the selected Photo in WallpapersDetails
            Intent detailsIntent = new Intent(mContext, WallpapersDetails.class);
            // Sends the large Pixabay URL and its tags under the keys the detail screen reads for
            // both sources.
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
            // A portrait rendition is opened in detail, while the grid used the small one.
            String url = item.getSrc().getPortrait(); //fetch that element's image URL
            String photographer = item.getPhotographer();

            //on click open the selected Photo in WallpapersDetails
            Intent detailsIntent = new Intent(mContext, WallpapersDetails.class);
            detailsIntent.putExtra("image_url", url);
            // The photographer credit, prefixed with By, fills the image_tags extra for Pexels
            // items.
            detailsIntent.putExtra("image_tags", "By "+photographer);
            mContext.startActivity(detailsIntent);
        }
    }
}
