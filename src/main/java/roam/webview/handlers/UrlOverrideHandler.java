/*
 * Decides whether a URL load is taken over. The owner's web interface decides when it is present;
 * otherwise only "about:empty" is intercepted.
 */
package roam.webview.handlers;

import org.roam.ui.fragment.WebInterface;
import org.roam.webcore.FusionCoreWebView;

import roam.app.browser.core.main.ui.web.WebFragment;
import roam.browser.client.app.core.agent.UrlLoadHandler;

public final class UrlOverrideHandler implements UrlLoadHandler {
    public final WebFragment owner;
    public final FusionCoreWebView webView;

    public UrlOverrideHandler(WebFragment owner, FusionCoreWebView webView) {

        this.owner = owner;
        this.webView = webView;
    }

    @Override
    public final boolean handleUrl(String url) {
        final boolean handled;
        WebFragment owner = this.owner;
        FusionCoreWebView webView = this.webView;
        WebInterface webInterface = owner.webInterface;
        if(webInterface != null) {
            // The interface's answer is returned unchanged as the handled flag.
            handled = webInterface.onUrlLoad(webView, url);
        }else {
            // without a web interface, an empty page sends the view back
            if (url.equals("about:empty")) {
                // Stopping first keeps the empty page from finishing before the view steps back in
                // history.
                webView.stopLoading();
                webView.goBack();
                handled = true;
            }else {
                handled = false;
            }
        }
        return handled;
    }
}
