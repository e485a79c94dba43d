/*
 * Shows a custom-layout AlertDialog stating that the named broker is not certified, and reports
 * the user's choice through OnCallback. The first show() builds it through init. init shows the
 * dialog and sets the content view, then finds the name view, attaches listeners and fills the
 * text, in that order. Later calls reshow the same dialog. OK reports onSureDone; the cancel
 * button, back key or an outside touch reports onCancel.
 */
package cn.zalsazo.baoxianguanjia.user.addbroker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;

public class BrokerUnreviseTipsDialog implements View.OnClickListener {

    public interface OnCallback {
        void onSureDone();
        void onCancel();
    }

    private AlertDialog mDialog;
    private OnCallback mCallback;
    private TextView mAgentName;
    private Activity mActivity;
    /**
     * Set once in the constructor and written into the dialog only on the first show().
     */
    private String mName;

    public BrokerUnreviseTipsDialog(Activity act, String name) {
        mActivity = act;
        mName = name;
    }

    private void init() {
        mDialog = new AlertDialog.Builder(mActivity).create();
        mDialog.show();
        // Set after show() so the layout AlertDialog builds when first shown doesn't replace it.
        mDialog.getWindow().setContentView(R.layout.broker_unrevise_tips_dialog);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        // Clearing these flags lets the window take focus and the soft keyboard that the next line
        // asks for.
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        View view = mDialog.getWindow().getDecorView();
        onInitViews(view);
        onInitListeners(view);
        onInitData();
    }

    private void onInitViews(View view) {
        mAgentName = (TextView) view.findViewById(R.id.tv_agent_name);
    }

    private void onInitListeners(View view) {
        view.findViewById(R.id.tv_add_agent_ok).setOnClickListener(this);
        view.findViewById(R.id.tv_add_agent_cancle).setOnClickListener(this);
        // Runs only when the dialog is cancelled by the back key or an outside touch, not on
        // dismiss(), so each button reports its own callback once.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mCallback != null) {
                    mCallback.onCancel();
                }
            }
        });
    }

    private void onInitData() {
        // A null name is printed as "null" before the suffix.
        mAgentName.setText(mName + "未经过认证");
    }

    public void show() {
        if (mDialog == null) {
            // Only the first call builds and fills the dialog; later calls reuse it.
            init();
        } else {
            mDialog.show();
        }
    }

    public void dismiss() {
        // Does nothing when the dialog is not showing or the activity is finishing.
        if (mDialog != null && mDialog.isShowing() && !mActivity.isFinishing()) {
            mDialog.dismiss();
        }
    }

    public void setCallback(OnCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add_agent_ok:
                // The dialog closes before the callback runs.
                dismiss();
                if (mCallback != null) {
                    mCallback.onSureDone();
                }
                break;
            case R.id.tv_add_agent_cancle:
                dismiss();
                if (mCallback != null) {
                    mCallback.onCancel();
                }
                break;
            default:
                break;
        }
    }

}
