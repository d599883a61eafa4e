/*
 * Shows a short toast saying the output stream was null. SaveImageTask posts it when the content
 * resolver returns no stream for the target Uri.
 */
package roam.image.info;

import android.app.Activity;
import android.widget.Toast;

public final class SaveNullStreamRunnable implements Runnable {

    public final Activity activity;

    public SaveNullStreamRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Toast.makeText(activity, "OutputStream is Null", Toast.LENGTH_SHORT).show();
    }

}
