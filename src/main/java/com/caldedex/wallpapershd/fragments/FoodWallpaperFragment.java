/*
 * Fetches Pexels photos page by page through ApiWally and shows them in a two-column staggered
 * grid that grows as the user scrolls. onCreateView builds the grid and, when a connection is
 * available, calls addImagesFromApi, which requests the first page and creates the adapter around
 * it. A scroll listener then calls pagination near the end of the list, and each later page goes
 * to the adapter's addItems. The listener and the callbacks share page, isLoading and
 * previous_total. Because isLoading starts true and clears only once the grid holds items,
 * pagination never runs before the adapter has been created.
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
import com.caldedex.wallpapershd.adapters.AdapterFoodWallpapers;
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

public class FoodWallpaperFragment extends Fragment {

    /**
     * The hosting activity, captured in onCreateView; the Retrofit callbacks use it for toasts and
     * string lookups.
     */
    private Context mContext;
    private StaggeredGridLayoutManager sglm;
    private RecyclerView recyclerView;
    /**
     * Backing list for the adapter, filled only with the first page in addImagesFromApi.
     */
    private List<Object> mRecyclerViewItems = new ArrayList<>();
    private AdapterFoodWallpapers adapterFoodWallpapers;
    private AVLoadingIndicatorView mainProgress;
    private AVLoadingIndicatorView pagingProgressBar;
    /**
     * Scratch list that carries one later page into addItems and is emptied straight after.
     */
    private List<Object> items = new ArrayList<>();

    /**
     * Next page number to request: each call sends the current value and then increments it, and a
     * failed pagination call decrements it again so the same page is retried.
     */
    private int page = 1;
    /**
     * Page size sent with each request, the step by which previous_total grows, and the divisor in
     * the last-page check.
     */
    private int per_page = 50;
    private boolean isLoading = true;
    private int visibleItemCount = 0;
    private int totalItemCount = 0;
    /**
     * Item count at which the last wait ended; it rises by per_page, not by the number of photos a
     * page actually held.
     */
    private int previous_total = 0;
    /**
     * Added to the first visible position in the trigger test; at 0 a load starts only once the
     * items off screen no longer outnumber that position.
     */
    private int view_threshold = 0;


    // initializing pexels retrofit instance
    private Retrofit retrofitPexels = new Retrofit.Builder()
            .baseUrl(System.getProperty("pexels.url", "https://api.pexels.com/v1/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build();
    /**
     * Retrofit on Android delivers enqueue callbacks on the main thread, which is why they can
     * update views directly.
     */
    private ApiWally servicePexels = retrofitPexels.create(ApiWally.class);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = getActivity();

        View view = inflater.inflate(R.layout.fragment_wallpaper_food, container, false);

        pagingProgressBar = view.findViewById(R.id.PAGING_PROGRESS_BAR);
        mainProgress = view.findViewById(R.id.MAIN_PROGRESS);

        recyclerView = view.findViewById(R.id.RECYCLER_WALLPAPER_FOOD);
        // Tells RecyclerView that adapter changes do not alter its own size.
        recyclerView.setHasFixedSize(true);
        // Two vertical columns; findFirstVisibleItemPositions below returns one position per
        // column.
        sglm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(sglm);

        // When offline, only the warning is shown: no request is sent and page stays at 1.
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
                // Only the first column's position feeds the trigger test.
                int firstVisiblePosition = firstPos[0];

                // totalItemCount passes previous_total only after a page is appended, which ends
                // the wait; a failed request ends it in pagination(). Past the last page isLoading
                // stays true and no further requests follow. For example, when the first page
                // arrives, 50 > 0, so isLoading clears and previous_total becomes 50.
                if(isLoading) {
                    if(totalItemCount > previous_total) {
                        isLoading = false;
                        previous_total = previous_total + per_page;
                    }
                }

                // Example: with 50 items, 10 on screen and the first column starting at 40, 50 -
                // 10 = 40 <= 40 + 0, so the next page is requested.
                if(!isLoading && (totalItemCount - visibleItemCount) <= (firstVisiblePosition + view_threshold)) {
                    // pagination() advances the page itself
                    pagination();
                    // Set after the call so later scroll events send no second request until the
                    // list grows or a failure clears the flag.
                    isLoading = true;
                }

            }
        });

        return view;
    }

    /**
     * Requests page 1, leaving page at 2, and with a usable body creates the adapter; pagination
     * depends on that adapter existing.
     */
    private void addImagesFromApi() {
        servicePexels.getFoodWallpapersPexelsWallies(page++, per_page)
                .enqueue(new Callback<Pexel>() {
                    @Override
                    public void onResponse(Call<Pexel> call, Response<Pexel> response) {
                        if(response.isSuccessful()) {
                            Pexel pexelFood = response.body();
                            if(pexelFood != null) {
                                // Only a 2xx response with a body reaches here; these photos
                                // become the adapter's initial contents.
                                mRecyclerViewItems.addAll(pexelFood.getPhotos());

                                // specify an adapter
                                adapterFoodWallpapers = new AdapterFoodWallpapers(mContext, mRecyclerViewItems);
                                recyclerView.setAdapter(adapterFoodWallpapers);
                                // The main spinner hides after a non-null body, and on an error
                                // or failure below.
                                mainProgress.smoothToHide();
                            }
                        }
                        else {
                            // Any non-2xx status gets the same no-internet warning as a network
                            // failure.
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
     * Requests the next page and appends it to the existing adapter; called only from the scroll
     * listener.
     */
    private void pagination() {
        // The paging spinner shows before the request, and stopAnim hides it on every response and
        // failure path.
        startAnim();
        servicePexels.getFoodWallpapersPexelsWallies(page++, per_page)
                .enqueue(new Callback<Pexel>() {
                    @Override
                    public void onResponse(Call<Pexel> call, Response<Pexel> response) {
                        if(response.isSuccessful()) {
                            Pexel pexel = response.body();
                            if(pexel != null) {
                                // Rounded up: 1234 results / 50 gives 25. Pages numbered up to
                                // 25 are appended; from page 26 on, the photos are dropped and the
                                // toast is shown.
                                int max_available_page = (int) Math.ceil((double) pexel.getTotalResults() / per_page);
                                // The comparison uses the page number the response reports, not
                                // the local counter.
                                if(max_available_page >= pexel.getPage()) {
                                    items.addAll(pexel.getPhotos());
                                    // addItems() is custom functionality inside RV adapter.
                                    adapterFoodWallpapers.addItems(items);
                                    // Emptied so the next page starts from an empty list.
                                    items.clear();
                                } else {
                                    Toast.makeText(mContext, "all images retrieved.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            DynamicToast.makeWarning(mContext, mContext.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            // Undoes the page++ so the retry asks for the same page; clearing
                            // isLoading lets the next scroll event send it.
                            page--;
                            isLoading = false;
                        }
                        // Reached for successful, bodiless and error responses alike.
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
