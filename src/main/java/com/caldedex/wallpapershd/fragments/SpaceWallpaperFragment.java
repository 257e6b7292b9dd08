/*
 * Shows space photos from the Pexels API in a two-column staggered grid and fetches more pages
 * when the user scrolls to the end. onCreateView prepares the grid, runs the first request through
 * addImagesFromApi if a connection exists, and attaches a scroll listener that calls pagination.
 * Both requests share the page counter, which goes up as each call is sent and back down when a
 * later page fails. isLoading and previous_total allow one page request at a time; the flag is
 * cleared only after the item count passes the next multiple of per_page.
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
import com.caldedex.wallpapershd.adapters.AdapterSpaceWallpapers;
import com.caldedex.wallpapershd.api.ApiWally;
import com.caldedex.wallpapershd.modelPexels.Pexel;
import com.pranavpandey.android.dynamic.toasts.DynamicToast;
import com.wang.avi.AVLoadingIndicatorView;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SpaceWallpaperFragment extends Fragment {
    private Context mContext;
    /**
     * Items for the adapter that the first load builds; later pages are passed through addItems.
     */
    private List<Object> mRecyclerViewItems = new ArrayList<>();
    private AdapterSpaceWallpapers adapterSpaceWallpapers;
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager sglm;
    /**
     * Temporary list for one later page, emptied after addItems.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Next page to request; the first load uses 1 and leaves 2.
     */
    private int page = 1;
    /**
     * Serves as both the request page size and the amount previous_total grows by, so the scroll
     * gate counts on full pages of 50.
     */
    private int per_page = 50;
    private AVLoadingIndicatorView pagingProgressBar;
    private AVLoadingIndicatorView mainProgress;
    /**
     * Starts true so scrolling sends nothing before the first page has filled the grid.
     */
    private boolean isLoading = true;
    private int visibleItemCount = 0;
    private int totalItemCount = 0;
    /**
     * The grid must hold more items than this before the next page may be requested.
     */
    private int previous_total = 0;
    /**
     * With 0, a page is requested only once the final items are on screen.
     */
    private int view_threshold = 0;

    /**
     * Built once per fragment instance; the pexels.url system property replaces the base URL when
     * set, and Gson maps the body into Pexel.
     */
    private Retrofit retrofitPexels = new Retrofit.Builder()
            .baseUrl(System.getProperty("pexels.url", "https://api.pexels.com/v1/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build();
    private ApiWally servicePexels = retrofitPexels.create(ApiWally.class);


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = getActivity();

        View view = inflater.inflate(R.layout.fragment_wallpaper_space,container,false);

        pagingProgressBar = view.findViewById(R.id.PAGING_PROGRESS_BAR);
        mainProgress = view.findViewById(R.id.MAIN_PROGRESS);
        recyclerView = view.findViewById(R.id.RECYCLER_WALLPAPER_SPACE);
        recyclerView.setHasFixedSize(true);

        // two-column vertical staggered grid
        sglm = new StaggeredGridLayoutManager( 2,StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(sglm);

        // check internet connectivity before call api methods
        // otherwise show a warning
        if (InternetCheck.isInternetAvailable(mContext)){
            // add images to grid item from pexel website[api]
            addImagesFromApi();
        }
        else {
            // No request goes out, so the count stays 0 and isLoading never clears; later
            // scrolling requests nothing.
            DynamicToast.makeWarning(mContext,getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = sglm.getChildCount();
                totalItemCount = sglm.getItemCount();
                // One position per span; only the first span's position is checked.
                int[] firstVisibleItem = sglm.findFirstVisibleItemPositions(null);

                if (isLoading){
                    // Example: after page 1, 50 > 0 clears the flag and previous_total becomes 50;
                    // after page 2, 100 > 50 raises it to 100.
                    if (totalItemCount > previous_total){
                        isLoading = false;
                        previous_total = previous_total + per_page;
                    }
                }
                // Worked example: 50 items, 8 on screen and the first span at position 42 give 50
                // - 8 = 42 <= 42, so the next page is requested.
                if (!isLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem[0] +
                        view_threshold)){
                    // end has been reached, load the next page
                    pagination();
                    // Callbacks arrive later on the main thread, so this is set before a failure
                    // can clear it.
                    isLoading = true;
                }
            }
        });

        return view;
    }

    /**
     * Sends page 1 and leaves the counter at 2. A body fills mRecyclerViewItems and puts a new
     * adapter on the grid. An error status or failure shows a warning instead, and each of these
     * branches hides the main spinner.
     */
    private void addImagesFromApi() {
        servicePexels.getSpacePexelsWallies(page++,per_page).enqueue(new Callback<Pexel>() {
            @Override
            public void onResponse(@NotNull Call<Pexel> call, @NotNull Response<Pexel> response) {
                if (response.isSuccessful()){
                    // request is successfull
                    Pexel pexel = response.body();
                    if (pexel != null){
                        mRecyclerViewItems.addAll(pexel.getPhotos());
                        // set adapter to the recycler view
                        adapterSpaceWallpapers = new AdapterSpaceWallpapers(mContext,mRecyclerViewItems);
                        // now set the adapter
                        recyclerView.setAdapter(adapterSpaceWallpapers);
                        // stop main progress bar
                        mainProgress.smoothToHide();
                    }
                }
                else {
                    // server answered with an error
                    // show a warning
                    DynamicToast.makeWarning(mContext,mContext.getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                    mainProgress.smoothToHide();
                }
            }

            @Override
            public void onFailure(@NotNull Call<Pexel> call, @NotNull Throwable t) {
                DynamicToast.makeWarning(mContext,mContext.getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                mainProgress.smoothToHide();
            }
        });
    }

    /**
     * Requests the current page and advances the counter, showing the paging spinner until the
     * callback ends. Photos go to the adapter from the first load. An error status or failure
     * steps the counter back and clears isLoading so the next scroll retries the same page.
     */
    private void pagination(){
        startAnim();
        servicePexels.getSpacePexelsWallies(page++,per_page).enqueue(new Callback<Pexel>() {
            @Override
            public void onResponse(@NotNull Call<Pexel> call, @NotNull Response<Pexel> response) {
                if (response.isSuccessful()){
                    // request is successfull
                    Pexel pexel = response.body();
                    if (pexel != null){
                        // This rounds up and compares with the page the server returns. For
                        // example, 810 results give 17, so photos are appended while that page is
                        // at most 17. Otherwise nothing is added and a warning is shown.
                        if (Math.ceil((double) pexel.getTotalResults() / per_page) >= pexel.getPage()){
                            // we can load more items
                            items.addAll(pexel.getPhotos());
                            adapterSpaceWallpapers.addItems(items);
                            items.clear();
                        }
                        else {
                            // isLoading stays true here and nothing is added, so the count never
                            // passes previous_total again and scrolling makes no further requests.
                            DynamicToast.makeWarning(mContext,mContext.getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else {
                    // request failed
                    DynamicToast.makeWarning(mContext,mContext.getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                    // Takes back the page++ made when this call was sent.
                    page--;
                    isLoading = false;
                }
                // Runs after every response, whether or not photos were added.
                stopAnim();
            }

            @Override
            public void onFailure(@NotNull Call<Pexel> call, @NotNull Throwable t) {
                DynamicToast.makeWarning(mContext,mContext.getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                page--;
                isLoading = false;
                stopAnim();
            }
        });
    }


    /**
     * Shows or hides the paging spinner, which is separate from the main spinner of the first
     * load.
     */
    private void startAnim() {
        pagingProgressBar.smoothToShow();
    }
    private void stopAnim() {
        pagingProgressBar.smoothToHide();
    }
}
