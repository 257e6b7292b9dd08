package com.caldedex.wallpapershd.fragments;

import android.annotation.SuppressLint;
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

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Shows abstract wallpapers from the Pexels API in a two-column staggered grid. It loads 50 per
 * page and asks for the next page as the user scrolls near the end of the list.
 */
public class AbstractWallpaperFragment extends Fragment {
    private RecyclerView recyclerView;
    private AdapterDesignWallpapers adapterAbstractWallpapers;
    /**
     * Backing list given to the adapter when the first page loads.
     */
    private List<Object> mRecyclerViewItems = new ArrayList<>();
    /**
     * Buffer reused for every later page. It is emptied after each hand-off to the adapter so the
     * next page starts empty.
     */
    private List<Object> items = new ArrayList<>();

    /**
     * Page number sent with the next request. It goes up when each request is issued, so the first
     * call asks for page 1 and the next asks for page 2.
     */
    private int page = 1; // page number variable
    private int wallpaper_per_page = 50; // per page variable
    private StaggeredGridLayoutManager sglm; // layout manager
    /**
     * Starts true so no page request fires until the first load has filled the list.
     */
    private boolean isLoading = true; // load flag
    private int visibleItemCount = 0; // visible item objects count variable
    private int totalItemCount = 0; // total item objects count variable
    /**
     * Item count the list must pass before another page may be requested. It grows by
     * wallpaper_per_page (50) per page.
     */
    private int previous_total = 0; // previous total objects count variable
    /**
     * At zero, the next page is requested only once the unseen items left are no more than the
     * first visible position.
     */
    private int view_threshold = 0; // view threshold variable
    private AVLoadingIndicatorView pagingProgressBar, mainProgress; // progress bar

    private Retrofit retrofitPexels = new Retrofit.Builder()
            .baseUrl(System.getProperty("pexels.url", "https://api.pexels.com/v1/")) // base url
            .addConverterFactory(GsonConverterFactory.create()) // converter factory variable
            .build(); // build retrofit builder

    private ApiWally servicePexels = retrofitPexels.create(ApiWally.class); // api wally service class variable

    private Context mContext; // context class oject

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for the toasts shown from the network callbacks.
        mContext = getActivity(); // get activity context
        View view = inflater.inflate(R.layout.fragment_wallpaper_abstract, container, false); // inflate layout

        pagingProgressBar = view.findViewById(R.id.PAGING_PROGRESS_BAR); // paging progres bar instance
        mainProgress = view.findViewById(R.id.MAIN_PROGRESS); // main progress bar instance

        recyclerView = view.findViewById(R.id.RECYCLER_WALLPAPER_ABSTRACT); // recyclerview instance
        recyclerView.setHasFixedSize(true); // setting view holder layout size constant

