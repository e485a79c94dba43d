/*
 * Builds one child view per adapter item all at once and lays them side by side, one page width
 * apart, so page i shows when scrollX is i times the page width. A touch becomes a drag once it
 * moves past the touch slop; the drag scrolls directly, clamped to the first and last page. On
 * release, the fling speed and position choose the target page, and a Scroller animates there,
 * stepped by computeScroll. mCurrentIndex changes when a snap starts, in setSelection and in
 * resetViews, and each of these notifies the listeners; every scroll change is also forwarded to
 * the indicator.
 */
package cn.zalsazo.baoxianguanjia.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向翻页的AdapterView：每个adapter条目一页，左右滑动切换，松手后停在最近的一页。
 * 切换页面时通知ViewSwitchListener和FlowIndicator。
 */
public class ViewFlow extends AdapterView<Adapter> {

    /**
     * Release speed in pixels per second that moves one page in the fling direction, whatever the
     * scroll position.
     */
    private static final int SNAP_VELOCITY = 600;

    private Adapter mAdapter;
    /**
     * Children in adapter order, so a list index is both the page and the adapter position.
     */
    private final List<View> mViews = new ArrayList<>();
    /**
     * Kept in [0, count - 1], but 0 when there are no pages, so it can point past an empty mViews.
     */
    private int mCurrentIndex = 0;

    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private int mMaximumVelocity;
    private float mLastMotionX;
    private float mDownX;
    /**
     * Shared by onInterceptTouchEvent and onTouchEvent; set once a move passes the slop, or on a
     * down while a snap is still running.
     */
    private boolean mDragging;

    private ViewSwitchListener mSwitchListener;
    private FlowIndicator mIndicator;

