/*
 * Keeps the FabBehavior's isShowAnimating flag true while a show animation runs. The flag is
 * cleared on both a normal end and a cancel, so an interrupted animation does not leave it set.
 */
package roam.fab.anim;

import android.view.View;

import androidx.core.view.ViewPropertyAnimatorListener;

import org.roam.ui.behavior.FabBehavior;

public class FabVisibleAnimListener implements ViewPropertyAnimatorListener {

    public final FabBehavior behavior;

    public FabVisibleAnimListener(FabBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public void onAnimationStart(View view) {
        behavior.isShowAnimating = true;
    }

    @Override
    public void onAnimationEnd(View view) {
        behavior.isShowAnimating = false;
    }

    @Override
    public void onAnimationCancel(View view) {
        behavior.isShowAnimating = false;
    }
}
