/*
 * Hands the path to Glide, which loads it off the main thread and ties the request to the view's
 * lifecycle.
 */
package org.roam.loader;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads an image from a URL, file path or android.resource URI into a view.
 */
public class Loader {

    public void loadImage(ImageView view, String path) {
        Glide.with(view).load(path).into(view);
    }
}
