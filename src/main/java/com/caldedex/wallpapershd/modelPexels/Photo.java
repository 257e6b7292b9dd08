/*
 * Holds one Pexels result: the photographer's name and the Src object with its image URLs.
 */
package com.caldedex.wallpapershd.modelPexels;

/**
 * One Pexels photo.
 */
public class Photo {

    private String photographer;
    private Src src;

    public String getPhotographer() {
        return photographer;
    }

    public Src getSrc() {
        return src;
    }
}
