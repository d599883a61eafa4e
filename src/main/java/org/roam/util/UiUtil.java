/*
 * Static helpers for a short toast and a translucent status bar.
 */
package org.roam.util;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

public class UiUtil {

    public static void notify(Context context, int resId) {
        // resId names a string resource; the toast shows for the short duration.
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Lets the window draw under a see-through status bar.
     */
    public static void setTranslucentStatus(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
