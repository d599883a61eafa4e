/*
 * Holds the host activity and the JavaScript flag that every page shares.
 */
package org.roam;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The browser's app controller: the screen its pages live in, and the settings they share.
 */
public class Application {

    public final AppCompatActivity activity;
    /**
     * False until the drawer switch sets it; each page reads it when it builds its web view.
     */
    public boolean javaScript;

    public Application(AppCompatActivity activity) {
        this.activity = activity;
    }

    public AppCompatActivity getActivity() {
        return activity;
    }
}
