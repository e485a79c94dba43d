/*
 * A vertical LinearLayout with a HomeHeaderView hidden above its top edge that a downward drag
 * pulls into view. dispatchTouchEvent decides when a drag has gone down far enough to be handled
 * here instead of by children, and routes it straight to onTouchEvent. That method moves the
 * layout through the Scroller and scales the header image, and on release scrolls back to 0 over
 * 500 ms while the header settles. computeScroll applies the Scroller's position each frame, and
 * onLayout reports later layout passes to an OnLayoutChaneListener.
 */
package cn.zalsazo.baoxianguanjia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.Scroller;

/*
    自定义的layout继承自linearlayout，顶部加入了一个headerview
    下拉时跟随滚动并缩放headerview，松手后回弹
 */
public class ScrollViewLinearLayout extends LinearLayout {
    private static final String TAG = "BXDD/ScrollViewLinearLayout";

    private HomeHeaderView mHeader; // 定义一个自定义的headerview
    private OnLayoutChaneListener mListener;
    private boolean isfrist = true;
    private float y1;
    private float y2;
    private boolean isIntercept = false;
    private float mLastMoveY;
    private boolean isScrollEnable = true;
    private boolean isUpScrollEnable = false;
    private boolean isDownScrollEnable = true;
    private Scroller mScroller;  // 用于平滑滚动
    private int mHeaderHeight;

    public interface OnLayoutChaneListener {
        public void onChanged(boolean changed);
    }

    public ScrollViewLinearLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        mHeader = new HomeHeaderView(context, attributeSet); // 新建一个自定义的headerview
        LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT,120);
        // A top margin of -120, equal to the header height, places the header just above the
        // visible area; scrolling to a negative y reveals it.
        headerParams.topMargin = -120;
        addView(mHeader, 0, headerParams);  // 向自定义的layout中添加自定义的headerview
        // Being clickable makes View.onTouchEvent return true, so this layout keeps receiving the
        // move and up events of a gesture it handles.
        this.setClickable(true);
        this.setLongClickable(true);
        mScroller = new Scroller(context);
        // Stores the header's laid-out height once, then removes the listener.
        mHeader.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mHeaderHeight = mHeader.getHeight();
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    protected void smoothScrollBy(int dx, int dy) {
        // Starts from the Scroller's last target, not its current position, so consecutive moves
        // chain targets; dx is ignored.
        mScroller.startScroll(0, mScroller.getFinalY(), 0, dy);
        invalidate();
    }

    public void initListener(OnLayoutChaneListener onLayoutChaneListener) {
        mListener = onLayoutChaneListener;
    }

    /*
    * @fx:目标x坐标
    * @fy:目标y坐标
    * @isDown:当前滑动方向，向上滑动还是向下滑动
    * */
    protected void smoothScrollTo(int fx, int fy, int isDown) {
        int dx=0;//x轴上操作的距离
        int dy;//y轴上操作的距离
        dx = fx - mScroller.getFinalX();
        dy = fy - mScroller.getFinalY();
        // Moves by the gap between the new target and the previous target.
        smoothScrollBy(0, dy);
        // The header receives the negative target; zoom uses its absolute value.
        mHeader.zoom(fy, isDown);
    }

    //使其回滚
    private void smoothScrollBack(int fromY) {
        // Scrolls from fromY to 0 over 500 ms.
        mScroller.startScroll(0, fromY,
                0, -fromY, 500);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The first layout pass with changed bounds is not reported; after that each pass is
        // reported with its changed flag.
        if (changed && isfrist) {
            isfrist = false;
        } else if (mListener != null) {
            mListener.onChanged(changed);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void computeScroll() {
        //先判断mScroller滚动是否完成
        if (mScroller.computeScrollOffset()) {
            //这里调用View的scrollTo()完成实际的滚动
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            //必须调用该方法，否则不一定能看到滚动效果
            postInvalidate();
        }
        super.computeScroll();
    }

    public void setIsEnable(boolean isEnable) {
        isScrollEnable = isEnable;
    }

    public void setUpScrollEnable(boolean isEnable) {
        isUpScrollEnable = isEnable;
    }

    public void setDownScrollEnable(boolean isEnable) {
        isDownScrollEnable = isEnable;
    }


    /*
        下拉时跟随手指滚动并缩放headerview，抬起后回弹
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                y1 = ev.getY();
                mLastMoveY = y1;
                break;
            case MotionEvent.ACTION_MOVE:
                y2 = ev.getY();
                int isDown;
                // isDown is 1 when the finger moved down since the last event and 2 otherwise;
                // zoom treats both as non-zero.
                if (mLastMoveY < y2)
                    isDown = 1;
                else {
                    isDown = 2;
                }

                // Target offset is minus the square root of 20 times the drag distance, so the
                // layout moves less the further it is dragged: 80 px gives -40, 720 px gives -120,
                // 2000 px gives -200 and header scale 1.15. An upward drag makes the root NaN, and
                // casting NaN to int gives 0.
                smoothScrollTo(0, -(int) Math.sqrt((y2 - y1) * 20), isDown);
                mLastMoveY = y2;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Scrolls back from the last target rather than the current offset.
                smoothScrollBack(mScroller.getFinalY());
                mHeader.smoothToTop();
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float y;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // y1 is the gesture's start point for both this method and onTouchEvent.
                y1 = (int) ev.getY();
                mLastMoveY = y1;
                break;
            case MotionEvent.ACTION_MOVE:
                int y2 = (int) ev.getY();
                // Negative when the finger is below its start point, that is, dragging down.
                y = y1 - y2;
                if (!isScrollEnable)
                    break;

                // A downward drag is taken over once it passes 30 px, e.g. down at 100 and move to
                // 140 gives -40; after that each move below the start point goes straight to
                // onTouchEvent, skipping children, while a move back above the start falls through
                // to normal dispatch.
                if ((isIntercept || (Math.abs(y) > 30)) && isDownScrollEnable) {
                    if (y < 0) {
                        isIntercept = true;
                        return onTouchEvent(ev);
                    }
                }
                mLastMoveY = y2;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a gesture taken over here gets the release handling that scrolls back and
                // settles the header; the flag is cleared for the next gesture.
                if (isIntercept) {
                    isIntercept = false;
                    return onTouchEvent(ev);
                }
                break;

        }
        return super.dispatchTouchEvent(ev);
    }

}
