/*
 * Loads car photos from the Pexels API, 50 per request, into a two-column staggered grid that
 * grows as the user scrolls. The first request, made from onCreateView only when a connection is
 * found, creates the adapter over mRecyclerViewItems. After that, the scroll listener calls
 * pagination, which appends each further page through the adapter's addItems. isLoading and
 * previous_total gate the listener so that only one page request is in flight at a time, and
 * failed page requests roll page back so they can be retried.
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

public class CarsWallpaperFragment extends Fragment {

    private RecyclerView recyclerView;
    private Context mContext;
    private AdapterDesignWallpapers adapterCarsWallpapers;
    private AVLoadingIndicatorView mainProgress, pagingProgressBar;
    private StaggeredGridLayoutManager sglm;

    /**
     * Backs the adapter created for the first page.
     */
    private List<Object> mRecyclerViewItems = new ArrayList<>();
    /**
     * Reused for every later page and emptied after each hand-off to the adapter.
     */
    private List<Object> items = new ArrayList<>();

    /**
     * The next page number to request, starting at 1; per_page sets both the request size and how
     * far previous_total moves per loaded page.
     */
    private int page = 1, per_page = 50;
    /**
     * True while a request is pending; it starts true so no page is requested before the first
     * page has filled the list.
     */
    private boolean isLoading = true;
    /**
     * previous_total is the item count that must be exceeded before paging is allowed again.
     */
    private int visibleItemCount = 0, totalItemCount = 0, previous_total = 0, view_threshold = 0;

    private Retrofit retrofitPexels = new Retrofit.Builder()
            .baseUrl(System.getProperty("pexels.url", "https://api.pexels.com/v1/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build();
    private ApiWally servicePexels = retrofitPexels.create(ApiWally.class);

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_wallpaper_cars, container, false);

        pagingProgressBar = rootView.findViewById(R.id.PAGING_PROGRESS_BAR); // pagination progressbar
        mainProgress = rootView.findViewById(R.id.MAIN_PROGRESS); // initial loading progress bar
        recyclerView = rootView.findViewById(R.id.RECYCLER_WALLPAPER_CARS); // RecyclerView
        recyclerView.setHasFixedSize(true); // performance optimization

        sglm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL); // staggered grid

        recyclerView.setLayoutManager(sglm);

        // With no connection, no adapter is set and the item count stays 0, so the listener below
        // never requests a page.
        if (InternetCheck.isInternetAvailable(mContext)) {
            addImagesFromApi(); // adding images to recyclerview
        }else {
            DynamicToast.makeWarning(mContext, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

        recyclerView.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        visibleItemCount = sglm.getChildCount();
                        totalItemCount = sglm.getItemCount();
                        // Must hold one slot per span, two here; the first entry gives the top
                        // position in the first column.
                        int[] firstVisibleItemPositions = new int[2];
                        int firstVisibleItemPosition = sglm.findFirstVisibleItemPositions(firstVisibleItemPositions)[0];

                        if (isLoading) {
                            // Only a count above previous_total, meaning a new page has arrived,
                            // re-enables paging; for example, going from 50 to 100 items moves
                            // previous_total from 50 to 100.
                            if (totalItemCount > previous_total) {

                                isLoading = false;

                                previous_total = previous_total + per_page;
                            }
                        }
                        if (!isLoading) {

                            // Example: with 100 items and 12 on screen, this triggers once the
                            // first visible position reaches 88.
                            if ((totalItemCount - visibleItemCount) <= (firstVisibleItemPosition + view_threshold)) {
                                pagination(); // paginate images

                                isLoading = true;
                            }
                        }
                    }
                }
        );

        return rootView;
    }

    private void addImagesFromApi() {

        // The post-increment requests page 1 and leaves page at 2 for the first pagination call.
        servicePexels.getCarsWallpapersPexelsWallies(page++, per_page).enqueue(new Callback<Pexel>() {
            @Override
            public void onResponse(Call<Pexel> call, Response<Pexel> response) {
                if (response.isSuccessful()) {
                    Pexel pexelResponse = response.body();

                    if (pexelResponse != null) {

                        mRecyclerViewItems.addAll(pexelResponse.getPhotos());
                        // Created only on this first success, so pagination depends on this call
                        // having succeeded.
                        adapterCarsWallpapers = new AdapterDesignWallpapers(mContext, mRecyclerViewItems);

                        recyclerView.setAdapter(adapterCarsWallpapers); // setting adapter to recyclerview
                        mainProgress.smoothToHide();

                    }
                } else {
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

    private void pagination() {
        // The paging bar is hidden again on every response and failure path.
        startAnim();
        servicePexels.getCarsWallpapersPexelsWallies(page++, per_page).enqueue(new Callback<Pexel>() {
            @Override
            public void onResponse(Call<Pexel> call, Response<Pexel> response) {
                if (response.isSuccessful()) {

                    Pexel body = response.body();

                    if (body != null) {
                        // Rounded up: 230 results give 5 pages, so pages 2 to 5 are added, and
                        // page 6 onward shows the "all images retrieved" toast instead.
                        if (Math.ceil((double) body.getTotalResults() / per_page) >= body.getPage()) { // checking for page limit
                            items.addAll(body.getPhotos());
                            // After addItems the item count exceeds previous_total, which lets the
                            // listener clear isLoading on the next scroll.
                            adapterCarsWallpapers.addItems(items);
                            items.clear();
                        }else {
                            // Nothing is added here, so isLoading stays true and scrolling
                            // requests no more pages.
                            Toast.makeText(mContext, "all images retrieved.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }else {
                    DynamicToast.makeWarning(mContext, mContext.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    // Rolls back the page++ above and re-enables the listener, so the same page is
                    // asked for again on the next scroll near the end.
                    page--;
                    isLoading = false;
                }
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
