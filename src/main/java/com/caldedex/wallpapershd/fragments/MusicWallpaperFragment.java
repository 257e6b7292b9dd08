/*
 * Fills a two-column staggered grid with photos fetched 50 per page from the Pexels API through
 * getMusicPexelsWallies, and appends further pages as the user scrolls. onCreateView builds the
 * views and, when InternetCheck reports a connection, calls addImagesFromApi for the first page,
 * which creates the adapter. A scroll listener calls pagination near the end of the list, and
 * pagination appends each new page to that adapter. The page counter moves forward as each request
 * is sent and back when a paging request fails, while isLoading and previous_total hold back new
 * requests until the last one has answered.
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

public class MusicWallpaperFragment extends Fragment {
    /**
     * Set in onCreateView; the Retrofit callbacks use it for the adapter and toasts.
     */
    private Context mContext;

    private AVLoadingIndicatorView mainProgress;
    private AVLoadingIndicatorView pagingProgressBar;

    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager sglm;
    private AdapterDesignWallpapers adapterMusicWallpapers;
    /**
     * Backing list given to the adapter when the first page arrives.
     */
    private List<Object> mRecyclerViewItems = new ArrayList<>();
    /**
     * Holds one later page: filled, passed to addItems, then emptied.
     */
    private List<Object> items = new ArrayList<>();

    /**
     * Next page to request; it is incremented as each request is sent and decremented when a
     * paging request fails, so the same page is asked for again.
     */
    private int page = 1;
    private int per_page = 50;

    /**
     * Starts true so the scroll listener cannot page before the first load has put items in the
     * grid.
     */
    private boolean isLoading = true;
    private int visibleItemCount = 0;
    private int totalItemCount = 0;
    /**
     * Item count the grid must pass before paging may resume; it grows by per_page each time, so
     * with full pages it reads 0, 50, 100 and so on.
     */
    private int previous_total = 0;
    /**
     * At 0, paging starts only once the first visible position reaches the number of items off
     * screen.
     */
    private int view_threshold = 0;

    /**
     * Base URL comes from the pexels.url system property, with the public endpoint as default;
     * each fragment instance builds its own client.
     */
    private Retrofit retrofitPexels = new Retrofit.Builder()
            .baseUrl(System.getProperty("pexels.url", "https://api.pexels.com/v1/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    private ApiWally servicePexels = retrofitPexels.create(ApiWally.class);

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View view = layoutInflater.inflate(R.layout.fragment_wallpaper_music, container, false);
        pagingProgressBar = view.findViewById(R.id.PAGING_PROGRESS_BAR);
        mainProgress = view.findViewById(R.id.MAIN_PROGRESS);
        recyclerView = view.findViewById(R.id.RECYCLER_WALLPAPER_MUSIC);
        recyclerView.setHasFixedSize(true);

        sglm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(sglm);

        // With no connection no first request is made, so isLoading stays true and scrolling never
        // pages.
        if (InternetCheck.isInternetAvailable(mContext)) {
            addImagesFromApi();
        } else {
            DynamicToast.makeWarning(mContext, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = sglm.getChildCount();
                totalItemCount = sglm.getItemCount();
                // One position per column; only the first column's is used below.
                int[] firstVisibleItem = sglm.findFirstVisibleItemPositions(null);
                // Reopens paging once the last request's items have landed: after page 1 puts 50
                // items in an empty grid, 50 > 0 clears isLoading and previous_total becomes 50.
                if (isLoading) {
                    if (totalItemCount > previous_total) {
                        isLoading = false;
                        previous_total = previous_total + per_page;
                    }
                }
                // Example: 50 items, 10 on screen and the first column starting at 40 gives 50 -
                // 10 <= 40, so page 2 is fetched.
                if (!isLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem[0] + view_threshold)) {
                    // pagination() advances the page itself
                    pagination();
                    // Blocks further scroll events from paging until the response; the failure
                    // paths in pagination clear it.
                    isLoading = true;
                }
            }
        });

        return view;
    }

    /**
     * Creates the adapter that pagination appends to; pagination cannot run first, because
     * isLoading is only cleared once this load has put items in the grid.
     */
    private void addImagesFromApi() {
        // Post-increment sends page 1 and leaves 2 for pagination.
        servicePexels.getMusicPexelsWallies(page++, per_page).enqueue(new Callback<Pexel>() {
            @Override
            public void onResponse(Call<Pexel> call, Response<Pexel> response) {
                if (response.isSuccessful()) {
                    Pexel pexel = response.body();
                    if (pexel != null) {
                        mRecyclerViewItems.addAll((pexel.getPhotos()));
                        adapterMusicWallpapers = new AdapterDesignWallpapers(mContext, mRecyclerViewItems);
                        recyclerView.setAdapter(adapterMusicWallpapers);
                        // The main spinner also hides if the first request fails.
                        mainProgress.smoothToHide();
                    }
                } else {
                    // Here page is not rolled back and nothing retries the first load.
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
     * On success isLoading stays set until the scroll listener sees the larger item count; on
     * failure page is rolled back and isLoading cleared, so the next scroll retries the same page.
     */
    private void pagination() {
        startAnim();
        servicePexels.getMusicPexelsWallies(page++, per_page).enqueue(new Callback<Pexel>() {
            @Override
            public void onResponse(Call<Pexel> call, Response<Pexel> response) {
                if (response.isSuccessful()) {
                    Pexel pexel = response.body();
                    if (pexel != null) {
                        // Rounded up: 1234 results give 25 pages. A response reporting page
                        // 26 or later adds no photos and shows the warning instead.
                        int total_pages = (int) Math.ceil((double) pexel.getTotalResults() / per_page);
                        int current_page = pexel.getPage();
                        if (total_pages >= current_page) {
                            items.addAll(pexel.getPhotos());
                            adapterMusicWallpapers.addItems(items);
                            // Emptied so the next page does not add these photos again.
                            items.clear();
                        } else {
                            // isLoading stays true and page is not rolled back on this path.
                            DynamicToast.makeWarning(mContext, mContext.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    DynamicToast.makeWarning(mContext, mContext.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    // Undoes the increment made when the request was sent.
                    page--;
                    isLoading = false;
                }
                // Runs after every response, including one with a null body.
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

    private void startAnim() {
        pagingProgressBar.smoothToShow();
    }

    private void stopAnim() {
        pagingProgressBar.smoothToHide();
    }
}
