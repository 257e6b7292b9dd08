/*
 * Checks how native ads are mixed into a category grid against AppTest's server. The first test
 * holds page 2 back until rows 15 and 16 are on screen. It then releases the page and checks that
 * row 15 is an ad and that row 16 still opens the right image. The second test drops the network
 * between pages and checks where ad rows do and do not appear.
 */
package com.caldedex.wallpapershd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldedex.wallpapershd.adapters.UnifiedNativeAdViewHolder;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class AdsTest extends AppTest {

    @Test
    public void adsShowAtEvery15thRowOnceAPageIsAppended() {
        // Page 2's answer waits on the release latch, so the grid can be positioned before the
        // page arrives.
        holdPage = 2;
        launch();
        RecyclerView grid = filledGrid(tab(0));
        scrollToEnd(grid);
        // Waits until reaching the end has sent the page 2 request, which is now blocked at the
        // server.
        waitFor(() -> requestsFor(2) == 1);
        // Rows 15 and 16 are on screen when the page and then the ads arrive.
        grid.scrollToPosition(13);
        idle();
        release.countDown();
        // 107 is 100 images plus ads at rows 15, 30, 45, 60, 75, 90 and 105, seven in all.
        waitFor(() -> grid.getAdapter().getItemCount() == 107);
        idle();

        RecyclerView.ViewHolder ad = grid.findViewHolderForAdapterPosition(15);
        assertTrue(ad instanceof UnifiedNativeAdViewHolder);
        UnifiedNativeAdView adView = ((UnifiedNativeAdViewHolder) ad).getAdView();
        assertTrue(((TextView) adView.getHeadlineView()).getText().toString().startsWith("Test ad"));
        assertEquals("Open", ((TextView) adView.getCallToActionView()).getText().toString());

        grid.findViewHolderForAdapterPosition(16).itemView.performClick();
        // Rows 0 to 14 hold items 1 to 15 and row 15 holds the ad, so row 16 holds item 16 and
        // opens /large/16.
        assertEquals(server.url("/large/16").toString(),
                shadowOf(activity).getNextStartedActivity().getStringExtra("image_url"));
    }

    @Test
    public void withTheNetworkDroppedBetweenPagesAdsAlreadyReceivedFillTheNextPage() {
        // With 250 results, page 3 holds items 101 to 150 instead of the default last 20.
        pixabayTotal = 250;
        launch();
        RecyclerView latest = filledGrid(tab(0));
        scrollToEnd(latest);
        waitFor(() -> latest.getAdapter().getItemCount() == 107);
        RecyclerView popular = filledGrid(tab(1));
        // From here on the connectivity service reports no active network, which is what
        // InternetCheck reads.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);

        // Popular never received an ad, so its appended page gets none.
        scrollToEnd(popular);
        waitFor(() -> popular.getAdapter().getItemCount() == 100);
        // One more second of idling shows that no ad row is added late.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(100, popular.getAdapter().getItemCount());

        // Latest's third page: its ads fail, and the five received before fill rows 120, 135, 150.
        tab(0);
        scrollToEnd(latest);
        // 160 is 150 images plus ads at every 15th row from 15 to 150, ten in all.
        waitFor(() -> latest.getAdapter().getItemCount() == 160);
        latest.scrollToPosition(150);
        idle();
        assertTrue(latest.findViewHolderForAdapterPosition(150) instanceof UnifiedNativeAdViewHolder);
    }
}
