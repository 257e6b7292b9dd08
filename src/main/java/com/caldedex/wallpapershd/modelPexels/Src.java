package com.caldedex.wallpapershd.modelPexels;

/**
 * The image URLs of one Pexels photo, one per size.
 */
public class Src {

    private String small;
    private String portrait;

    public String getSmall() {
        return small;
    }

    public String getPortrait() {
        return portrait;
    }
}
