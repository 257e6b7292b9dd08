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
    public void anErrorAnswerForTheFirstPageShowsTheWarning() {
        errorPage = 1;
        launch();
        View latest = tab(0);
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(activity.getString(R.string.no_internet)));
        assertNull(grid(latest).getAdapter());
        assertEquals(View.VISIBLE, latest.findViewById(R.id.MAIN_PROGRESS).getVisibility());
    }

    @Test
    public void inEveryCategoryAFailedPageRequestHidesTheSpinnerAndShowsTheFailure() {
        failPage = 2;
        launch();
        for (int i = 0; i < 27; i++) {
            View tab = tab(i);
            RecyclerView grid = filledGrid(tab);
            View spinner = tab.findViewById(R.id.PAGING_PROGRESS_BAR);
            int sent = requestsFor(2);
            int toasts = ShadowToast.shownToastCount();
            scrollToEnd(grid);
            waitFor(() -> requestsFor(2) > sent);
            waitFor(() -> ShadowToast.shownToastCount() > toasts);
            waitFor(() -> spinner.getVisibility() == View.GONE);
        }
    }
}
