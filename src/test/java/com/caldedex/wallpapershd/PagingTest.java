package com.caldedex.wallpapershd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PagingTest extends AppTest {

    @Test
    public void scrollingToTheEndAppendsTheNextPageWhileTheSpinnerShows() {
        holdPage = 2;
        launch();
        View latest = tab(0);
        RecyclerView grid = filledGrid(latest);
        View spinner = latest.findViewById(R.id.PAGING_PROGRESS_BAR);
        assertEquals(View.GONE, spinner.getVisibility());

        scrollToEnd(grid);
        waitFor(() -> requestsFor(2) == 1);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // The gate holds while the page is on its way: no second request.
        scrollToEnd(grid);

        release.countDown();
        waitFor(() -> grid.getAdapter().getItemCount() > 50);
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(1, requestsFor(2));
    }

    @Test
    public void pastPixabaysLastPageNothingIsAppendedAndTheEndMessageShows() {
        launch();
        RecyclerView grid = filledGrid(tab(0));
        scrollToEnd(grid);
        // 100 wallpapers and 7 ads.
        waitFor(() -> grid.getAdapter().getItemCount() == 107);

        scrollToEnd(grid);
        waitFor(() -> "all images retrieved.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(107, grid.getAdapter().getItemCount());
        // Nothing was appended, so the gate stays shut: more scrolling asks for nothing.
        scrollToEnd(grid);
        idle();
        assertEquals(0, requestsFor(4));
    }

    @Test
    public void pastPexelsLastPageNothingIsAppended() {
        launch();
        RecyclerView grid = filledGrid(tab(13));
        scrollToEnd(grid);
        waitFor(() -> grid.getAdapter().getItemCount() == 107);

        int toasts = ShadowToast.shownToastCount();
        scrollToEnd(grid);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(activity.getString(R.string.no_internet)));
        assertEquals(107, grid.getAdapter().getItemCount());
        assertEquals(1, requestsFor(3));
    }
}
