/*
 * Reserves space after each list item and paints a filled rectangle of the given colour into it.
 * getItemOffsets adds dividerHeight pixels to the bottom (vertical) or right (any other
 * orientation) of every item's bounds. onDraw runs before the items are drawn and fills that strip
 * for each attached child. Both methods read the same orientation and thickness, so the painted
 * strip lands exactly in the reserved gap.
 */
package cn.zalsazo.baoxianguanjia.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

/**
 * Solid divider of a given thickness (px) and colour after every item of a linear list:
 * below each item for LinearLayoutManager.VERTICAL, right of it for HORIZONTAL.
 */
public class DividerItemDecoration extends android.support.v7.widget.RecyclerView.ItemDecoration {

    /**
     * Only compared against LinearLayoutManager.VERTICAL; any other value takes the horizontal
     * path in both methods.
     */
    private int mOrientation;
    private int mDividerHeight;
    private Paint mPaint = new Paint();

    public DividerItemDecoration(Context context, int orientation, int dividerHeight, int dividerColor) {
        mOrientation = orientation;
        mDividerHeight = dividerHeight;
        mPaint.setColor(dividerColor);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, android.support.v7.widget.RecyclerView parent,
                               android.support.v7.widget.RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, mDividerHeight);
        } else {
            outRect.set(0, 0, mDividerHeight, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, android.support.v7.widget.RecyclerView parent,
                       android.support.v7.widget.RecyclerView.State state) {
        // Only children currently attached to the parent are painted; items scrolled away get no
        // strip until they are laid out again.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            android.support.v7.widget.RecyclerView.LayoutParams lp =
                    (android.support.v7.widget.RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                // The strip starts below the child's bottom margin and follows translationY, so it
                // moves with an animating item; e.g. bottom 200, margin 8, translation 0 and
                // thickness 2 give a rectangle from y=208 to y=210.
                float top = child.getBottom() + lp.bottomMargin + child.getTranslationY();
                // Spans the parent's width minus its left and right padding, so the divider does
                // not run under the padding.
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                        top + mDividerHeight, mPaint);
            } else {
                // Horizontal mirror of the vertical case: the strip sits right of the right margin
                // and follows translationX, spanning the height between top and bottom padding.
                float left = child.getRight() + lp.rightMargin + child.getTranslationX();
                c.drawRect(left, parent.getPaddingTop(), left + mDividerHeight,
                        parent.getHeight() - parent.getPaddingBottom(), mPaint);
            }
        }
    }
}
