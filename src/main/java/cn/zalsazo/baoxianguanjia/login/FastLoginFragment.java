/*
 * SMS-code login page, used as the second tab of the login pager. Tapping the send button makes it
 * unclickable and asks FastLoginPresenter.sendCheckCode for a code without a picture code. The
 * presenter answers through smsResult: success starts a countdown driven by a Handler that reposts
 * a VERIFY message each second, and failure makes the button clickable again. If the presenter
 * calls showVerifyCodeDialog, the dialog repeats the request with the typed picture code.
 * loginResult finishes the activity with RESULT_OK on success.
 */
package cn.zalsazo.baoxianguanjia.login;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.login.presenter.FastLoginPresenter;
import cn.zalsazo.baoxianguanjia.login.view.SmsCodeView;
import cn.zalsazo.baoxianguanjia.mvp.MvpFragment;
import cn.zalsazo.baoxianguanjia.utils.ClickStatisticsUtils;
import cn.zalsazo.baoxianguanjia.utils.ImageUtils;
import cn.zalsazo.baoxianguanjia.utils.SharePreferenceUtils;
import cn.zalsazo.baoxianguanjia.utils.ToastUtils;
import cn.zalsazo.baoxianguanjia.utils.Utils;
import cn.zalsazo.baoxianguanjia.utils.WindowUtils;
import cn.zalsazo.baoxianguanjia.view.utils.ClearableEditText;
import cn.zalsazo.baoxianguanjia.view.utils.EditDialogUtils;
import cn.zalsazo.baoxianguanjia.view.utils.ProgressDialogUtil;

/**
 * 快速登录
 */
public class FastLoginFragment extends MvpFragment<FastLoginPresenter> implements SmsCodeView {
    /**
     * Countdown start in seconds. VERIFY messages are posted one second apart, so the resend
     * button stays locked about this long.
     */
    private static final int MAX_TIME = 60;
    private static final int VERIFY = 100;
    private ClearableEditText mPhoneNumET;
    private ClearableEditText mPhoneCodeET;
    private TextView mGetCodeBtn;
    private TextView mLoginBtn;
    /**
     * Created by initHandler during onInitViews. smsResult and the countdown depend on onInitViews
     * having run first.
     */
    private Handler mHandler;
    /**
     * Seconds left on the countdown. It is set to MAX_TIME on each successful send and lowered by
     * the handler until it reaches 0.
     */
    private int remainTime;
    /**
     * Kept from setContentView so showVerifyCodeDialog can inflate its dialog layout later; it is
     * null before setContentView runs.
     */
    protected LayoutInflater mInflater;


    @Override
    public View setContentView(LayoutInflater inflater) {
        mInflater = inflater;
        return inflater.inflate(R.layout.fast_login_fragment, null);
    }

    @Override
    public void onInitViews() {
        mPhoneNumET = (ClearableEditText) findViewById(R.id.et_name);
        mPhoneCodeET = (ClearableEditText) findViewById(R.id.et_check_card);
        mGetCodeBtn = (TextView) findViewById(R.id.tv_re_check);
        mLoginBtn = (TextView) findViewById(R.id.tv_login);
        String phone = SharePreferenceUtils.readString(getActivity(), "user_name");
        if (!TextUtils.isEmpty(phone)) {
            mPhoneNumET.setText(phone);
        }

        initHandler();
    }

    @Override
    public void onInitListener() {
        mLoginBtn.setOnClickListener(this);
        mGetCodeBtn.setOnClickListener(this);
        mPhoneNumET.addTextChangedListener(new TextListener());
        mPhoneCodeET.addTextChangedListener(new TextListener());
    }

