/*
 * Hides the floating button by scaling it to zero while the content scrolls down, and scales it
 * back to full size when the content scrolls up. It claims only vertical nested scrolls, so other
 * scrolls never reach onNestedScroll.
 */
package org.roam.ui.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import roam.fab.anim.FabHiddenAnimListener;
import roam.fab.anim.FabVisibleAnimListener;

/**
 * Shrinks the button away while the content scrolls down and brings it back when it scrolls up.
 */
public class FabBehavior extends CoordinatorLayout.Behavior<FloatingActionButton> {

    /**
     * The animation listeners receive this behavior; while a flag is set, no new animation in that
     * direction starts.
     */
    public boolean isHideAnimating, isShowAnimating;

    public FabBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, FloatingActionButton child,
            View directTargetChild, View target, int axes, int type) {
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout parent, FloatingActionButton child, View target,
            int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        // Scale 0 means fully hidden, so a button already at 0 is not hidden again, while one
        // caught at 0.5 on its way back can still be hidden by a downward scroll.
        if (dyConsumed > 0 && !isHideAnimating && child.getScaleX() > 0f)
            ViewCompat.animate(child).scaleX(0f).scaleY(0f)
                    .setListener(new FabHiddenAnimListener(this)).start();
        else if (dyConsumed < 0 && !isShowAnimating && child.getScaleX() < 1f)
            ViewCompat.animate(child).scaleX(1f).scaleY(1f)
                    .setListener(new FabVisibleAnimListener(this)).start();
    }
}
