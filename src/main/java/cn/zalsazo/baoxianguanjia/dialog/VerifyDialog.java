/*
 * Shows an image verification-code prompt and hands what the user typed back to the caller.
 * Manager.createDialog builds a Manager and its VerifyDialog together, each holding a reference to
 * the other. show builds the view and passes the city and card number to the Manager. It then
 * displays the given image URL, or has Manager.reload fetch a new image and cid from the server.
 * Tapping the image fetches again, and pressing OK dismisses the dialog and calls the caller's
 * listener, which then reads getImageCode, getPassword and getCid.
 */
package cn.zalsazo.baoxianguanjia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.WebImageVerifyCodeBean;
import cn.zalsazo.baoxianguanjia.fundation.presenter.FundPresenter;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.utils.WindowUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;

public class VerifyDialog implements View.OnClickListener {

    public Activity mActivity;
    public LayoutInflater mInflater;
    public ImageLoader mImageLoader;
    public EditText mVerifyCodeEdit;
    public EditText mPasswordEdit;
    public ImageView mRefreshPicIV;
    public LinearLayout mPasswordLayout;
    public int mType = 0;
    private Dialog mDialog;
    private View.OnClickListener mOnCallback;

    private Manager manager;

    /**
     * The constructor is private, so only Manager creates instances and passes itself in.
     */
    private VerifyDialog(Activity activity, Manager manager) {
        this.mActivity = activity;
        this.manager = manager;
        mInflater = LayoutInflater.from(activity);
        mImageLoader = ImageLoader.getInstance();
    }