    @Override
    public void onInitData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_re_check:
                ClickStatisticsUtils.click(getActivity(), "A08");
                // Locks the button before the request so repeated taps cannot fire several sends.
                // smsResult(false) or the end of the countdown unlocks it.
                toggleCheckButton(false);
                // A null code means no picture code is sent; the "loginMsg" tag is also used by
                // the dialog path.
                mvpPresenter.sendCheckCode(null, "loginMsg");
                break;
            case R.id.tv_login:
                ClickStatisticsUtils.click(getActivity(), "A09");
                mvpPresenter.login();
                break;
            default:
                break;
        }
    }

    public void initHandler() {
        // The no-argument Handler binds to the Looper of the thread calling initHandler, so
        // handleMessage runs on that thread and may touch the views.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case VERIFY:
                        if (mHandler == null) {
                            return;
                        }
                        // Trace: smsResult sets 60 and shows 60s. Each message lowers the count
                        // and reposts, showing 59s down to 0s. The next message finds 0, restores
                        // the default label and unlocks the button instead of reposting, about 61
                        // seconds after the send.
                        if (remainTime > 0) {
                            remainTime--;
                            mHandler.sendEmptyMessageDelayed(VERIFY, 1000L);
                            mGetCodeBtn.setText("重新发送(" + remainTime + "s)");
                        } else {
                            toggleCheckButton(true);
                            mGetCodeBtn.setText(R.string.btn_check_card);
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending VERIFY messages so the countdown stops touching the button once the
        // fragment is destroyed.
        if (mHandler != null) {
            mHandler.removeMessages(VERIFY);
        }
    }

    @Override
    public String getPhoneNum() {
        return mPhoneNumET.getText().toString();
    }

    public void toggleCheckButton(boolean isEnable) {
        // Changes only clickability, leaving the enabled state untouched, unlike the login button,
        // which the text watcher enables and disables.
        mGetCodeBtn.setClickable(isEnable);
    }

    @Override
    public void smsResult(boolean result) {
        // Success starts the countdown from MAX_TIME while the button stays locked. Failure
        // unlocks it at once so the user can try again.
        if (result) {
            remainTime = MAX_TIME;
            mGetCodeBtn.setText("重新发送(" + remainTime + "s)");
            mHandler.sendEmptyMessageDelayed(VERIFY, 1000L);
        } else {
            toggleCheckButton(true);
        }
    }

    @Override
    public void showVerifyCodeDialog() {
        View view = mInflater.inflate(R.layout.layout_dialog_verifycode, null);
        final EditText mVerifyCodeET = (EditText) view.findViewById(R.id.et_verifycode);
        final ImageView mVerifyCodeIV = (ImageView) view.findViewById(R.id.verifycode_dialog);
        TextView mVerifyTV = (TextView) view.findViewById(R.id.password_dialog);
        // The dialog layout is shared: the password text is hidden and the code image shown.
        mVerifyTV.setVisibility(View.GONE);
        mVerifyCodeIV.setVisibility(View.VISIBLE);
        // Loads the picture for the phone number currently typed; tapping the image reloads it for
        // the number typed at that moment.
        ImageUtils.showVerifyCode(mVerifyCodeIV, mPhoneNumET.getText().toString());
        mVerifyCodeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageUtils.showVerifyCode(mVerifyCodeIV, mPhoneNumET.getText().toString());
            }
        });
        EditDialogUtils.NewAlertCustomDialog(getActivity(), "请输入图片验证码", view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code keeps the dialog open, shows a hint and puts the keyboard on the
                // field. Otherwise the code is sent with the same "loginMsg" tag and the dialog
                // closes.
                String code = mVerifyCodeET.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.show(getActivity(), "点击输入验证码");
                    WindowUtils.showSoftInputMethod(getActivity(), mVerifyCodeET);
                } else {
                    mvpPresenter.sendCheckCode(code, "loginMsg");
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
        // Returns the SMS code typed in the page, not the picture code typed in the dialog.
        return mPhoneCodeET.getText().toString();
    }

    @Override
    public void loginResult(boolean result) {
        // A result arriving after the fragment has left its activity is dropped, because
        // getActivity() is then null. A false result does nothing here.
        if (getActivity() == null) {
            return;
        }
        if (result) {
            getActivity().setResult(FragmentActivity.RESULT_OK);
            getActivity().finish();
        }
    }

    private class TextListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String phone = mPhoneNumET.getText().toString();
            String password = mPhoneCodeET.getText().toString();
            // Same rule as the password page: a number passing Utils.isMobileNO plus at least one
            // character of SMS code enables login.
            if (Utils.isMobileNO(phone) && password.length() >= 1) {
                if (!mLoginBtn.isEnabled()) {
                    mLoginBtn.setEnabled(true);
                }
            } else {
                if (mLoginBtn.isEnabled()) {
                    mLoginBtn.setEnabled(false);
                }
            }

        }
    }

    /**
     * 提示框
     *
     * @param content
     */
    @Override
    public void toast(String content) {
        ToastUtils.show(mActivity, content);
    }

    /**
     * 加载
     *
     * @param content
     */
    @Override
    public void showLoading(String content) {
        ProgressDialogUtil.show(mActivity, content);
    }

    @Override
    public void back() {

    }

    @Override
    protected FastLoginPresenter createPresenter() {
        FastLoginPresenter presenter = new FastLoginPresenter();
        presenter.attachView(this);
        return presenter;
    }


}
