/*
 * Shows a custom-layout AlertDialog with a broker's avatar and rank or grade marks, and reports
 * the user's choice through OnCallback. The dialog is built lazily: the first show() runs init,
 * which shows it, sets the content view, then binds views, listeners and data in that order. Later
 * calls only reshow the same instance. The OK button dismisses the dialog and calls onSureDone,
 * and the cancel button dismisses it and calls onCancel. The callback is read when an event fires,
 * so it may be set before or after show().
 */
package cn.zalsazo.baoxianguanjia.user.addbroker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.BrokerBean;
import cn.zalsazo.baoxianguanjia.utils.IDCardUtils;
import cn.zalsazo.baoxianguanjia.view.CircleImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class BrokerReviseTipsDialog implements View.OnClickListener {
    /**
     * Supplies the avatar URL, the gender fallbacks and the rank, level and vip values read in
     * onInitData.
     */
    private BrokerBean	brokerBean;

    public interface OnCallback {
        void onSureDone();
        void onCancel();
    }

    private AlertDialog mDialog;
    private OnCallback mCallback;
    private CircleImageView mBrokerImg;
    private Activity mActivity;
    private ImageView mImgGrage;
    private ImageView mImgRank;

    public BrokerReviseTipsDialog(Activity act, BrokerBean _brokerBean) {
        mActivity = act;
        this.brokerBean = _brokerBean;
    }

    private void init() {
        mDialog = new AlertDialog.Builder(mActivity).create();
        // The content view is set after show() because AlertDialog builds its own layout when
        // first shown and would replace one set earlier.
        mDialog.show();
        mDialog.getWindow().setContentView(R.layout.broker_revise_tips_dialog);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        // Clearing these two flags lets the window take focus and the soft keyboard, which the
        // next line asks to show.
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Views are found through the decor view because the layout was put on the window
        // directly.
        View view = mDialog.getWindow().getDecorView();
        onInitViews(view);
        onInitListeners(view);
        onInitData();
    }

    private void onInitViews(View view) {
        mBrokerImg = (CircleImageView) view.findViewById(R.id.broker_head_img);
        mImgGrage = (ImageView) view.findViewById(R.id.img_grade);
        mImgRank = (ImageView) view.findViewById(R.id.img_rank);
    }

    private void onInitListeners(View view) {
        view.findViewById(R.id.tv_add_agent_ok).setOnClickListener(this);
        view.findViewById(R.id.tv_add_agent_cancle).setOnClickListener(this);
        // Fires only when the dialog is cancelled (back key or touch outside), not when the
        // buttons dismiss it.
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
        // Uses the same avatar rule as the broker list: the URL if set, else gender from Sexy,
        // then from a valid IDCard, then "男".
        if (!TextUtils.isEmpty(brokerBean.HeadImg)) {
            ImageLoader.getInstance().displayImage(brokerBean.HeadImg, mBrokerImg);
        } else {
            String sexy;
            if (!TextUtils.isEmpty(brokerBean.Sexy)) {
                sexy = brokerBean.Sexy;
            } else if (!TextUtils.isEmpty(brokerBean.IDCard) && IDCardUtils.validateCard(brokerBean.IDCard)) {
                sexy = IDCardUtils.getGenderByIdCard(brokerBean.IDCard);
            } else {
                sexy = "男";
            }
            if (TextUtils.equals("女", sexy)) {
                mBrokerImg.setImageResource(R.drawable.broker_woman_default);
            } else {
                mBrokerImg.setImageResource(R.drawable.broker_man_default);
            }
        }
        // A ranked broker shows the rank mark. Otherwise a non-empty level with vip "0" hides the
        // grade mark. In all other cases both marks keep the visibility the layout gives them.
        if (brokerBean.isRank()) {
            mImgRank.setVisibility(View.VISIBLE);
        } else {
            if (!TextUtils.isEmpty(brokerBean.level)) {
                int level = Integer.parseInt(brokerBean.level);
                if (brokerBean.vip.equals("0")) {
                    mImgGrage.setVisibility(View.GONE);
                }
            }
        }
    }

    public void show() {
        // Only the first call builds the dialog, so views and data are bound once; a reshow
        // displays what was bound then.
        if (mDialog == null) {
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
                // The dialog is closed before onSureDone runs.
                dismiss();
                if (mCallback != null) {
                    mCallback.onSureDone();
                }
                break;
            case R.id.tv_add_agent_cancle:
                // The cancel button reports onCancel itself, since closing through dismiss() does
                // not reach the cancel listener.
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
