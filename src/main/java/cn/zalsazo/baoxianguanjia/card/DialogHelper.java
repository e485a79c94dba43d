/*
 * Builds one reusable confirm/cancel AlertDialog with a custom layout, tied to the given Activity.
 * The first show call runs init, which creates, shows and fills the dialog and wires its two
 * buttons. Later calls reuse that same dialog and only replace the texts and the confirm callback.
 * Confirm runs the latest callback, if there is one, and then dismisses. Cancel, back or a touch
 * outside only dismisses.
 */
package cn.zalsazo.baoxianguanjia.card;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;

public class DialogHelper {


    private Activity mActivity;

    private AlertDialog mDialog;

    private TextView mTitle;
    private TextView mMsg;
    private TextView mConfirm;
    private TextView mCancel;

    private OnConfirmCallback mConfirmCallback;

    public DialogHelper(Activity activity) {
        mActivity = activity;
    }

    private void init() {
        mDialog = new AlertDialog.Builder(mActivity).create();
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        // The dialog is shown before setContentView, and its views are then found through the
        // window's decor view, so every lookup below depends on this order.
        mDialog.show();
        mDialog.setContentView(R.layout.dialog_custom_style);
        View view = mDialog.getWindow().getDecorView();
        mTitle = (TextView) view.findViewById(R.id.dialog_custom_title_tv);
        mMsg = (TextView) view.findViewById(R.id.dialog_custom_msg_tv);
        mConfirm = (TextView) view.findViewById(R.id.dialog_custom_confirm_tv);
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null callback, confirm acts like cancel and only closes the dialog.
                if (mConfirmCallback != null) {
                    mConfirmCallback.onConfirm();
                }
                mDialog.dismiss();
            }
        });
        mCancel = (TextView) view.findViewById(R.id.dialog_custom_cancel_tv);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    public void show(String msg, OnConfirmCallback callback) {
        show("提示", msg, callback);
    }

    public void show(String title, String msg, OnConfirmCallback callback) {
        // The callback is replaced on every call, so confirm runs only the callback passed to the
        // latest show.
        mConfirmCallback = callback;
        if (mDialog != null) {
            mTitle.setText(title);
            mMsg.setText(msg);
            mDialog.show();
        } else {
            // On the first call init already shows the dialog, so only the texts are set after it.
            init();
            mTitle.setText(title);
            mMsg.setText(msg);
        }
    }

    public interface OnConfirmCallback {
        void onConfirm();
    }

}