    private DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Any data change rebuilds every page, keeping the current index clamped to the new
            // count.
            resetViews(mCurrentIndex);
        }

        @Override
        public void onInvalidated() {
            resetViews(mCurrentIndex);
        }
    };

    public ViewFlow(Context context) {
        super(context);
        init();
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mScroller = new Scroller(getContext());
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * 页面两侧留出的宽度，子类可让相邻页面露出一部分
     */
    protected int getPageOffset() {
        // With 0, pages fill the whole width.
        return 0;
    }

    protected int getPageWidth() {
        // Distance between page origins: width 1080 and offset 40 give 1000, so page 2 sits at
        // scrollX 2000.
        return getWidth() - 2 * getPageOffset();
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        setAdapter(adapter, 0);
    }

    /**
     * @param initialPosition 显示的第一页
     */
    public void setAdapter(Adapter adapter, int initialPosition) {
        // The old adapter is unregistered, so its changes no longer rebuild this view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        resetViews(initialPosition);
    }

    @Override
    public View getSelectedView() {
        // Guards the empty case, where mCurrentIndex is 0 but no view exists.
        return mCurrentIndex < mViews.size() ? mViews.get(mCurrentIndex) : null;
    }

    @Override
    public int getSelectedItemPosition() {
        return mCurrentIndex;
    }

    @Override
    public void setSelection(int position) {
        if (mViews.isEmpty()) {
            return;
        }
        // Stops a running snap, which would otherwise carry the view away from the requested page.
        mScroller.forceFinished(true);
        mCurrentIndex = Math.max(0, Math.min(position, mViews.size() - 1));
        // Jumps without animation, and notifySwitched fires even if the page did not change.
        scrollTo(mCurrentIndex * getPageWidth(), 0);
        notifySwitched();
    }

    public int getViewsCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    public void setOnViewSwitchListener(ViewSwitchListener listener) {
        mSwitchListener = listener;
    }

    public void setFlowIndicator(FlowIndicator indicator) {
        mIndicator = indicator;
        // The indicator is dereferenced at once, so null is not accepted; it is given this view
        // again after every reset.
        mIndicator.setViewFlow(this);
    }

    private void resetViews(int position) {
        // The InLayout variants avoid a layout request per child; one requestLayout follows the
        // loop.
        removeAllViewsInLayout();
        mViews.clear();
        int count = getViewsCount();
        for (int i = 0; i < count; i++) {
            // No convertView is passed, so every reset creates all item views anew.
            View child = mAdapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, params, true);
            mViews.add(child);
        }
        // With count 3 and position 5, the index becomes 2; with count 0 it becomes 0.
        mCurrentIndex = Math.max(0, Math.min(position, count - 1));
        // Finishing the scroller lets onLayout jump straight to the current page.
        mScroller.forceFinished(true);
        requestLayout();
        invalidate();
        if (mIndicator != null) {
            mIndicator.setViewFlow(this);
        }
        notifySwitched();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int pageWidth = width - 2 * getPageOffset();
        // Vertical padding is subtracted, but horizontal padding is not; only the page offset
        // narrows the width.
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // Clamped at 0 for the case where the offset is more than half the width.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(pageWidth, 0), MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.EXACTLY);
        for (View child : mViews) {
            child.measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int pageWidth = getPageWidth();
        // Each page starts pageWidth after the previous one, matching the scroll step per page.
        int childLeft = getPageOffset();
        for (View child : mViews) {
            child.layout(childLeft, getPaddingTop(), childLeft + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
            childLeft += pageWidth;
        }
        // Skipped while animating, so a layout pass does not cut a snap short; otherwise it
        // re-aligns the scroll after size changes.
        if (mScroller.isFinished()) {
            scrollTo(mCurrentIndex * pageWidth, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mLastMotionX = mDownX;
                // A down during a snap is taken at once, so the user can catch the moving page.
                mDragging = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    mLastMotionX = ev.getX();
                    // Once claimed, a scrolling parent cannot take over the rest of the gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        // True sends the rest of the gesture to onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false with no pages lets touches pass to the parent.
        if (mViews.isEmpty()) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Freezes a running snap where it is, so the drag continues from there.
                mScroller.forceFinished(true);
                mDownX = ev.getX();
                mLastMotionX = mDownX;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    // A finger moving left gives a positive delta, scrolling toward the next page.
                    int deltaX = (int) (mLastMotionX - ev.getX());
                    int maxX = (mViews.size() - 1) * getPageWidth();
                    // With 3 pages of 1000 px, the max is 2000, so scrollX 1950 plus delta 80
                    // stops at 2000.
                    int x = Math.max(0, Math.min(getScrollX() + deltaX, maxX));
                    scrollTo(x, 0);
                }
                // Updated on every move, even before the slop is passed, so the first drag step
                // starts from the last position instead of jumping.
                mLastMotionX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                // Units of 1000 give pixels per second, capped at the system maximum.
                mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                int velocityX = (int) mVelocityTracker.getXVelocity();
                // Positive velocity means the finger moves right, toward the previous page; a
                // fling moves one page from mCurrentIndex, not from where the drag ended.
                if (velocityX > SNAP_VELOCITY && mCurrentIndex > 0) {
                    snapToPage(mCurrentIndex - 1);
                } else if (velocityX < -SNAP_VELOCITY && mCurrentIndex < mViews.size() - 1) {
                    snapToPage(mCurrentIndex + 1);
                } else {
                    snapToNearestPage();
                }
                // The tracker is recycled here, and the next event obtains a fresh one.
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                snapToNearestPage();
                endDrag();
                break;
        }
        return true;
    }

    private void endDrag() {
        mDragging = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void snapToNearestPage() {
        int pageWidth = getPageWidth();
        if (pageWidth > 0) {
            // Rounds to the nearest page: with width 1000, scrollX 1499 gives page 1 and 1500
            // gives page 2. A zero width is skipped.
            snapToPage((getScrollX() + pageWidth / 2) / pageWidth);
        }
    }

    private void snapToPage(int page) {
        page = Math.max(0, Math.min(page, mViews.size() - 1));
        int delta = page * getPageWidth() - getScrollX();
        // Runs 2 ms per pixel, so 400 px takes 800 ms; a zero distance gives zero duration.
        mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
        invalidate();
        // The index and listeners update as the animation starts, not when it ends.
        if (page != mCurrentIndex) {
            mCurrentIndex = page;
            notifySwitched();
        }
    }

    @Override
    public void computeScroll() {
        // The Scroller position advances only here, during drawing; postInvalidate keeps frames
        // coming until it finishes.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onScrollChanged(int h, int v, int oldh, int oldv) {
        super.onScrollChanged(h, v, oldh, oldv);
        if (mIndicator != null) {
            // Forwards drags, animation steps, and the jumps made by setSelection and onLayout
            // alike.
            mIndicator.onScrolled(h, v, oldh, oldv);
        }
    }

    private void notifySwitched() {
        // The view is null when there are no pages, and the position is then 0.
        View view = getSelectedView();
        if (mSwitchListener != null) {
            mSwitchListener.onSwitched(view, mCurrentIndex);
        }
        if (mIndicator != null) {
            mIndicator.onSwitched(view, mCurrentIndex);
        }
    }

    public interface ViewSwitchListener {
        /**
         * @param view     当前页的视图
         * @param position 当前页的位置
         */
        void onSwitched(View view, int position);
    }
}
