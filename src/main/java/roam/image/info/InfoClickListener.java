/*
 * Handler for the info button. It shows the progress bar and starts a new ThreadSupport running
 * FileInfoTask, whose ImageInfoRunnable hides the bar once the info alert is up.
 */
package roam.image.info;

import android.view.View;

import org.roam.util.ThreadSupport;

public final class InfoClickListener implements View.OnClickListener {

    public final ImageInfoDialog dialog;

    public InfoClickListener(ImageInfoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        ImageInfoDialog dialog = this.dialog;
        ThreadSupport taskRunner = new ThreadSupport();
        dialog.progressBar.show();
        taskRunner.setRunnable(new FileInfoTask(dialog));
        taskRunner.start(new Object[0]);
    }

}