    /**
     * Each call inflates a new view and replaces the EditText and ImageView fields, so text typed
     * into an earlier view is not carried over.
     */
    public void newDialog(int type) {
        View mView = mInflater.inflate(R.layout.accumulation_refresh_verifycode, null);
        mVerifyCodeEdit = (EditText) mView.findViewById(R.id.et_verifycode);
        mRefreshPicIV = (ImageView) mView.findViewById(R.id.refresh_accumulation);
        mPasswordLayout = (LinearLayout) mView.findViewById(R.id.accumulation_refresh_password_layout);
        mPasswordEdit = (EditText) mView.findViewById(R.id.refresh_accumulation_password);
        mRefreshPicIV.setOnClickListener(this);
        // The password row is shown for every type except FundPresenter.CHECK_PIC_CODE.
        if(type == FundPresenter.CHECK_PIC_CODE){
            mPasswordLayout.setVisibility(View.GONE);
        }else {
            mPasswordLayout.setVisibility(View.VISIBLE);
        }
        mView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        View view = mInflater.inflate(R.layout.dialog_img_verfycode, null);
        //设置标题
        TextView text = (TextView) view.findViewById(R.id.title_text);
        text.setText("提示");
        RelativeLayout container = (RelativeLayout) view.findViewById(R.id.container);

        View mOkBtn = view.findViewById(R.id.btn_left);
        View mCancelBtn = view.findViewById(R.id.btn_right);
        mOkBtn.setOnClickListener(this);
        // The OK button (确定) goes through onClick, which dismisses the dialog and forwards to the
        // callback that submits the code. The cancel button (取消) only dismisses.
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        container.addView(mView);

        mDialog = new Dialog(mActivity, R.style.Theme_Dialog);
        mDialog.setContentView(view);
        // The back key does not close the dialog, and neither does a tap outside it; only the two
        // buttons do.
        mDialog.setCancelable(false);

        /**
         * 监听Dialog消失，这里取关掉输入法
         */
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Runs on every dismissal, whether by OK or cancel, so the keyboard never stays
                // open behind the closed dialog.
                WindowUtils.hideInputMethod(mActivity, null);
            }
        });
    }

    public void show(String url, String city, String cardID, int type, View.OnClickListener callback) {

        if (mDialog == null || mType != type) {
            newDialog(type);
        }
        // The dialog appears at once, and any image request that follows fills in the picture
        // asynchronously.
        mDialog.show();
        this.mOnCallback = callback;
        // The parameters have to be set before reload reads them in the next step.
        manager.setParams(city, cardID);
        /**
         * 如果本地没有url就重新加载
         */
        if (TextUtils.isEmpty(url)) {
            manager.reload();
        } else {
            // The picture handed in goes with the caller's cid, so a cid from an earlier reload is dropped.
            manager.cid = null;
            loadImage(url);
        }
    }

    /**
     * 异步加载图片
     *
     * @param imgPath imgPath
     */
    public void loadImage(String imgPath) {
        // The field is null until newDialog has run, and in that case no image is loaded.
        if (mRefreshPicIV != null) {
            mImageLoader.displayImage(imgPath, mRefreshPicIV);
        }
    }

    /**
     * 获取图片验证码
     *
     * @return 验证码
     */
    public String getImageCode() {
        // Reads the current view's text, which is still readable after dismiss until the next
        // newDialog replaces the view.
        return mVerifyCodeEdit.getText().toString();
    }

    /**
     * 获取输入的密码
     *
     * @return 密码
     */
    public String getPassword() {
        return mPasswordEdit.getText().toString();
    }

    /**
     * 获取返回的cid
     *
     * @return cid
     */
    public String getCid() {
        return manager.cid;
    }


    /**
     * 监听函数
     *
     * @param v View
     */
    @Override
    public void onClick(View v) {
        // Only the refresh image and the OK button use this listener, so any other id is handled
        // as OK.
        if (v.getId() == R.id.refresh_accumulation) {
            manager.reload();
        } else {
            // The dialog is dismissed before the callback runs, and the callback can still read
            // the inputs because the views outlive the dismissal.
            mDialog.dismiss();
            mOnCallback.onClick(v);
        }
    }

    /**
     * 负责和服务器通信
     */
    public static class Manager {

        /**
         * Holds the id the server returned with the image. It is null when show was given a URL,
         * until the next reload.
         */
        private String cid;
        /*
        * 城市名
        * */
        private String city;

        /*
         * 身份证号
         * */
        private String cardID;

        /**
         * Sent to the server as cType and is expected to be VERIFY_TYPE_FUND or
         * VERIFY_TYPE_MEDICAL.
         */
        private String type;

        /*
        * 图片验证码对象
        * */
        VerifyDialog verifyDialog;

        public static final String VERIFY_TYPE_FUND = "1";
        public static final String VERIFY_TYPE_MEDICAL = "2";

        /**
         * 提供工具方法，生产VerifyDialog
         *
         * @param activity activity
         * @param type     验证码形式
         * @return VerifyDialog
         */
        public static VerifyDialog createDialog(Activity activity, String type) {
            Manager manager = new Manager(activity, type);
            // The Manager itself is not returned; the caller reaches it only through the dialog.
            return manager.verifyDialog;
        }

        /**
         * 创建manager
         *
         * @param activity
         * @param type     此page服务于医保（传字符串 ‘2’ ）公积金（传字符串 ‘1’）
         */
        public Manager(Activity activity, String type) {
            this.type = type;
            verifyDialog = new VerifyDialog(activity, this);
        }

        /**
         * 刷新图片验证码
         */
        void reload() {
            Map<String, Object> params = new HashMap<>();
            params.put("cType", this.type);
            params.put("City", city);
            // cardNo is left out when it is null or empty, while cType and City are always sent,
            // even when null.
            if (!TextUtils.isEmpty(cardID)){
                params.put("cardNo", cardID);
            }
            // Results are delivered on the main thread, so loadImage updates the ImageView from
            // the UI thread.
            ApiModel.create().getImageCode(params).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseSubscriber<WebImageVerifyCodeBean>() {
                        @Override
                        public void onNext(WebImageVerifyCodeBean webImageVerifyCodeBean) {
                            // cid is replaced on every response; show with a URL clears it, so
                            // getCid matches the image shown last.
                            cid = webImageVerifyCodeBean.data.cid;
                            verifyDialog.loadImage(webImageVerifyCodeBean.data.url);
                        }
                    });
        }

        /**
         * 更新图片验证码的参数
         *
         * @param city 城市名称
         * @param cardID 身份证
         */
        void setParams(String city, String cardID) {
            this.city = city;
            this.cardID = cardID;
        }
    }
}
