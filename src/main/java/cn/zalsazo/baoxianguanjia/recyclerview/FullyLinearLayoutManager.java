/*
 * Measures a vertical linear list as the sum of its items' heights whenever the parent does not
 * fix both dimensions. Auto-measure is switched off so that RecyclerView calls the onMeasure here.
 * onMeasure binds each item through the recycler, measures it with an unbounded height, adds
 * margins and decoration insets, and gives the view back. The totals then go through chooseSize,
 * so an exact size from the parent still wins.
 */
package cn.zalsazo.baoxianguanjia.recyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Vertical LinearLayoutManager for lists inside scroll views: unless its height is bounded, the
 * list is measured tall enough for all its items (with their decorations), so none are cut off.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * Returning false makes RecyclerView use this onMeasure instead of its own auto-measure pass.
     */
    @Override
    public boolean isAutoMeasureEnabled() {
        return false;
    }

    @Override
    public void onMeasure(android.support.v7.widget.RecyclerView.Recycler recycler,
                          android.support.v7.widget.RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        // Only when the parent fixes both sizes is measuring the items pointless, so the default
        // path is used.
        if (heightMode == View.MeasureSpec.EXACTLY && widthMode == View.MeasureSpec.EXACTLY) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }

        int width = 0;
        int height = 0;
        Rect insets = new Rect();
        // Each item is measured with an unbounded height so that it reports its full natural
        // height.
        int childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Every adapter position is bound and measured, so the cost grows with the item count;
        // with zero items the measured height is the padding only.
        for (int i = 0; i < state.getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            android.support.v7.widget.RecyclerView.LayoutParams lp =
                    (android.support.v7.widget.RecyclerView.LayoutParams) view.getLayoutParams();
            calculateItemDecorationsForChild(view, insets);
            // horizontal includes the layout's own left and right padding, because each item's
            // width plus this value is compared against the whole list width.
            int horizontal = getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin + insets.left + insets.right;
            int vertical = lp.topMargin + lp.bottomMargin + insets.top + insets.bottom;
            view.measure(ViewGroup.getChildMeasureSpec(widthSpec, horizontal, lp.width),
                    ViewGroup.getChildMeasureSpec(childHeightSpec, vertical, lp.height));
            width = Math.max(width, view.getMeasuredWidth() + horizontal);
            // Heights add up: e.g. three items of 100 px with 4 px bottom insets give 312 px
            // before the list's padding is added.
            height += view.getMeasuredHeight() + vertical;
            // Handing the view back lets the later layout pass reuse the view that was just bound.
            recycler.recycleView(view);
        }
        height += getPaddingTop() + getPaddingBottom();

        // A given size still wins, and an at-most limit caps the list (which then scrolls).
        setMeasuredDimension(chooseSize(widthSpec, width, getMinimumWidth()),
                chooseSize(heightSpec, height, getMinimumHeight()));
    }
}
