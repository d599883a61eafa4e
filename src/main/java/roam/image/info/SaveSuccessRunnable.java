/*
 * Shows the short toast_save_success toast. SaveImageTask posts it after the bitmap has been
 * written to the output stream without an exception.
 */
package roam.image.info;

import android.app.Activity;
import android.widget.Toast;

import com.roamexplore.apptree.R;

public final class SaveSuccessRunnable implements Runnable {

    public final Activity activity;

    public SaveSuccessRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Toast.makeText(activity, R.string.toast_save_success, Toast.LENGTH_SHORT).show();
    }

}
