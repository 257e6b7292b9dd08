/*
 * Holds one Pixabay result read from JSON whose keys match the field names: preview and large
 * image URLs, tags and the user name.
 */
package com.caldedex.wallpapershd.model;

/**
 * One Pixabay image.
 */
public class Hit {

    private String previewURL;
    private String largeImageURL;
    private String tags;
    private String user;

    public String getPreviewURL() {
        return previewURL;
    }

    public String getLargeImageURL() {
        return largeImageURL;
    }

    public String getTags() {
        return tags;
    }

    public String getUser() {
        return user;
    }
}
