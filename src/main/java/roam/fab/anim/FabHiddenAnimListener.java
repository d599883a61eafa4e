/*
 * Keeps the FabBehavior's isHideAnimating flag true while a hide animation runs. The flag is
 * cleared on both a normal end and a cancel, so an interrupted animation does not leave it set.
 */
package roam.fab.anim;

import android.view.View;

import androidx.core.view.ViewPropertyAnimatorListener;

import org.roam.ui.behavior.FabBehavior;

public class FabHiddenAnimListener implements ViewPropertyAnimatorListener {

    public final FabBehavior behavior;

    public FabHiddenAnimListener(FabBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public void onAnimationStart(View view) {
        behavior.isHideAnimating = true;
    }

    @Override
    public void onAnimationEnd(View view) {
        behavior.isHideAnimating = false;
    }

    @Override
    public void onAnimationCancel(View view) {
        behavior.isHideAnimating = false;
    }
}
