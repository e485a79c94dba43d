/*
 * A second set of static dialog helpers, keeping the same three-field bookkeeping as DialogUtils
 * but in its own fields, so dialogs opened here are reached only by this class's dismiss methods.
 * showDialog and showJsDialog first pass checkContext and wrap the building in try/catch, printing
 * any failure instead of throwing; showJsDialog then returns null. showDialog uses the
 * dialog_certain_layout frame and can set whether the dialog is cancelable. NewAlertCustomDialog
 * builds a non-cancelable Dialog from the dialog_img_verfycode layout. The loading dialog works as
 * in DialogUtils except in how it treats msg.
 */
package cn.zalsazo.baoxianguanjia.view.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;

public class EditDialogUtils {

	/**
	 * The latest dialog from showDialog or showJsDialog; the close and cancel handlers read it at
	 * click time.
	 */
	private static AlertDialog dialog;
	/**
	 * mDialog holds the latest NewAlertCustomDialog and mLoadingDialog the latest loading dialog.
	 */
	private static Dialog mDialog,mLoadingDialog;

	public EditDialogUtils() {
	}

	////////////////////////////////////////
	/////////////////Dialog/////////////////
	////////////////////////////////////////
	public static void showDialog(final android.content.Context context, String title, View childView, View.OnClickListener okListener, boolean isShowBottom, boolean isShowClose)
	{
		// Defaults isCancelable to true, so the back key can close the dialog.
		showDialog(context,title,childView,okListener,isShowBottom,isShowClose,true);
	}
	public static void showDialog(final android.content.Context context, String title, View childView, View.OnClickListener okListener, boolean isShowBottom, boolean isShowClose,boolean isCancelable) {
		// With an invalid context, the call returns without showing anything.
		if(checkContext(context)) {
			try {
				// Closes every dialog this class tracks first, so only one stays open.
				EditDialogUtils.dismissDialog();
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				View view = LayoutInflater.from(context).inflate(R.layout.dialog_certain_layout, null);

				LinearLayout bottom_btns = (LinearLayout) view.findViewById(R.id.bottom_btns);
				// The bottom buttons are shown or hidden explicitly here, whatever the layout's
				// default is.
				if (isShowBottom) {
					bottom_btns.setVisibility(View.VISIBLE);
				} else {
					bottom_btns.setVisibility(View.GONE);
				}
				TextView tv_title = (TextView) view.findViewById(R.id.title_text);
				tv_title.setText(title);
				ImageButton closeButton = (ImageButton) view.findViewById(R.id.title_close);
				if (!isShowClose) {
					closeButton.setVisibility(View.GONE);
				} else {
					closeButton.setVisibility(View.VISIBLE);
					closeButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (dialog != null && dialog.isShowing()) {
								dialog.cancel();
							}
						}
					});
				}
				RelativeLayout container = (RelativeLayout) view.findViewById(R.id.container);
				TextView ok = (TextView) view.findViewById(R.id.btn_left);
				TextView cancel = (TextView) view.findViewById(R.id.btn_right);
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
						}
					}
				});
				// A null okListener leaves the left button inert, while the right one still
				// cancels.
				if (okListener != null) {
					ok.setOnClickListener(okListener);
				}
				container.addView(childView);

				dialog = builder.create();
				// false blocks the back key, leaving the close and cancel buttons or
				// dismissDialog() as the only ways to close it.
				dialog.setCancelable(isCancelable);
				dialog.show();
				// Replaces the AlertDialog's default layout, which show() has just installed, with
				// the inflated frame.
				dialog.setContentView(view);
			}catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}


	public static void showDialog(final android.content.Context context, String title, View childView, View.OnClickListener okListener, boolean isShowBottom) {
		showDialog(context, title, childView, okListener, isShowBottom, false);
	}

	/**
	 * Returns null when the context fails checkContext or the building throws. Otherwise it
	 * returns the shown dialog, which also becomes the dialog field.
	 */
	public static AlertDialog showJsDialog(final android.content.Context context, String title, String content, String OkText, String CancelText, View.OnClickListener okListener, View.OnClickListener cancelListener) {
		if(!checkContext(context))
		{
			return null;
		}
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_base, null);
			TextView tv_title = (TextView) view.findViewById(R.id.title_text);
			tv_title.setText(title);
			ImageButton closeButton = (ImageButton) view.findViewById(R.id.title_close);
			closeButton.setVisibility(View.GONE);
			RelativeLayout container = (RelativeLayout) view.findViewById(R.id.container);
			TextView ok = (TextView) view.findViewById(R.id.btn_left);
			TextView cancel = (TextView) view.findViewById(R.id.btn_right);
			ok.setText(OkText);
			cancel.setText(CancelText);
			if (cancelListener != null) {
				cancel.setOnClickListener(cancelListener);
			}
			if (okListener != null) {
				ok.setOnClickListener(okListener);
			}
			// bottom end
			View childView = LayoutInflater.from(context).inflate(R.layout.oneline_textview, null); //包装成水平居中的内容布局
			TextView contentView = (TextView) childView.findViewById(R.id.one_line);
			contentView.setText(content);
			container.addView(childView);

			dialog = builder.create();
			dialog.show();
			dialog.setContentView(view);
			return dialog;
		}catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * True only for an Activity that is not finishing; null or any other kind of context gives
	 * false.
	 */
	private static boolean checkContext(final android.content.Context context)
	{
		if(context!=null&&(context instanceof Activity) && !((Activity) context).isFinishing())
		{
			return true;
		}
		return false;
	}


	  /**
	   * Takes any context; if building or showing throws, the stack trace is printed and the call
	   * returns normally.
	   */
	  public static void NewAlertCustomDialog(final android.content.Context context, String title, View childView, View.OnClickListener okListener, boolean isShowBottom, final View.OnClickListener cacelListener) {
		try {
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_img_verfycode, null);
			LinearLayout bottom_btns = (LinearLayout) view.findViewById(R.id.bottom_btns);
			if (isShowBottom) {
				bottom_btns.setVisibility(View.VISIBLE);
			} else {
				bottom_btns.setVisibility(View.GONE);
			}
			TextView tv_title = (TextView) view.findViewById(R.id.title_text);
			tv_title.setText(title);
			RelativeLayout container = (RelativeLayout) view.findViewById(R.id.container);
			TextView ok = (TextView) view.findViewById(R.id.btn_left);
			TextView cancel = (TextView) view.findViewById(R.id.btn_right);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A given cacelListener replaces the default close and must close the dialog
					// itself.
					if (cacelListener != null) {
						cacelListener.onClick(v);
					} else {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.cancel();
						}
					}
				}
			});

			if (okListener != null) {
				ok.setOnClickListener(okListener);
			}
			childView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			container.addView(childView);

			mDialog = new Dialog(context, R.style.Theme_Dialog);
			mDialog.setContentView(view);
			// Not cancelable, so the back key does not close it.
			mDialog.setCancelable(false);
			mDialog.show();
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}



	/**
	 * Cancels each tracked dialog that is showing and swallows any exception.
	 */
	public static void dismissDialog() {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
			}
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.cancel();
			}
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.cancel();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Dismisses just the given dialog without firing its OnCancelListener; the parameter shadows
	 * the field of the same name.
	 */
	public static void dismissDialog(Dialog mDialog) {
		try {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	////////////////////////////////////////
	/////////////////BASE///////////////////
	////////////////////////////////////////
	public static Dialog showLoadingDialog(final android.content.Context context) {
		return showLoadingDialog(context, null);
	}

	/**
	 * Replaces a showing loading dialog with a new non-cancelable one and returns it, or returns
	 * null if building or showing throws.
	 */
	public static Dialog showLoadingDialog(final android.content.Context context, String msg) {
		Dialog dialog = null;
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.cancel();
		}
		try {
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_refresh_data_base, null);
			// Unlike DialogUtils, only a null msg keeps the layout's text; an empty msg replaces
			// it with empty text.
			if (msg != null) {
				TextView textView = (TextView) view.findViewById(R.id.loading_msg);
				textView.setText(msg);
			}
			mLoadingDialog = new Dialog(context, R.style.loading_dialog);
			mLoadingDialog.setCancelable(false);
			mLoadingDialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			mLoadingDialog.show();
			dialog = mLoadingDialog;
		} catch (Exception e) {
		}
		return dialog;
	}

}
