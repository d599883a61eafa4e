/*
 * Glide target that hands the loaded image to ImageSaveTask on a ThreadSupport worker, and on a
 * failed load runs ToastLoadFailedRunnable.
 */
package roam.webview.handlers;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import org.roam.util.ThreadSupport;

import roam.app.browser.core.main.ui.web.WebFragment;

/**
 * "Open image" of the page's image menu: the loaded image is written to a file and opened in
 * another app.
 */
public final class SaveOwner extends CustomTarget<Bitmap> {
    public final WebFragment host;

    public SaveOwner(WebFragment host) {
        this.host = host;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
        ThreadSupport support = new ThreadSupport();
        // The task recycles the bitmap it gets, so it gets a copy rather than Glide's own.
        support.setRunnable(new ImageSaveTask(this, bitmap.copy(Bitmap.Config.ARGB_8888, false)));
        // Started with no arguments; the task gets everything it needs through its constructor.
        support.start(new Object[0]);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        // Run directly rather than posted, so it runs on the thread Glide delivers the failure on,
        // which for targets is the main thread.
        new ToastLoadFailedRunnable(this).run();
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
