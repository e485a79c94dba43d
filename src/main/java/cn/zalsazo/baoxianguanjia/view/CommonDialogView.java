/*
 * Wraps an AlertDialog with a title, a message, an OK button and a cancel button, and builds it
 * lazily on the first show(). init shows the dialog, installs the layout into its window, then
 * looks up the views and routes clicks to this object, which forwards them to an OnCallback. The
 * text and visibility setters reach into those views, so they only work after show() has run once.
 */
package cn.zalsazo.baoxianguanjia.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;

public class CommonDialogView implements View.OnClickListener {
	private Activity mActivity;
	private AlertDialog mDialog;
	private View mView;
	
	private TextView mAlertContent;
	private TextView mAlertTitle;
	private TextView mOkView;
	
	private OnCallback mCallback;
	
	public CommonDialogView(Activity context){
		this.mActivity = context;
	}
	
	private void init() {
        mDialog = new AlertDialog.Builder(mActivity,R.style.Theme_Dialog).create();
        
        // show() runs before setContentView so that the custom layout replaces the content
        // AlertDialog installs when it is first shown.
        mDialog.show();
        mDialog.getWindow().setContentView(R.layout.common_dialog_view);
		// The back key cancels the dialog but a touch outside does not. A back cancel never
		// reaches mCallback, because only the cancel button calls onCancel.
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(false);
		// Clearing these flags lets the dialog window take focus and the input method, and the
		// soft keyboard is asked to be visible.
		mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		mView = mDialog.getWindow().getDecorView();
        onInitViews();
        onInitListeners();
        onInitData();
    }

	private void onInitViews() {
		mAlertContent = (TextView) mView.findViewById(R.id.alert_content);
		mAlertTitle = (TextView) mView.findViewById(R.id.alert_title);
		mOkView = (TextView) mView.findViewById(R.id.tv_ok);
	}

	private void onInitListeners() {
		mView.findViewById(R.id.tv_ok).setOnClickListener(this);
		mView.findViewById(R.id.tv_cancel).setOnClickListener(this);
	}

	private void onInitData() {
		
	}

	public void show(){
        if (mDialog == null) {
			init();
		}else {
			mDialog.show();
		}
	}
	
	public void dismiss(){
		// Does nothing if the dialog was never built, is not showing, or its activity is
		// finishing.
		if (mDialog != null && mDialog.isShowing() && !mActivity.isFinishing()) {
			mDialog.dismiss();
		}
	}
	
	public void setCallback(OnCallback callback){
		mCallback = callback;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ok:
			// OK only notifies and leaves closing the dialog to the callback, unlike cancel, which
			// dismisses first.
			if (mCallback != null) {
				mCallback.onDone();
			}
			break;
		case R.id.tv_cancel:
			dismiss();
			if (mCallback != null) {
				mCallback.onCancel();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 设置取消按钮是否显示，默认显示<br/>
	 * 只能传入{@code visibility equals View.visibilit}
	 *  
	 * @param visibility
	 */
	public void setCancelVisibility(int visibility){
		TextView cancelTv = (TextView) mView.findViewById(R.id.tv_cancel);
		cancelTv.setVisibility(visibility);
	}
	
	public void setTitleText(String str){
		mAlertTitle.setText(str);
	}
	
	public void setContentText(String str){
		mAlertContent.setText(str);
	}
	
	public void setOkTitle(String str){
		mOkView.setText(str);
	}
	
	public interface OnCallback {
		public void onDone();
		public void onCancel();
	}
	
}
