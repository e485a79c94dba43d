/*
 * Shows one RadioButton dot per view of a ViewFlow and checks the dot of the page that ViewFlow
 * switches to. setViewFlow rebuilds the dots and hides the group when there is only one page or
 * none; onSwitched then moves the check. Only the constructor with attributes sets horizontal
 * orientation.
 */
package cn.zalsazo.baoxianguanjia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.utils.Utils;

public class FlowIndicatorLayout extends RadioGroup implements FlowIndicator {

	private Context mContext;
	private int mDotCount = 0;
	private ViewFlow mView;

	public FlowIndicatorLayout(Context context) {
		super(context);
		mContext = context;
	}

	public FlowIndicatorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setOrientation(HORIZONTAL);
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		mDotCount = view.getViewsCount();
		mView = view;
		if (getChildCount() > 0) {
			// Clears old dots, so attaching the indicator again does not duplicate them.
			removeAllViews();
		}
		// 如果只有一页，隐藏
		if (mDotCount <= 1) {
			setVisibility(GONE);
			return;
		} else if (getVisibility() == View.GONE) {
			setVisibility(View.VISIBLE);
		}

		for (int i = 0; i < mDotCount; i++) {

			RadioButton radioButton = (RadioButton) LayoutInflater.from(mContext).inflate(R.layout.radio_button, null);
			// The dot's id is its page index, which onSwitched looks up with findViewById.
			radioButton.setId(i);
			// Dots cannot be tapped, so the checked dot changes only through onSwitched.
			radioButton.setClickable(false);
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.width = Utils.dip2px(mContext, 20);
			addView(radioButton, params);
			if (i == 0) {
				radioButton.setChecked(true);
			}
		}
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {

	}

	@Override
	public void onSwitched(View view, int position) {
		if (mDotCount > 1) {
			// Positions are wrapped first by 1000 and then by the dot count; e.g. position 2005
			// with 3 dots gives 5, and then dot 2.
			position = position % 1000;
			position = position % mDotCount;
			if (findViewById(position) != null)
				((RadioButton) findViewById(position)).setChecked(true);
		}
	}
}
