/*
 * Permission handler that only logs the page URL, the formatted permissions and the action, and
 * does not grant or deny anything.
 */
package roam.webview.handlers;

import android.util.Log;

import roam.app.browser.core.main.ui.web.WebFragment;
import roam.browser.client.app.core.agent.PermissionRequestHandler;

public final class PermissionLogger implements PermissionRequestHandler {
    public final WebFragment owner;

    public PermissionLogger(WebFragment owner) {

        this.owner = owner;
    }

    @Override
    public final boolean handlePermission(String url, String[] permissions, String action) {
        WebFragment owner = this.owner;
        Log.i(WebFragment.TAG, "mUrl:" + url + "  permission:" + owner.webHelper.formatPermissions(permissions) + " action:" + action);
        // Returns false in every case.
        return false;
    }
}
