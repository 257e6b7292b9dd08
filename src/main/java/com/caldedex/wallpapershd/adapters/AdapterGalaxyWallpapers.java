/*
 * Backs a RecyclerView whose single list holds Hit objects, Photo objects and Google Mobile Ads
 * native ads side by side. Each position's class decides its view type; onCreateViewHolder
 * inflates a layout for that type and onBindViewHolder loads a thumbnail through Picasso with a
 * random colour placeholder, or fills in the ad view. addItems grows the list and launches an
 * AdLoader for five ads, and once the load completes the callbacks insert ads every 15 positions
 * and refresh the adapter. A tap on an image item starts WallpapersDetails with a large image URL
 * and a caption.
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

public class AdapterGalaxyWallpapers extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Distinct ids used by getItemViewType, onCreateViewHolder and onBindViewHolder to agree on
     * each row's layout.
     */
    private static final int MENU_ITEM_VIEW_TYPE_PIXABAY = 0;
    private static final int MENU_ITEM_VIEW_TYPE_PEXELS = 2;
    private static final int UNIFIED_NATIVE_AD_VIEW_TYPE = 3;

    private Context mContext;
    /**
     * Shared by reference with the caller, so entries appended or inserted here also appear in the
     * caller's list; entries must be Hit, Photo or UnifiedNativeAd.
     */
    private List<Object> mRecyclerViewItems;
    /**
     * Collects ads from every AdLoader this adapter builds; placement picks from the whole
     * collection, so repeats are possible.
     */
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();
    private AdLoader adLoader;
    /**
     * List index for the next ad. It moves forward 15 per insert and persists across addItems
     * calls, so ads keep their spacing as batches arrive.
     */
    private int adPerItems = 15;

    public AdapterGalaxyWallpapers(Context context, List<Object> recyclerViewItems) {
        this.mContext = context;
        this.mRecyclerViewItems = recyclerViewItems;
    }

    /**
     * Values other than the Photo and ad ids, including unknown ones, produce the Hit layout.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType){
            case MENU_ITEM_VIEW_TYPE_PEXELS:
                View pexelsView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_pexels, parent, false);
                return new AdapterGalaxyWallpapers.PexelsViewHolder(pexelsView);

            case UNIFIED_NATIVE_AD_VIEW_TYPE:
                View adView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ad_unified, parent, false);
                return new UnifiedNativeAdViewHolder(adView);

            case MENU_ITEM_VIEW_TYPE_PIXABAY:
            default:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_pixabay, parent, false);
                return new AdapterGalaxyWallpapers.PixabayViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final int itemType = getItemViewType(position);

        // A new list of ten colour resources is made for each bind, then shuffled.
        List<Integer> mColor = new ArrayList<>();
        mColor.add(R.color.color1);
        mColor.add(R.color.color2);
        mColor.add(R.color.color3);
        mColor.add(R.color.color4);
        mColor.add(R.color.color5);
        mColor.add(R.color.color6);
        mColor.add(R.color.color7);
        mColor.add(R.color.color8);
        mColor.add(R.color.color9);
        mColor.add(R.color.color10);

        Collections.shuffle(mColor);
        Random random = new Random();
        // The bound of 9 gives indices 0 to 8; since the list was shuffled first, any of the ten
        // colours can occupy those slots.
        int index = random.nextInt(mColor.size() - 1);

        switch (itemType) {
            case UNIFIED_NATIVE_AD_VIEW_TYPE:
                // The entry at this position is the ad object itself, bound straight into the
                // holder's ad view.
                UnifiedNativeAd nativeAd = (UnifiedNativeAd) mRecyclerViewItems.get(position);
                populateNativeAdView(nativeAd, ((UnifiedNativeAdViewHolder) holder).getAdView());
                break;

            case MENU_ITEM_VIEW_TYPE_PEXELS:
                AdapterGalaxyWallpapers.PexelsViewHolder pexelsViewHolder = (AdapterGalaxyWallpapers.PexelsViewHolder) holder;
                Photo pexelsImage = (Photo) mRecyclerViewItems.get(position);
                // Thumbnails come from the small source; a tap sends the portrait source instead.
                String mImageUri = pexelsImage.getSrc().getSmall();
                // Picasso shows the colour until the download finishes and swaps in the error
                // drawable if it fails.
                Picasso.get().load(mImageUri)
                        .placeholder(mColor.get(index))
                        .error(R.drawable.adt_ic_error)
                        .into(pexelsViewHolder.imageViewPexels);
                break;

            case MENU_ITEM_VIEW_TYPE_PIXABAY:
            default:
                AdapterGalaxyWallpapers.PixabayViewHolder pixabayViewHolder = (AdapterGalaxyWallpapers.PixabayViewHolder) holder;
                // Reached by any entry that is not an ad or a Photo; the Hit cast throws
                // ClassCastException for any other class.
                Hit pixabayImage = (Hit) mRecyclerViewItems.get(position);

                // Grid binding uses the preview URL; the large image URL is reserved for the tap
                // handler.
                String mImageUrl = pixabayImage.getPreviewURL();

                Picasso.get().load(mImageUrl)
                        .placeholder(mColor.get(index))
                        .error(R.drawable.adt_ic_error)
                        .into(pixabayViewHolder.imageViewPixabay);

                break;
        }
    }

    /**
     * Text assets go in without null checks. Icon, star rating and advertiser are each hidden with
     * INVISIBLE when missing, which keeps the layout's space, and shown with VISIBLE when present,
     * so a reused view never shows the previous ad's asset. The ad is attached to the view after
     * its assets are filled in.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        // Some assets are guaranteed to be in every UnifiedNativeAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // If the app's ad has an app icon, show it.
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
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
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

    /**
     * Holder for Hit items; the whole item view forwards clicks to this holder.
     */
    public class PixabayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imageViewPixabay;

        PixabayViewHolder(@NonNull View itemView) {
            super(itemView);
            imageViewPixabay = itemView.findViewById(R.id.bg_pixabay);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The clicked item is fetched by the holder's current adapter position rather than a
            // reference kept from binding.
            int position = getAdapterPosition();
            Hit pixaBay = (Hit) mRecyclerViewItems.get(position);
            String imageUrl = pixaBay.getLargeImageURL();
            String imageTags = pixaBay.getTags();
            Intent i = new Intent(mContext, WallpapersDetails.class);
            // Either holder puts the URL and caption under the same two keys, so the details
            // screen reads them the same way for both item classes.
            i.putExtra("image_url", imageUrl);
            i.putExtra("image_tags", imageTags);
            mContext.startActivity(i);
        }
    }

    /**
     * Holder for Photo items, mirroring PixabayViewHolder but reading Photo fields when tapped.
     */
    public class PexelsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imageViewPexels;

        PexelsViewHolder(@NonNull View itemView) {
            super(itemView);
            imageViewPexels = itemView.findViewById(R.id.bg_pexels);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            Photo pexels = (Photo) mRecyclerViewItems.get(position);
            String imageUrl = pexels.getSrc().getPortrait();
            String photography = pexels.getPhotographer();
            // The caption extra for a Photo is "By " followed by the photographer name instead of
            // a tag list.
            String imagePhotograph = "By " + photography;
            Intent i = new Intent(mContext, WallpapersDetails.class);
            i.putExtra("image_url", imageUrl);
            i.putExtra("image_tags", imagePhotograph);
            mContext.startActivity(i);
        }
    }

    @Override
    public int getItemCount() {
        return mRecyclerViewItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object recyclerViewItem = mRecyclerViewItems.get(position);
        // Only two classes are checked; anything that is not a UnifiedNativeAd or a Photo is
        // treated as a Hit.
        if (recyclerViewItem instanceof UnifiedNativeAd) {
            return UNIFIED_NATIVE_AD_VIEW_TYPE;
        } else if (recyclerViewItem instanceof Photo) {
            return MENU_ITEM_VIEW_TYPE_PEXELS;
        }
        return MENU_ITEM_VIEW_TYPE_PIXABAY;
    }

    /**
     * Adds the batch, then, if the list has any entries, builds a new AdLoader whose loaded and
     * failed callbacks share one placement routine that runs after the request ends.
     */
    public void addItems(List<Object> recyclerViewItems) {
        mRecyclerViewItems.addAll(recyclerViewItems);

        // An empty list skips the ad load, but the refresh below still happens.
        if (!mRecyclerViewItems.isEmpty()) {
            adLoader = new AdLoader.Builder(mContext, mContext.getString(R.string.native_ad_unit))
                    .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(@NonNull UnifiedNativeAd unifiedNativeAd) {
                            // Called for each ad the request returns; placement is held back until
                            // isLoading turns false so it can choose among all ads delivered so
                            // far.
                            mNativeAds.add(unifiedNativeAd);
                            if (!adLoader.isLoading()){
                                if (mNativeAds.size() <= 0){
                                    return;
                                }
                                // Insert a random loaded ad every 15 items.
                                while (adPerItems < mRecyclerViewItems.size()){
                                    Random random = new Random();
                                    int index = random.nextInt(mNativeAds.size());
                                    // Example: 32 items and adPerItems at 15 insert at 15 (size
                                    // 33), advance to 30 and insert (size 34), then advance to 45
                                    // and stop; the next batch resumes at 45.
                                    mRecyclerViewItems.add(adPerItems, mNativeAds.get(index));
                                    adPerItems = adPerItems + 15;
                                }
                                notifyDataSetChanged();
                            }
                        }
                    }).withAdListener(new AdListener(){
                @Override
                public void onAdFailedToLoad(int i) {
                    // A failed load still places ads if earlier responses supplied any and the
                    // loader has stopped loading.
                    if (!adLoader.isLoading()){
                        // With no ads collected the list stays as is; this also keeps nextInt from
                        // being called with a bound of zero, which throws.
                        if (mNativeAds.size() <= 0){
                            return;
                        }
                        while (adPerItems < mRecyclerViewItems.size()){
                            Random random = new Random();
                            int index = random.nextInt(mNativeAds.size());
                            mRecyclerViewItems.add(adPerItems, mNativeAds.get(index));
                            adPerItems = adPerItems + 15;
                        }
                        notifyDataSetChanged();
                    }
                }
            }).build();
            // Requests five ads, each reported through onUnifiedNativeAdLoaded.
            adLoader.loadAds(new AdRequest.Builder().build(), 5);
        }
        // Runs right after the load starts. The callbacks notify again once they have placed the
        // ads.
        notifyDataSetChanged();
    }
}
