package com.caldedex.wallpapershd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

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
        // The last 20 of the 120 hits.
        scrollToEnd(grid);
        waitFor(() -> wallpapers(grid) == 120);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int rows = grid.getAdapter().getItemCount();

        scrollToEnd(grid);
        waitFor(() -> "all images retrieved.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(rows, grid.getAdapter().getItemCount());
        // Nothing was appended, so the gate stays shut: scrolling back down asks for nothing.
        scrollDownAgain(grid);
        idle();
        assertEquals(1, requestsFor(4));
        assertEquals(0, requestsFor(5));
    }

    @Test
    public void inEveryOtherCategoryTheLastPartialPageIsAppendedAndNothingPastIt() {
        launch();
        for (int i = 1; i < 27; i++) {
            RecyclerView grid = filledGrid(tab(i));
            scrollToEnd(grid);
            waitFor(() -> wallpapers(grid) == 100);
            scrollToEnd(grid);
            waitFor(() -> wallpapers(grid) == 120);
            int toasts = ShadowToast.shownToastCount();
            scrollToEnd(grid);
            waitFor(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals(120, wallpapers(grid));
            scrollDownAgain(grid);
            idle();
        }
        assertEquals(26, requestsFor(4));
        assertEquals(0, requestsFor(5));
    }

    /** Rows that are not ads. */
    private static int wallpapers(RecyclerView grid) {
        int n = 0;
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            n += grid.getAdapter().getItemViewType(i) == 3 ? 0 : 1;
        }
        return n;
    }
}
