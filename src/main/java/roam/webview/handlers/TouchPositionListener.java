/*
 * Records where a touch went down on the view, so a later context menu can be placed at that
 * point.
 */
package roam.webview.handlers;

import android.view.MotionEvent;
import android.view.View;

import org.roam.ui.fragment.WebViewMenuSupport;

public final class TouchPositionListener implements View.OnTouchListener {
    public final WebViewMenuSupport menuSupport;

    public TouchPositionListener(WebViewMenuSupport menuSupport) {
        this.menuSupport = menuSupport;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        WebViewMenuSupport menuSupport = this.menuSupport;
        // 0 is MotionEvent.ACTION_DOWN, so only the first contact point is stored and moves are
        // ignored.
        if (event.getAction() == 0) {
            menuSupport.touchX = event.getX();
            menuSupport.touchY = event.getY();
        }
        // Not consuming the event lets the view go on handling the touch normally.
        return false;
    }
}
