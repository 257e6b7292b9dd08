/*
 * Fetches business photos from the Pexels API in pages of 50 and shows them in a two-column
 * staggered grid. onCreateView sets up the grid, loads the first page through addImagesFromApi,
 * which creates the adapter, and installs a scroll listener that calls pagination to append later
 * pages to that adapter. The listener and the request callbacks share the page counter and the
 * isLoading and previous_total fields, and each request advances page.
 */
package com.caldedex.wallpapershd.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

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

public class BusinessWallpaperFragment extends Fragment {

    private Context mContext;

    private AVLoadingIndicatorView mainProgress, pagingProgressBar;
    private RecyclerView recyclerView;
    private AdapterDesignWallpapers adapterBusinessWallpapers;
    private StaggeredGridLayoutManager sglm;
    /**
     * Receives the first page's photos and is passed to the adapter when it is created; later
     * pages go through addItems instead.
     */
    private List<Object> mRecyclerViewItems = new ArrayList<>();
    /**
     * Scratch buffer for one later page: it is filled, handed to addItems, then cleared for the
     * next page.
     */
    private List<Object> items = new ArrayList<>();

    /**
     * page is the next page to request; per_page is both the request size and the step by which
     * previous_total grows.
     */
    private int page = 1, per_page = 50;
    /**
     * Starts true so the listener requests nothing until the first page raises the item count
     * above previous_total, which also keeps pagination from running before the adapter exists.
     */
    private boolean isLoading = true;
    /**
     * A view_threshold of 0 means a new page is requested only once the last item comes into view.
     */
    private int visibleItemCount = 0, totalItemCount = 0, previous_total = 0, view_threshold = 0;

    /**
     * The base URL is read from the pexels.url system property, with a built-in default when it is
     * unset.
     */
    private Retrofit retrofitPexels = new Retrofit.Builder()
            .baseUrl(System.getProperty("pexels.url", "https://api.pexels.com/v1/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build();
    private ApiWally servicePexels = retrofitPexels.create(ApiWally.class);

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_wallpaper_business, container, false);

        pagingProgressBar = rootView.findViewById(R.id.PAGING_PROGRESS_BAR); // pagination progressbar
        mainProgress = rootView.findViewById(R.id.MAIN_PROGRESS); // initial loading progress bar
        recyclerView = rootView.findViewById(R.id.RECYCLER_WALLPAPER_BUSINESS); // RecyclerView
        recyclerView.setHasFixedSize(true); // performance optimization

        sglm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL); // staggered grid

        recyclerView.setLayoutManager(sglm);

        if (InternetCheck.isInternetAvailable(mContext)) {
            addImagesFromApi(); // adding images to recyclerview
        }else {
            DynamicToast.makeWarning(mContext, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

        recyclerView.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        visibleItemCount = sglm.getChildCount();
                        totalItemCount = sglm.getItemCount();
                        // Sized to the grid's two spans; only the first column's position is used
                        // below.
                        int[] firstVisibleItemPositions = new int[2];
                        int firstVisibleItemPosition = sglm.findFirstVisibleItemPositions(firstVisibleItemPositions)[0];

                        // Example: once the first page lands, total is 50 and previous_total is 0,
                        // so isLoading clears and previous_total becomes 50; the next page raising
                        // total to 100 repeats this with 100.
                        if (isLoading) {
                            if (totalItemCount > previous_total) {

                                isLoading = false;

                                previous_total = previous_total + per_page;
                            }
                        }

                        if (!isLoading) {

                            // With 50 items and 10 on screen, this fires once the first visible
                            // position reaches 40, that is, when the end of the list is showing.
                            if ((totalItemCount - visibleItemCount) <= (firstVisibleItemPosition + view_threshold)) {
                                pagination(); // paginate images

                                // Blocks further requests from later scroll events until the new
                                // page raises the item count.
                                isLoading = true;
                            }
                        }
                    }
                }
        );

        return rootView;
    }

    private void addImagesFromApi() {

        // page++ sends the current value and then advances it, so this requests page 1 and leaves
        // page at 2 for pagination.
        servicePexels.getBusinessPexelsWallies(page++, per_page).enqueue(new Callback<Pexel>() {
            @Override
            public void onResponse(Call<Pexel> call, Response<Pexel> response) {
                if (response.isSuccessful()) {

                    Pexel body = response.body();

                    if (body != null) {
                        mRecyclerViewItems.addAll(body.getPhotos());
                        adapterBusinessWallpapers = new AdapterDesignWallpapers(mContext, mRecyclerViewItems);
                        recyclerView.setAdapter(adapterBusinessWallpapers);
                        mainProgress.smoothToHide();
                    }
                }else {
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

    private void pagination() {
        startAnim();
        servicePexels.getBusinessPexelsWallies(page++, per_page).enqueue(new Callback<Pexel>() {
            @Override
            public void onResponse(Call<Pexel> call, Response<Pexel> response) {
                if (response.isSuccessful()) {

                    Pexel body = response.body();

                    if (body != null) {
                        // Rounded up: 230 results give 5 pages, so pages 2 to 5 are appended
                        // and page 6 onward is not.
                        if (Math.ceil((double) body.getTotalResults() / per_page) >= body.getPage()) { // checking for page limit
                            items.addAll(body.getPhotos());
                            adapterBusinessWallpapers.addItems(items);
                            items.clear();
                        }else {
                            // Past the last page nothing is added, so the item count stays at
                            // previous_total, isLoading stays true and no further page is
                            // requested.
                            DynamicToast.makeWarning(mContext, mContext.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                }else {
                    DynamicToast.makeWarning(mContext, mContext.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    // Stepping page back and clearing isLoading makes the next scroll event near
                    // the end request the same page again.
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
