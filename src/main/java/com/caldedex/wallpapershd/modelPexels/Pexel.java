/*
 * Holds one page of Pexels search results read from JSON: the page number, the total result count
 * and that page's photos.
 */
package com.caldedex.wallpapershd.modelPexels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the Pexels search API's answer.
 */
public class Pexel {

    private int page;
    /**
     * The JSON key is total_results, so this annotation maps it onto the camelCase field.
     */
    @SerializedName("total_results")
    private int totalResults;
    private List<Photo> photos;

    public int getPage() {
        return page;
    }

    public int getTotalResults() {
        return totalResults;
    }

    public List<Photo> getPhotos() {
        return photos;
    }
}
