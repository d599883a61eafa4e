/*
 * Asks before starting a download from the web view. Instead of downloading at once, it shows an
 * indefinite snackbar on the activity's coordinator layout, and only the snackbar's action, a
 * DownloadActionListener carrying every download argument, continues the download.
 */
package roam.webview.handlers;

import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.roamexplore.apptree.R;

import roam.browser.client.app.core.agent.SnackbarHelper;

public final class DownloadConfirmListener implements DownloadListener {
    public final WebView webView;
    public final WebFragmentHolder fragmentHolder;

    public DownloadConfirmListener(WebFragmentHolder fragmentHolder, WebView webView) {

        this.fragmentHolder = fragmentHolder;
        this.webView = webView;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType,
                                      long contentLength) {
        final WebFragmentHolder holder = this.fragmentHolder;
        final WebView webView = this.webView;
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) holder.fragment.requireActivity().findViewById(R.id.coordinator_content);
        // Content disposition and MIME type are passed as null, so the shown name is guessed from
        // the URL alone.
        final String fileName = URLUtil.guessFileName(url, null, null);
        // LENGTH_INDEFINITE keeps the prompt visible until the user acts or it is dismissed.
        Snackbar snackbar = Snackbar.make(coordinatorLayout, holder.fragment.requireActivity().getString(R.string.web_download_confirm_message, fileName), Snackbar.LENGTH_INDEFINITE).setAnimationMode(Snackbar.ANIMATION_MODE_FADE).setAction(R.string.agentweb_download, new DownloadActionListener(holder, webView, url, userAgent, contentDisposition, mimeType, contentLength));
        SnackbarHelper.style(holder.fragment.application, snackbar);
        snackbar.show();
    }
}
