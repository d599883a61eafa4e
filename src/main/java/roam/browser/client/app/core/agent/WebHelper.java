/*
 * Joins permission names into one comma-separated string, for example {"a","b"} gives "a,b".
 */
package roam.browser.client.app.core.agent;

import android.text.TextUtils;

/**
 * Text helpers for a page's web requests.
 */
public class WebHelper {

    public String formatPermissions(String[] permissions) {
        return TextUtils.join(",", permissions);
    }
}