        sglm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL); // layout manager instance
        recyclerView.setLayoutManager(sglm); // set the layout manager

        // Only the first load checks for a connection. With no items, totalItemCount stays 0,
        // isLoading never clears, and no paging happens either.
        if (InternetCheck.isInternetAvailable(mContext)) {
            addImagesFromApi(); // add images from api
        } else {
            DynamicToast.makeWarning(mContext, getString(R.string.no_internet),
                    Toast.LENGTH_SHORT).show(); // no internet
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = sglm.getChildCount(); // child count
                totalItemCount = sglm.getItemCount(); // view holder item count
                // Returns one position per column, but only the first column's is used.
                int[] firstVisibleItems = sglm.findFirstVisibleItemPositions(null); // first visible item positions
                int pastVisibleItems = firstVisibleItems[0]; // past visible items

                if (isLoading) {
                    // True once a new page has arrived. For example, 50 items after the first load
                    // beats a previous_total of 0, which then becomes 50.
                    if ((totalItemCount > previous_total)) {
                        isLoading = false; // load more images
                        previous_total = previous_total + wallpaper_per_page; // increase new previous total
                    }
                }

                // Example: 50 items, 10 on screen and the first column starting at 40 gives 40 <=
                // 40, so the next page is requested.
                if (!isLoading && totalItemCount - visibleItemCount <= pastVisibleItems + view_threshold) {
                    pagination(); // pagination of api
                    // Set straight after the call so later scroll events do not start a second
                    // request before this page arrives.
                    isLoading = true; // load more
                }

            }
        });

        return view; // return view
    }

    /**
     * First load. It creates the adapter that pagination later adds to, so pagination depends on
     * this call having succeeded.
     */
    private void addImagesFromApi() {
        servicePexels.getAbstractWallpapersPexelsWallies(page++, wallpaper_per_page) // abstraction wallpaper api method
                .enqueue(new Callback<Pexel>() {
                    @SuppressLint("ShowToast")
                    @Override
                    public void onResponse(@NotNull Call<Pexel> call, @NotNull Response<Pexel> response) {
                        if (response.isSuccessful()) {
                            Pexel pexels = response.body(); // response object
                            if (pexels != null) {
                                mRecyclerViewItems.addAll(pexels.getPhotos()); // add photos
                                // The adapter is only created once photos have arrived.
                                adapterAbstractWallpapers = new AdapterDesignWallpapers(mContext, mRecyclerViewItems);
                                recyclerView.setAdapter(adapterAbstractWallpapers); // setting recyclerview adapter
                                // The main spinner hides here, and on an error or a failure
                                // below.
                                mainProgress.smoothToHide(); // main progress hide
                            }
                        } else {
                            DynamicToast.makeWarning(mContext, mContext.getString(R.string.no_internet),
                                    Toast.LENGTH_SHORT).show(); // no internet
                            mainProgress.smoothToHide();
                        }
                    }

                    @SuppressLint("ShowToast")
                    @Override
                    public void onFailure(@NotNull Call<Pexel> call, @NotNull Throwable t) {
                        DynamicToast.makeWarning(mContext, mContext.getString(R.string.no_internet),
                                Toast.LENGTH_SHORT).show(); // no internet
                        mainProgress.smoothToHide();
                    }
                });

    }

    private void pagination() {
        startAnim();
        servicePexels.getAbstractWallpapersPexelsWallies(page++, wallpaper_per_page) // pagination through api
                .enqueue(new Callback<Pexel>() {
                    @Override
                    public void onResponse(@NotNull Call<Pexel> call, @NotNull Response<Pexel> response) {
                        if (response.isSuccessful()) {
                            Pexel pexels = response.body(); // response object
                            if (pexels != null) {
                                // Photos are added only while the page number is within
                                // totalResults / 50, rounded up. With 1010 results that is pages 1
                                // to 21, and page 22 onward shows the warning instead.
                                if (Math.ceil((double) pexels.getTotalResults() / wallpaper_per_page) >= pexels.getPage()) {
                                    items.addAll(pexels.getPhotos()); // add images in list
                                    adapterAbstractWallpapers.addItems(items); // add item in adapter
                                    items.clear(); // clear list objects
                                } else {
                                    DynamicToast
                                            .makeWarning(mContext, mContext.getString(R.string.no_internet),
                                                    Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            DynamicToast.makeWarning(mContext, mContext.getString(R.string.no_internet),
                                    Toast.LENGTH_SHORT).show();
                            page--;
                            isLoading = false;
                        }
                        // Runs for every response, successful or not, hiding the paging spinner
                        // shown by startAnim.
                        stopAnim(); // stop progress bar
                    }

                    @Override
                    public void onFailure(@NotNull Call<Pexel> call, @NotNull Throwable t) {
                        DynamicToast.makeWarning(mContext, mContext.getString(R.string.no_internet),
                                Toast.LENGTH_SHORT).show(); // no internet
                        page--;
                        isLoading = false;
                        stopAnim();
                    }
                });
    }

    private void startAnim() {
        pagingProgressBar.smoothToShow(); // smooth progress bar show
    }

    private void stopAnim() {
        pagingProgressBar.smoothToHide(); // smooth progress bar hide
    }
}
