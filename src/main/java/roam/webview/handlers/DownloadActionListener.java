/*
 * Turns a confirmed download into a DownloadManager request. The constructor keeps the URL, user
 * agent and MIME type, and onClick builds the request and enqueues it through the fragment's
 * activity. That activity must still be attached when the snackbar action is tapped.
 */
package roam.webview.handlers;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;

/**
 * Snackbar action that starts a confirmed download: the system download manager fetches the file
 * into the public Downloads folder.
 */
public final class DownloadActionListener implements View.OnClickListener {
    /**
     * The fragment is read through the holder at click time, so the activity is looked up only
     * when the download starts.
     */
    public final WebFragmentHolder fragmentHolder;
    public final String url, userAgent, contentDisposition, mimeType;

    public DownloadActionListener(WebFragmentHolder fragmentHolder, WebView webView, String url, String userAgent,
                                  String contentDisposition, String mimeType, long contentLength) {
        this.fragmentHolder = fragmentHolder;
        this.url = url;
        this.userAgent = userAgent;
        this.contentDisposition = contentDisposition;
        this.mimeType = mimeType;
    }

    @Override
    public final void onClick(View view) {
        // The name comes from the URL alone, since null is passed for both the content disposition
        // and the MIME type; for a URL ending in /files/report.pdf it is report.pdf.
        String fileName = URLUtil.guessFileName(url, null, null);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .addRequestHeader("User-Agent", userAgent)
                .setMimeType(mimeType)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        ((DownloadManager) fragmentHolder.fragment.requireActivity().getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
