package roam.webview.handlers;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

/**
 * Dialog button listener that rejects an SSL error, cancelling the load through the stored
 * SslErrorHandler.
 */
public final class SslCancelListener implements DialogInterface.OnClickListener {
    public final SslErrorHandler handler;

    public SslCancelListener(SslErrorHandler handler) {

        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.handler.cancel();
    }
}
