/*
 * Shows the load-failed notice on the UI thread, and is posted by ImageSaveTask when writing the
 * bitmap fails.
 */
package roam.webview.handlers;

import com.roamexplore.apptree.R;

import org.roam.util.UiUtil;

/**
 * Only the owner's host context is used here.
 */
public final class ToastLoadFailedRunnable implements Runnable {
    public final SaveOwner owner;

    public ToastLoadFailedRunnable(SaveOwner owner) {

        this.owner = owner;
    }

    @Override
    public final void run() {
        UiUtil.notify(owner.host.support.context, R.string.toast_load_failed);
    }
}
