/*
 * Drives the launcher once under Robolectric and prints what happens. It lists the tab titles and
 * waits for the Latest grid to get an adapter. It then prints the item count and reads the tags of
 * the first four items by clicking them. Finally it waits for the visible images and saves a PNG
 * of the whole window. If no adapter appears within the wait, it prints the latest toast and
 * stops.
 */
package com.caldedex.wallpapershd;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.caldedex.wallpapershd.activities.MainActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The start, run by start.sh: Robolectric plays the device. It starts the launcher against the web
 * APIs that the pexels.url and pixabay.url settings name, prints what the first screen shows and
 * writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        // Picasso.get() relies on this provider for its context, so the provider must be set up
        // before the activity loads any image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // setup() takes the activity through create, start, resume and visible before returning
        // it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // The Latest grid is looked up straight from the activity, because page 0 is the one shown
        // first.
        RecyclerView grid = activity.findViewById(R.id.RECYCLER_WALLPAPER_LATEST);

        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            tabs.append(i == 0 ? "" : ", ").append(pager.getAdapter().getPageTitle(i));
        }
        System.out.println("Tabs: " + tabs);
        // A grid still without an adapter after the wait is treated as a failed load, and the most
        // recent toast text is printed.
        if (!waitFor(() -> grid.getAdapter() != null)) {
            System.out.println("No wallpapers. Last message: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        System.out.println(pager.getAdapter().getPageTitle(pager.getCurrentItem()) + ": "
                + grid.getAdapter().getItemCount() + " wallpapers");
        for (int i = 0; i < 4; i++) {
            // Robolectric opens no real screen on a click; the shadow records the started intent,
            // which is read back here with its extras.
            grid.findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent details = shadowOf(activity).getNextStartedActivity();
            System.out.println("  " + (i + 1) + ". " + details.getStringExtra("image_tags"));
        }
        // Every grid child is cast to ImageView, and the wait lasts until each one holds a decoded
        // BitmapDrawable. The result is ignored, so a timeout still leads to the screenshot.
        waitFor(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (!(((ImageView) grid.getChildAt(i)).getDrawable() instanceof BitmapDrawable)) {
                    return false;
                }
            }
            return true;
        });

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out size of the decor view, and the whole window is drawn into
        // it. NATIVE graphics mode makes this drawing produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // PNG is lossless, so the quality 100 has no effect. The target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    /**
     * Lets the main looper run, as a device would, until the condition holds or 30 s pass. The
     * clock moves on too, so that Picasso's delayed batches are delivered.
     */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Wall-clock time bounds the loop, while idleFor moves Robolectric's clock 50 ms on each
        // pass. The short real sleep gives the network threads time to deliver their results.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
