/*
 * A GridView that never passes move events to its children or its own scrolling while touch is
 * enabled, and swallows every event while touch is disabled.
 */
package cn.zalsazo.baoxianguanjia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

import cn.zalsazo.baoxianguanjia.utils.LogUtils;

/**
 * 自定义的显示Grid的View
 * 
 */
public class ForbidSrollGridView extends GridView {

	private boolean isEnable = true;

	public ForbidSrollGridView(Context context) {
		super(context);
	}

	public ForbidSrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ForbidSrollGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/* 
	 * @see
	 * android.view.ViewGroup#dispatchTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		LogUtils.d("BXDD/ForbidSrollGridView", "isTouchEnable = " + isEnable);
		// Enabled: a move is consumed without dispatch, but taps still reach the grid. Disabled:
		// every event is consumed, so the grid ignores touch completely.
		if (isEnable) {
			if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				return true;
			}
		} else {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 设置是否允许Touch事件
	 * 
	 * @param isEnable
	 */
	public void setTouchEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}

}
