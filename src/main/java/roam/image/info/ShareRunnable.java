/*
 * Last step of sharing. It starts the activity for the content intent that ImageUtils builds for
 * the image file, launching it from the dialog's fragment, and then hides the progress bar.
 */
package roam.image.info;

import java.io.File;

import roam.lib.core.android.util.ImageUtils;

public final class ShareRunnable implements Runnable {

    public final ImageInfoDialog dialog;
    public final File file;

    public ShareRunnable(ImageInfoDialog dialog, File file) {
        this.dialog = dialog;
        this.file = file;
    }

    @Override
    public final void run() {
        ImageInfoDialog dialog = this.dialog;
        File file = this.file;
        dialog.fragment.startActivity(ImageUtils.getContentIntent(
                dialog.activity, file));
        dialog.progressBar.hide();
    }

}
