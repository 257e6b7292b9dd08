package com.caldedex.wallpapershd;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.caldedex.wallpapershd.activities.MainActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * Runs the app as the launcher joins it, against a local web server that answers both APIs with
 * numbered items: item k of a query is "Photographer k" (Pexels) or "User k" with tags "tags k"
 * (Pixabay). Both APIs' queries have 120 results unless a test sets {@link #pixabayTotal}, so the
 * second page is full, the third holds the last 20 and the fourth is past the end.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final MockWebServer server = new MockWebServer();
    protected final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    /** Page number whose answer waits for {@link #release}; 0 for none. */
    protected volatile int holdPage;
    protected final CountDownLatch release = new CountDownLatch(1);
    /** Page number that fails without an answer; 0 for none. */
    protected volatile int failPage;
    /** Page number answered with HTTP 500; 0 for none. */
    protected volatile int errorPage;
    protected volatile int pixabayTotal = 120;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected ViewPager pager;

    static {
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
    }

    @Before
    public void startServer() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                requests.add(request);
                HttpUrl url = request.getRequestUrl();
                boolean pexels = url.encodedPath().equals("/v1/search");
                if (!pexels && !url.encodedPath().equals("/api/")) {
                    return new MockResponse().setResponseCode(404);
                }
                int page = Integer.parseInt(url.queryParameter("page"));
                if (page == holdPage) {
                    release.await();
                }
                if (page == failPage) {
                    return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START);
                }
                if (page == errorPage) {
                    return new MockResponse().setResponseCode(500);
                }
                int perPage = Integer.parseInt(url.queryParameter("per_page"));
                int total = pexels ? 120 : pixabayTotal;
                StringBuilder items = new StringBuilder();
                for (int k = (page - 1) * perPage + 1; k <= Math.min(total, page * perPage); k++) {
                    items.append(items.length() == 0 ? "" : ",").append(pexels
                            ? "{\"id\":" + k + ",\"photographer\":\"Photographer " + k + "\",\"src\":{\"small\":\""
                                + server.url("/small/" + k) + "\",\"portrait\":\"" + server.url("/portrait/" + k) + "\"}}"
                            : "{\"id\":" + k + ",\"previewURL\":\"" + server.url("/preview/" + k) + "\",\"largeImageURL\":\""
                                + server.url("/large/" + k) + "\",\"tags\":\"tags " + k + "\",\"user\":\"User " + k + "\"}");
                }
                return new MockResponse().setBody(pexels
                        ? "{\"page\":" + page + ",\"per_page\":" + perPage + ",\"total_results\":" + total + ",\"photos\":[" + items + "]}"
                        : "{\"total\":" + total + ",\"totalHits\":" + total + ",\"hits\":[" + items + "]}");
            }
        });
        server.start();
        System.setProperty("pexels.url", server.url("/v1/").toString());
        System.setProperty("pixabay.url", server.url("/api/").toString());
    }

    @After
    public void stopServer() throws IOException {
        release.countDown();
        server.shutdown();
    }

    /** Starts the launcher, with Picasso's provider set up first as a device would. */
    protected void launch() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        pager = activity.findViewById(R.id.view_pager);
    }

    /** Shows the category tab and returns its fragment's view. */
    protected View tab(int position) {
        pager.setCurrentItem(position, false);
        idle();
        Fragment fragment = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
        return fragment.getView();
    }

    protected static RecyclerView grid(View tab) {
        return (RecyclerView) ((ViewGroup) tab).getChildAt(0);
    }

    /** Waits until the tab's grid has an adapter with items. */
    protected RecyclerView filledGrid(View tab) {
        RecyclerView grid = grid(tab);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        return grid;
    }

    protected static void scrollToEnd(RecyclerView grid) {
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        idle();
    }

    /** Scrolls to the top and back to the end, so the grid sees the end reached again. */
    protected static void scrollDownAgain(RecyclerView grid) {
        grid.scrollToPosition(0);
        idle();
        scrollToEnd(grid);
    }

    protected int requestsFor(int page) {
        int n = 0;
        for (RecordedRequest request : requests) {
            if (String.valueOf(page).equals(request.getRequestUrl().queryParameter("page"))) {
                n++;
            }
        }
        return n;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Lets the main looper run until the condition holds; fails after 20 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
