/*
 * Extends ListView with a stretchable pull-down header. Touch moves set the header height from the
 * drag distance. Releasing the touch fires onRefresh and animates the height back to zero through
 * a Scroller and computeScroll. While scrolling with the first row visible, the scroll listener
 * moves the header view up by up to 120 pixels and scales and shifts it toward the image given to
 * setCopyImage. It also tells the OnRefreshListener to show the header with a fading alpha or to
 * hide it. setCopyImage must be called before such a scroll, because interpolate reads that
 * image's bounds.
 */
package cn.zalsazo.baoxianguanjia.view.utils;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Scroller;

import com.nineoldandroids.view.ViewHelper;

public class CustomListView extends ListView implements View.OnClickListener{
    private static final String TAG = "CustomListView";
    /**
     * The drag distance is divided by this twice, so the header grows by the drag divided by 2.25.
     */
    private static final float OFFSET_RADIO = 1.5f;
    private float mLastY = 0f;
    private HeadereView headerView;
    /**
     * Added to the estimated scroll offset once the first row has scrolled out of view.
     */
    private int mHeaderHeight = 700;
    private static final int SCROLL_DURATION = 400;
    /** Scrolling for snap back header*/
    private static final int SCROLLBACK_HEADER = 101;
    /** Scrolling for snap back list*/
    private static final int SCROLLBACK_LIST = 102;

    private Scroller mScroller;
    /**
     * The header moves up by at most 120 pixels, and the animation ratio reaches 1 at exactly this
     * translation.
     */
    private int mMinHeaderTranslation = -120;
    private View mHeader;
    private ImageView actionBarImage;
    private int img_paddingLeft;
    private OnRefreshListener rl;
    private RectF mRect1 = new RectF();
    private RectF mRect2 = new RectF();
    private static AccelerateDecelerateInterpolator sSmoothInterpolator = new AccelerateDecelerateInterpolator();
    private int critical;//视图开始坐标
    private boolean isToCritical = false;
    private int lastScroll = 0;
    private float lastAlpha = 0;
    /**
     * 1 when the last scroll event increased the estimated offset, -1 otherwise; interpolate uses
     * it to keep alpha moving one way.
     */
    private int onrientation = 0;
    int paddingTop;
    /**
     * Set to SCROLLBACK_HEADER by resetHeaderHeight so that computeScroll feeds the Scroller
     * position into the header height.
     */
    private int mScrollBack = 0;
    //构造方法
    public CustomListView(Context context) {
        super(context);
        init(context);
    }


    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    //设置监听
    public void setOnListener(OnRefreshListener l) {
        this.rl = l;

    }
    /**
     * 设置图片全局信息，高度信息
     * @param iamge
     */
    public void setCopyImage( ImageView iamge) {
        this.actionBarImage = iamge;
        int[] localtion = new int[2];
        actionBarImage.getLocationOnScreen(localtion);//获取在屏幕上的绝对坐标，含有statusBar
        // Screen x of the image; interpolate compares the header's screen x against it to choose
        // between showing and hiding.
        this.img_paddingLeft = localtion[0];
        actionBarImage.setOnClickListener(this);
    }
    //初始化滑动效果
    private void init(Context context) {
        mScroller = new Scroller(context, new DecelerateInterpolator());
        headerView = new HeadereView(context);
        //将下拉头视图设置到列表顶
        addHeaderView(headerView);
        //设置滚动监听
        super.setOnScrollListener(new MyScrollerListener());

    }

