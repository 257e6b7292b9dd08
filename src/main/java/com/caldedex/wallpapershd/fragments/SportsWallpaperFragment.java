/*
 * Shows sports photos from the Pexels API in a two-column staggered grid and fetches more pages as
 * the user scrolls. onCreateView builds the grid, loads page 1 through addImagesFromApi when
 * InternetCheck reports a connection, and attaches a scroll listener that calls pagination near
 * the end of the list. Both fetches share the page counter, which each request post-increments and
 * a failed paging request steps back. isLoading and previous_total together allow only one paging
 * request at a time and unlock only after new items arrive.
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
import com.caldedex.wallpapershd.adapters.AdapterSportsWallpapers;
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

public class SportsWallpaperFragment extends Fragment {

    private Context mContext;
    private RecyclerView recyclerView;
    private AdapterSportsWallpapers adapterSportsWallpapers;
    /**
     * Receives the first page's photos and is handed to the adapter built from them; later pages
     * reach the adapter through addItems instead.
     */
    private List<Object> mRecyclerViewItems = new ArrayList<>();
    /**
     * Scratch buffer for one later page: filled, passed to addItems, then cleared.
     */
    private List<Object> items = new ArrayList<>();
    private StaggeredGridLayoutManager sglm;
    private AVLoadingIndicatorView pagingProgressBar;
    private AVLoadingIndicatorView mainProgress;
    /**
     * Next page to request; starts at 1 and is post-incremented by every request, so page 2 is the
     * first one pagination asks for.
     */
    private int page = 1;
    /**
     * Photos per request, also the step by which previous_total advances and the divisor for
     * totalPages.
     */
    private int per_page = 50;

    /**
     * Starts true so the scroll listener cannot page before the first response has put items in
     * the list.
     */
    private boolean isLoading = true;

    //algorithm for pagination
    private int visibleItemCount = 0;
    private int totalItemCount = 0;
    /**
     * Item count the list must exceed before paging unlocks again; starts at 0 and grows by
     * per_page on each unlock.
     */
    private int previous_total = 0;
    /**
     * At 0 there is no lead: a page is requested only once first visible position plus on-screen
     * count reaches the loaded total.
     */
    private int view_threshold = 0;

    /**
     * The base URL can be overridden with the pexels.url system property; Retrofit requires it to
     * end with a slash.
     */
    private Retrofit retrofitPexels = new Retrofit.Builder().baseUrl(System.getProperty("pexels.url", "https://api.pexels.com/v1/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build();
    private ApiWally servicePexels =retrofitPexels.create(ApiWally.class);


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_wallpaper_sports, container, false);

        pagingProgressBar = view.findViewById(R.id.PAGING_PROGRESS_BAR);
        mainProgress = view.findViewById(R.id.MAIN_PROGRESS);

        recyclerView = view.findViewById(R.id.RECYCLER_WALLPAPER_SPORTS);
        recyclerView.setHasFixedSize(true);

        // Two spans, which is why the scroll listener sizes its position array to 2.
        sglm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(sglm);

        //first we must check if there is internet connection.

                if (InternetCheck.isInternetAvailable(mContext)) {
                    addImagesFromApi();
                } else {
                    DynamicToast.makeWarning(mContext, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }



        // Worked example: after page 1 the grid holds 50 items, so the first scroll unlocks and
        // sets previous_total to 50; with 10 children on screen and first position 40, 50 - 10 <=
        // 40 + 0, so page 2 is requested.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = sglm.getChildCount();  // over here we get the number of items in the current screen that are displayed at any given time.

                totalItemCount = sglm.getItemCount(); // we are getting the total item that are already loaded on the screen.

                int[] first_visible_item = new int[2];

                sglm.findFirstVisibleItemPositions(first_visible_item);

                // Only the first span's position feeds the threshold test.
                int firstVisibleItem = first_visible_item[0];

                if (isLoading) {
                    if (totalItemCount > previous_total) {
                        isLoading = false;
                        previous_total = previous_total + per_page;
                    }
                }

                if (!isLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + view_threshold)) {

                    pagination();
                    // Locks right after enqueueing so later scroll events cannot start a second
                    // request while this one is pending.
                    isLoading = true;

                }


            }
        });




        return view;
    }

    /**
     * Loads page 1 and sets the adapter that pagination later appends to; paging cannot start
     * before this fills the list, because unlocking needs at least one item.
     */
    private void addImagesFromApi()
    {
        servicePexels.getSportsWallpapersPexelsWallies(page++,per_page).enqueue(new Callback<Pexel>() {
            @Override
            public void onResponse(Call<Pexel> call, Response<Pexel> response) {
                if(response.isSuccessful()){
                    Pexel pexel = response.body();

                    if(pexel != null){

                        mRecyclerViewItems.addAll(pexel.getPhotos());

                        adapterSportsWallpapers = new AdapterSportsWallpapers(mContext,mRecyclerViewItems);
                        recyclerView.setAdapter(adapterSportsWallpapers);

                        mainProgress.smoothToHide();
                    }
                }
                else {
                    // On this path and on failure no items are added and isLoading stays true, so
                    // scrolling never triggers paging.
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
     * Requests the next page and appends its photos through the adapter while the paging indicator
     * shows; stopAnim runs on every outcome.
     */
    private void pagination() {
        startAnim();
        servicePexels.getSportsWallpapersPexelsWallies(page++,per_page).enqueue(new Callback<Pexel>() {
            @Override
            public void onResponse(Call<Pexel> call, Response<Pexel> response) {

                if(response.isSuccessful()){
                    Pexel pexel = response.body();

                    if(pexel != null){

                        // Rounded up: 1234 results give 25 pages, so a reply
                        // reporting page 26 or later adds nothing and shows the end message.
                        int totalPages = (int) Math.ceil((double) pexel.getTotalResults() / per_page);


                        if(totalPages >= pexel.getPage()) {
                            items.addAll(pexel.getPhotos());
                            adapterSportsWallpapers.addItems(items);
                            // Emptied so the next page starts from an empty buffer.
                            items.clear();
                        }
                        else{
                            // Nothing is added and isLoading stays true, so paging stays locked
                            // unless the item count grows past previous_total.
                            Toast.makeText(mContext, "all images retrieved.", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    DynamicToast.makeWarning(mContext, mContext.getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                    // Undoes this request's post-increment and unlocks, so the next scroll that
                    // meets the threshold retries the same page.
                    page--;
                    isLoading = false;
                }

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
