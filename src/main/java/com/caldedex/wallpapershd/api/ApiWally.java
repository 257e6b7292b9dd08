/*
 * Declares the Retrofit calls for both image services. Each Pexels call runs a fixed search query
 * for one category and returns a Pexel page. The three Pixabay calls put the key and the photo
 * filter in the path and return a Wallpaper page. Retrofit resolves each relative path against the
 * base URL of the instance the interface is created with, then appends page and per_page as query
 * parameters. Only the Pexels calls send a header; Pixabay takes its key in the query string.
 */
package com.caldedex.wallpapershd.api;

import com.caldedex.wallpapershd.model.Wallpaper;
import com.caldedex.wallpapershd.modelPexels.Pexel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

/**
 * The Pexels search API (base URL https://api.pexels.com/v1/) and the Pixabay API (base URL
 * https://pixabay.com/api/). Each call takes the page to fetch and the page size.
 */
public interface ApiWally {

    /** Placeholder: put your own Pexels API key here. */
    String PEXELS_API_KEY = "YOUR_PEXELS_API_KEY";
    /** Placeholder: put your own Pixabay API key here. */
    String PIXABAY_API_KEY = "YOUR_PIXABAY_API_KEY";

    String PEXELS_AUTH = "Authorization: " + PEXELS_API_KEY;
    /**
     * Starts with '?', so each Pixabay path is only a query string. The request therefore goes to
     * the base URL's own path, and the &order or &q part added below extends the same query.
     */
    String PIXABAY = "?key=" + PIXABAY_API_KEY + "&image_type=photo";

    /**
     * The search term is fixed in the path, and Retrofit appends the paging after it. For example,
     * page 2 with size 50 gives search?query=abstract&page=2&per_page=50.
     */
    @Headers(PEXELS_AUTH)
    @GET("search?query=abstract")
    Call<Pexel> getAbstractWallpapersPexelsWallies(@Query("page") int page, @Query("per_page") int perPage);

    @Headers(PEXELS_AUTH)
    @GET("search?query=animals")
    Call<Pexel> getAnimalsPexelsWallies(@Query("page") int page, @Query("per_page") int perPage);

    @Headers(PEXELS_AUTH)
    @GET("search?query=art")
    Call<Pexel> getArtPexelsWallies(@Query("page") int page, @Query("per_page") int perPage);

    @Headers(PEXELS_AUTH)
    @GET("search?query=background")
    Call<Pexel> getBackgroundPexelsWallies(@Query("page") int page, @Query("per_page") int perPage);

    @Headers(PEXELS_AUTH)
    @GET("search?query=biology")
    Call<Pexel> getBiologyPexelsWallies(@Query("page") int page, @Query("per_page") int perPage);

    @Headers(PEXELS_AUTH)
    @GET("search?query=blur")
    Call<Pexel> getBlurPexelsWallies(@Query("page") int page, @Query("per_page") int perPage);

    @Headers(PEXELS_AUTH)
    @GET("search?query=business")
    Call<Pexel> getBusinessPexelsWallies(@Query("page") int page, @Query("per_page") int perPage);

    @Headers(PEXELS_AUTH)
    @GET("search?query=cars")
    Call<Pexel> getCarsWallpapersPexelsWallies(@Query("page") int page, @Query("per_page") int perPage);

    @Headers(PEXELS_AUTH)
    @GET("search?query=cities")
    Call<Pexel> getCitiesWallpapersPexelsWallies(@Query("page") int page, @Query("per_page") int perPage);

    @Headers(PEXELS_AUTH)
    @GET("search?query=creative")
    Call<Pexel> getCreativePexelsWallies(@Query("page") int page, @Query("per_page") int perPage);

    @Headers(PEXELS_AUTH)
    @GET("search?query=design")
    Call<Pexel> getDesignPexelsWallies(@Query("page") int page, @Query("per_page") int perPage);

    @Headers(PEXELS_AUTH)
    @GET("search?query=food")
    Call<Pexel> getFoodWallpapersPexelsWallies(@Query("page") int page, @Query("per_page") int perPage);

    @Headers(PEXELS_AUTH)
    @GET("search?query=galaxy")
    Call<Pexel> getGalaxyWallpapersPexelsWallies(@Query("page") int page, @Query("per_page") int perPage);

    @Headers(PEXELS_AUTH)
    @GET("search?query=light")
    Call<Pexel> getLightPexelsWallies(@Query("page") int page, @Query("per_page") int perPage);

    @Headers(PEXELS_AUTH)
    @GET("search?query=love")
    Call<Pexel> getLoveWallpapersPexelsWallies(@Query("page") int page, @Query("per_page") int perPage);

    @Headers(PEXELS_AUTH)
    @GET("search?query=music")
    Call<Pexel> getMusicPexelsWallies(@Query("page") int page, @Query("per_page") int perPage);

    @Headers(PEXELS_AUTH)
    @GET("search?query=nature")
    Call<Pexel> getNatureWallpapersPexelsWallies(@Query("page") int page, @Query("per_page") int perPage);

    @Headers(PEXELS_AUTH)
    @GET("search?query=pattern")
    Call<Pexel> getPatternPexelsWallies(@Query("page") int page, @Query("per_page") int perPage);

    @Headers(PEXELS_AUTH)
    @GET("search?query=people")
    Call<Pexel> getPeopleWallpapersPexelsWallies(@Query("page") int page, @Query("per_page") int perPage);

    @Headers(PEXELS_AUTH)
    @GET("search?query=space")
    Call<Pexel> getSpacePexelsWallies(@Query("page") int page, @Query("per_page") int perPage);

    @Headers(PEXELS_AUTH)
    @GET("search?query=sports")
    Call<Pexel> getSportsWallpapersPexelsWallies(@Query("page") int page, @Query("per_page") int perPage);

    @Headers(PEXELS_AUTH)
    @GET("search?query=technology")
    Call<Pexel> getTechnologyWallpapersPexelsWallies(@Query("page") int page, @Query("per_page") int perPage);

    @Headers(PEXELS_AUTH)
    @GET("search?query=texture")
    Call<Pexel> getTexturePexelsWallies(@Query("page") int page, @Query("per_page") int perPage);

    /**
     * %20 is an already encoded space, so the server receives the two-word query "mobile
     * wallpaper".
     */
    @Headers(PEXELS_AUTH)
    @GET("search?query=mobile%20wallpaper")
    Call<Pexel> getWallpapersPexelsWallies(@Query("page") int page, @Query("per_page") int perPage);

    /**
     * Latest and popular differ only in sort order and send no search term.
     */
    @GET(PIXABAY + "&order=latest")
    Call<Wallpaper> getLatestWallies(@Query("page") int page, @Query("per_page") int perPage);

    @GET(PIXABAY + "&order=popular")
    Call<Wallpaper> getPopularWallies(@Query("page") int page, @Query("per_page") int perPage);

    /**
     * Dark searches with q and sends no order, so results come in the server's default order.
     */
    @GET(PIXABAY + "&q=dark")
    Call<Wallpaper> getDarkWallies(@Query("page") int page, @Query("per_page") int perPage);
}
