/*
 * Static helpers that build dialogs from shared layouts: a framed dialog with a title, optional
 * close button and bottom buttons around a caller's view; a text-only variant with custom button
 * labels; a non-cancelable custom dialog; and a full-screen loading dialog. Each kind is kept in
 * one of three static fields, so a new dialog of a kind replaces that field's reference, and
 * dismissDialog() can cancel whatever is open. showDialog does nothing unless the context is an
 * Activity that is not finishing. showConfirmDialog builds on showDialog to show a one-line
 * message.
 */
package cn.zalsazo.baoxianguanjia.view.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;

public class DialogUtils {

	/**
	 * Holds the dialog from showDialog or showJsDialog. The cancel and close buttons read it when
	 * clicked, not when built, so they act on whatever dialog is current at that moment.
	 */
	private static AlertDialog dialog;
	/**
	 * mDialog holds the latest AlertCustomDialog and mLoadingDialog the latest loading dialog;
	 * dismissDialog() cancels both along with dialog.
	 */
	private static Dialog mDialog,mLoadingDialog;

	public DialogUtils() {
	}

	////////////////////////////////////////
	/////////////////Dialog/////////////////
	////////////////////////////////////////
	public static void showDialog(final android.content.Context context, String title, View childView, View.OnClickListener okListener, boolean isShowBottom, boolean isShowClose) {
		// With a non-Activity context or a finishing Activity, the call returns without showing
		// anything.
		if ((context instanceof Activity) && !((Activity) context).isFinishing()) {
			// Cancels every dialog this class tracks, so only one stays open.
			dismissDialog();
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_base, null);
			RelativeLayout container = (RelativeLayout) view.findViewById(R.id.container);
			LinearLayout bottomButtonLayout = (LinearLayout) view.findViewById(R.id.bottom_btns);
			TextView titleTV = (TextView) view.findViewById(R.id.title_text);
			ImageButton closeButton = (ImageButton) view.findViewById(R.id.title_close);

			if (isShowBottom) {
				bottomButtonLayout.setVisibility(View.VISIBLE);

				TextView okTV = (TextView) view.findViewById(R.id.btn_left);
				TextView cancelTV = (TextView) view.findViewById(R.id.btn_right);
				// Without okListener the left button has no handler, so clicking it does nothing;
				// the right button always closes the current dialog.
				if (okListener != null) {
					okTV.setOnClickListener(okListener);
				}
				cancelTV.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissDialog(dialog);
					}
				});

			}

			titleTV.setText(title);
			if (isShowClose) {
				closeButton.setVisibility(View.VISIBLE);
				closeButton.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						dismissDialog(dialog);
					}
				});
			}
			// childView must not already have a parent, because addView on a view that sits in
			// another layout throws IllegalStateException.
			container.addView(childView);
			dialog = builder.create();
			// show() runs the AlertDialog's own setup first; calling setContentView afterwards
			// replaces that default layout with the inflated frame.
			dialog.show();
			dialog.setContentView(view);
		}
	}

	public static void showDialog(final android.content.Context context, String title, View childView, View.OnClickListener okListener, boolean isShowBottom) {
		showDialog(context, title, childView, okListener, isShowBottom, false);
	}

	/**
	 * Unlike showDialog, it shows the dialog for whatever context it gets and leaves earlier
	 * dialogs open, but the new dialog still replaces the reference in dialog. It returns the
	 * dialog so the caller can close it.
	 */
	public static AlertDialog showJsDialog(final android.content.Context context, String title, String content, String OkText, String CancelText, View.OnClickListener okListener, View.OnClickListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_base, null);
		TextView titleTV = (TextView) view.findViewById(R.id.title_text);
		ImageButton closeButton = (ImageButton) view.findViewById(R.id.title_close);
		RelativeLayout container = (RelativeLayout) view.findViewById(R.id.container);
		titleTV.setText(title);
		// 不显示关闭
		closeButton.setVisibility(View.GONE);

		TextView okTV = (TextView) view.findViewById(R.id.btn_left);
		TextView cancelTV = (TextView) view.findViewById(R.id.btn_right);

		okTV.setText(OkText);
		cancelTV.setText(CancelText);
		// A null listener leaves that button without a handler, so the caller then closes the
		// dialog through the returned reference or dismissDialog().
		if (cancelListener != null) {
			cancelTV.setOnClickListener(cancelListener);
		}
		if (okListener != null) {
			okTV.setOnClickListener(okListener);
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
	}


	/**
	 * Shows the caller's view in a Dialog themed Theme_Dialog that the back key cannot close, so
	 * the buttons or dismissDialog() must close it.
	 */
	public static void AlertCustomDialog(final android.content.Context context, String title, View childView, View.OnClickListener okListener, boolean isShowBottom, final View.OnClickListener cancelListener) {

		View view = LayoutInflater.from(context).inflate(R.layout.dialog_base, null);

		LinearLayout bottomButtonLayout = (LinearLayout) view.findViewById(R.id.bottom_btns);
		RelativeLayout container = (RelativeLayout) view.findViewById(R.id.container);
		TextView titleTV = (TextView) view.findViewById(R.id.title_text);

		if (isShowBottom) {
			bottomButtonLayout.setVisibility(View.VISIBLE);

			TextView okTV = (TextView) view.findViewById(R.id.btn_left);
			TextView cancelTV = (TextView) view.findViewById(R.id.btn_right);
			if (okListener != null) {
				okTV.setOnClickListener(okListener);
			}
			cancelTV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A given cancelListener replaces the default close, so it must close the
					// dialog itself, for example through dismissDialog().
					if (cancelListener != null) {
						cancelListener.onClick(v);
					} else {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.cancel();
						}
					}
				}
			});

		}
		titleTV.setText(title);
		childView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		container.addView(childView);

		mDialog = new Dialog(context, R.style.Theme_Dialog);
		mDialog.setContentView(view);
		mDialog.setCancelable(false);
		mDialog.show();
	}


	/**
	 * Cancels each of the three tracked dialogs that is showing; any exception is swallowed, so
	 * the call never fails.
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
	 * Closes only the given dialog with dismiss, which, unlike cancel, does not fire an
	 * OnCancelListener. The parameter shadows the mDialog field, and no static field is changed.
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
	public static Dialog showLoadingDialog(final Context context) {
		return showLoadingDialog(context, null);
	}

	/**
	 * Cancels any loading dialog still showing, then shows a new non-cancelable full-screen one.
	 * It returns the new dialog, or null when inflating or showing throws.
	 */
	public static Dialog showLoadingDialog(final Context context, String msg) {
		Dialog dialog = null;
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.cancel();
		}
		try {
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_refresh_data_base, null);
			// A null or empty msg keeps the text the layout defines.
			if (!TextUtils.isEmpty(msg)) {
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

	////////////////////////////////////////
	///////////////例子//////////////////////
	////////////////////////////////////////

	public static void showConfirmDialog(final Context context, String confirmContent, final View.OnClickListener okListener) {
		final View view = LayoutInflater.from(context).inflate(R.layout.vertical_muti_text, null);
		TextView tv1 = (TextView) view.findViewById(R.id.tv1);
		TextView tv2 = (TextView) view.findViewById(R.id.tv2);
		tv1.setText(confirmContent);
		tv2.setVisibility(View.GONE);
		// The OK wrapper closes all tracked dialogs before calling okListener, so the listener
		// need not close the confirm dialog.
		DialogUtils.showDialog(context, "提示", view, new View.OnClickListener() {
			@Override public void onClick(View v) {
				DialogUtils.dismissDialog();
				if (okListener != null) {
					okListener.onClick(v);
				}
			}
		}, true);
	}


}
