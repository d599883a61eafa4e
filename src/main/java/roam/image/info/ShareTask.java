/*
 * Fetches the image file, which writes the bitmap to disk on first use, and posts a ShareRunnable
 * with that file through the runner.
 */
package roam.image.info;

import org.roam.util.ThreadSupport;

public final class ShareTask implements ThreadSupport.Task {

    public final ImageInfoDialog dialog;

    public ShareTask(ImageInfoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void execute(ThreadSupport taskRunner, Object[] data) {
        ImageInfoDialog dialog = this.dialog;
        taskRunner.call(new ShareRunnable(dialog, dialog.getImageFile()));
    }

}
