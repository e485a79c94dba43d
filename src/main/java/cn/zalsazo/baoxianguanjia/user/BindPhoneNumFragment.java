/*
 * Drives a phone-binding screen in three modes chosen by the "type" argument: binding a number,
 * binding a new number, or confirming the current number before changing it. The presenter pulls
 * the phone and SMS code through getPhoneNum and getVerifyCode and reports back through smsResult,
 * onCheckCallback and onBindNewCallback. A Handler ticks once per second to run the resend
 * countdown on the code button. A shared TextWatcher keeps the main button enabled only while both
 * inputs look complete. In change mode a passed check opens a fresh instance of this fragment in
 * rebind mode.
 */
package cn.zalsazo.baoxianguanjia.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreAnim;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.mvp.MvpFragment;
import cn.zalsazo.baoxianguanjia.user.presenter.BindPhoneNumPresenter;
import cn.zalsazo.baoxianguanjia.user.view.BindPhoneNumView;
import cn.zalsazo.baoxianguanjia.utils.ImageUtils;
import cn.zalsazo.baoxianguanjia.utils.ToastUtils;
import cn.zalsazo.baoxianguanjia.utils.Utils;
import cn.zalsazo.baoxianguanjia.utils.WindowUtils;
import cn.zalsazo.baoxianguanjia.view.utils.EditDialogUtils;

public class BindPhoneNumFragment extends MvpFragment<BindPhoneNumPresenter> implements BindPhoneNumView {

    /**
     * Message code for one countdown tick, and the only what value the handler acts on.
     */
    private static final int VERIFY = 100;

