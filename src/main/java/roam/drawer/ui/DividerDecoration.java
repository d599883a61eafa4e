/*
 * Draws a divider drawable between the items of a RecyclerView, either stacked vertically or laid
 * out horizontally. getItemOffsets reserves space after each item equal to the drawable's
 * intrinsic height (vertical) or width (horizontal). onDraw then paints the drawable into that
 * space. In vertical mode, a positive inset first fills the whole row with a white paint and then
 * draws the divider shortened by the inset on each side.
 */
package roam.drawer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.roamexplore.apptree.R;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    public Drawable divider;
    public Paint paint;
    /**
     * orientation must be RecyclerView.HORIZONTAL or VERTICAL, which the constructor checks. inset
     * is in pixels and is used only when drawing vertical dividers.
     */
    public int orientation, inset;

    public DividerDecoration(Context context, int orientation, Drawable divider, int inset) {
        this.divider = divider;
        this.inset = inset;
        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.white));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // The check runs after the paint is built, so an invalid orientation throws from the
        // constructor and no decoration is returned.
        if (orientation != RecyclerView.HORIZONTAL && orientation != RecyclerView.VERTICAL)
            throw new IllegalArgumentException(
                    "invalid orientation");
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // The offset goes only at the bottom or right edge, so the first item has no gap before
        // it. A drawable 2px high adds 2px below every item.
        if (orientation == RecyclerView.VERTICAL)
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        else
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == RecyclerView.VERTICAL) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            int childCount = parent.getChildCount();
            // The loop stops before the last attached child, so no divider follows the final
            // visible item. With zero or one child nothing is drawn.
            for (int i = 0; i < childCount - 1; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The divider starts below the child's bottom margin, which lines it up with the
                // gap reserved in getItemOffsets.
                int top = child.getBottom() + p.bottomMargin;
                int bottom = top + divider.getIntrinsicHeight();
                // With an inset, the full row is filled first and the divider is drawn narrower on top
                if (inset > 0) {
                    c.drawRect(left, top, right, bottom, paint);
                    // Example: inset 16 on a 360px-wide list with no padding gives a white strip
                    // from 0 to 360 and a divider from 16 to 344.
                    divider.setBounds(left + inset, top, right - inset, bottom);
                } else {
                    divider.setBounds(left, top, right, bottom);
                }
                divider.draw(c);
            }
        } else {
            // Horizontal dividers span the padded height and use neither the inset nor the paint.
            int top = parent.getPaddingTop();
            int bottom = parent.getHeight() - parent.getPaddingBottom();
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount - 1; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int left = child.getRight() + params.rightMargin;
                int right = left + divider.getIntrinsicWidth();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

}
