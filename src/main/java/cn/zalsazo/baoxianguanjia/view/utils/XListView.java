package cn.zalsazo.baoxianguanjia.view.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.utils.Utils;

/**
 * ListView with pull-down refresh and load-more. Pulling down at the top past a threshold and
 * releasing calls onRefresh; scrolling to the end, or tapping the footer, calls onLoadMore once.
 * Another load is allowed after setPullLoadEnable(true).
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    private static final float PULL_RATIO = 1.8f;

    private IXListViewListener mListener;
    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad = true;
    private boolean mPullLoading;

    private TextView mHeaderView;
    private int mRefreshHeight;
    private float mLastY = -1;
    private Footer mFooterView;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefreshHeight = Utils.dip2px(context, 60);
        mHeaderView = new Header(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setTextColor(Color.GRAY);
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(mHeaderView, null, false);

        mFooterView = new Footer(context);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        mFooterView.setText("点击加载更多");
        addFooterView(mFooterView, null, false);
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    /**
     * Turning load-more on also ends the load in progress.
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mPullLoading = false;
        mFooterView.setText("点击加载更多");
    }

    public Footer getFooterView() {
        return mFooterView;
    }

    private void startLoadMore() {
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterView.setText("正在加载...");
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
        lp.height = Math.max(height, 0);
        mHeaderView.setLayoutParams(lp);
        mHeaderView.setText(lp.height >= mRefreshHeight ? "松开刷新" : "下拉刷新");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A move can arrive without its down when a row took the down first.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                int height = mHeaderView.getLayoutParams().height;
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
                    setHeaderHeight(height + (int) (dy / PULL_RATIO));
                    setSelection(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (ev.getAction() == MotionEvent.ACTION_UP && mEnablePullRefresh
                        && mHeaderView.getLayoutParams().height >= mRefreshHeight && mListener != null) {
                    mListener.onRefresh();
                }
                setHeaderHeight(0);
                mLastY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a scroll by the user reaching the end loads more, not a layout pass.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Header row, exactly as high as the pull has made it: a list measures a row whose height is
     * 0 as unspecified, which would show the text at its own height while nothing is pulled.
     */
    private static class Header extends TextView {

        Header(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(getLayoutParams().height, MeasureSpec.EXACTLY));
        }
    }

    /**
     * Footer row; hide() collapses it to no height.
     */
    public static class Footer extends LinearLayout {

        private TextView mTextView;

        public Footer(Context context) {
            super(context);
            mTextView = new TextView(context);
            mTextView.setGravity(Gravity.CENTER);
            mTextView.setTextColor(Color.GRAY);
            int padding = Utils.dip2px(context, 12);
            mTextView.setPadding(0, padding, 0, padding);
            addView(mTextView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        public void setText(String text) {
            mTextView.setText(text);
        }

        public void show() {
            LayoutParams lp = (LayoutParams) mTextView.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mTextView.setLayoutParams(lp);
            mTextView.setVisibility(VISIBLE);
        }

        public void hide() {
            LayoutParams lp = (LayoutParams) mTextView.getLayoutParams();
            lp.height = 0;
            mTextView.setLayoutParams(lp);
            mTextView.setVisibility(GONE);
        }
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
