/*
 * Shows a prompt offering an app update, built lazily on the first show(): the AlertDialog is
 * created and shown, its window content is swapped for a custom layout, then views, click handlers
 * and text are set up in that order. The title and body come from an UpdateInfoBean; for a forced
 * update the dialog cannot be cancelled and only the confirm button stays visible. Any button
 * click closes the dialog and then tells the optional OnUpdateActionListener whether the user
 * chose to update or cancel.
 */
package cn.zalsazo.baoxianguanjia.updateapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.Initialization;

public class UpdateHintDialog implements Initialization {

    private Context mContext;
    /**
     * Null until the first show(), so dismiss() may only be called after show() has run.
     */
    private AlertDialog mDialog;
    private TextView mTitleTv;
    private TextView mContentTv;
    private Button mOkBtn;
    private Button mCancelBtn;

    private UpdateInfoBean mUpdateInfo;
    private OnUpdateActionListener mListener;

    public UpdateHintDialog(Context context,UpdateInfoBean updateInfoModel) {
        this.mContext = context;
        this.mUpdateInfo = updateInfoModel;
    }

    /**
     * 初始化Dialog
     */
    private void initDialog() {
        mDialog = new AlertDialog.Builder(mContext).create();
        // Showing before setting the content view matters, because AlertDialog installs its own
        // layout when first shown, which would replace content set earlier.
        mDialog.show();
        mDialog.getWindow().setContentView(R.layout.update_hint_dialog);
        onInitViews();
        onInitListener();
        onInitData();
    }

    @Override
    public void onInitViews() {
        View v = mDialog.getWindow().getDecorView();
        mTitleTv = (TextView) v.findViewById(R.id.update_hint_title_tv);
        mContentTv = (TextView) v.findViewById(R.id.update_hint_content_tv);
        mOkBtn = (Button) v.findViewById(R.id.update_hint_ok_btn);
        mCancelBtn = (Button) v.findViewById(R.id.update_hint_cancel_btn);
    }

    @Override
    public void onInitListener() {
        // Both buttons route to onClick below, which tells them apart by view id.
        mOkBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
    }

    @Override
    public void onInitData() {
        mTitleTv.setText(mUpdateInfo.upTitle);
        mContentTv.setText(mUpdateInfo.upContent);

        if(mUpdateInfo.isForceUpdate()){//强制更新情况，Dialog无法取消，只有确定按钮可以下载新版本
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mCancelBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed before the listener runs, and with no listener set a click only
        // closes it.
        mDialog.dismiss();

        switch (v.getId()) {
            case R.id.update_hint_ok_btn://下载新版本
                if (mListener != null) {
                    mListener.doUpdate();
                }
                break;
            case R.id.update_hint_cancel_btn:
                if (mListener != null) {
                    mListener.cancelUpdate();
                }
                break;
        }
    }


    public interface OnUpdateActionListener {
        void cancelUpdate();

        void doUpdate();
    }

    /**显示*/
    public void show() {
        if(mDialog == null){
            initDialog();
        }

        // mContext must be an Activity or this cast throws; the finishing check avoids showing
        // into a closing window, and on the first call initDialog has already shown it, so this is
        // skipped.
        if (!mDialog.isShowing() && !((Activity)mContext).isFinishing()) {
            mDialog.show();
        }
    }

    /**隐藏*/
    public void dismiss() {
        mDialog.dismiss();
    }

    public void setListener(OnUpdateActionListener mListener) {
        this.mListener = mListener;
    }
}
