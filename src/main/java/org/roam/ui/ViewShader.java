/*
 * Holds one theme colour and applies it to widgets; MainActivity builds it from the drawer's icon
 * tint.
 */
package org.roam.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;

import androidx.appcompat.widget.SwitchCompat;

/**
 * Colours widgets with the theme colour.
 */
public class ViewShader {

    public final int color;

    public ViewShader(int color) {
        this.color = color;
    }

    /**
     * The thumb takes the theme colour when checked and grey when not.
     */
    public void tintSwitch(SwitchCompat view) {
        // States are matched in order and the empty set matches anything, so it must stay last: a
        // checked switch gets color, every other state LTGRAY.
        view.setThumbTintList(new ColorStateList(
                new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{color, Color.LTGRAY}));
    }
}
