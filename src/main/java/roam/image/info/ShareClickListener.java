/*
 * Handler for the share button. It shows the progress bar and starts a new ThreadSupport running
 * ShareTask, which fetches the image file and ends in ShareRunnable hiding the bar.
 */
package roam.image.info;

import android.view.View;

import org.roam.util.ThreadSupport;

public final class ShareClickListener implements View.OnClickListener {

    public final ImageInfoDialog dialog;

    public ShareClickListener(ImageInfoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        ImageInfoDialog dialog = this.dialog;
        ThreadSupport taskRunner = new ThreadSupport();
        dialog.progressBar.show();
        taskRunner.setRunnable(new ShareTask(dialog));
        taskRunner.start(new Object[0]);
    }

}
