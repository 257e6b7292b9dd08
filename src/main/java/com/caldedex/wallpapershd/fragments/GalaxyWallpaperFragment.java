/*
 * Loads Pexels photos through ApiWally in pages of 50 and lays them out in a two-column staggered
 * grid. When a connection is present, onCreateView starts addImagesFromApi, whose callback builds
 * the adapter from the first page. After that, a scroll listener triggers pagination, which passes
 * each further page to the adapter's addItems. The page number, the loading flag and
 * previous_total are shared between the listener and the asynchronous callbacks. isLoading begins
 * true and clears only when the grid holds items, so pagination cannot run until the adapter
 * exists.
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
import com.caldedex.wallpapershd.adapters.AdapterGalaxyWallpapers;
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

public class GalaxyWallpaperFragment extends Fragment {

    /**
     * Set to the host activity in onCreateView and used later by the network callbacks for toasts
     * and strings.
     */
    private Context mContext;
    private StaggeredGridLayoutManager sglm;
    private RecyclerView recyclerView;
    private AdapterGalaxyWallpapers adapterGalaxyWallpapers;
    private AVLoadingIndicatorView mainProgress;
    /**
     * The adapter's initial list, holding the first page's photos only.
     */
    private List<Object> mRecyclerViewItems = new ArrayList<>();
    private AVLoadingIndicatorView pagingProgressBar;
    /**
     * Temporary holder for one appended page; cleared once addItems has received it.
     */
    private List<Object> items = new ArrayList<>();

    /**
     * Page to request next; every request posts the current value and increments it, and a failed
     * pagination request steps it back by one.
     */
    private int page = 1;
    /**
     * Sent as the page size, and also used as the increment for previous_total and the divisor for
     * the last-page count.
     */
    private int per_page = 50;
    private boolean isLoading = true;
    private int visibleItemCount = 0;
    private int totalItemCount = 0;
    /**
     * Item count that must be exceeded to end a wait; it grows by per_page whatever number of
     * photos actually arrived.
     */
    private int previous_total = 0;
    /**
     * Slack added to the first visible position; at 0, loading begins once that position reaches
     * the number of items off screen.
     */
    private int view_threshold = 0;


    // initializing pexels retrofit instance
    private Retrofit retrofitPexels = new Retrofit.Builder()
            .baseUrl(System.getProperty("pexels.url", "https://api.pexels.com/v1/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build();
    /**
     * Retrofit on Android runs enqueue callbacks on the main thread, so they may touch views.
     */
    private ApiWally servicePexels = retrofitPexels.create(ApiWally.class);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = getActivity();

        View view = inflater.inflate(R.layout.fragment_wallpaper_galaxy, container, false);

        pagingProgressBar = view.findViewById(R.id.PAGING_PROGRESS_BAR);
        mainProgress = view.findViewById(R.id.MAIN_PROGRESS);

        recyclerView = view.findViewById(R.id.RECYCLER_WALLPAPER_GALAXY);
        // Lets RecyclerView assume adapter updates leave its own size unchanged.
        recyclerView.setHasFixedSize(true);
        // Two columns scrolling vertically; the per-column positions are read in the listener.
        sglm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(sglm);

        // Without a connection only the warning appears; nothing is requested and page remains 1.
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
                // The trigger test looks at the first column alone.
                int firstVisiblePosition = firstPos[0];

                // The wait ends once the item count passes previous_total, which happens only when
                // a page is appended; a failed request ends it in pagination(). A page past the end
                // leaves isLoading true and stops all further requests. For example, the first page
                // gives 50 > 0, so isLoading clears and previous_total becomes 50.
                if(isLoading) {
                    if(totalItemCount > previous_total) {
                        isLoading = false;
                        previous_total = previous_total + per_page;
                    }
                }

                // Worked case: 50 items, 10 visible, first column at position 40 gives 50 - 10 =
                // 40 <= 40 + 0, so another page is fetched.
                if(!isLoading && (totalItemCount - visibleItemCount) <= (firstVisiblePosition + view_threshold)) {
                    // pagination() advances the page itself
                    pagination();
                    // Raised after the call so later scroll events send no duplicate request while
                    // this one is pending.
                    isLoading = true;
                }

            }
        });

        return view;
    }

    /**
     * Sends the request for page 1, leaving page at 2, and creates the adapter from a successful
     * body; pagination needs that adapter.
     */
    private void addImagesFromApi() {
        servicePexels.getGalaxyWallpapersPexelsWallies(page++, per_page)
                .enqueue(new Callback<Pexel>() {
                    @Override
                    public void onResponse(Call<Pexel> call, Response<Pexel> response) {
                        if(response.isSuccessful()) {
                            Pexel pexelGalaxy = response.body();
                            if(pexelGalaxy != null) {
                                // Reached only for a 2xx response with a body; these photos seed
                                // the grid.
                                mRecyclerViewItems.addAll(pexelGalaxy.getPhotos());

                                // specify an adapter
                                adapterGalaxyWallpapers = new AdapterGalaxyWallpapers(mContext, mRecyclerViewItems);
                                recyclerView.setAdapter(adapterGalaxyWallpapers);
                                // Reached only with a non-null body; an error or failure hides the
                                // main spinner below.
                                mainProgress.smoothToHide();
                            }
                        }
                        else {
                            // Non-2xx statuses show the same no-internet warning as a network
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
     * Fetches the next page and appends it to the existing adapter; only the scroll listener calls
     * it.
     */
    private void pagination() {
        // Paging spinner on before the request; stopAnim turns it off in every callback path.
        startAnim();
        servicePexels.getGalaxyWallpapersPexelsWallies(page++, per_page)
                .enqueue(new Callback<Pexel>() {
                    @Override
                    public void onResponse(Call<Pexel> call, Response<Pexel> response) {
                        if(response.isSuccessful()) {
                            Pexel pexel = response.body();
                            if(pexel != null) {
                                // Rounded up: 1234 results / 50 gives 25. Pages numbered up to
                                // 25 are appended; from page 26 on, the photos are discarded and
                                // the toast appears.
                                int max_available_page = (int) Math.ceil((double) pexel.getTotalResults() / per_page);
                                // The comparison uses the page number returned in the response
                                // body.
                                if(max_available_page >= pexel.getPage()) {
                                    items.addAll(pexel.getPhotos());
                                    // addItems() is custom functionality inside RV adapter.
                                    adapterGalaxyWallpapers.addItems(items);
                                    // Cleared so that the following page starts from an empty
                                    // holder.
                                    items.clear();
                                } else {
                                    Toast.makeText(mContext, "all images retrieved.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            DynamicToast.makeWarning(mContext, mContext.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            // Reverting page and clearing isLoading make the next scroll event
                            // request the same page again.
                            page--;
                            isLoading = false;
                        }
                        // Runs for successful, bodiless and error responses.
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
