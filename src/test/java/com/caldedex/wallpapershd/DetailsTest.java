/*
 * Checks that clicking a grid item starts WallpapersDetails with the right extras for both APIs.
 * It also checks that the details screen shows the caption and requests the image.
 */
package com.caldedex.wallpapershd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldedex.wallpapershd.activities.WallpapersDetails;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DetailsTest extends AppTest {

    @Test
    public void clickingAnItemOpensItsImageAndCaption() {
        launch();
        // Position 2 holds item 3 because no ad comes before it. Dark is a Pixabay tab, so the
        // click sends the large image URL and the tags.
        Intent dark = click(filledGrid(tab(12)), 2);
        assertEquals(server.url("/large/3").toString(), dark.getStringExtra("image_url"));
        assertEquals("tags 3", dark.getStringExtra("image_tags"));

        Intent design = click(filledGrid(tab(13)), 1);
        assertEquals(WallpapersDetails.class.getName(), design.getComponent().getClassName());
        assertEquals(server.url("/portrait/2").toString(), design.getStringExtra("image_url"));
        // For a Pexels item the caption is built from the photographer's name.
        assertEquals("By Photographer 2", design.getStringExtra("image_tags"));

        WallpapersDetails details = Robolectric.buildActivity(WallpapersDetails.class, design).setup().get();
        assertEquals("By Photographer 2", ((TextView) details.findViewById(R.id.details_tags)).getText().toString());
        // Picasso fetches asynchronously, so the test waits until the server records the portrait
        // request.
        waitFor(() -> requests.stream().anyMatch(r -> r.getPath().equals("/portrait/2")));
    }

    /**
     * Reads back the intent that the shadow recorded, since Robolectric starts no real activity.
     */
    private Intent click(RecyclerView grid, int position) {
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }
}
