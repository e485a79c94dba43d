/*
 * A RecyclerView that works with a collapsing header layout, acting as that layout's
 * ScrollListener. The header layout reports through onLayout whether the header is shown; while it
 * is shown, onTouchEvent swallows drag gestures so the list itself does not scroll. canScroll
 * answers from that header state, from isCanScroll (set by the scroll listener and cleared by the
 * data-changed listener in initListener) and from the first child's position. checkIfEmpty also
 * uses the application's login flag to pick between the empty view, the not-logged-in view and the
 * list itself.
 */
package cn.zalsazo.baoxianguanjia.insurance;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.recyclerview.RecyclerView;
import cn.zalsazo.baoxianguanjia.utils.LogUtils;
import cn.zalsazo.baoxianguanjia.view.ShowOrHideHeaderScrollLayout;

public class PinnedRecyclerView extends RecyclerView implements ShowOrHideHeaderScrollLayout.ScrollListener {

    private static final String TAG = "BXDD/PinnedRecyclerView";

    /**
     * Updated only through onLayout; while true, ACTION_MOVE events are consumed here and never
     * reach the base class.
     */
    private boolean isShow = true;
    /**
     * Becomes true after any scroll with a LinearLayoutManager and false again whenever the
     * adapter data changes.
     */
    private boolean isCanScroll = false;
    BXApplication application;

    private int mStartY;
    /**
     * Marks a gesture whose moves were swallowed, so that the matching ACTION_UP is swallowed too.
     */
    boolean isIgnore = false;

    private int mHeaderHeight;
    /**
     * When false, onTouchEvent consumes every event without scrolling and canScroll returns false.
     */
    private boolean scrollEnable = true;
    private View mHeaderLayout;
    private int mDownY;
    private View mUnloginView;

    public PinnedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListener();
    }

    public PinnedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListener();
    }

    public PinnedRecyclerView(Context context) {
        super(context);
        initListener();
    }

    @Override
    protected void checkIfEmpty() {
        // The empty view shows only when the list is empty and the user is logged in. When the
        // list is empty and the user is logged out, the unlogin view shows instead. The list hides
        // whenever it is empty. Example: empty and logged out gives emptyView GONE, list GONE,
        // unlogin view VISIBLE.
        if (emptyView != null && getAdapter() != null) {
            final boolean emptyViewVisible = isEmpty();
            if (emptyViewVisible && application.isLogin) {
                emptyView.setVisibility(VISIBLE);
            } else {
                emptyView.setVisibility(GONE);
            }
            //首页加载未登录界面
            setVisibility(emptyViewVisible ? GONE : VISIBLE);
            if (mUnloginView != null) {
                mUnloginView.setVisibility(emptyViewVisible && !application.isLogin ? VISIBLE : GONE);
            }
        }
    }

    public void setUnLoginView(View view) {
        this.mUnloginView = view;
    }

    private void initListener() {
        // Runs from every constructor, so application is set before checkIfEmpty can read its
        // isLogin flag.
        application = BXApplication.getApplication();
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(android.support.v7.widget.RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(android.support.v7.widget.RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                android.support.v7.widget.RecyclerView.LayoutManager manager = getLayoutManager();
                if (null != manager && manager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;
                    linearLayoutManager.findFirstVisibleItemPosition();
                    // Any scroll, in either direction, counts as scrollable until the next data
                    // change.
                    isCanScroll = true;
                }
                LogUtils.d(TAG, "isCanScroll = " + isCanScroll + " ,dy = " + dy);
            }
        });
        setDataChangedListener(new OnDataChangedListener() {
            @Override
            public void onChanged() {
                LogUtils.d(TAG, "onChanged() ===== ");
                // New data may be shorter than the viewport, so the earlier scroll no longer
                // proves the list can scroll.
                isCanScroll = false;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollEnable) {
            int tmpY = 0;
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isIgnore = false;
                    LogUtils.d("SCROLL_DEBUG", "onTouchEvent------------------------ACTION_DOWN---------------------------isShow");
                    tmpY = (int) ev.getY();
                    mStartY = tmpY;
                    mDownY = tmpY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    LogUtils.d("SCROLL_DEBUG", "onTouchEvent------------------------ACTION_MOVE---------------------------");
                    tmpY = (int) ev.getY();
                    int dy = mDownY - tmpY;
                    mDownY = (int) ev.getY();
                    // Returning true without calling super keeps the list still while the header
                    // is shown.
                    if (isShow) {
                        isIgnore = true;
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // The up event of a swallowed gesture is consumed too, so the base class never
                    // receives a lone ACTION_UP.
                    if (isIgnore) {
                        isIgnore = false;
                        return true;
                    }
                    LogUtils.d("SCROLL_DEBUG", "onTouchEvent------------------------ACTION_UP---------------------------");
                    break;
                default:
                    break;
            }
            return super.onTouchEvent(ev);
        }
        // With scrolling disabled, every touch is consumed and none is passed on.
        return true;
    }


    /**
     * Left empty so that header views are not attached through the base class.
     */
    @Override
    public void setHeaderView(View view) {
    }

    public void setHeaderLayout(View view) {
        mHeaderLayout = view;
        // The height is only known after layout. The listener removes itself, so it runs once, and
        // then pins the layout params to the measured height.
        mHeaderLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                mHeaderHeight = mHeaderLayout.getHeight();
                // removeOnGlobalLayoutListener exists from API 16; older versions only have the
                // deprecated name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mHeaderLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mHeaderLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                mHeaderLayout.getLayoutParams().height = mHeaderHeight;
            }
        });
    }

    @Override
    public boolean canScroll() {
        if (scrollEnable) {
            boolean isEmpty = isEmpty();
            if (isShow && (isCanScroll || getChildCount() >= 2)) {
                return true;
            } else if (!isShow) {
                return isEmpty || getAdapter() != null && getAdapter().getItemCount() > 0 && (getChildAt(0) == null || getChildAt(0).getTop() >= 0);
            }
        }
        return false;
    }

    public void setScrollEnable(boolean enable) {
        this.scrollEnable = enable;
    }

    public boolean getScrollEnable() {
        return scrollEnable;
    }

    @Override
    public boolean isShow() {
        return isShow;
    }

    @Override
    public void onLayout(int l, int t, boolean show) {
        if (isShow != show) {
            this.isShow = show;
        }
    }
}
