/*
 * Loads Pexels photos into a two-column staggered grid, first through addImagesFromApi and then
 * one page at a time through pagination. onCreateView inflates the layout, starts the first
 * request only when a connection is reported, and adds a scroll listener. The listener uses
 * isLoading and previous_total so that each new batch of per_page items allows one further
 * request, triggered near the end of the list. The first successful response creates and attaches
 * the adapter, and paged responses add to it. A failed paged request rolls page back and clears
 * isLoading so the same page is tried on the next scroll.
 */
package com.caldedex.wallpapershd.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.caldedex.wallpapershd.R;
import com.caldedex.wallpapershd.Utils.InternetCheck;
import com.caldedex.wallpapershd.adapters.AdapterDesignWallpapers;
import com.caldedex.wallpapershd.api.ApiWally;
import com.caldedex.wallpapershd.modelPexels.Pexel;
import com.pranavpandey.android.dynamic.toasts.DynamicToast;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DesignWallpaperFragment extends Fragment {
    private RecyclerView recyclerView;
    /**
     * Initial item list handed to the adapter when the first page returns.
     */
    private List<Object> mRecyclerViewItems = new ArrayList<>();
    /**
     * Reused buffer for each paginated page, cleared after the adapter takes its items.
     */
    private List<Object> items = new ArrayList<>();
    private AdapterDesignWallpapers adapterDesignWallpapers;
    private Context mContext;
    /**
     * Request counter shared by both loaders. Each call consumes the current value and leaves it
     * one higher.
     */
    private int page = 1;
    /**
     * Request size, and the listener's step for previous_total.
     */
    private int per_page = 50;
    private AVLoadingIndicatorView pagingProgressBar;
    private AVLoadingIndicatorView mainProgress;
    /**
     * Begins true so no paged request is made before the first page has been counted.
     */
    private boolean isLoading = true;
    private int visibleItemCount = 0;
    private int totalItemCount = 0;
    /**
     * Items already counted by the listener, raised per_page at a time.
     */
    private int previous_total = 0;
    /**
     * With 0 there is no look-ahead, and the next page is fetched only at the list's end.
     */
    private int view_threshold = 0;
    private StaggeredGridLayoutManager sglm;

    //pexels configuration
    private Retrofit retrofitPexels = new Retrofit.Builder()
            .baseUrl(System.getProperty("pexels.url", "https://api.pexels.com/v1/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    /**
     * Made together with the fragment object. The base URL comes from the pexels.url system
     * property, defaulting to the Pexels API address.
     */
    private ApiWally servicePexels = retrofitPexels.create(ApiWally.class);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_wallpaper_design, container, false);
        pagingProgressBar = view.findViewById(R.id.PAGING_PROGRESS_BAR);
        mainProgress = view.findViewById(R.id.MAIN_PROGRESS);
        recyclerView = view.findViewById(R.id.RECYCLER_WALLPAPER_DESIGN);
        recyclerView.setHasFixedSize(true);
        // Two vertical columns. findFirstVisibleItemPositions yields one value per column.
        sglm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(sglm);
        //internet status check
        if (InternetCheck.isInternetAvailable(mContext)) {
            // With no connection only a warning appears: no adapter is set, the count stays 0, and
            // the listener keeps isLoading true.
            addImagesFromApi();
        } else {
            DynamicToast.makeWarning(mContext, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

        //scroll to enable pagination
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = sglm.getChildCount();
                totalItemCount = sglm.getItemCount();
                // Null lets the layout manager allocate the result array, and only index 0 is
                // read.
                int[] firstVisiblePositions = sglm.findFirstVisibleItemPositions(null);
                int firstVisibleItemPositions = firstVisiblePositions[0];

                // Example: previous_total 0 and a total of 50 after the first page clear the flag,
                // and previous_total becomes 50, ready for the next batch.
                if (isLoading) {
                    if (totalItemCount > previous_total) {
                        isLoading = false;
                        previous_total += per_page;
                    }
                }

                // With a total of 50, 6 visible and first visible 44, 44 <= 44 holds and a page is
                // requested. The flag is raised after the enqueue, and a failing callback lowers
                // it again.
                if (!isLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItemPositions + view_threshold)) {
                    pagination();
                    isLoading = true;
                }
            }
        });

        return view;
    }


    private void addImagesFromApi() {
        // Requests page 1, leaving page at 2.
        Call<Pexel> wallpaperCall = servicePexels.getDesignPexelsWallies(page++, per_page);
        wallpaperCall.enqueue(new Callback<Pexel>() {
            @Override
            public void onResponse(@NonNull Call<Pexel> call, @NonNull retrofit2.Response<Pexel> response) {

                if (response.isSuccessful()) {
                    Pexel mWallpaper = response.body();
                    if (mWallpaper != null) {
                        mRecyclerViewItems.addAll(mWallpaper.getPhotos());
                        // Creates the adapter over the accumulated list. Paged loads rely on this
                        // instance existing.
                        adapterDesignWallpapers = new AdapterDesignWallpapers(mContext, mRecyclerViewItems);
                        recyclerView.setAdapter(adapterDesignWallpapers);
                        // Removes the initial full-screen indicator.
                        mainProgress.smoothToHide();
                    }
                } else {
                    DynamicToast.makeWarning(mContext, mContext.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    mainProgress.smoothToHide();
                }

            }

            @Override
            public void onFailure(@NonNull Call<Pexel> call, @NonNull Throwable t) {
                DynamicToast.makeWarning(mContext, mContext.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                mainProgress.smoothToHide();
            }
        });
    }


    private void pagination() {
        startAnim();
        Call<Pexel> wallpaperCall = servicePexels.getDesignPexelsWallies(page++, per_page);
        wallpaperCall.enqueue(new Callback<Pexel>() {
            @Override
            public void onResponse(@NonNull Call<Pexel> call, @NonNull retrofit2.Response<Pexel> response) {

                if (response.isSuccessful()) {
                    Pexel mWallpaper = response.body();
                    if (mWallpaper != null) {
                        // Rounded up. With 1010 total results, 21 pages, so a returned page
                        // of 22 or more adds nothing.
                        if (Math.ceil((double) mWallpaper.getTotalResults() / per_page) >= mWallpaper.getPage()) {
                            items.addAll(mWallpaper.getPhotos());
                            // Moves the page's photos into the adapter, then clears the buffer.
                            adapterDesignWallpapers.addItems(items);
                            items.clear();
                        } else {
                            DynamicToast.makeWarning(mContext, mContext.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    DynamicToast.makeWarning(mContext, mContext.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    // Returns page to the failed value and reopens the listener for a retry.
                    page--;
                    isLoading = false;
                }
                // Reached on every response, so the paging indicator hides.
                stopAnim();
            }

            @Override
            public void onFailure(@NonNull Call<Pexel> call, @NonNull Throwable t) {
                DynamicToast.makeWarning(mContext, mContext.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                // Network or parsing failure rolls back the same way.
                page--;
                isLoading = false;
                stopAnim();
            }
        });
    }

    private void startAnim(){
        // Started by pagination and hidden by stopAnim in its callbacks.
        pagingProgressBar.smoothToShow();
    }

    private void stopAnim(){
        pagingProgressBar.smoothToHide();
    }

}
