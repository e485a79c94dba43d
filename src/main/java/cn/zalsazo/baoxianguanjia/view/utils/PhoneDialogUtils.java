/*
 * Static helpers for dialogs built on the show_phone_dialog layout. showDialog wraps a caller's
 * view in an AlertDialog with optional bottom and close buttons, and AlertCustomDialog wraps it in
 * a Dialog themed Theme_Dialog. The latest of each is kept in a static field so dismissDialog()
 * can cancel both. In this layout the left button is cancel and the right one is OK, the reverse
 * of the other dialog helpers.
 */
package cn.zalsazo.baoxianguanjia.view.utils;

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

/**
 * show_phone_dialog
 */
public class PhoneDialogUtils {

	/**
	 * The latest showDialog result; the close and cancel handlers read it at click time.
	 */
	private static AlertDialog dialog;
	private static Dialog mDialog;

	/**
	 * @param context
	 * @param childView
	 *            内容
	 * @param okListener
	 *            点击之后回调
	 * @param isShowBottom
	 *            是否显示底部按钮
	 * @param isShowClose
	 *            是否显示头部关闭按钮
	 */
	public static void showDialog(final Context context, View childView, View.OnClickListener okListener, boolean isShowBottom, boolean isShowClose) {
		// Cancels both tracked dialogs, so only one stays open.
		dismissDialog();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(R.layout.show_phone_dialog, null);
		LinearLayout bottom_btns = (LinearLayout) view.findViewById(R.id.bottom_btns);
		if (isShowBottom) {
			bottom_btns.setVisibility(View.VISIBLE);
		} else {
			bottom_btns.setVisibility(View.GONE);
		}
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
		TextView cancel = (TextView) view.findViewById(R.id.btn_left);
		TextView ok = (TextView) view.findViewById(R.id.btn_right);
		// Cancel always closes the current dialog; this variant takes no cancel callback.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}
			}
		});

		if (okListener != null) {
			ok.setOnClickListener(okListener);
		}
		container.addView(childView);

		dialog = builder.create();
		dialog.show();
		// Swaps the AlertDialog's default layout, installed by show(), for the inflated one.
		dialog.setContentView(view);
	}


	/**
     * 头部关闭按钮默认隐藏
     */
	public static void showDialog(final Context context, View childView, View.OnClickListener okListener, boolean isShowBottom) {
		showDialog(context, childView, okListener, isShowBottom, false);
	}

	/**
	 * The dialog is left cancelable, so the back key closes it as well.
	 */
	public static void AlertCustomDialog(final Context context, View childView, View.OnClickListener okListener, boolean isShowBottom, final View.OnClickListener cacelListener) {

		View view = LayoutInflater.from(context).inflate(R.layout.show_phone_dialog, null);
		LinearLayout bottom_btns = (LinearLayout) view.findViewById(R.id.bottom_btns);
		if (isShowBottom) {
			bottom_btns.setVisibility(View.VISIBLE);
		} else {
			bottom_btns.setVisibility(View.GONE);
		}
		RelativeLayout container = (RelativeLayout) view.findViewById(R.id.container);
		TextView cancel = (TextView) view.findViewById(R.id.btn_left);
		TextView ok = (TextView) view.findViewById(R.id.btn_right);
		// Created before the listener, so the cancel handler closes this very dialog even after
		// mDialog points to a newer one.
		final Dialog thisDialog = new Dialog(context, R.style.Theme_Dialog);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancels the dialog this button belongs to, then calls cacelListener if one
				// was given.
				if (thisDialog.isShowing()) {
					thisDialog.cancel();
				}
				if (cacelListener != null) {
					cacelListener.onClick(v);
				}
			}
		});

		if (okListener != null) {
			ok.setOnClickListener(okListener);
		}
		childView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		container.addView(childView);

		// Stored in mDialog so that dismissDialog() can reach it.
		mDialog = thisDialog;
		mDialog.setContentView(view);
		mDialog.show();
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
		} catch (Exception e) {
		}
	}

	/**
	 * 销毁对话框
	 */
	public static void dismissDialog(Dialog mDialog) {
		// Dismisses only the given dialog without firing an OnCancelListener; the parameter
		// shadows the field of the same name.
		try {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
