/*
 * Lists technology photos from the Pexels API in a two-column staggered grid and appends further
 * pages as the list is scrolled. onCreateView sets up the grid, calls addImagesFromApi for page 1
 * if InternetCheck finds a connection, and registers a scroll listener that calls pagination when
 * the end of the loaded items comes into view. The page counter is shared by both fetches: each
 * request post-increments it and a failed paging request decrements it. isLoading and
 * previous_total gate the listener so only one paging request is pending at a time.
 */
package com.caldedex.wallpapershd.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.caldedex.wallpapershd.R;
import com.caldedex.wallpapershd.Utils.InternetCheck;
import com.caldedex.wallpapershd.adapters.AdapterTechnologyWallpapers;
import com.caldedex.wallpapershd.api.ApiWally;
import com.caldedex.wallpapershd.modelPexels.Pexel;
import com.pranavpandey.android.dynamic.toasts.DynamicToast;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TechnologyWallpaperFragment extends Fragment {

    private Context mContext;
    private RecyclerView recyclerView;
    private AdapterTechnologyWallpapers adapterTechnologyWallpapers;
    /**
     * Holds page 1's photos and backs the adapter created from them; later pages are passed to
     * addItems rather than added here.
     */
    private List<Object> mRecyclerViewItems = new ArrayList<>();
    /**
     * Per-page buffer for pagination, cleared after each hand-off to the adapter.
     */
    private List<Object> items = new ArrayList<>();
    private StaggeredGridLayoutManager sglm;
    private AVLoadingIndicatorView pagingProgressBar;
    private AVLoadingIndicatorView mainProgress;
    /**
     * Page number for the next request; post-incremented by each call, so after the first load it
     * is 2.
     */
    private int page = 1;
    /**
     * Used as the request size, as the amount previous_total grows by, and as the divisor when
     * computing totalPages.
     */
    private int per_page = 50;

    /**
     * True at start, so no paging happens until the first response has added items.
     */
    private boolean isLoading = true;

    //algorithm for pagination
    private int visibleItemCount = 0;
    private int totalItemCount = 0;
    /**
     * The loaded count must pass this before the listener unlocks; each unlock raises it by
     * per_page.
     */
    private int previous_total = 0;
    /**
     * Zero lead, so the next page is requested only when the on-screen items reach the end of what
     * is loaded.
     */
    private int view_threshold = 0;

    /**
     * pexels.url can replace the default base URL; Retrofit rejects a base URL that does not end
     * in a slash.
     */
    private Retrofit retrofitPexels = new Retrofit.Builder().baseUrl(System.getProperty("pexels.url", "https://api.pexels.com/v1/"))
        .addConverterFactory(GsonConverterFactory.create())
        .build();
    private ApiWally servicePexels =retrofitPexels.create(ApiWally.class);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_wallpaper_technology, container, false);

        pagingProgressBar = view.findViewById(R.id.PAGING_PROGRESS_BAR);
        mainProgress = view.findViewById(R.id.MAIN_PROGRESS);

        recyclerView = view.findViewById(R.id.RECYCLER_WALLPAPER_TECHNOLOGY);
        recyclerView.setHasFixedSize(true);

        // Two columns; findFirstVisibleItemPositions below fills one slot per span, hence the
        // array of 2.
        sglm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(sglm);

        //first we must check if there is internet connection.

            if (InternetCheck.isInternetAvailable(mContext)) {
                addImagesFromApi();
            } else {
                DynamicToast.makeWarning(mContext, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }

        // Example: once page 1 adds 50 items, total 50 > 0 unlocks and previous_total becomes 50;
        // with 8 children visible and first position 42, 50 - 8 <= 42, so page 2 is fetched.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = sglm.getChildCount();  // over here we get the number of items in the current screen that are displayed at any given time.

                totalItemCount = sglm.getItemCount(); // we are getting the total item that are already loaded on the screen.

                int[] first_visible_item = new int[2];

                sglm.findFirstVisibleItemPositions(first_visible_item);

                // The threshold test uses only the first span's position.
                int firstVisibleItem = first_visible_item[0];

                if (isLoading) {
                    if (totalItemCount > previous_total) {
                        isLoading = false;
                        previous_total = previous_total + per_page;
                    }
                }

                if (!isLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + view_threshold)) {

                    pagination();
                    // Set straight after enqueueing so further scroll events do not start another
                    // request before this one returns.
                    isLoading = true;

                }


            }
        });




        return view;
    }

    /**
     * Fetches page 1 and installs the adapter that pagination appends to; the listener cannot
     * unlock before this adds at least one item, so addItems never runs without an adapter.
     */
    private void addImagesFromApi()
    {
        servicePexels.getTechnologyWallpapersPexelsWallies(page++,per_page).enqueue(new Callback<Pexel>() {
            @Override
            public void onResponse(Call<Pexel> call, Response<Pexel> response) {

                if(response.isSuccessful()){
                    Pexel pexel = response.body();

                    if(pexel != null){

                        mRecyclerViewItems.addAll(pexel.getPhotos());

                        adapterTechnologyWallpapers = new AdapterTechnologyWallpapers(mContext,mRecyclerViewItems);
                        recyclerView.setAdapter(adapterTechnologyWallpapers);

                        mainProgress.smoothToHide();
                    }
                }
                else {
                    // Here and in onFailure nothing is added and isLoading remains true, so paging
                    // never starts.
                    DynamicToast.makeWarning(mContext, mContext.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    mainProgress.smoothToHide();
                }

            }

            @Override
            public void onFailure(Call<Pexel> call, Throwable t) {
                DynamicToast.makeWarning(mContext, mContext.getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                mainProgress.smoothToHide();

            }
        });


    }

    /**
     * Fetches the next page and appends its photos via addItems, showing the paging indicator
     * until the reply or failure arrives.
     */
    private void pagination()
    {
        startAnim();
        servicePexels.getTechnologyWallpapersPexelsWallies(page++,per_page).enqueue(new Callback<Pexel>() {
            @Override
            public void onResponse(Call<Pexel> call, Response<Pexel> response) {

                if(response.isSuccessful()){
                    Pexel pexel = response.body();

                    if(pexel != null){

                        // Rounded up: 1234 results give 25, so only replies for
                        // pages 1 to 25 add photos.
                        int totalPages = (int) Math.ceil((double) pexel.getTotalResults() / per_page);

                        //so when there is a difference between total pages and the page number we get from the API then we retrieve the images from API and add it to the items list and add it to the adapter.

                        if(totalPages >= pexel.getPage())
                        {
                            items.addAll(pexel.getPhotos());
                            adapterTechnologyWallpapers.addItems(items);
                            // Cleared so the buffer holds only the next page's photos.
                            items.clear();
                        }else{
                            // No photos are added and isLoading stays true, so the listener stays
                            // locked unless the item count exceeds previous_total.
                            Toast.makeText(mContext, "all images retrieved.", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    DynamicToast.makeWarning(mContext, mContext.getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                    // Reverses this request's post-increment and unlocks, letting the next
                    // qualifying scroll ask for the same page again.
                    page--;
                    isLoading = false;
                }

                // Reached for every response, successful or not, so the paging indicator always
                // hides.
                stopAnim();

            }

            @Override
            public void onFailure(Call<Pexel> call, Throwable t) {
                DynamicToast.makeWarning(mContext, mContext.getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                page--;
                isLoading = false;
                stopAnim();
            }
        });
    }

    private void startAnim(){
        pagingProgressBar.smoothToShow();
    }

    private void stopAnim(){
        pagingProgressBar.smoothToHide();
    }
}
