package com.caldedex.wallpapershd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldedex.wallpapershd.adapters.UnifiedNativeAdViewHolder;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import org.junit.Test;

public class AdsTest extends AppTest {

    @Test
    public void adsShowAtEvery15thRowOnceAPageIsAppended() {
        holdPage = 2;
        launch();
        RecyclerView grid = filledGrid(tab(0));
        scrollToEnd(grid);
        waitFor(() -> requestsFor(2) == 1);
        // Rows 15 and 16 are on screen when the page and then the ads arrive.
        grid.scrollToPosition(13);
        idle();
        release.countDown();
        waitFor(() -> grid.getAdapter().getItemCount() == 107);
        idle();

        RecyclerView.ViewHolder ad = grid.findViewHolderForAdapterPosition(15);
        assertTrue(ad instanceof UnifiedNativeAdViewHolder);
        UnifiedNativeAdView adView = ((UnifiedNativeAdViewHolder) ad).getAdView();
        assertTrue(((TextView) adView.getHeadlineView()).getText().toString().startsWith("Test ad"));
        assertEquals("Open", ((TextView) adView.getCallToActionView()).getText().toString());

        grid.findViewHolderForAdapterPosition(16).itemView.performClick();
        assertEquals(server.url("/large/16").toString(),
                shadowOf(activity).getNextStartedActivity().getStringExtra("image_url"));
    }
}
