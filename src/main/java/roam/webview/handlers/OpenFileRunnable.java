/*
 * Runs on the UI thread and starts an activity that opens the saved image file, using the intent
 * built by ImageUtils.
 */
package roam.webview.handlers;

import android.content.Intent;

import java.io.File;

import roam.lib.core.android.util.ImageUtils;

public final class OpenFileRunnable implements Runnable {
    public final SaveOwner owner;
    public final File file;

    public OpenFileRunnable(SaveOwner owner, File file) {

        this.owner = owner;
        this.file = file;
    }

    @Override
    public final void run() {
        final SaveOwner owner = this.owner;
        File file = this.file;
        Intent intent = ImageUtils.getOpenFileIntent(owner.host.support.context, file);
        owner.host.support.context.startActivity(intent);
    }
}
