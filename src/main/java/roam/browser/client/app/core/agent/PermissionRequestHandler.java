/*
 * Gets a page's permission request as origin, requested resources and callback name; true means it
 * handled the request.
 */
package roam.browser.client.app.core.agent;

/**
 * Sees a page's permission requests first: returns true when it dealt with the request itself.
 */
public interface PermissionRequestHandler {

    boolean handlePermission(String url, String[] permissions, String action);
}
