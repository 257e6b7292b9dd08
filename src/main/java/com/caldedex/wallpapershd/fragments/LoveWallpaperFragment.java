/*
 * Shows photos from getLoveWallpapersPexelsWallies in a two-column staggered grid, loaded page by
 * page through Retrofit. onCreateView builds the grid, requests the first page through
 * addImagesFromApi when a connection is reported, and adds a scroll listener. The first successful
 * page creates an AdapterDesignWallpapers. pagination appends each later page when the end of the
 * grid is reached. The page counter, isLoading and previous_total are shared between the listener
 * and the callbacks and together gate when the next request starts and which page it asks for.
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
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoveWallpaperFragment extends Fragment {

    /**
     * Taken from getActivity() in onCreateView and used for toasts, string lookups and the
     * adapter.
     */
    private Context mContext;
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager sglm;
    private AVLoadingIndicatorView pagingProgressBar;
    private AVLoadingIndicatorView mainProgress;
    /**
     * Null until the first page arrives; pagination appends through it.
     */
    private AdapterDesignWallpapers adapterLoveWallpapers;

    /**
     * Holds the first page's photos and is passed to the adapter when it is built.
     */
    private List<Object> mRecyclerViewItems = new ArrayList<>();
    /**
     * Reused buffer for each later page: filled, handed to addItems, then cleared.
     */
    private List<Object> items = new ArrayList<>();

    //pagination variables
    private int page = 1;
    /**
     * Serves as request size, as the step for previous_total and as the divisor for total_pages.
     */
    private int per_page = 50;
    /**
     * True at start, so no later page is requested before the first lands: with no adapter,
     * getItemCount returns 0, which is not above previous_total.
     */
    private boolean isLoading = true;
    private int visibleItemCount = 0;
    private int totalItemCount = 0;
    /**
     * Count at which isLoading was last cleared, growing by per_page: 0, then 50, then 100.
     */
    private int previous_total = 0;
    private int view_threshold = 0;

    //Retrofit adapter
    private Retrofit retrofitPexels = new Retrofit.Builder()
            .baseUrl(System.getProperty("pexels.url", "https://api.pexels.com/v1/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    /**
     * The base URL comes from the pexels.url system property, else a fixed default; each instance
     * builds its own client.
     */
    private ApiWally servicePexels = retrofitPexels.create(ApiWally.class);


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();

        View view = inflater.inflate(R.layout.fragment_wallpaper_love, container, false);
        pagingProgressBar = view.findViewById(R.id.PAGING_PROGRESS_BAR);
        mainProgress = view.findViewById(R.id.MAIN_PROGRESS);

        recyclerView = view.findViewById(R.id.RECYCLER_WALLPAPER_LOVE);
        recyclerView.setHasFixedSize(true);

        sglm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(sglm);

        // With no reported connection only the warning is shown and no request is sent from here.
        if (InternetCheck.isInternetAvailable(mContext)) {
            addImagesFromApi();
        } else {
            DynamicToast.makeWarning(mContext, getString(R.string.no_internet)).show();
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = sglm.getChildCount();
                totalItemCount = sglm.getItemCount();
                // Returns one position per span; only the first column's is taken as the number of
                // items scrolled past.
                int[] firstVisibleItemPositions = sglm.findFirstVisibleItemPositions(null);
                int pastVisibleItems = firstVisibleItemPositions[0];

                // Clears the flag when the count exceeds previous_total, for example 100 items
                // against 50 after the second page.
                if (isLoading) {
                    if (totalItemCount > previous_total) {
                        isLoading = false;
                        previous_total = previous_total + per_page;
                    }
                }

                // pagination() advances the page itself
                if (!isLoading && (totalItemCount - visibleItemCount) <= (pastVisibleItems + view_threshold)) {
                    // With view_threshold at 0, this fires only when the first visible position
                    // has reached total minus visible, so the end of the list is on screen.
                    // isLoading then stays true until the next page lands or the request fails.
                    pagination();
                    // With 50 items, 10 visible and first visible position 40, the test 40 <= 40
                    // fires once; this flag stops a repeat for the same page.
                    isLoading = true;
                }
            }
        });

        return view;
    }

    private void addImagesFromApi() {
        // Requests page 1 and leaves page at 2 for the first pagination call.
        Call<Pexel> pexelCall = servicePexels.getLoveWallpapersPexelsWallies(page++, per_page);
        pexelCall.enqueue(new Callback<Pexel>() {
            // Retrofit runs these callbacks on the Android main thread, so views are touched
            // directly.
            @Override
            public void onResponse(@NonNull Call<Pexel> call, @NonNull Response<Pexel> response) {
                if (response.isSuccessful()) {
                    Pexel pexel = response.body();
                    // A null body on success leaves the grid empty and the main indicator showing.
                    if (pexel != null) {
                        mRecyclerViewItems.addAll(pexel.getPhotos());
                        adapterLoveWallpapers = new AdapterDesignWallpapers(mContext, mRecyclerViewItems);
                        recyclerView.setAdapter(adapterLoveWallpapers);
                        mainProgress.smoothToHide();
                    }
                } else {
                    // An error status, like a transport failure below, shows the warning and hides
                    // the main indicator.
                    DynamicToast.makeWarning(mContext, mContext.getString(R.string.no_internet)).show();
                    mainProgress.smoothToHide();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Pexel> call, @NonNull Throwable t) {
                DynamicToast.makeWarning(mContext, mContext.getString(R.string.no_internet)).show();
                mainProgress.smoothToHide();
            }
        });
    }

    private void pagination() {
        startAnim();
        // With page at 2 this asks for page 2 and leaves 3; a failure below sets it back to 2.
        Call<Pexel> pexelCall = servicePexels.getLoveWallpapersPexelsWallies(page++, per_page);

        pexelCall.enqueue(new Callback<Pexel>() {
            @Override
            public void onResponse(@NonNull Call<Pexel> call, @NonNull Response<Pexel> response) {
                if (response.isSuccessful()) {
                    Pexel pexel = response.body();
                    if (pexel != null) {
                        int total_results = pexel.getTotalResults();
                        // Rounded up: 1234 results give 25, so a response whose page is 26
                        // or later is not appended.
                        int total_pages = (int) Math.ceil((double) total_results / per_page);
                        // Out of range, the short toast below is shown and isLoading stays true,
                        // so while the item count stays at or below previous_total no further page
                        // is requested.
                        if (total_pages >= pexel.getPage()) {
                            items.addAll(pexel.getPhotos());
                            // addItems receives the buffer, which is cleared right after so the
                            // next page starts empty.
                            adapterLoveWallpapers.addItems(items);
                            items.clear();
                        } else {
                            // Reached when the reported page is past total_results / 50, rounded up.
                            Toast.makeText(mContext, "all images retrieved.", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    DynamicToast.makeWarning(mContext, mContext.getString(R.string.no_internet)).show();
                    // Rolls back the page++ so the same page is asked for again; clearing
                    // isLoading lets the next scroll retry.
                    page--;
                    isLoading = false;
                }
                // Hides the paging indicator for every response, including a success with no body.
                stopAnim();
            }

            @Override
            public void onFailure(@NonNull Call<Pexel> call, @NonNull Throwable t) {
                DynamicToast.makeWarning(mContext, mContext.getString(R.string.no_internet)).show();
                page--;
                isLoading = false;
                stopAnim();
            }
        });
    }


    /**
     * Shows the paging indicator while a later page is in flight; stopAnim hides it.
     */
    private void startAnim() {
        pagingProgressBar.smoothToShow();
    }

    private void stopAnim() {
        pagingProgressBar.smoothToHide();
    }

}
