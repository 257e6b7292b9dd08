package com.caldedex.wallpapershd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class OfflineTest extends AppTest {

    @Test
    public void withNoNetworkNoRequestGoesOutAndTheWarningShows() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        launch();
        idle();
        assertEquals(0, server.getRequestCount());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(activity.getString(R.string.no_internet)));
    }

    @Test
    public void inEveryCategoryAnErrorAnswerForTheFirstPageShowsTheWarningAndHidesTheSpinner() {
        errorPage = 1;
        launch();
        for (int i = 0; i < 27; i++) {
            View tab = tab(i);
            waitFor(() -> tab.findViewById(R.id.MAIN_PROGRESS).getVisibility() == View.GONE);
            assertNull(grid(tab).getAdapter());
        }
        assertEquals(27, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(activity.getString(R.string.no_internet)));
    }

    @Test
    public void anAnswerThatArrivesAfterTheScreenIsClosedIsStillReported() {
        holdPage = 1;
        failPage = 1;
        launch();
        for (int i = 0; i < 27; i++) {
            tab(i);
        }
        waitFor(() -> requestsFor(1) >= 27);
        controller.pause().stop().destroy();
        release.countDown();
        waitFor(() -> ShadowToast.shownToastCount() == 27);
    }

    @Test
    public void inEveryCategoryAFailedPageRequestHidesTheSpinnerShowsTheFailureAndIsAskedForAgain() {
        launch();
        for (int i = 0; i < 27; i++) {
            View tab = tab(i);
            RecyclerView grid = filledGrid(tab);
            View spinner = tab.findViewById(R.id.PAGING_PROGRESS_BAR);
            failPage = 2;
            int sent = requestsFor(2);
            int toasts = ShadowToast.shownToastCount();
            scrollToEnd(grid);
            waitFor(() -> requestsFor(2) > sent);
            waitFor(() -> ShadowToast.shownToastCount() > toasts);
            waitFor(() -> spinner.getVisibility() == View.GONE);

            // Scrolling down again asks for the same page: an error answer, then the page.
            failPage = 0;
            errorPage = 2;
            int failed = ShadowToast.shownToastCount();
            scrollDownAgain(grid);
            waitFor(() -> ShadowToast.shownToastCount() > failed);
            errorPage = 0;
            scrollDownAgain(grid);
            waitFor(() -> grid.getAdapter().getItemCount() > 50);
        }
        assertEquals(0, requestsFor(3));
    }
}
