/*
 * Base for the app's fragments: it logs each lifecycle step under a tag built from the page name
 * and keeps the root view from setContentView as mView. findViewById searches only that root.
 * After the activity is created it runs onInitViews, then onInitListener, then onInitData, so
 * listeners and data setup can rely on views that are already set up. The header helpers look up
 * fixed ids in the root view, and toast and loading go through the host activity held in
 * mActivity.
 */
package cn.zalsazo.baoxianguanjia.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.corepage.base.BaseCoreFragment;
import cn.zalsazo.baoxianguanjia.corepage.base.BaseFI;
import cn.zalsazo.baoxianguanjia.utils.LogUtils;
import cn.zalsazo.baoxianguanjia.utils.ToastUtils;
import cn.zalsazo.baoxianguanjia.view.utils.ProgressDialogUtil;

public abstract class BaseFragment extends BaseCoreFragment implements BaseFI, View.OnClickListener,BaseVI {
	private static final String DEBUG_TAG = "debug_fragment_";
	private static final String TAG = BaseFragment.class.getSimpleName();
	protected BXApplication application;
    protected View.OnClickListener mOnLeftClickListener;
	protected View mView;

	public BaseFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtils.d(DEBUG_TAG + getPageName(), "---------onCreateView()");
		// The stored root is what findViewById and all header helpers search, so they only work
		// once this has run.
		mView = setContentView(inflater);
		return mView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogUtils.d(DEBUG_TAG + getPageName(), "---------onAttach()");
		// The host's Application must be a BXApplication, or this cast throws ClassCastException.
		application = (BXApplication) getActivity().getApplication();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.d(DEBUG_TAG + getPageName(), "---------onCreate()");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtils.d(DEBUG_TAG + getPageName(), "---------onActivityCreated()");
		// init views here
		onInitViews();
		// init listener here
		onInitListener();
		// init data here
		onInitData();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogUtils.d(DEBUG_TAG + getPageName(), "---------onDetach()" );
	}

	/**
	 * 更新界面内容
	 */

	public void updateUI(Bundle bundle) {
		LogUtils.d(TAG, this.getClass().getName() + "-->updateUI");
	}

	@Override
	public View findViewById(int id) {
		// Gives null until onCreateView has set mView, so header helpers called earlier find no
		// views.
		return mView != null ? mView.findViewById(id) : null;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.d(DEBUG_TAG + getPageName(), "---------onDestroy()");
	}

	/**
     * 设置左边默认的返回，和OnClick事件
     */
    public void setLeft(int resourceId) {
		setLeft(resourceId, null);
	}

    /**
     * Does nothing if the layout has no header_back_ib; without a listener, clicking the button
     * calls popToBack.
     */
    public void setLeft(int resourceId, View.OnClickListener listener) {
        ImageButton back = (ImageButton) findViewById(R.id.header_back_ib);
		if (back != null) {
			back.setImageResource(resourceId);
			if (listener != null) {
                back.setOnClickListener(listener);
			} else {
                back.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        popToBack();
                    }
                });
			}
		}
	}

	/**
     * 设置头部右边的text 和 click事件
     * @param btnTitle
	 * @param listener
	 */
	public void setRightText(String btnTitle, View.OnClickListener listener) {

        // The layout must contain header_right_text, because the lookup result is used without a
        // null check; a null listener keeps whatever click handler the view already had.
        TextView headerRightText = (TextView) findViewById(R.id.header_right_text);
        headerRightText.setText(btnTitle);
		if (listener != null) {
            headerRightText.setOnClickListener(listener);
		}
	}

	/**
	 * 设置头部右边的图片 和 click事件
	 * @param imgRes
	 * @param listener
	 */
	public void setRightImg(int imgRes, View.OnClickListener listener) {

		// The layout must contain header_right_iv, which is made visible here so a hidden icon
		// shows once an image is set.
		ImageView headerImg = (ImageView) findViewById(R.id.header_right_iv);
        headerImg.setImageResource(imgRes);
        headerImg.setVisibility(View.VISIBLE);
		if (listener != null) {
			headerImg.setOnClickListener(listener);
		}
	}

	/**
	 * 设置头部标题
     * @param title
	 */
	public void setTitle(String title) {
		setTitle(title, null);
	}

    /**
     * @param title
     * @param listener
     */

    public void setTitle(String title, View.OnClickListener listener) {
        // Setting a title also makes header_layout visible, but only when the title view exists.
        TextView tv_header_title = (TextView) findViewById(R.id.header_title_tv);
        ImageButton back = (ImageButton) findViewById(R.id.header_back_ib);
		if (tv_header_title != null) {
            tv_header_title.setText(title);
            findViewById(R.id.header_layout).setVisibility(View.VISIBLE);
		}
		if (back != null) {
            // This replaces any listener that setLeft installed earlier. The default handler reads
            // mOnLeftClickListener when clicked, not when set, so assigning that field later still
            // takes effect; if the field is null it falls back to popToBack.
            back.setOnClickListener(listener == null ? new View.OnClickListener() {
				public void onClick(View v) {//在子Activity设置该方法会被覆盖
                    if (mOnLeftClickListener != null) {
                        mOnLeftClickListener.onClick(v);
					} else {
                        popToBack();
					}
				}
			} : listener);
		}
	}




	public void hideTitleBar() {
		View header = findViewById(R.id.header_layout);
		if (header != null) {
			// Skips the call when the header is already GONE; a missing header is ignored.
			if (header.getVisibility() != View.GONE) {
				header.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 用于在activity的onbackpressed里面调用,不要轻易用
     *
	 * @return
	 */
    public boolean onBackPressed() {
		// The base answer is false; subclasses that handle back themselves override it.
		return false;
	}

	@Override
	public void back() {
	}

	@Override
	public void toast(String content) {
		// Null or empty text shows no toast, and nothing is shown while there is no host activity.
		if (mActivity != null && !TextUtils.isEmpty(content)) {
			ToastUtils.show(mActivity, content);
		}
	}

	@Override
	public void showLoading(String content) {
		if (mActivity != null) {
			ProgressDialogUtil.show(mActivity, content);
		}
	}

	@Override
	public Context getViewContext() {
		return mActivity;
	}

}
