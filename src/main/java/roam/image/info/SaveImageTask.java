/*
 * Writes a bitmap to the document at a content Uri and reports the outcome. It opens an output
 * stream on the Uri through the content resolver, writes the bitmap with ImageUtils and posts a
 * success toast. A null stream or an exception instead posts an error toast and tries to delete
 * the document at the Uri. onComplete, when given, is posted last in every case.
 */
package roam.image.info;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.Objects;

import org.roam.util.ThreadSupport;

import roam.lib.core.android.util.ImageUtils;

public final class SaveImageTask implements ThreadSupport.Task {

    public final Activity activity;
    public final Uri uri;
    public final ThreadSupport taskRunner;
    public final Bitmap bitmap;
    public final Runnable onComplete;

    public SaveImageTask(Activity activity, Uri uri,
            ThreadSupport taskRunner, Bitmap bitmap, Runnable onComplete) {
        this.activity = activity;
        this.uri = uri;
        this.taskRunner = taskRunner;
        this.bitmap = bitmap;
        this.onComplete = onComplete;
    }

    @Override
    public final void execute(ThreadSupport taskRunner, Object[] data) {
        Activity activity = this.activity;
        Uri uri = this.uri;
        // Toasts go through the runner given at construction, while onComplete goes through the
        // one passed to execute. ImageDialogFragment.saveImage makes these the same object.
        ThreadSupport saveTaskRunner = this.taskRunner;
        Bitmap bitmap = this.bitmap;
        Runnable onComplete = this.onComplete;
        try {
            OutputStream stream = activity.getContentResolver().openOutputStream(
                    Objects.requireNonNull(uri));
            if (stream == null) {
                saveTaskRunner.call(new SaveNullStreamRunnable(activity));
                DocumentsContract.deleteDocument(activity.getContentResolver(), uri);
            } else {
                ImageUtils.writeBitmap(bitmap, stream);
                saveTaskRunner.call(new SaveSuccessRunnable(activity));
            }
        } catch (Exception e) {
            saveTaskRunner.call(new SaveErrorRunnable(activity, e));
            e.printStackTrace();
            try {
                // Deletion is tried after any failure, including one partway through the write.
                // Only FileNotFoundException from deleteDocument is caught here.
                DocumentsContract.deleteDocument(activity.getContentResolver(), uri);
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            }
        }
        if (onComplete != null)
            taskRunner.call(onComplete);
    }

}