    public int getHeaderHeight(){
        return headerView!=null? headerView.getShowHeaderHeight():0;
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                 // The first child's top is added to every later move delta, so the stretch
                 // continues from the row's position when the finger went down.
                 paddingTop = getChildAt(0).getTop();
                Log.d(TAG,"paddingTop = "+paddingTop);

                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                //抬起手后，判断第一个Item位置
                if (getFirstVisiblePosition() == 0) {
                    //若下拉头高度>0
                    if (headerView.getHeaderHeight() > 0) {
                        // Refresh only starts when the header was actually stretched; the height
                        // is animated back to zero in both cases.
                        headerView.setState(HeadereView.STATE_REFRESH);
                        //接口函数调用
                        if (rl != null)
                            rl.onRefresh();
                    }
                    //重置头部视图状态
                    resetHeaderHeight();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                //获取deltY
                float y = (int) ev.getRawY();
                // Example: the finger moves down 90 pixels with paddingTop 0, so deltY is 90 and
                // the header height becomes 90 / 1.5 / 1.5 = 40.
                float deltY = y - mLastY + paddingTop;

                //如果第一项可见，并且deltY>=0
                if (getFirstVisiblePosition() == 0 && (headerView.getHeaderHeight() > 0 || deltY >= 0))
                {
                    // Stretching only happens while the first row is not scrolled above the list's
                    // top padding. Clearing isToCritical makes interpolate record a new critical
                    // point later.
                    if (getChildAt(0).getTop() >= getPaddingTop()) {
                        isToCritical = false;
                        updateHeaderView(deltY/OFFSET_RADIO/OFFSET_RADIO);
                    }

                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
    /*
     * 重置下拉头高度
     * */
    private void resetHeaderHeight() {

        int height = headerView.getHeaderHeight();
        if (height <= 0)
            return;
        mScrollBack = SCROLLBACK_HEADER;
        // 相当于回弹
        mScroller.startScroll(0, height, 0, -height, SCROLL_DURATION);
        // trigger computeScroll
        invalidate();
    }

    /*
     * 更新下拉头的放大倍数
     * */
    private void updateHeaderView(float deltY) {
        headerView.setHeaderHeight((int) deltY);
        // A height of zero or less sets STATE_READY, any positive height sets STATE_NORMAL.
        if (headerView.getHeaderHeight() <= 0) {
            headerView.setState(HeadereView.STATE_READY);
        } else {
            headerView.setState(HeadereView.STATE_NORMAL);
        }
        //选中第一项，防止被遮挡
        setSelection(0);
    }


    /**
     * 返回下拉头视图
     */
    public HeadereView getHeaderView() {
        return headerView;
    }

    /**
     * Caps value at the third argument, then raises it to at least the second. Called with (ratio,
     * 0, 1), it keeps the ratio between 0 and 1.
     */
    public static float clamp(float value, float max, float min) {
        return Math.max(Math.min(value, min), max);
    }

    private void interpolate(View view1, View actionBarIconView, float interpolation,int scrollY) {
        getOnScreenRect(mRect1, view1);
        getOnScreenRect(mRect2, actionBarIconView);

        // Each scale moves linearly from 1 toward the size ratio of the target rect. Each
        // translation is the centre-to-centre distance times interpolation, because half the
        // difference of left+right sums equals the difference of the centres.
        final float scaleX = 1.0F + interpolation * (mRect2.width() / mRect1.width() - 1.0F);
        final float scaleY = 1.0F + interpolation * (mRect2.height() / mRect1.height() - 1.0F);
        final float widthRemain = (mRect2.left + mRect2.right) - (mRect1.left + mRect1.right);
        final float heightRemain = (mRect2.top + mRect2.bottom) - (mRect1.top + mRect1.bottom);
        final float translationX = 0.5f * (interpolation * widthRemain);
        final float translationY = 0.5f * (interpolation * heightRemain);

        int[] location = new int[2];
        view1.getLocationOnScreen(location);
        // Re-reads the image's screen x on every call, so img_paddingLeft follows layout changes.
        setCopyImage(actionBarImage);
        if (location[0] <=img_paddingLeft) {
            if (!isToCritical) {
                critical = location[1];// 滑动临界点
                isToCritical = true;
            }
            float deltaY = Math.abs(location[1] - critical);
            if(deltaY >= 40)
                deltaY =40;
            // The distance from the critical point is capped at 40 pixels, so alpha stays between
            // 0 and 0.8. For example, 20 pixels gives 0.4.
            float alpha = deltaY / 50;
            // While scrolling one way, alpha cannot decrease; while scrolling the other way, it
            // cannot increase. lastAlpha stores the value last accepted.
            if(onrientation>0){
                if(lastAlpha>alpha){
                    alpha = lastAlpha;
                }else
                    lastAlpha = alpha;
            }
            if(onrientation<0){
                if(lastAlpha<alpha){
                    alpha = lastAlpha;
                }else
                    lastAlpha = alpha;
            }
            if (rl != null) {
                rl.showHeaderView(alpha);
                mHeader.setVisibility(View.INVISIBLE);
            }

        }
        else if(location[0]>img_paddingLeft){
            if (rl!=null) {
                    rl.hideHeaderView();
                    mHeader.setVisibility(View.VISIBLE);
            }
        }
        ViewHelper.setTranslationX(view1, translationX);
        // Subtracts the header's current translationY, which onScroll has just set.
        ViewHelper.setTranslationY(view1, translationY -ViewHelper.getTranslationY(mHeader));
        ViewHelper.setScaleX(view1, scaleX);
        ViewHelper.setScaleY(view1, scaleY);
    }

    private RectF getOnScreenRect(RectF rect, View view) {
        rect.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        return rect;
    }

    public int getScrollY(AbsListView view) {
        View c = view.getChildAt(0);
        if (c == null) {
            return 0;
        } else {
            int firstVisiblePosition = view.getFirstVisiblePosition();
            int top = c.getTop();
            // Estimates the offset by treating every row as tall as the first visible child.
            // Example: position 2, top -30, height 100 gives 30 + 200 + 700 = 930.
            return -top + firstVisiblePosition* c.getHeight() + (firstVisiblePosition >=1 ? mHeaderHeight: 0);
        }
    }
    /**
     * 重要函数：滚动效果调用
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLLBACK_HEADER) {
                // Only the header snap-back drives the header height. postInvalidate keeps frames
                // coming until the Scroller finishes.
                headerView.setHeaderHeight(mScroller.getCurrY());
            }
            Log.i(TAG,"mScroller.getCurrY() ------->"+mScroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    private class MyScrollerListener implements OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if (view == null) {
                return;
            }
            if(view.getChildAt(0) == null){
                return;
            }
            if(mHeader == null)
                mHeader = headerView.getHeader();
            // A scroll event with an unchanged offset also counts as -1.
            int scrollY = getScrollY(view);
            if (scrollY-lastScroll>0)
                onrientation = 1;
            else
                onrientation = -1;
            lastScroll = scrollY;
            Log.i(TAG,"lastScroll ------->"+lastScroll);
            if (firstVisibleItem==0&&mHeader!=null) {
                // Example: scrollY 60 moves the header to -60. The ratio is then -60 / -120 = 0.5,
                // which the accelerate-decelerate curve maps to 0.5.
                ViewHelper.setTranslationY(mHeader, Math.max(-scrollY, mMinHeaderTranslation));
                final float ratio = clamp(ViewHelper.getTranslationY(mHeader) / mMinHeaderTranslation, 0.0f, 1.0f);
                interpolate(mHeader,actionBarImage, sSmoothInterpolator.getInterpolation(ratio),scrollY);
            }



        }
    }

    public interface OnRefreshListener {

        public void onRefresh();
        /**显示下拉帖*/
        public void showHeaderView(float alpha);
        /**隐藏下拉帖*/
        public void hideHeaderView();
        public void onHeaderClick();

    }


    @Override
    public void onClick(View v) {
        // Scrolls back by the last estimated offset over one second. This runs when the image
        // given to setCopyImage is clicked.
        smoothScrollBy(-lastScroll,1000);
    }
}
