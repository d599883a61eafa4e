/*
 * Wraps the web fragment so download listeners can reach its activity when a download is
 * confirmed.
 */
package roam.webview.handlers;

import roam.app.browser.core.main.ui.web.WebFragment;

/**
 * Hands the page on to its download listeners.
 */
public final class WebFragmentHolder {
    public final WebFragment fragment;

    public WebFragmentHolder(WebFragment fragment) {
        this.fragment = fragment;
    }
}
