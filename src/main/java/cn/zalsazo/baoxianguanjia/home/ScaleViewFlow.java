/*
 * Extends ViewFlow so that neighbouring pages peek in at the sides and shrink with their distance
 * from the view's centre. setGapWidth feeds the gap into layout through getPageOffset, and every
 * layout pass and every scroll change recomputes each child's scale.
 */
package cn.zalsazo.baoxianguanjia.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.zalsazo.baoxianguanjia.view.ViewFlow;

/**
 * 两侧露出相邻页面的ViewFlow：页面比控件窄2*gapWidth，离中间越远缩得越小，相邻页缩到childScale。
 */
public class ScaleViewFlow extends ViewFlow {

    /**
     * The default of 1 means no shrinking; a neighbour one page width away ends at exactly this
     * scale.
     */
    private float mChildScale = 1f;
    private int mGapWidth = 0;

    public ScaleViewFlow(Context context) {
        super(context);
    }

    public ScaleViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChildScale(float childScale) {
        mChildScale = childScale;
        updateChildScale();
    }

    public void setGapWidth(int gapWidth) {
        mGapWidth = gapWidth;
        // The gap affects layout, so a layout pass is requested; onLayout then refreshes the
        // scales.
        requestLayout();
    }

    @Override
    protected int getPageOffset() {
        return mGapWidth;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateChildScale();
    }

    @Override
    protected void onScrollChanged(int h, int v, int oldh, int oldv) {
        super.onScrollChanged(h, v, oldh, oldv);
        updateChildScale();
    }

    private void updateChildScale() {
        int pageWidth = getPageWidth();
        // A non-positive page width would divide by zero or flip the sign of the distance, so
        // nothing is scaled in that case.
        if (pageWidth <= 0) {
            return;
        }
        // Viewport centre in scroll coordinates, the same space as each child's left and right
        // edges.
        float center = getScrollX() + getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childCenter = (child.getLeft() + child.getRight()) / 2f;
            // Example: with pageWidth 600, a child whose centre is 300 px off gives distance 0.5,
            // and with childScale 0.8 its scale is 1 - 0.2 * 0.5 = 0.9; distances beyond one page
            // are clamped to 1.
            float distance = Math.min(1f, Math.abs(childCenter - center) / pageWidth);
            float scale = 1f - (1f - mChildScale) * distance;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
