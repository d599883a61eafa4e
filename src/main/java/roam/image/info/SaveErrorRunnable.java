/*
 * Shows a short toast for a failed save, built from "Save File : " and the exception's toString.
 * SaveImageTask posts it when opening the stream or writing to it throws.
 */
package roam.image.info;

import android.app.Activity;
import android.widget.Toast;

public final class SaveErrorRunnable implements Runnable {

    public final Activity activity;
    public final Exception error;

    public SaveErrorRunnable(Activity activity, Exception error) {
        this.activity = activity;
        this.error = error;
    }

    @Override
    public final void run() {
        Toast.makeText(activity,
                String.format("Save File : %s", error.toString()), Toast.LENGTH_SHORT).show();
    }

}
