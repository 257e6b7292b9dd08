/*
 * Displays texture photos from the Pexels API in a two-column staggered grid, adding pages as the
 * user scrolls down. onCreateView inflates the layout, loads page 1 through addImagesFromApi when
 * InternetCheck reports a connection, and adds a scroll listener that calls pagination near the
 * end of the loaded items. Both loaders share the page counter; each request post-increments it
 * and a failed paging request moves it back. isLoading and previous_total keep paging to one
 * request at a time and unlock only once new items have appeared.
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

public class TextureWallpaperFragment extends Fragment {

    private Context mContext;
    private RecyclerView recyclerView;
    /**
     * Built from the first page in addImagesFromApi; pagination appends later pages through it.
     */
    private AdapterDesignWallpapers adapterTextureWallpapers;
    /**
     * Takes the first page's photos and backs the adapter; later pages reach the adapter only
     * through addItems.
     */
    private List<Object> mRecyclerViewItems = new ArrayList<>();
    /**
     * Reused buffer for a single later page, emptied after each addItems call.
     */
    private List<Object> items = new ArrayList<>();
    private StaggeredGridLayoutManager sglm;
    private AVLoadingIndicatorView pagingProgressBar;
    private AVLoadingIndicatorView mainProgress;
    /**
     * Next page to ask for; post-incremented per request, so pagination starts from page 2.
     */
    private int page = 1;
    /**
     * Request size, the amount previous_total advances per unlock, and the divisor for totalPages.
     */
    private int per_page = 50;

    /**
     * Initially true so the listener cannot page before page 1 has filled the list.
     */
    private boolean isLoading = true;

    //algorithm for pagination
    private int visibleItemCount = 0;
    private int totalItemCount = 0;
    /**
     * Threshold the loaded count must exceed to unlock paging; raised by per_page each time it
     * does.
     */
    private int previous_total = 0;
    /**
     * No lead items: paging triggers only when first visible position plus visible count reaches
     * the loaded total.
     */
    private int view_threshold = 0;

    /**
     * Default base URL unless the pexels.url system property is set; Retrofit requires a trailing
     * slash.
     */
    private Retrofit retrofitPexels = new Retrofit.Builder().baseUrl(System.getProperty("pexels.url", "https://api.pexels.com/v1/"))
        .addConverterFactory(GsonConverterFactory.create())
        .build();
    private ApiWally servicePexels =retrofitPexels.create(ApiWally.class);



    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_wallpaper_texture, container, false);

        pagingProgressBar = view.findViewById(R.id.PAGING_PROGRESS_BAR);
        mainProgress = view.findViewById(R.id.MAIN_PROGRESS);

        recyclerView = view.findViewById(R.id.RECYCLER_WALLPAPER_TEXTURE);
        recyclerView.setHasFixedSize(true);

        // Two spans, matching the two-slot array the scroll listener passes to
        // findFirstVisibleItemPositions.
        sglm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(sglm);

        //first we must check if there is internet connection.

            if (InternetCheck.isInternetAvailable(mContext)) {
                addImagesFromApi();
            } else {
                DynamicToast.makeWarning(mContext, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }

        // Example: page 1 adds 50 items, so 50 > 0 unlocks and previous_total becomes 50; with 12
        // children visible and first position 38, 50 - 12 <= 38, so page 2 is requested.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = sglm.getChildCount();  // over here we get the number of items in the current screen that are displayed at any given time.

                totalItemCount = sglm.getItemCount(); // we are getting the total item that are already loaded on the screen.

                int[] first_visible_item = new int[2];

                sglm.findFirstVisibleItemPositions(first_visible_item);

                // Only the first span's position goes into the threshold check.
                int firstVisibleItem = first_visible_item[0];

                if (isLoading) {
                    if (totalItemCount > previous_total) {
                        isLoading = false;
                        previous_total = previous_total + per_page;
                    }
                }

                if (!isLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + view_threshold)) {

                    pagination();
                    // Locks right after enqueueing so more scroll events cannot enqueue a
                    // duplicate request meanwhile.
                    isLoading = true;

                }


            }
        });




        return view;
    }

    /**
     * Loads page 1 and sets the adapter that pagination uses; unlocking needs at least one item,
     * so pagination cannot run before this succeeds.
     */
    private void addImagesFromApi()
    {
        servicePexels.getTexturePexelsWallies(page++,per_page).enqueue(new Callback<Pexel>() {
            @Override
            public void onResponse(Call<Pexel> call, Response<Pexel> response) {

                if(response.isSuccessful()){
                    Pexel pexel = response.body();

                    if(pexel != null){

                        mRecyclerViewItems.addAll(pexel.getPhotos());

                        adapterTextureWallpapers = new AdapterDesignWallpapers(mContext,mRecyclerViewItems);
                        recyclerView.setAdapter(adapterTextureWallpapers);

                        mainProgress.smoothToHide();
                    }
                }
                else {
                    // In this branch and in onFailure the list stays empty and isLoading stays
                    // true, so paging never begins.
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
     * Fetches the next page and passes its photos to the adapter while the paging indicator is
     * visible.
     */
    private void pagination() {
        startAnim();
        servicePexels.getTexturePexelsWallies(page++,per_page).enqueue(new Callback<Pexel>() {
            @Override
            public void onResponse(Call<Pexel> call, Response<Pexel> response) {

                if(response.isSuccessful()){
                    Pexel pexel = response.body();

                    if(pexel != null){

                        // Rounded up: 1234 results give 25, so replies for page
                        // 26 or later add nothing.
                        int totalPages = (int) Math.ceil((double) pexel.getTotalResults() / per_page);

                        //so when there is a difference between total pages and the page number we get from the API then we retrieve the images from API and add it to the items list and add it to the adapter.

                        if(totalPages >= pexel.getPage())
                        {
                            items.addAll(pexel.getPhotos());
                            adapterTextureWallpapers.addItems(items);
                            // Emptied so the next page's photos start from an empty buffer.
                            items.clear();
                        }else{
                        // Replies past the last page add nothing and leave isLoading true, so the
                        // listener stays locked unless the count exceeds previous_total.
                        DynamicToast.makeWarning(mContext, mContext.getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    DynamicToast.makeWarning(mContext, mContext.getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                    // Undoes this request's post-increment and unlocks, so the same page is
                    // retried on the next qualifying scroll.
                    page--;
                    isLoading = false;
                }

                // Runs for every response, successful or not, so the paging indicator is always
                // hidden afterwards.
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
