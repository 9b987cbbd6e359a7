package com.solretix.shared.cs.d;

import android.content.Context;

/**
 * The directory server's logo address as stored in its configuration. One image serves every
 * screen density, so a(context) returns the stored address itself.
 */
public class f {

    private final String imageUrl;

    public f(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String a(Context context) {
        return imageUrl;
    }
}
