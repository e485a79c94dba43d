/*
 * A LinearLayout that slides its first child (a header) out of view and back by scrolling its own
 * content by the header's height in response to vertical drags. onInterceptTouchEvent takes over a
 * drag once it passes the system touch slop and the ScrollListener allows scrolling. onTouchEvent
 * then calls hide() or show() once the drag from the down point reaches SCROLL_SLOP. These start a
 * Scroller animation that computeScroll steps each frame, reporting the offset to the
 * ScrollListener and relaying itself out taller by that offset. setScrollor must run before the
 * first changed layout (onLayout reads the header it stores) and before any animation, since
 * computeScroll calls the listener without a null check.
 */
package cn.zalsazo.baoxianguanjia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.utils.LogUtils;

public class ShowOrHideHeaderScrollLayout extends LinearLayout {

	private static final int DURATION = 400;
	private static final int STATE_SCROLLING = 1;
	private static final int STATE_IDLE = 0;

	private Context mContext;
	private Scroller mScroller;
	private int mDownY;
	/**
	 * Static, so every instance shares it; init overwrites it with the device's scaled touch slop.
	 */
	private static int TOUCH_SLOP = 10;
	/**
	 * Minimum total drag from the down point, in pixels, before onTouchEvent toggles the header.
	 */
	private static int SCROLL_SLOP = 30;
	private static final String TAG = "BXDD/ShowOrHideHeaderScrollLayout";
	private int mHeaderHeight;
	private int mTotalHeight;
	/**
	 * Set to the target state as soon as show() or hide() starts, not when the animation ends.
	 */
	private boolean isShow = true;
	private int mStartY;
	private ScrollListener mScrollor;
	private int mWindowHeight;
	private View mHeaderView;
	/**
	 * Set to SCROLLING by computeScroll on each animation frame, and back to IDLE when the
	 * Scroller finishes or DURATION after show()/hide().
	 */
	private int mScrollState = STATE_IDLE;
	private boolean isFirstLayout = true;
	private boolean isIntercept = false;
	private boolean isFirstMeasure = true;
	private boolean mScrollEnable = true;
	private int mWindowWidth;

	public ShowOrHideHeaderScrollLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init();
	}

	public ShowOrHideHeaderScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public ShowOrHideHeaderScrollLayout(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	private void init() {
		mScroller = new Scroller(mContext);
		final ViewConfiguration mTouchSlop = ViewConfiguration.get(mContext);
		TOUCH_SLOP = mTouchSlop.getScaledTouchSlop();
		mWindowWidth = BXApplication.getApplication().windowWidth;
	}

	public void setScrollor(ScrollListener scrollor) {
		mScrollor = scrollor;
		// The header is whatever child 0 is at call time, so children must already be added.
		mHeaderView = getChildAt(0);
		mScrollor.setHeaderView(mHeaderView);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			// Sizes are only captured while idle, because computeScroll relayouts with a growing
			// height each frame and those animated heights must not be recorded.
			if(mScrollState == STATE_IDLE){
				int h = mHeaderView.getHeight();
				if(h!=mHeaderHeight)
					mHeaderHeight = h;
					
				int windowHeight = getHeight();
				if(windowHeight!=mWindowHeight)
					mWindowHeight = windowHeight;
			}
		}
		if (isFirstLayout) {
			int count = getChildCount();
			if (count < 2) {
				throw new IllegalStateException("child count must >= 2");
			}
			// The first pass keeps LinearLayout's own placement; later passes position the first
			// two children by hand.
			isFirstLayout = false;
		} else {
			for (int i = 0; i < 2; i++) {
				View child = getChildAt(i);
				if (child.getVisibility() == View.GONE) {
					continue;
				}
				if (i == 0) {
					child.layout(l, t, r, t + mHeaderHeight);
				}else {
					// By default the content ends at the last size reported to onSizeChanged.
					int totalH = mTotalHeight;
					// When idle and hidden, the content extends one header height past the window
					// so it still fills the window after scrolling up. For example, with window
					// 800 and header 100, the content spans 100..900 and scrollY 100 shows it at
					// 0..800.
					if(mScrollState == STATE_IDLE && !isShow)
						totalH = mWindowHeight + mHeaderHeight;
					LayoutParams params = (LayoutParams) child.getLayoutParams();
					child.layout(l, mHeaderHeight + params.topMargin, r,
							totalH);
				}
			}
			
		}
		LogUtils.d(TAG, "onLayout====>mWindowHeight = "+mWindowHeight+",mTotalHeight = "+mTotalHeight+",mHeaderHeight = "+mHeaderHeight);
		LogUtils.d(TAG, "onLayout====>l = "+l+",t = "+t+",r = "+r+",b = "+b);
		LogUtils.d(TAG, "onLayout====>mScrollState = "+mScrollState);
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (isFirstMeasure) {
			isFirstMeasure = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		LogUtils.d("SCROLL_DEBUG","onTouchEvent========mScrollEnable = "+mScrollEnable);
		if(!mScrollEnable)
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			LogUtils.d("SCROLL_DEBUG","onTouchEvent========ACTION_DOWN = ");
			mStartY = (int) event.getY();
			mDownY = mStartY;
			break;
		case MotionEvent.ACTION_MOVE:
			LogUtils.d("SCROLL_DEBUG","onTouchEvent========ACTION_MOVE = canScroll() "+canScroll());
			// offset is the movement since the previous event; downOffset is the total movement
			// since the down event.
			int offset = (int) (mStartY - event.getY());
			int downOffset = (int) (mDownY - event.getY());
			int direction = SCROLL_SLOP;
			// No toggle happens while an animation runs; the 2 px per-move sign picks the
			// direction. For example, down at 500, then moves to 470 and 467: downOffset is 33 and
			// offset is 3, so a shown header hides.
			if (canScroll() && !isScrolling()&&Math.abs(downOffset)>=direction) {
				if (offset > 2 && isShow) {
					hide();
				} else if (offset < -2 && !isShow) {
					show();
				}
			}
			// Missing break: MOVE falls through into the UP case, which only logs.
			mStartY = (int) event.getY();
		case MotionEvent.ACTION_UP:
			LogUtils.d("SCROLL_DEBUG","onTouchEvent========ACTION_UP = ");
			break;
		}
		return true;
	}
	
	private boolean canScroll(){
		return mScrollor != null && mScrollor.canScroll();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each new gesture starts un-intercepted.
			isIntercept = false;
			LogUtils.d("SCROLL_DEBUG","onInterceptTouchEvent========ACTION_DOWN = ");
			mStartY = (int) ev.getY();
			mDownY = mStartY;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			LogUtils.d("SCROLL_DEBUG","onInterceptTouchEvent========ACTION_UP = isIntercept = "+isIntercept);
			if (isIntercept) {
				isIntercept = false;
				return true;
			}
			break;
			
		case MotionEvent.ACTION_MOVE:
			LogUtils.d("SCROLL_DEBUG","onInterceptTouchEvent========ACTION_MOVE = ");
			int offset = (int) (mStartY - ev.getY());
			int downOffset = (int) (mDownY - ev.getY());
			LogUtils.d("SCROLL_DEBUG","========offsetY = "+offset+",isShow = "+isShow);
			if(canScroll()){
				// While the header is shown, any drag past the slop is taken; while hidden, only
				// when the latest move is downward (offset < 0).
				if (Math.abs(downOffset) >= TOUCH_SLOP&&(isShow||offset<0)) {
					isIntercept = true;
					return true;
				}
			}
			break;
		default:
			break;
		}
		return false;
	}

	public void show() {
		if (mListener != null) {
			mListener.showOrHide(true);
		}
		// Scrolls by minus the header height from the current position, back toward scrollY 0.
		mScroller.startScroll(0, getScrollY(), 0, -mHeaderHeight, DURATION);
		isShow = true;
		postInvalidate();
		// Guarantees the state returns to idle after DURATION even if no further computeScroll
		// frame reports the finish.
		postDelayed(mEndScrollRunnable, DURATION);
	}

	public void hide() {
		if (mListener != null) {
			mListener.showOrHide(false);
		}
		// Scrolls the content up by exactly the header height.
		mScroller.startScroll(0, getScrollY(), 0, mHeaderHeight, DURATION);
		isShow = false;
		postInvalidate();
		postDelayed(mEndScrollRunnable, DURATION);
	}
	
	private final Runnable mEndScrollRunnable = new Runnable() {
        public void run() {
        	mScrollState = STATE_IDLE;
        }
    };


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	// Recorded before super so later layout passes use the new height.
    	mTotalHeight = h;
    	super.onSizeChanged(w, h, oldw, oldh);
    	LogUtils.d(TAG, "onSizeChanged====>w = "+w+",h = "+h+",oldW = "+oldw+",oldH = "+oldh);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			scrollTo(mScroller.getCurrX(), y);
			mScrollState = STATE_SCROLLING;
			mScrollor.onLayout(0, y, isShow);
			// Grows the view's own bounds by the scroll offset so the area below stays covered,
			// e.g. y=100 gives a bottom of mWindowHeight+100; the width comes from the
			// application, not from getWidth().
			layout(0, 0, mWindowWidth, mWindowHeight + y);
			LogUtils.d(TAG, "computeScroll====>scrollY = "+y);
			// Requests another frame until the Scroller reports it is finished.
			postInvalidate();
		}else{
			mScrollState = STATE_IDLE;
		}
	}

	private ShowOrHideListener mListener;

	public void setListener(ShowOrHideListener showOrHideListener) {
		mListener = showOrHideListener;
	}
	
	public void setScrollEnable(boolean scrollEnable){
		LogUtils.d("SCROLL_DEBUG","setScrollEnable ===="+scrollEnable);
		if(scrollEnable!=mScrollEnable){
			mScrollEnable = scrollEnable;
		}
	}

	public boolean isScrolling() {
		return !mScroller.isFinished();
	}

	public interface ShowOrHideListener {
		public void showOrHide(boolean show);
	}

	public interface ScrollListener {

		public void onLayout(int l, int t, boolean isShow);
		public boolean canScroll();
		public void setHeaderView(View header);
		public boolean isShow();
	}
}
