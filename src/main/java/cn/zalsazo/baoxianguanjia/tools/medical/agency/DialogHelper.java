/*
 * Wraps one AlertDialog with a custom layout for the given Activity. showAlertDialog builds and
 * shows a new dialog on each call. Its OK and cancel buttons dismiss the dialog and then call the
 * optional listeners, and the cancel button and divider are hidden when no cancel listener is
 * given. show reuses the last built dialog as a single-button message box, building it on first
 * use. isShowing and dismiss tolerate a dialog that was never built.
 */
package cn.zalsazo.baoxianguanjia.tools.medical.agency;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;

/**
 * 提示框
 */
public class DialogHelper {
    public static final int DIALOG_ID_OK = R.id.dialog_alert_ok;
    public static final int DIALOG_ID_CANCEL = R.id.dialog_alert_cancel;
    private ProgressDialog mProgressDialog;
    private AlertDialog mAlertDialog;
    private Activity mActivity;
    /**
     * Message view of the current dialog; show reuses it to change the text.
     */
    private TextView mTitleTv;

    public DialogHelper(Activity activity) {
        mActivity = activity;
    }

    public void show(String title) {
        // The first call builds the dialog, which is already visible afterward, so the block below
        // only runs on later calls.
        if (null == mAlertDialog)
            loadAlertDialog(title);
        if (!mAlertDialog.isShowing()) {
            mAlertDialog.getWindow().getDecorView().findViewById(R.id.dialog_alert_cancel)
                    .setVisibility(View.GONE);
            mTitleTv.setText(title);
            mAlertDialog.show();
        }
    }

    public void loadAlertDialog(String title) {
        showAlertDialog(title, null, null);
    }

    /**
     * Replaces any earlier dialog in mAlertDialog and mTitleTv without dismissing it.
     */
    public void showAlertDialog(String title, final OnDialogConfirmListener confirmListener, final OnDialogCancelListener cancelListener) {
        mAlertDialog = new AlertDialog.Builder(mActivity).create();
        // Shown before setContentView so AlertDialog has already installed its default content;
        // the custom layout set afterward replaces it.
        mAlertDialog.show();
        mAlertDialog.setCanceledOnTouchOutside(true);
        mAlertDialog.getWindow().setContentView(R.layout.dialog_alert_style);
        mAlertDialog.getWindow().setGravity(Gravity.CENTER);
        final View view = mAlertDialog.getWindow().getDecorView();
        mTitleTv = (TextView) view.findViewById(R.id.dialog_alert_msg);
        mTitleTv.setText(title);
        final Button confirmBtn = (Button) view.findViewById(R.id.dialog_alert_ok);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before the callback, so the listener receives a dialog that is already
                // dismissed.
                mAlertDialog.dismiss();
                if (null != confirmListener)
                    confirmListener.onDialogConfirm(mAlertDialog);
            }
        });
        final Button cancelBtn = (Button) view.findViewById(R.id.dialog_alert_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                if (null != cancelListener) {
                    // When a cancel listener is set, restores the divider and cancel button before
                    // calling the listener.
                    view.findViewById(R.id.dialog_alert_diver).setVisibility(View.VISIBLE);
                    cancelBtn.setVisibility(View.VISIBLE);
                    cancelListener.onDialogCancel(mAlertDialog);
                }
            }
        });
        // Without a cancel listener the dialog becomes a box with a single OK button.
        if (null == cancelListener) {
            view.findViewById(R.id.dialog_alert_diver).setVisibility(View.GONE);
            cancelBtn.setVisibility(View.GONE);
        }
    }

    public boolean isShowing() {
        return null != mAlertDialog && mAlertDialog.isShowing();
    }

    public void dismiss() {
        if (null != mAlertDialog)
            mAlertDialog.dismiss();
    }


    public interface OnDialogCancelListener {
        void onDialogCancel(DialogInterface dialog);
    }

    public interface OnDialogConfirmListener {
        void onDialogConfirm(DialogInterface dialog);
    }
}
