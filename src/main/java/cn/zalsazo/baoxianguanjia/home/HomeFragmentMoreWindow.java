/*
 * A small 110×100dp popup with a message entry and a share entry, shown beneath an anchor view.
 * Taps on either entry go to OnMoreItemClickedListener and then close the window. With no listener
 * set, taps do nothing and the window stays open.
 */
package cn.zalsazo.baoxianguanjia.home;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.utils.WindowUtils;

public class HomeFragmentMoreWindow implements View.OnClickListener {
	private Context mContext;
	private PopupWindow mWindow;
	private View mView;
	private OnMoreItemClickedListener mListener;

	public HomeFragmentMoreWindow(Context context) {
		mContext = context;
		initViews();
		initListener();
		initData();
	}

	private void initViews() {
		mWindow = new PopupWindow(WindowUtils.dip2px(mContext, 110),
				WindowUtils.dip2px(mContext, 100));
		mWindow.setOutsideTouchable(true);
		// A background drawable is set so touches outside can dismiss the window.
		mWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		mView = LayoutInflater.from(mContext).inflate(
				R.layout.home_fragment_more_window, null);
		mWindow.setContentView(mView);
	}

	private void initListener() {
		View view = mView;
		view.findViewById(R.id.home_fragment_more_message_layout)
				.setOnClickListener(this);
		view.findViewById(R.id.home_fragment_more_share_layout)
				.setOnClickListener(this);
	}

	public void initData() {

	}

	@Override
	public void onClick(View v) {
		if (mListener != null) {
			switch (v.getId()) {
			case R.id.home_fragment_more_message_layout:
				ImageView redDotIv = (ImageView) mView
						.findViewById(R.id.home_fragment_more_red_dot_iv);
				mListener.onMessageClicked(redDotIv);
				break;
			case R.id.home_fragment_more_share_layout:
				mListener.onShareClicked();
				break;
			}
			mWindow.dismiss();
		}
	}

	public void show(View view) {
		if (!mWindow.isShowing()) {
			// Shifted right by half the anchor's width; calls while already showing are ignored.
			mWindow.showAsDropDown(view, view.getWidth() >> 1, 0);
		}
	}

	public void dismiss() {
		mWindow.dismiss();
	}

	public boolean isShowing() {
		return mWindow.isShowing();
	}

	public void setOnMoreItemClickedListener(OnMoreItemClickedListener listener) {
		mListener = listener;
	}

	public interface OnMoreItemClickedListener {
		void onMessageClicked(ImageView redDotImage);

		void onShareClicked();
	}
}
