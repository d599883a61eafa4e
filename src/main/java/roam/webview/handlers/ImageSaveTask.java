/*
 * Background task that writes a bitmap to a new image file. It then posts UI-thread runnables
 * through the ThreadSupport: a failure toast when the write did not succeed, then an intent that
 * opens the file.
 */
package roam.webview.handlers;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.roam.util.ThreadSupport;

import roam.app.browser.core.main.storage.ImageFileStore;
import roam.lib.core.android.util.ImageUtils;

public final class ImageSaveTask implements ThreadSupport.Task {
    public final SaveOwner owner;
    public final Bitmap bitmap;

    public ImageSaveTask(SaveOwner owner, Bitmap bitmap) {

        this.owner = owner;
        this.bitmap = bitmap;
    }

    @Override
    public final void execute(ThreadSupport support, Object[] objects) {
        final SaveOwner owner = this.owner;
        Bitmap bitmap = this.bitmap;

        final File file = ImageFileStore.createImageFile(owner.host.support.context);
        // Stays false for a null bitmap or a thrown write, and both cases reach the toast.
        boolean result = false;
        if (bitmap != null) {
            try {
                result = ImageUtils.writeBitmap(bitmap, new FileOutputStream(file));
            } catch (Exception e) {
                // a failed write is reported like any other failed save
            }
        }
        if (!result) {
            support.call(new ToastLoadFailedRunnable(owner));
        }

        // The bitmap is recycled here, so callers must not reuse it after the task runs.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        support.call(new OpenFileRunnable(owner, file));
    }
}
