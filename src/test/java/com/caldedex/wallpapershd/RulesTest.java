package com.caldedex.wallpapershd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.caldedex.wallpapershd.adapters.*;
import com.caldedex.wallpapershd.model.Hit;
import com.caldedex.wallpapershd.model.Wallpaper;
import com.caldedex.wallpapershd.modelPexels.Pexel;
import com.caldedex.wallpapershd.modelPexels.Photo;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private static final Gson GSON = new Gson();
    private static final List<Class<?>> ADAPTERS = Arrays.asList(AdapterDarkWallpapers.class,
            AdapterDesignWallpapers.class, AdapterFoodWallpapers.class, AdapterGalaxyWallpapers.class,
            AdapterLatestWallpapers.class, AdapterLightWallpapers.class, AdapterPopularWallpapers.class,
            AdapterSpaceWallpapers.class, AdapterSportsWallpapers.class, AdapterTechnologyWallpapers.class);

    @Test
    public void theJsonOfBothApisMapsOntoTheModels() {
        Pexel pexel = GSON.fromJson("{\"page\":2,\"per_page\":50,\"total_results\":8000,\"photos\":[{\"id\":7,"
                + "\"photographer\":\"Ann Lee\",\"src\":{\"small\":\"s.jpg\",\"portrait\":\"p.jpg\"}}]}", Pexel.class);
        assertEquals(2, pexel.getPage());
        assertEquals(8000, pexel.getTotalResults());
        Photo photo = pexel.getPhotos().get(0);
        assertEquals("Ann Lee", photo.getPhotographer());
        assertEquals("s.jpg", photo.getSrc().getSmall());
        assertEquals("p.jpg", photo.getSrc().getPortrait());

        Wallpaper wallpaper = GSON.fromJson("{\"total\":9000,\"totalHits\":500,\"hits\":[{\"id\":3,\"previewURL\":"
                + "\"a.jpg\",\"largeImageURL\":\"b.jpg\",\"tags\":\"sea, sky\",\"user\":\"Bo\"}]}", Wallpaper.class);
        assertEquals(500, wallpaper.getTotalHits());
        Hit hit = wallpaper.getHits().get(0);
        assertEquals("a.jpg", hit.getPreviewURL());
        assertEquals("b.jpg", hit.getLargeImageURL());
        assertEquals("sea, sky", hit.getTags());
        assertEquals("Bo", hit.getUser());
    }

    @Test
    public void everyAdapterChoosesTheViewTypeByTheItemsClass() throws Exception {
        UnifiedNativeAd ad = new UnifiedNativeAd("h", "b", "c", null, null, null);
        List<Object> items = Arrays.asList(new Hit(), new Photo(), ad, "other");
        for (Class<?> type : ADAPTERS) {
            RecyclerView.Adapter<?> adapter = adapter(type, items);
            assertEquals(type.getSimpleName(), Arrays.asList(0, 2, 3, 0), Arrays.asList(adapter.getItemViewType(0),
                    adapter.getItemViewType(1), adapter.getItemViewType(2), adapter.getItemViewType(3)));
        }
    }

    @Test
    public void everyAdapterSplicesAdsEvery15RowsAcrossPagesAndTellsTheGrid() throws Exception {
        for (Class<?> type : ADAPTERS) {
            List<Object> items = new ArrayList<>(Collections.nCopies(50, new Hit()));
            RecyclerView.Adapter<?> adapter = adapter(type, items);
            int[] changes = {0};
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    changes[0]++;
                }
            });
            List<Integer> adRows = new ArrayList<>();
            for (int page = 2; page <= 3; page++) {
                type.getMethod("addItems", List.class).invoke(adapter, Collections.nCopies(50, new Hit()));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                // One change for the page, one more once the ads are spliced in.
                assertEquals(type.getSimpleName(), 2 * (page - 1), changes[0]);
            }
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof UnifiedNativeAd) {
                    adRows.add(i);
                }
            }
            assertEquals(type.getSimpleName(), Arrays.asList(15, 30, 45, 60, 75, 90, 105, 120, 135, 150), adRows);
            assertEquals(160, items.size());
        }
    }

    private static RecyclerView.Adapter<?> adapter(Class<?> type, List<Object> items) throws Exception {
        return (RecyclerView.Adapter<?>) type.getConstructor(Context.class, List.class)
                .newInstance(RuntimeEnvironment.getApplication(), items);
    }
}