    private TextView mTipsTv;
    public static final int TYPE_BING = 1;
    public static final int TYPE_CHANGE = 2;
    public static final int TYPE_REBIND = 3;
    /**
     * One of TYPE_BING, TYPE_CHANGE or TYPE_REBIND, read from the arguments; any other value
     * leaves the title and button text empty.
     */
    private int mType;
    /**
     * Seconds left before a new code can be requested; set to MAX_TIME on a successful send and
     * lowered by one on each tick.
     */
    private int remainTime;
    private static final int MAX_TIME = 60;
    private TextView mBtnTV;
    private TextView mGetCodeBtn;
    private EditText mPhoneEt;
    private EditText mCodeEt;
    private Handler mHandler;
    /**
     * Number passed in the "phone" argument; when it is non-empty it takes precedence over the
     * phone field in getPhoneNum.
     */
    private String mPhoneNum;
    @Override
    public void onInitViews() {
        mTipsTv = (TextView) findViewById(R.id.change_tips_tv);
        mBtnTV = (TextView) findViewById(R.id.button_tv);
        mGetCodeBtn = (TextView) findViewById(R.id.get_code_tv);
        mPhoneEt = (EditText) findViewById(R.id.phone_et);
        mCodeEt = (EditText) findViewById(R.id.code_et);
        // Created on the main thread, so ticks run on the UI thread and may update views directly.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case VERIFY:
                        if(mHandler != null){
                            // Each tick counts down and reschedules itself one second later; at
                            // zero it stops rescheduling and restores the button. Starting from 60
                            // in smsResult the label goes 59 down to 0, and the tick after 0
                            // re-enables the button, about 61 seconds in all.
                            if(remainTime > 0){
                                -- remainTime;
                                mHandler.sendEmptyMessageDelayed(VERIFY, 1000);
                                mGetCodeBtn.setText("重新发送(" + remainTime + "s)");
                            }else{
                                mGetCodeBtn.setEnabled(true);
                                mGetCodeBtn.setText(R.string.btn_check_card);
                            }
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void onInitData() {
        Bundle bundle = getArguments();
        // A missing "type" yields 0, which matches no case below.
        mType = bundle.getInt("type");
        mPhoneNum = bundle.getString("phone", "");
        String title = "";
        String btnStr = "";
        switch (mType){
            case TYPE_BING:
                title = "绑定手机号";
                btnStr = "验证并绑定";
                break;
            case TYPE_REBIND:
                title = "绑定新手机号";
                btnStr = "验证并绑定";
                break;
            case TYPE_CHANGE:
                title = "更换绑定手机号";
                btnStr = "下一步";
                mTipsTv.setVisibility(View.VISIBLE);
                // In change mode the current number is shown read-only, so input starts in the
                // code field.
                mPhoneEt.setEnabled(false);
                mPhoneEt.setFocusable(false);
                mCodeEt.requestFocus();

                if(Utils.isMobileNO(mPhoneNum)){
                    // Masks the middle digits, so 12345678901 becomes 123****8901; the real number
                    // stays in mPhoneNum and is what getPhoneNum returns.
                    String str = mPhoneNum.substring(0, 3) + "****" + mPhoneNum.substring(7, mPhoneNum.length());
                    mPhoneEt.setText(str);
                }
                mPhoneEt.setTextColor(getResources().getColor(R.color.color_999));
                break;
        }
        setTitle(title);
        mBtnTV.setText(btnStr);
    }

    @Override
    public void onInitListener() {
        ((TextView)findViewById(R.id.button_tv)).setOnClickListener(this);
        ((TextView)findViewById(R.id.get_code_tv)).setOnClickListener(this);
        // One watcher class serves both fields because the button state depends on both of them.
        mCodeEt.addTextChangedListener(new TextListener());
        mPhoneEt.addTextChangedListener(new TextListener());
    }

    @Override
    public View setContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_bind_phone, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending ticks so the countdown stops updating views once the fragment is
        // destroyed.
        if(mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }
    }


    @Override
    public void loginResult(boolean success) {

    }

    @Override
    public void onClick(View v) {
        // In change mode the main button only verifies the current number; the other modes bind
        // directly.
        if(v.getId() == R.id.button_tv){
            if(mType == TYPE_CHANGE){
                mvpPresenter.checkMobile();
            }else{
                mvpPresenter.bindNew();
            }
        }else{
            // Only the code button reaches this branch; this request carries an empty picture
            // code, while showVerifyCodeDialog sends the code typed into its dialog.
            mvpPresenter.sendCheckCode("", "bindMobileMsg");
        }
    }

    @Override
    public String getPhoneNum() {
        return TextUtils.isEmpty(mPhoneNum) ? mPhoneEt.getText().toString() : mPhoneNum;
    }

    @Override
    public void smsResult(boolean success) {
        if(success){
            // Starts the countdown and disables the button so no second request can be sent while
            // it runs; a failed send leaves the button clickable.
            remainTime = MAX_TIME;
            mGetCodeBtn.setText("重新发送(" + remainTime + "s)");
            mHandler.sendEmptyMessageDelayed(VERIFY, 1000);
            mGetCodeBtn.setEnabled(false);
        }else{
            mGetCodeBtn.setEnabled(true);
        }
    }

    @Override
    public void showVerifyCodeDialog() {
        // Builds a dialog that asks for a picture code tied to the current phone number; tapping
        // the picture loads a new one.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.layout_dialog_verifycode, null);
        final EditText mVerifyCodeET = (EditText) view.findViewById(R.id.et_verifycode);
        final ImageView mVerifyCodeIV = (ImageView) view.findViewById(R.id.verifycode_dialog);
        final TextView mPasswdDialog = (TextView) view.findViewById(R.id.password_dialog);
        mPasswdDialog.setVisibility(View.GONE);
        mVerifyCodeIV.setVisibility(View.VISIBLE);
        ImageUtils.showVerifyCode(mVerifyCodeIV, getPhoneNum());
        mVerifyCodeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageUtils.showVerifyCode(mVerifyCodeIV, getPhoneNum());
            }
        });
        EditDialogUtils.NewAlertCustomDialog(getActivity(), "请输入图片验证码", view, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code = mVerifyCodeET.getText().toString();
                // An empty entry keeps the dialog open and brings up the keyboard; otherwise the
                // SMS request is resent with the typed code and the dialog closes.
                if(TextUtils.isEmpty(code)){
                    ToastUtils.show(getActivity(), "点击输入验证码");
                    WindowUtils.showSoftInputMethod(getActivity(), mVerifyCodeET);
                }else{
                    mvpPresenter.sendCheckCode(code, "bindMobileMsg");
                    EditDialogUtils.dismissDialog();
                }
            }
        }, true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditDialogUtils.dismissDialog();
            }
        });
    }

    @Override
    public String getVerifyCode() {
        return mCodeEt.getText().toString();
    }

    @Override
    public void onCheckCallback(int status) {
        // Status 1 means the current number passed the check. The new page is this fragment in
        // rebind mode without a "phone" argument, so there getPhoneNum reads the typed number.
        if(status == 1){
            CoreSwitchBean switchBean = new CoreSwitchBean("ReBindMobilePage", BindPhoneNumFragment.class);
            Bundle bundle = new Bundle(1);
            bundle.putInt("type", TYPE_REBIND);
            switchBean.setBundle(bundle);
            switchBean.setAddToBackStack(true);
            switchBean.setAnim(CoreAnim.slide);
            switchPage(switchBean);
        }else{
            toast("验证不通过");
        }
    }

    @Override
    public void onBindNewCallback(int status) {
        // Status 1 finishes the whole host activity, 1001 and 1002 get their own messages, and any
        // other status shows a generic failure.
        switch (status){
            case 1:
                toast("绑定成功");
                mActivity.finish();
                break;
            case 1001:
                toast("该账号不是第三方登录的账号");
                break;
            case 1002:
                toast("该账号已被其他用户绑定了");
                break;
            default:
                toast("绑定失败");
                break;
        }
    }

    @Override
    protected BindPhoneNumPresenter createPresenter() {
        // Attaches this fragment as the view so the presenter's callbacks come back here.
        BindPhoneNumPresenter presenter = new BindPhoneNumPresenter();
        presenter.attachView(this);
        return presenter;
    }

    private class TextListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String phone  = mPhoneEt.getText().toString();
            String code = mCodeEt.getText().toString();
            boolean isValidPhone = false;
            // In change mode the phone field holds a masked read-only number, so it counts as
            // valid without checking it.
            if(mType == TYPE_CHANGE || Utils.isMobileNO(phone)){
                isValidPhone = true;
            }
            // The button is enabled only with a valid phone and a code of at least 4 characters,
            // so a 3-character code keeps it disabled. The isEnabled checks skip calls that would
            // not change the state.
            if(isValidPhone && code.length() >= 4){
                if(!mBtnTV.isEnabled()){
                    mBtnTV.setEnabled(true);
                }
            }else{
                if(mBtnTV.isEnabled()){
                    mBtnTV.setEnabled(false);
                }
            }
        }
    }
}
