/*
 * A hook through which a page can handle a URL itself.
 */
package org.roam.ui.fragment;

import org.roam.webcore.FusionCoreWebView;

/**
 * Takes over page loads: returns true when it handled the URL itself.
 */
public interface WebInterface {

    boolean onUrlLoad(FusionCoreWebView view, String url);
}
