/*
 * Lists Pexels biology photos in a two-column staggered grid and appends further pages while
 * scrolling. onCreateView sets up the grid and issues the first request through addImagesFromApi;
 * a scroll listener then drives pagination. The page counter is shared by both requests and
 * advances on every call, and failed paging calls step it back. isLoading and previous_total gate
 * the listener so that only one page is requested per growth of the list.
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
import com.caldedex.wallpapershd.adapters.AdapterDesignWallpapers;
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

public class BiologyWallpaperFragment extends Fragment {

    private AVLoadingIndicatorView pagingProgressBar;
    private Context mContext;
    private AVLoadingIndicatorView mainProgress;
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager sglm;
    private List<Object> mRecyclerViewItems = new ArrayList<>();
    /**
     * Holds one page of photos in pagination and is cleared after each hand-off to the adapter.
     */
    private List<Object> items = new ArrayList<>();
    private AdapterDesignWallpapers adapterBiologyWallpapers;

    /**
     * Post-incremented on each request, so the initial load fetches page 1 and leaves 2 for the
     * first pagination call.
     */
    private int page = 1;
    private int per_page = 50;

    /**
     * The base URL comes from the pexels.url system property when it is set, and it must end with
     * a slash for Retrofit.
     */
    private Retrofit retrofitPexels = new Retrofit.Builder()
            .baseUrl(System.getProperty("pexels.url", "https://api.pexels.com/v1/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build();
    private ApiWally servicePexels = retrofitPexels.create(ApiWally.class);
    private boolean isLoading = true;
    private int visibleItemCount = 0;
    private int totalItemCount = 0;
    /**
     * Tracks the count the list must exceed before another request is allowed; it steps by
     * per_page (50), independent of how many photos a page actually had.
     */
    private int previous_total = 0;
    /**
     * At 0 there is no look-ahead, and a request fires only when the last items are on screen.
     */
    private int view_threshold = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View root = inflater.inflate(R.layout.fragment_wallpaper_biology, container, false);
        pagingProgressBar = root.findViewById(R.id.PAGING_PROGRESS_BAR);
        mainProgress = root.findViewById(R.id.MAIN_PROGRESS);
        recyclerView = root.findViewById(R.id.RECYCLER_WALLPAPER_BIOLOGY);
        recyclerView.setHasFixedSize(true);
        sglm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(sglm);
        // With no connection nothing is fetched, so no adapter is ever attached and the scroll
        // listener never sees a count above 0.
        if (InternetCheck.isInternetAvailable(mContext)) {
            addImagesFromApi();
        } else {
            DynamicToast.makeWarning(mContext, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
        // Loads the next page once the end of the list scrolls into view
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = sglm.getChildCount();
                totalItemCount = sglm.getItemCount();
                int findFirstVisibleItemPositions[] = new int[2];
                int firstVisibleItem = sglm.findFirstVisibleItemPositions(findFirstVisibleItemPositions)[0];
                if (isLoading) {
                    // Unlocks paging after a load has landed. For example, 100 items against a
                    // previous_total of 50 clear isLoading and raise previous_total to 100.
                    if (totalItemCount > previous_total) {
                        isLoading = false;
                        previous_total += per_page;
                    }
                }
                // With 100 items, 12 child views and first visible position 88, 100 - 12 = 88 <=
                // 88, so pagination is called. isLoading is set at once to block repeats during
                // the in-flight call.
                if (!isLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + view_threshold)) {
                    pagination();
                    isLoading = true;
                }
            }
        });
        return root;
    }

    /**
     * Only this method creates the adapter, which it does on a successful response with a body;
     * pagination relies on it, and that works because no count above 0 exists before it is set.
     */
    private void addImagesFromApi() {
        servicePexels.getBiologyPexelsWallies(page ++, per_page).enqueue(new Callback<Pexel>() {
            @Override
            public void onResponse(Call<Pexel> call, Response<Pexel> response) {
                if (response.isSuccessful()) {
                    Pexel body = response.body();
                    if (body != null) {
                        mRecyclerViewItems.addAll(body.getPhotos());
                        adapterBiologyWallpapers = new AdapterDesignWallpapers(mContext, mRecyclerViewItems);
                        recyclerView.setAdapter(adapterBiologyWallpapers);
                        // The main indicator stays visible only if this first response has no
                        // body.
                        mainProgress.smoothToHide();
                    }
                } else {
                    DynamicToast.makeWarning(mContext, mContext.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    mainProgress.smoothToHide();
                }
            }
            @Override
            public void onFailure(Call<Pexel> call, Throwable t) {
                DynamicToast.makeWarning(mContext, mContext.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                mainProgress.smoothToHide();
            }
        });
    }
    /**
     * The paging indicator is shown before the call and hidden in both callbacks, including the
     * past-the-end warning branch.
     */
    private void pagination() {
        startAnim();
        servicePexels.getBiologyPexelsWallies(page ++, per_page).enqueue(new Callback<Pexel>() {
            @Override
            public void onResponse(Call<Pexel> call, Response<Pexel> response) {
                if (response.isSuccessful()) {
                    Pexel body = response.body();
                    if (body != null) {
                        // Rounded up: 1010 total results give 21 pages, so pages up to 21 are
                        // appended and later ones only show the warning.
                        if(Math.ceil((double) body.getTotalResults() / per_page) >= body.getPage()) {
                            items.addAll(body.getPhotos());
                            adapterBiologyWallpapers.addItems(items);
                            items.clear();
                        } else {
                            DynamicToast.makeWarning(mContext, mContext.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    DynamicToast.makeWarning(mContext, mContext.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    // Undoes the increment taken when the call was enqueued, so that a later
                    // scroll retries the same page.
                    page--;
                    isLoading = false;
                }
                stopAnim();
            }
            @Override
            public void onFailure(Call<Pexel> call, Throwable t) {
                DynamicToast.makeWarning(mContext, mContext.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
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
