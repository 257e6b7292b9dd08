/*
 * Shows a two-column staggered grid of photos fetched page by page from the Pexels API through
 * Retrofit. onCreateView wires up the views, starts the first request through addImagesFromApi
 * when a connection is reported, and attaches a scroll listener that calls pagination as the grid
 * nears its end. The shared counter page moves forward with each request and steps back when a
 * paginated request fails. isLoading and previous_total gate the listener so that one further page
 * is requested per batch of per_page items. The first response creates the adapter, and later
 * pages are handed to that same adapter.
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
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CreativeWallpaperFragment extends Fragment {
    private RecyclerView recyclerView;
    /**
     * Backing list given to the adapter that the first successful response creates.
     */
    private List<Object> mRecyclerViewItems = new ArrayList<>();
    /**
     * Scratch list for one paginated page, emptied after each hand-off to the adapter.
     */
    private List<Object> items = new ArrayList<>();
    private AdapterDesignWallpapers adapterCreativeWallpapers;
    private Context mContext;
    /**
     * Next page number to request. It goes up as each request is built and down when a paginated
     * request fails, so the same page is requested again.
     */
    private int page = 1;
    /**
     * The scroll listener also adds it to previous_total for each page.
     */
    private int per_page = 50;
    private AVLoadingIndicatorView pagingProgressBar;
    private AVLoadingIndicatorView mainProgress;
    /**
     * Starts true, so the listener requests nothing until the first page's items are counted.
     */
    private boolean isLoading = true;
    private int visibleItemCount = 0;
    private int totalItemCount = 0;
    /**
     * Item count the listener has already accounted for. It rises by per_page each time a larger
     * total is seen.
     */
    private int previous_total = 0;
    /**
     * Slack added to the first visible position. At 0, the next page is requested only when the
     * remaining items fit within the first visible position.
     */
    private int view_threshold = 0;
    private StaggeredGridLayoutManager sglm;

    //pexels configuration
    private Retrofit retrofitPexels = new Retrofit.Builder()
            .baseUrl(System.getProperty("pexels.url", "https://api.pexels.com/v1/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    /**
     * Built from the Retrofit instance above when the fragment object is constructed. Its base URL
     * comes from the pexels.url system property if set, otherwise from the default Pexels address.
     */
    private ApiWally servicePexels = retrofitPexels.create(ApiWally.class);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_wallpaper_creative, container, false);
        pagingProgressBar = view.findViewById(R.id.PAGING_PROGRESS_BAR);
        mainProgress = view.findViewById(R.id.MAIN_PROGRESS);
        recyclerView = view.findViewById(R.id.RECYCLER_WALLPAPER_CREATIVE);
        recyclerView.setHasFixedSize(true);
        // Two vertical columns, so findFirstVisibleItemPositions below returns one entry per
        // column.
        sglm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(sglm);
        //internet status check
        if (InternetCheck.isInternetAvailable(mContext)) {
            // Loads only the first page. With no connection no adapter is set and the item count
            // stays 0, so the listener below never leaves the loading state and pagination is
            // never reached.
            addImagesFromApi();
        } else {
            DynamicToast.makeWarning(mContext, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

        //scroll to enable pagination
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = sglm.getChildCount();
                totalItemCount = sglm.getItemCount();
                // Passing null makes the layout manager allocate the array. Only the first
                // column's entry is used.
                int[] firstVisiblePositions = sglm.findFirstVisibleItemPositions(null);
                int firstVisibleItemPositions = firstVisiblePositions[0];

                // First pass: previous_total is 0 and page one gives a total of 50. Since 50 > 0,
                // loading clears and previous_total becomes 50. It clears again only once the
                // total passes 50.
                if (isLoading) {
                    if (totalItemCount > previous_total) {
                        isLoading = false;
                        previous_total += per_page;
                    }
                }

                // Triggers when the unseen remainder is at most the first visible position plus
                // the threshold. For example, with a total of 50, 8 visible and first visible 42,
                // 42 <= 42 holds, so the next page is requested. The request is only enqueued, so
                // its failure callback runs after isLoading is set here and can reopen it.
                if (!isLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItemPositions + view_threshold)) {
                    pagination();
                    isLoading = true;
                }
            }
        });

        return view;
    }


    private void addImagesFromApi() {
        // page++ sends the current value and leaves page one ahead, so this asks for page 1 and
        // the first pagination asks for page 2.
        Call<Pexel> wallpaperCall = servicePexels.getCreativePexelsWallies(page++, per_page);
        wallpaperCall.enqueue(new Callback<Pexel>() {
            @Override
            public void onResponse(@NonNull Call<Pexel> call, @NonNull retrofit2.Response<Pexel> response) {

                if (response.isSuccessful()) {
                    Pexel mWallpaper = response.body();
                    if (mWallpaper != null) {
                        mRecyclerViewItems.addAll(mWallpaper.getPhotos());
                        // The adapter exists only from here on. Until then totalItemCount stays 0
                        // and the listener's gate keeps pagination from using it.
                        adapterCreativeWallpapers = new AdapterDesignWallpapers(mContext, mRecyclerViewItems);
                        recyclerView.setAdapter(adapterCreativeWallpapers);
                        // Hides the full-screen indicator. The paging indicator is handled
                        // separately.
                        mainProgress.smoothToHide();
                    }
                } else {
                    DynamicToast.makeWarning(mContext, mContext.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    mainProgress.smoothToHide();
                }

            }

            @Override
            public void onFailure(@NonNull Call<Pexel> call, @NonNull Throwable t) {
                DynamicToast.makeWarning(mContext, mContext.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                mainProgress.smoothToHide();
            }
        });
    }


    private void pagination() {
        startAnim();
        Call<Pexel> wallpaperCall = servicePexels.getCreativePexelsWallies(page++, per_page);
        wallpaperCall.enqueue(new Callback<Pexel>() {
            @Override
            public void onResponse(@NonNull Call<Pexel> call, @NonNull retrofit2.Response<Pexel> response) {

                if (response.isSuccessful()) {
                    Pexel mWallpaper = response.body();
                    if (mWallpaper != null) {
                        // Rounded up. With 1010 total results there are 21 pages, so photos are
                        // added only while the returned page is at most 21. Page 22 shows the
                        // "all images retrieved" toast instead.
                        if (Math.ceil((double) mWallpaper.getTotalResults() / per_page) >= mWallpaper.getPage()) {
                            items.addAll(mWallpaper.getPhotos());
                            // Photos go from the scratch list into the adapter, and then the list
                            // is cleared so the next page starts empty.
                            adapterCreativeWallpapers.addItems(items);
                            items.clear();
                        } else {
                            Toast.makeText(mContext, "all images retrieved.", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    DynamicToast.makeWarning(mContext, mContext.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    // Undoes the increment from the request so that a retry asks for the same
                    // page, and lets the next scroll trigger it.
                    page--;
                    isLoading = false;
                }
                // Runs after every response outcome, so the paging indicator always hides once an
                // answer arrives.
                stopAnim();
            }

            @Override
            public void onFailure(@NonNull Call<Pexel> call, @NonNull Throwable t) {
                DynamicToast.makeWarning(mContext, mContext.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                // Same rollback as an unsuccessful response: page returns to the failed number and
                // the listener is reopened.
                page--;
                isLoading = false;
                stopAnim();
            }
        });
    }

    private void startAnim(){
        // Shown as each pagination request starts and hidden by stopAnim in both callbacks.
        pagingProgressBar.smoothToShow();
    }

    private void stopAnim(){
        pagingProgressBar.smoothToHide();
    }
}
