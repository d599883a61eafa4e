package roam.webview.handlers;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

/**
 * Dialog button listener that accepts an SSL error, letting the page continue loading despite the
 * certificate problem.
 */
public final class SslProceedListener implements DialogInterface.OnClickListener {
    public final SslErrorHandler handler;

    public SslProceedListener(SslErrorHandler handler) {

        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.handler.proceed();
    }
}
