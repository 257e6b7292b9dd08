/*
 * Pulls Pixabay results through ApiWally in pages of 50 and presents them in a two-column
 * staggered grid that extends as the user scrolls. onCreateView sets up the grid and, when online,
 * calls addImagesFromApi, whose callback builds the adapter from the first page's hits. A scroll
 * listener later calls pagination, and each further page of hits reaches the adapter through
 * addItems. page, isLoading and previous_total are shared by the listener and the callbacks. Since
 * isLoading starts true and clears only after items appear, pagination cannot run before the
 * adapter exists.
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
import com.caldedex.wallpapershd.adapters.AdapterLatestWallpapers;
import com.caldedex.wallpapershd.api.ApiWally;
import com.caldedex.wallpapershd.model.Wallpaper;
import com.pranavpandey.android.dynamic.toasts.DynamicToast;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LatestWallpaperFragment extends Fragment {

    /**
     * The host activity, stored in onCreateView for the callbacks' toasts and string lookups.
     */
    private Context mContext;
    private StaggeredGridLayoutManager sglm;
    private RecyclerView recyclerView;
    private AdapterLatestWallpapers adapterLatestWallpapers;
    private AVLoadingIndicatorView mainProgress;
    /**
     * Initial adapter list, filled only with the first page's hits.
     */
    private List<Object> mRecyclerViewItems = new ArrayList<>();
    private AVLoadingIndicatorView pagingProgressBar;
    /**
     * Carries one later page of hits into addItems, then is cleared.
     */
    private List<Object> items = new ArrayList<>();

    /**
     * Next page to request; each request uses and then increments it, and a failed pagination
     * request decrements it so the same page is asked for again.
     */
    private int page = 1;
    /**
     * Page size for requests, the step for previous_total and the divisor for the total-hits
     * check.
     */
    private int per_page = 50;
    private boolean isLoading = true;
    private int visibleItemCount = 0;
    private int totalItemCount = 0;
    /**
     * Count that the item total must pass to end a wait; it advances by per_page rather than by
     * the hits actually received.
     */
    private int previous_total = 0;
    /**
     * Slack in the trigger test; at 0, loading waits until the first visible position reaches the
     * number of off-screen items.
     */
    private int view_threshold = 0;

    /**
     * The base URL is read from the pixabay.url system property, with the public Pixabay endpoint
     * as fallback; one Retrofit instance per fragment.
     */
    private Retrofit retrofitPixabay = new Retrofit.Builder()
            .baseUrl(System.getProperty("pixabay.url", "https://pixabay.com/api/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build();
    /**
     * Retrofit on Android delivers enqueue callbacks on the main thread, so views can be updated
     * in them.
     */
    private ApiWally servicePixabay = retrofitPixabay.create(ApiWally.class);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = getActivity();

        View view = inflater.inflate(R.layout.fragment_wallpaper_latest, container, false);

        pagingProgressBar = view.findViewById(R.id.PAGING_PROGRESS_BAR);
        mainProgress = view.findViewById(R.id.MAIN_PROGRESS);

        recyclerView = view.findViewById(R.id.RECYCLER_WALLPAPER_LATEST);
        // Tells RecyclerView that adapter updates do not change its own size.
        recyclerView.setHasFixedSize(true);
        // Two vertical columns; the listener reads one first-visible position per column.
        sglm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(sglm);

        // Offline, the warning is all that happens: no request is made and page stays at 1.
        if(InternetCheck.isInternetAvailable(mContext)) {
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
                int firstPos[] = sglm.findFirstVisibleItemPositions(null);
                // Only the first column decides whether to load more.
                int firstVisiblePosition = firstPos[0];

                // Only an appended page lifts the count past previous_total and ends the wait. A
                // failed request ends it in pagination(); past the last page, isLoading stays true
                // and requests stop. For example, the first page gives 50 > 0, so isLoading clears
                // and previous_total becomes 50.
                if(isLoading) {
                    if(totalItemCount > previous_total) {
                        isLoading = false;
                        previous_total = previous_total + per_page;
                    }
                }

                // For instance, 50 items, 10 visible and the first column at 40 give 50 - 10 = 40
                // <= 40 + 0, so a load starts.
                if(!isLoading && (totalItemCount - visibleItemCount) <= (firstVisiblePosition + view_threshold)) {
                    // pagination() advances the page itself
                    pagination();
                    // Set after the call so further scroll events wait for the list to grow or for
                    // a failure to clear it.
                    isLoading = true;
                }

            }
        });

        return view;
    }

    /**
     * Requests page 1, leaving page at 2, and with a usable body creates the adapter that
     * pagination later appends to.
     */
    private void addImagesFromApi() {
        servicePixabay.getLatestWallies(page++, per_page)
                .enqueue(new Callback<Wallpaper>() {
                    @Override
                    public void onResponse(Call<Wallpaper> call, Response<Wallpaper> response) {
                        if(response.isSuccessful()) {
                            Wallpaper wallpapersLatest = response.body();
                            if(wallpapersLatest != null) {
                                // Only a 2xx response with a body gets here; its hits fill the
                                // grid first.
                                mRecyclerViewItems.addAll(wallpapersLatest.getHits());

                                // specify an adapter
                                adapterLatestWallpapers = new AdapterLatestWallpapers(mContext, mRecyclerViewItems);
                                recyclerView.setAdapter(adapterLatestWallpapers);
                                // Hidden for a non-null body here, and after an error or failure
                                // below.
                                mainProgress.smoothToHide();
                            }
                        }
                        else {
                            // Non-2xx statuses show the same no-internet warning as a failed call.
                            DynamicToast.makeWarning(mContext, mContext.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            mainProgress.smoothToHide();
                        }
                    }

                    @Override
                    public void onFailure(Call<Wallpaper> call, Throwable t) {
                        DynamicToast.makeWarning(mContext, mContext.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        mainProgress.smoothToHide();
                    }
                });
    }

    /**
     * Fetches the next page of hits and appends it to the existing adapter; triggered only by the
     * scroll listener.
     */
    private void pagination() {
        // The paging spinner appears before the request; stopAnim removes it on every response and
        // failure path.
        startAnim();
        servicePixabay.getLatestWallies(page++, per_page)
                .enqueue(new Callback<Wallpaper>() {
                    @Override
                    public void onResponse(Call<Wallpaper> call, Response<Wallpaper> response) {
                        if(response.isSuccessful()) {
                            Wallpaper wallpapers = response.body();
                            if(wallpapers != null) {
                                int max_available_page = (int) Math.ceil((double) wallpapers.getTotalHits() / per_page);
                                // page is the field, already advanced by page++ when the call was
                                // sent: after requesting page 3 it reads 4. With 520 total hits,
                                // 520 / 50 rounds up to 11, so hits are appended up to page 11.
                                if(max_available_page >= page - 1) {
                                    items.addAll(wallpapers.getHits());
                                    // addItems() is custom functionality inside RV adapter.
                                    adapterLatestWallpapers.addItems(items);
                                    // Cleared so the next page's hits start from an empty list.
                                    items.clear();
                                } else {
                                    Toast.makeText(mContext, "all images retrieved.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            DynamicToast.makeWarning(mContext, mContext.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            // Stepping page back and clearing isLoading lets the next scroll retry
                            // the same page.
                            page--;
                            isLoading = false;
                        }
                        // Covers successful, bodiless and error responses.
                        stopAnim();
                    }

                    @Override
                    public void onFailure(Call<Wallpaper> call, Throwable t) {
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
