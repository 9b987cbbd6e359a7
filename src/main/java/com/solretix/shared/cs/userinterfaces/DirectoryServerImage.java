package com.solretix.shared.cs.userinterfaces;

import android.content.Context;

/**
 * The directory server's logo address as stored in its configuration. One image serves every
 * screen density, so getUrl(context) returns the stored address itself.
 */
public class DirectoryServerImage {

    private final String imageUrl;

    public DirectoryServerImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Returns imageUrl exactly, null included, whatever the context.
     */
    public String getUrl(Context context) {
        return imageUrl;
    }
}
