/*
 * Checks a Pixabay tab (Latest) and a Pexels tab (Design, index 13). Each must show a first page
 * of 50, and the recorded requests must carry the right path, query, key, type, page and page
 * size.
 */
package com.caldedex.wallpapershd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

public class BrowseTest extends AppTest {

    @Test
    public void pexelsAndPixabayCategoriesShowTheirFirstPageFromTheRightQuery() {
        launch();
        // The server holds 120 results and the app asks for 50 a page, so the first page is full.
        assertEquals(50, filledGrid(tab(0)).getAdapter().getItemCount());
        assertEquals(50, filledGrid(tab(13)).getAdapter().getItemCount());

        RecordedRequest latest = find("/api/", "order", "latest");
        HttpUrl url = latest.getRequestUrl();
        assertEquals("YOUR_PIXABAY_API_KEY", url.queryParameter("key"));
        assertEquals("photo", url.queryParameter("image_type"));
        assertEquals("1", url.queryParameter("page"));
        assertEquals("50", url.queryParameter("per_page"));

        RecordedRequest design = find("/v1/search", "query", "design");
        assertEquals("1", design.getRequestUrl().queryParameter("page"));
        assertEquals("50", design.getRequestUrl().queryParameter("per_page"));
        // Only the presence of the header is checked, not its value.
        assertFalse(design.getHeader("Authorization").isEmpty());
    }

    /**
     * Returns the first recorded request with this path and query parameter value, and fails the
     * test if none matches.
     */
    private RecordedRequest find(String path, String name, String value) {
        for (RecordedRequest request : requests) {
            HttpUrl url = request.getRequestUrl();
            if (url.encodedPath().equals(path) && value.equals(url.queryParameter(name))) {
                return request;
            }
        }
        throw new AssertionError("no request for " + path + " " + name + "=" + value);
    }
}
