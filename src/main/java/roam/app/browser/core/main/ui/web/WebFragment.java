/*
 * Each fragment is one browser page. onCreateView builds a FusionCoreWebView and wires its URL
 * overriding, SSL error prompt, permission requests, downloads, touch and long press, then starts
 * loading url. JavaScript is set from the shared application flag once, at creation; after that
 * MainActivity changes it through webView directly. webView stays null until onCreateView runs,
 * and callers check for that before using it.
 */
package roam.app.browser.core.main.ui.web;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.roamexplore.apptree.R;

import org.roam.Application;
import org.roam.config.ViewConfig;
import org.roam.ui.fragment.WebInterface;
import org.roam.ui.fragment.WebViewMenuSupport;
import org.roam.webcore.FusionCoreWebView;

import roam.browser.client.app.core.agent.PermissionRequestHandler;
import roam.browser.client.app.core.agent.UrlLoadHandler;
import roam.browser.client.app.core.agent.WebHelper;
import roam.webview.handlers.DownloadConfirmListener;
import roam.webview.handlers.PermissionLogger;
import roam.webview.handlers.SslCancelListener;
import roam.webview.handlers.SslProceedListener;
import roam.webview.handlers.TouchPositionListener;
import roam.webview.handlers.UrlOverrideHandler;
import roam.webview.handlers.WebControlSettings;
import roam.webview.handlers.WebFragmentHolder;

/**
 * One browser page: a web view on url, with the page handlers wired to it.
 */
public class WebFragment extends Fragment {

    public static final String TAG = "WebFragment";

    /**
     * Read in onCreateView, so it must be non-null by the time the view is created.
     */
    public final Application application;
    public final String url;
    public final WebHelper webHelper = new WebHelper();
    public ViewPager pager;
    public WebInterface webInterface;
    public WebViewMenuSupport support;
    /**
     * Set in onCreateView; null before then.
     */
    public FusionCoreWebView webView;

    public WebFragment(Application application, String url, WebControlSettings webSettings, ViewConfig.WebViewBean viewSettings) {
        this.application = application;
        this.url = url;
    }

    /**
     * For the framework when it restores the screen; MainActivity drops such a page and builds its
     * pages anew.
     */
    public WebFragment() {
        this(null, null, null, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The local final copy is what the handlers below capture; the field assignment just after
        // makes it visible to MainActivity.
        final FusionCoreWebView webView = new FusionCoreWebView(requireActivity());
        this.webView = webView;
        // Must exist before TouchPositionListener and setOnLongClickListener receive it below.
        support = new WebViewMenuSupport(this);
        final UrlLoadHandler urlHandler = new UrlOverrideHandler(this, webView);
        final PermissionRequestHandler permissionHandler = new PermissionLogger(this);
        // Read once here; a later change reaches this page only when MainActivity sets webView's
        // settings itself.
        webView.getSettings().setJavaScriptEnabled(application.javaScript);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // True stops the web view from loading the URL itself; false lets it load.
                return urlHandler.handleUrl(url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // setCancelable(false) stops back or an outside tap from dismissing it, so the
                // user must press one of the two buttons, whose listeners hold the
                // SslErrorHandler.
                new AlertDialog.Builder(requireActivity())
                        .setMessage(R.string.web_ssl_error)
                        .setPositiveButton(R.string.web_ssl_proceed, new SslProceedListener(handler))
                        .setNegativeButton(android.R.string.cancel, new SslCancelListener(handler))
                        .setCancelable(false)
                        .show();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Unless the handler deals with it, the request gets the default answer: denied.
                if (!permissionHandler.handlePermission(request.getOrigin().toString(), request.getResources(), "onPermissionRequest"))
                    super.onPermissionRequest(request);
            }
        });
        // WebFragmentHolder wraps this page for DownloadConfirmListener.
        webView.setDownloadListener(new DownloadConfirmListener(new WebFragmentHolder(this), webView));
        webView.setOnTouchListener(new TouchPositionListener(support));
        webView.setOnLongClickListener(support);
        // Loading starts before the view is handed back to the fragment manager.
        webView.loadUrl(url);
        return webView;
    }
}
