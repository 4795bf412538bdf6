package com.bumptech.glide;

/**
 * App-side holder that the app's map loading names under this short name (not part of the image
 * library): d_2 keeps the map bundle's config.json text once the map has been read.
 */
public final class c {
    public static String d_2;

    private c() {
    }
}
