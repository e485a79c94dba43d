/*
 * Horizontal scroller that tells a listener whether content lies hidden past its left or right
 * edge. onLayout measures the first cell of the inner row and derives two scroll thresholds from
 * it. onScrollChanged compares the current scroll offset against those thresholds on every scroll.
 * Both setter methods write the same listener field, so the later call wins.
 */
package cn.zalsazo.baoxianguanjia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class ChangedCallbackScrollView extends HorizontalScrollView {

    private int mLeftBounds;
    private int mRightBounds;
    private int mCellWidth;

    public interface OnScrollChangedLisener {
        void onScrollChanged(boolean showLeft, boolean showRight);
    }

    private OnScrollChangedLisener mScrollChangedLisener;

    public ChangedCallbackScrollView(Context context) {
        super(context);
    }

    public ChangedCallbackScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChangedCallbackScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollChangedLisener(OnScrollChangedLisener scrollChangedLisener) {
        this.mScrollChangedLisener = scrollChangedLisener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Assumes the only child is a LinearLayout whose children are equal-width cells, and takes
        // the first cell's width for all of them.
        LinearLayout layout = (LinearLayout) getChildAt(0);
        LinearLayout mOfferItemLayout = (LinearLayout) layout.getChildAt(0);
        if (mOfferItemLayout != null) {
            mCellWidth = mOfferItemLayout.getWidth();
            // With 10 cells of 100 px, the left bound is 50 and the right bound is (10 - 4.5) *
            // 100 = 550. With no cells, both bounds keep their previous values.
            mLeftBounds = (int) (mCellWidth * 0.5);
            mRightBounds = (int) ((layout.getChildCount() - 4.5) * mCellWidth);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With the example bounds, scrollX 300 reports both flags true, while scrollX 40 reports
        // showLeft false.
        boolean hasSlide = mLeftBounds < l;
        boolean canSlide = l < mRightBounds;
        if (mScrollChangedLisener != null) {
            mScrollChangedLisener.onScrollChanged(hasSlide, canSlide);
        }
    }

    public void v(String msg) {
        if (msg != null) {
            Log.v(getClass().getCanonicalName(), msg);
        }
    }


    public void setOnScrollChangedListener(OnScrollChangedLisener listener) {
        this.mScrollChangedLisener = listener;
    }

    public int getCellWidth(){
        return mCellWidth;
    }
}
