/*
 * Shows people photos from the Pexels API in a two-column staggered grid and loads more pages as
 * the user scrolls to the end. onCreateView builds the grid and, if a connection is found, runs
 * one first request through addImagesFromApi. It then installs a scroll listener that calls
 * pagination. Both requests share the page counter, which rises as each call is sent and drops
 * again when a later page fails. isLoading and previous_total let the listener ask for only one
 * page at a time: the flag is set when a request goes out and cleared once the item count passes
 * the next multiple of per_page.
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

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PeopleWallpaperFragment extends Fragment {
    private Context mContext;
    /**
     * Holds the items for the adapter that the first load creates; later pages reach the adapter
     * through addItems instead.
     */
    private List<Object> mRecyclerViewItems = new ArrayList<>();
    private AdapterDesignWallpapers adapterPeopleWallpapers;
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager sglm;
    /**
     * Scratch list that gathers one later page for addItems and is emptied after each use.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Next page number to request; the first load sends page 1 and leaves this at 2.
     */
    private int page = 1;
    /**
     * Serves both as the request page size and as the step by which previous_total grows, so the
     * scroll gate counts on full pages of 50.
     */
    private int per_page = 50;
    private AVLoadingIndicatorView pagingProgressBar;
    private AVLoadingIndicatorView mainProgress;
    /**
     * Starts true so scrolling requests nothing before the first load has filled the grid.
     */
    private boolean isLoading = true;
    private int visibleItemCount = 0;
    private int totalItemCount = 0;
    /**
     * The grid must hold more items than this before isLoading is cleared and the next page may be
     * requested.
     */
    private int previous_total = 0;
    /**
     * Slack before the end; 0 means a page is requested only once the last items are on screen.
     */
    private int view_threshold = 0;

    /**
     * Built once per fragment instance; the base URL comes from the pexels.url system property
     * when it is set, and Gson maps each JSON body into Pexel.
     */
    private Retrofit retrofitPexels = new Retrofit.Builder()
            .baseUrl(System.getProperty("pexels.url", "https://api.pexels.com/v1/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build();
    private ApiWally servicePexels = retrofitPexels.create(ApiWally.class);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Kept so the adapter and the toasts in the async callbacks have a context.
        mContext = getActivity();

        View view = inflater.inflate(R.layout.fragment_wallpaper_people,container,false);

        pagingProgressBar = view.findViewById(R.id.PAGING_PROGRESS_BAR);
        mainProgress = view.findViewById(R.id.MAIN_PROGRESS);
        recyclerView = view.findViewById(R.id.RECYCLER_WALLPAPER_PEOPLE);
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
            // No request is sent, so the item count stays 0, isLoading never clears, and scrolling
            // asks for nothing either.
            DynamicToast.makeWarning(mContext,getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = sglm.getChildCount();
                totalItemCount = sglm.getItemCount();
                // There is one position per span, and only the first span's position is used
                // below.
                int[] firstVisibleItem = sglm.findFirstVisibleItemPositions(null);

                if (isLoading){
                    // Example: after page 1, 50 > 0 clears the flag and previous_total becomes 50.
                    // After page 2, 100 > 50 moves it to 100.
                    if (totalItemCount > previous_total){
                        isLoading = false;
                        previous_total = previous_total + per_page;
                    }
                }
                // Worked example: with 50 items, 10 on screen and the first span at position 40,
                // 50 - 10 = 40 <= 40 + 0, so the next page is requested.
                if (!isLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem[0] +
                        view_threshold)){
                    // end has been reached, load the next page
                    pagination();
                    // Set after the call is sent; Retrofit delivers callbacks later on the main
                    // thread, so this is already true before a failure can clear it.
                    isLoading = true;
                }
            }
        });

        return view;
    }

    /**
     * Sends page 1 and moves the counter to 2. A body fills mRecyclerViewItems and sets a new
     * adapter on the grid; an error status or a transport failure shows a warning instead. Each of
     * those branches hides the main spinner.
     */
    private void addImagesFromApi() {
        servicePexels.getPeopleWallpapersPexelsWallies(page++,per_page).enqueue(new Callback<Pexel>() {
            @Override
            public void onResponse(@NotNull Call<Pexel> call, @NotNull Response<Pexel> response) {
                if (response.isSuccessful()){
                    // request is successfull
                    Pexel pexel = response.body();
                    if (pexel != null){
                        mRecyclerViewItems.addAll(pexel.getPhotos());
                        // set adapter to the recycler view
                        adapterPeopleWallpapers = new AdapterDesignWallpapers(mContext,mRecyclerViewItems);
                        // now set the adapter
                        recyclerView.setAdapter(adapterPeopleWallpapers);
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
     * Requests the current page and moves the counter on, showing the paging spinner until the
     * callback ends. Success appends to the adapter from the first load, so that load must have
     * set one. An error status or failure lowers the counter so the same page is sent again and
     * clears isLoading so the next scroll can retry.
     */
    private void pagination(){
        startAnim();
        servicePexels.getPeopleWallpapersPexelsWallies(page++,per_page).enqueue(new Callback<Pexel>() {
            @Override
            public void onResponse(@NotNull Call<Pexel> call, @NotNull Response<Pexel> response) {
                if (response.isSuccessful()){
                    // request is successfull
                    Pexel pexel = response.body();
                    if (pexel != null){
                        // This rounds up and compares with the page the server reports. For
                        // example, 1010 results give 21, so photos are appended only while that
                        // page is at most 21. Otherwise nothing is added and a toast is shown.
                        if (Math.ceil((double) pexel.getTotalResults() / per_page) >= pexel.getPage()){
                            // we can load more items
                            items.addAll(pexel.getPhotos());
                            adapterPeopleWallpapers.addItems(items);
                            items.clear();
                        }
                        else {
                            // isLoading stays true here. For example, with 120 results
                            // previous_total is 150 after page 3, page 4 gives 3 < 4, and 120 >
                            // 150 never holds, so no more requests follow.
                            Toast.makeText(mContext,"all images retrieved.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else {
                    // request failed
                    Toast.makeText(mContext,"request failed. try again!", Toast.LENGTH_SHORT).show();
                    // Undoes the page++ made when this call was sent.
                    page--;
                    isLoading = false;
                }
                // Runs after every response, whether or not photos were appended.
                stopAnim();
            }

            @Override
            public void onFailure(@NotNull Call<Pexel> call, @NotNull Throwable t) {
                // A null message becomes the text "null" through string concatenation rather than
                // failing.
                Toast.makeText(mContext,(t.getMessage() + ""), Toast.LENGTH_SHORT).show();
                page--;
                isLoading = false;
                stopAnim();
            }
        });
    }


    /**
     * The smaller spinner is only for later pages; mainProgress covers the first load.
     */
    private void startAnim() {
        pagingProgressBar.smoothToShow();
    }
    private void stopAnim() {
        pagingProgressBar.smoothToHide();
    }
}
