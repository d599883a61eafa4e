/*
 * WebFragment returns its answer from shouldOverrideUrlLoading, so true cancels the view's own
 * load.
 */
package roam.browser.client.app.core.agent;

/**
 * Decides a page's URL loads: returns true when it took the load over.
 */
public interface UrlLoadHandler {

    boolean handleUrl(String url);
}
