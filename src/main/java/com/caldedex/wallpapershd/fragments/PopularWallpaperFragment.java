/*
 * Shows popular wallpapers from the Pixabay API in a two-column staggered grid and appends further
 * pages when the user scrolls to the end. onCreateView sets up the grid, starts the first request
 * through addImagesFromApi when a connection is present, and adds a scroll listener that calls
 * pagination. A single page counter is shared by both requests: it is raised as each call is sent
 * and lowered when a later page fails. isLoading and previous_total keep one page request in
 * flight at a time; the flag is cleared only when the grid grows past the next multiple of
 * per_page.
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
import com.caldedex.wallpapershd.adapters.AdapterPopularWallpapers;
import com.caldedex.wallpapershd.api.ApiWally;
import com.caldedex.wallpapershd.model.Wallpaper;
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

public class PopularWallpaperFragment extends Fragment {
    private Context mContext;
    /**
     * Backs the adapter that the first load creates; later pages go through addItems.
     */
    private List<Object> mRecyclerViewItems = new ArrayList<>();
    private AdapterPopularWallpapers adapterPopularWallpapers;
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager sglm;
    /**
     * Holds one later page for addItems and is emptied right after.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Page to request next; after the first load it is 2.
     */
    private int page = 1;
    /**
     * Used both as the page size sent to the API and as the step for previous_total, so the scroll
     * gate expects full pages of 50.
     */
    private int per_page = 50;
    private AVLoadingIndicatorView pagingProgressBar;
    private AVLoadingIndicatorView mainProgress;
    /**
     * True at the start, so no scroll-driven request can go out until the first page has arrived.
     */
    private boolean isLoading = true;
    private int visibleItemCount = 0;
    private int totalItemCount = 0;
    /**
     * Item count that must be exceeded before the next page can be requested.
     */
    private int previous_total = 0;
    /**
     * 0 gives no look-ahead: a page is requested only when the last items are visible.
     */
    private int view_threshold = 0;

    /**
     * Created once per fragment instance; the pixabay.url system property overrides the base URL,
     * and Gson maps the body into Wallpaper.
     */
    private Retrofit retrofitPixabay = new Retrofit.Builder()
            .baseUrl(System.getProperty("pixabay.url", "https://pixabay.com/api/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build();
    private ApiWally servicePixabay = retrofitPixabay.create(ApiWally.class);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = getActivity();

        View view = inflater.inflate(R.layout.fragment_wallpaper_popular,container,false);

        pagingProgressBar = view.findViewById(R.id.PAGING_PROGRESS_BAR);
        mainProgress = view.findViewById(R.id.MAIN_PROGRESS);
        recyclerView = view.findViewById(R.id.RECYCLER_WALLPAPER_POPULAR);
        recyclerView.setHasFixedSize(true);

        // two-column vertical staggered grid
        sglm = new StaggeredGridLayoutManager( 2,StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(sglm);

        // check internet connectivity before call api methods
        // otherwise show a warning
        if (InternetCheck.isInternetAvailable(mContext)){
            // add images to grid item from pixabay website[api]
            addImagesFromApi();
        }
        else {
            // Nothing is requested, so the item count stays 0 and isLoading never clears;
            // scrolling then requests nothing.
            DynamicToast.makeWarning(mContext,getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = sglm.getChildCount();
                totalItemCount = sglm.getItemCount();
                // Only the first span's position is used in the check below.
                int[] firstVisibleItem = sglm.findFirstVisibleItemPositions(null);

                if (isLoading){
                    // Example: after page 1, 50 > 0 clears the flag and previous_total becomes 50;
                    // after page 2, 100 > 50 raises it to 100.
                    if (totalItemCount > previous_total){
                        isLoading = false;
                        previous_total = previous_total + per_page;
                    }
                }
                // Worked example: with 100 items, 12 on screen and the first span at position 88,
                // 100 - 12 = 88 <= 88, so the next page is requested.
                if (!isLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem[0] +
                        view_threshold)){
                    // end has been reached, load the next page
                    pagination();
                    // Retrofit runs the callback later on the main thread, so this is true before
                    // a failure can reset it.
                    isLoading = true;
                }
            }
        });

        return view;
    }

    /**
     * Requests page 1 and leaves the counter at 2. A body fills mRecyclerViewItems and sets a new
     * adapter on the grid. An error status or failure warns instead, and every branch that reaches
     * it hides the main spinner.
     */
    private void addImagesFromApi() {
        servicePixabay.getPopularWallies(page++,per_page).enqueue(new Callback<Wallpaper>() {
            @Override
            public void onResponse(@NotNull Call<Wallpaper> call, @NotNull Response<Wallpaper> response) {
                if (response.isSuccessful()){
                    // request is successfull
                    Wallpaper wallpaper = response.body();
                    if (wallpaper != null){
                        mRecyclerViewItems.addAll(wallpaper.getHits());
                        // set adapter to the recycler view
                        adapterPopularWallpapers = new AdapterPopularWallpapers(mContext,mRecyclerViewItems);
                        // now set the adapter
                        recyclerView.setAdapter(adapterPopularWallpapers);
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
            public void onFailure(@NotNull Call<Wallpaper> call, @NotNull Throwable t) {
                DynamicToast.makeWarning(mContext,mContext.getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                mainProgress.smoothToHide();
            }
        });
    }

    /**
     * Requests the current page and moves the counter on, with the paging spinner shown until the
     * callback ends. Hits are appended to the adapter from the first load. An error status or
     * failure steps the counter back and clears isLoading so the next scroll resends the same
     * page.
     */
    private void pagination(){
        startAnim();
        servicePixabay.getPopularWallies(page++,per_page).enqueue(new Callback<Wallpaper>() {
            @Override
            public void onResponse(@NotNull Call<Wallpaper> call, @NotNull Response<Wallpaper> response) {
                if (response.isSuccessful()){
                    // request is successfull
                    Wallpaper wallpaper = response.body();
                    if (wallpaper != null){
                        // This compares against the local counter, which has already moved past
                        // the requested page. For example, after requesting page 2 it is 3. With
                        // 500 total hits, 500 / 50 = 10, so hits are appended up to page 10,
                        // while the counter is at most 11.
                        if (Math.ceil((double) wallpaper.getTotalHits() / per_page) >= page - 1){
                            // we can load more items
                            items.addAll(wallpaper.getHits());
                            adapterPopularWallpapers.addItems(items);
                            items.clear();
                        }
                        else {
                            // Nothing is added and isLoading stays true, so the count never passes
                            // previous_total again and scrolling stops requesting.
                            Toast.makeText(mContext,"all images retrieved.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else {
                    // request failed
                    DynamicToast.makeWarning(mContext,mContext.getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                    // Reverses the page++ made when this call was sent.
                    page--;
                    isLoading = false;
                }
                // Runs after every response, appended or not.
                stopAnim();
            }

            @Override
            public void onFailure(@NotNull Call<Wallpaper> call, @NotNull Throwable t) {
                DynamicToast.makeWarning(mContext,mContext.getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                page--;
                isLoading = false;
                stopAnim();
            }
        });
    }


    /**
     * Shows or hides the paging spinner; mainProgress covers the first load only.
     */
    private void startAnim() {
        pagingProgressBar.smoothToShow();
    }
    private void stopAnim() {
        pagingProgressBar.smoothToHide();
    }
}
