/*
 * Fills a two-column staggered grid with image hits from the Pixabay API, one page of per_page
 * items at a time. onCreateView sets up the views and, when a connection is reported, calls
 * addImagesFromApi, whose response builds the adapter from mRecyclerViewItems. A scroll listener
 * watches item counts and calls pagination near the end of the list; each further page's hits are
 * passed to the existing adapter. The counter page, the flag isLoading and previous_total are
 * shared between the listener and both request callbacks, which wind page back and reopen the
 * listener on failure.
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
import com.caldedex.wallpapershd.adapters.AdapterDarkWallpapers;
import com.caldedex.wallpapershd.api.ApiWally;
import com.caldedex.wallpapershd.model.Wallpaper;
import com.pranavpandey.android.dynamic.toasts.DynamicToast;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DarkWallpaperFragment extends Fragment {
    private RecyclerView recyclerView;
    /**
     * List passed to the adapter when the first page arrives.
     */
    private List<Object> mRecyclerViewItems = new ArrayList<>();
    /**
     * Temporary holder for one paginated page's hits, cleared after each hand-off.
     */
    private List<Object> items = new ArrayList<>();
    private AdapterDarkWallpapers adapterDarkWallpapers;
    private Context mContext;
    /**
     * Page to request next. It is post-incremented per request, so after any request it is one
     * past the page sent, which the paging check relies on.
     */
    private int page = 1;
    /**
     * Used as the page size for each request, and as the scroll listener's step for previous_total.
     */
    private int per_page = 50;
    private AVLoadingIndicatorView pagingProgressBar;
    private AVLoadingIndicatorView mainProgress;
    /**
     * True until the listener sees the first batch of items, which blocks pagination before any
     * adapter is set.
     */
    private boolean isLoading = true;
    private int visibleItemCount = 0;
    private int totalItemCount = 0;
    /**
     * Running count of items already accounted for, stepped by per_page.
     */
    private int previous_total = 0;
    /**
     * Zero means the next page is requested only at the very end of the list.
     */
    private int view_threshold = 0;
    private StaggeredGridLayoutManager sglm;


    //pixabay configuration
    private Retrofit retrofitPixabay = new Retrofit.Builder()
            .baseUrl(System.getProperty("pixabay.url", "https://pixabay.com/api/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    /**
     * Created with the fragment object. The base URL is read from the pixabay.url system property,
     * falling back to the public Pixabay API address.
     */
    private ApiWally servicePixabay = retrofitPixabay.create(ApiWally.class);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_wallpaper_dark, container, false);
        pagingProgressBar = view.findViewById(R.id.PAGING_PROGRESS_BAR);
        mainProgress = view.findViewById(R.id.MAIN_PROGRESS);
        recyclerView = view.findViewById(R.id.RECYCLER_WALLPAPER_DARK);
        recyclerView.setHasFixedSize(true);
        // Two spans in vertical orientation. The listener reads only the first span's first
        // visible position.
        sglm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(sglm);
        //internet status check
        if (InternetCheck.isInternetAvailable(mContext)) {
            // Starts the first page only. Without a connection no adapter is attached,
            // getItemCount stays 0, and the listener never clears isLoading.
            addImagesFromApi();
        } else {
            DynamicToast.makeWarning(mContext, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = sglm.getChildCount();
                totalItemCount = sglm.getItemCount();
                // A null argument has the layout manager create the array, sized to the span
                // count.
                int[] firstVisiblePositions = sglm.findFirstVisibleItemPositions(null);
                int firstVisibleItemPositions = firstVisiblePositions[0];
                // After page one (50 items), 50 > 0 clears the flag and previous_total becomes 50.
                // After page two, 100 > 50 clears it again and previous_total becomes 100.
                if (isLoading) {
                    if (totalItemCount > previous_total) {
                        isLoading = false;
                        previous_total += per_page;
                    }
                }
                // Example: a total of 100, 10 visible and a first visible position of 90 give 90
                // <= 90, so page 3 is requested. The flag is set after the call because the
                // request runs asynchronously.
                if (!isLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItemPositions + view_threshold)) {
                    pagination();
                    isLoading = true;
                }
            }
        });
        return view;
    }

    private void addImagesFromApi() {
        // Sends page 1 and leaves page at 2 for the first pagination call.
        Call<Wallpaper> wallpaperCall = servicePixabay.getDarkWallies(page++, per_page);
        wallpaperCall.enqueue(new Callback<Wallpaper>() {
            @Override
            public void onResponse(@NonNull Call<Wallpaper> call, @NonNull retrofit2.Response<Wallpaper> response) {

                if (response.isSuccessful()) {
                    Wallpaper mWallpaper = response.body();
                    if (mWallpaper != null) {
                        mRecyclerViewItems.addAll(mWallpaper.getHits());
                        // A new adapter is built over the full list and attached. Later pages use
                        // addItems on this instance.
                        adapterDarkWallpapers = new AdapterDarkWallpapers(mContext, mRecyclerViewItems);
                        recyclerView.setAdapter(adapterDarkWallpapers);
                        // Hides the full-screen loading indicator once the first page is shown.
                        mainProgress.smoothToHide();
                    }
                } else {
                    DynamicToast.makeWarning(mContext, mContext.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    mainProgress.smoothToHide();
                }

            }

            @Override
            public void onFailure(@NonNull Call<Wallpaper> call, @NonNull Throwable t) {
                DynamicToast.makeWarning(mContext, mContext.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                mainProgress.smoothToHide();
            }
        });
    }


    private void pagination() {
        startAnim();
        Call<Wallpaper> wallpaperCall = servicePixabay.getDarkWallies(page++, per_page);
        wallpaperCall.enqueue(new Callback<Wallpaper>() {
            @Override
            public void onResponse(@NonNull Call<Wallpaper> call, @NonNull retrofit2.Response<Wallpaper> response) {

                if (response.isSuccessful()) {
                    Wallpaper mWallpaper = response.body();
                    if (mWallpaper != null) {
                        // The field is already one past the page received, so that page is
                        // page - 1. For example, with 1010 total hits there are 21 pages: hits
                        // are added up to page 21, and page 22 shows the toast.
                        if (Math.ceil((double) mWallpaper.getTotalHits() / per_page) >= page - 1) {
                            items.addAll(mWallpaper.getHits());
                            // Hands the page's hits to the adapter, then empties the holder for
                            // the next page.
                            adapterDarkWallpapers.addItems(items);
                            items.clear();
                        } else {
                            Toast.makeText(mContext, "all images retrieved.", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    DynamicToast.makeWarning(mContext, mContext.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    // Steps page back to the number that failed and reopens the listener so the
                    // next scroll retries it.
                    page--;
                    isLoading = false;
                }

                // Called on every response path, so the paging indicator started in pagination is
                // hidden.
                stopAnim();
            }

            @Override
            public void onFailure(@NonNull Call<Wallpaper> call, @NonNull Throwable t) {
                DynamicToast.makeWarning(mContext, mContext.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                // Transport failure gets the same rollback as an unsuccessful response.
                page--;
                isLoading = false;
                stopAnim();
            }
        });
    }

    private void startAnim(){
        // Paired with stopAnim, which both pagination callbacks call.
        pagingProgressBar.smoothToShow();
    }

    private void stopAnim(){
        pagingProgressBar.smoothToHide();
    }

}
