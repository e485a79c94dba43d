/*
 * Asks the user to confirm making the named broker the default, using an AlertDialog with a custom
 * layout. The dialog is built on the first show() and reused after that. The result goes to
 * OnCallback: the OK button calls onSureDone, and the cancel button, the back key and an outside
 * touch each call onCancel. A callback set at any point before the user acts will be used, because
 * it is read when the event happens.
 */
package cn.zalsazo.baoxianguanjia.user.addbroker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;

public class SetDefaultBrokerTipsDialog implements View.OnClickListener {

    private Activity mActivity;
    private AlertDialog mDialog;
    private String brokerName;
    private TextView mTvTitle;

    /**
     * Only stores its arguments; no dialog or view exists until show() is first called.
     */
    public SetDefaultBrokerTipsDialog(Activity activity, String brokerName){
        this.mActivity = activity;
        this.brokerName = brokerName;
    }

    private void init() {
        // Calls show() before setContentView so the layout the AlertDialog installs when it is
        // first shown does not replace the custom content.
        mDialog = new AlertDialog.Builder(mActivity).create();
        mDialog.show();
        mDialog.getWindow().setContentView(R.layout.dialog_setdefaultbroker_tips);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        // Clearing these window flags lets views in the custom content take focus and keyboard
        // input.
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // The decor view holds the custom layout, so all view lookups below go through it.
        View view = mDialog.getWindow().getDecorView();
        onInitViews(view);
        onInitListeners(view);
        onInitData(view);
    }

    private void onInitViews(View view) {
    }

    private void onInitListeners(View view) {
        view.findViewById(R.id.tv_default_broker_ok).setOnClickListener(this);
        view.findViewById(R.id.tv_default_broker_cancle).setOnClickListener(this);
        // Fires on back press and outside touch only. Button clicks call dismiss(), which does
        // not cancel, so each button reports its own outcome once.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (mCallback != null){
                    mCallback.onCancel();
                }
            }
        });
    }

    private void onInitData(View view) {
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        // The title is set only once, during init, so later show() calls reuse the text built from
        // the constructor's brokerName.
        mTvTitle.setText("您将设置" + brokerName + "为专属益保险！");
    }

    /**
     * The first call builds and shows the dialog; later calls show the same instance again with
     * its views and listeners unchanged.
     */
    public void show() {
        if (mDialog == null) {
            init();
        } else {
            mDialog.show();
        }
    }

    /**
     * Does nothing if the dialog was never built, is already hidden, or the activity is finishing.
     */
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing() && !mActivity.isFinishing()) {
            mDialog.dismiss();
        }
    }

    private OnCallback mCallback;

    public void setCallback(OnCallback callback) {
        mCallback = callback;
    }

    /**
     * Each button dismisses before it notifies, so the callback runs with the dialog already
     * closed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_default_broker_ok:
                dismiss();
                if (mCallback != null){
                    mCallback.onSureDone();
                }
                break;
            case R.id.tv_default_broker_cancle:
                dismiss();
                if (mCallback != null){
                    mCallback.onCancel();
                }
                break;
        }
    }

    public interface OnCallback {

        /**
         * 确定按钮
         */
        void onSureDone();
        /**
         * 取消按钮
         */
        void onCancel();
    }

}
