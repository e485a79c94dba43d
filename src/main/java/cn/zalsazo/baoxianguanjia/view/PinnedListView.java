/*
 * A ListView that holds back its own scrolling while the list is at its top, depending on whether
 * a header is shown. onScroll records whether item 0 is the first visible item, and canScroll()
 * combines that with the first child's top edge. onTouchEvent then consumes move events whose
 * direction matches the header state, so ListView never handles them. The header's shown state
 * arrives through onLayout(int, int, boolean), and setHeaderLayout() fixes a separate header
 * layout to its first laid-out height.
 */
package cn.zalsazo.baoxianguanjia.view;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

/*
    继承listivew实现的自定义控件，这里自定义是为了实现headerview 是悬浮的功能

 */
public class PinnedListView extends ListView implements
        AbsListView.OnScrollListener,
        ShowOrHideHeaderScrollLayout.ScrollListener {
    private static final String TAG = "BXDD/PinnedListView";

    private View mHeaderView;  // headerView
    private boolean mFirstItemIsVisible;  // 第一个item是否可见
    private int mStartY;
    private int mHeight;
    private boolean isFirstMeasure = true;
    private int mHeightSize;
    private LinearLayout mHeaderLayout;
    private int mHeaderHeight;
    private boolean isShow = true;
    /**
     * Y of the previous touch event, used to get per-event movement rather than the total drag.
     */
    private int mDownY;


    public PinnedListView(Context context) {
        this(context, null);
    }

    public PinnedListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinnedListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Registers itself so onScroll keeps mFirstItemIsVisible current.
        setOnScrollListener(this);
    }

    /*
        这里自定义headerview悬浮所做出的相应事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = (int) ev.getY();
                mDownY = mStartY;
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moved up since the last event, negative when it moved
                // down.
                int moveY = (int) (mDownY - ev.getY());
                mDownY = (int) ev.getY();
                if (canScroll()) {
                    // Header shown and finger moving up or still, or header hidden and finger
                    // moving down: the event is consumed; e.g. at the list top with the header
                    // shown, a move from y 300 to 290 gives moveY 10 and is swallowed.
                    if ((isShow && moveY >= 0) || (!isShow && moveY <= 0)) {
                        return true;
                    }
                }
                break;
            default:
                break;
        }


        return super.onTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            // Measured height is recorded only on layouts where the bounds changed.
            mHeight = getMeasuredHeight();
        }
        super.onLayout(changed, l, t, r, b);
    }
    /*
        记录第一次测量时的高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Only the first measure pass stores the height spec size; later passes leave mHeightSize
        // as it was.
        if(isFirstMeasure){
            isFirstMeasure = false;
            mHeightSize = heightSize;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True only when item 0 is the first visible item, whatever its offset.
        if(firstVisibleItem == 0)
            mFirstItemIsVisible = true;
        else
            mFirstItemIsVisible = false;
    }

    /*
        获取到headlayout，因为不是通过listiview来添加这个headerview的所以只能手动来设置这个headerview的高度
     */
    public void setHeaderLayout(LinearLayout headerLayout) {
        mHeaderLayout = headerLayout;
        mHeaderLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Height comes from the first layout pass, then the listener is removed; the
                // API-level check uses removeOnGlobalLayoutListener on Jelly Bean and later and
                // the older method name below it.
                mHeaderHeight = mHeaderLayout.getHeight();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mHeaderLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mHeaderLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                ViewGroup.LayoutParams layoutParams = mHeaderLayout.getLayoutParams();
                // Writes the measured height into the params as a fixed pixel height, replacing
                // wrap or match sizing.
                layoutParams.height = mHeaderHeight;
            }
        });
    }


    @Override
    public boolean canScroll() {
        // With no children the list counts as scrollable.
        boolean canScroll = true;
        View localView = getChildAt(0);
        if (localView != null) {
            int index = localView.getTop();
            // Scrollable only at the very top: item 0 first visible and its top not above the
            // list's top edge.
            if (!mFirstItemIsVisible || index < 0) {
                canScroll = false;
            }
        }

        return canScroll;
    }

    @Override
    public void onLayout(int deltaX, int deltaY, boolean isShow) {
        if (this.isShow != isShow) {
            this.isShow = isShow;
        }
    }

    @Override
    public void setHeaderView(View view) {
        mHeaderView = view;
    }

    @Override
    public boolean isShow() {
        return isShow;
    }

    public void v(String _v) {
        // Logs only non-null, non-empty text.
        if (!TextUtils.isEmpty(_v)) {
            Log.v(getClass().getCanonicalName(), _v);
        }
    }

}
