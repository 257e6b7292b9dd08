package com.caldedex.wallpapershd.model;

import java.util.List;

/**
 * One page of the Pixabay API's answer.
 */
public class Wallpaper {

    private int totalHits;
    private List<Hit> hits;

    public int getTotalHits() {
        return totalHits;
    }

    public List<Hit> getHits() {
        return hits;
    }
}
