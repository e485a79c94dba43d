/*
 * Password login page, used as the first tab of the login pager. It reads the phone number,
 * password and optional picture code from its views and exposes them to a DDLoginPresenter through
 * the DDLoginView getters. createPresenter creates that presenter and attaches it to this
 * fragment, and it drives the page back through showCodeLayout, toast, showLoading and
 * onSuccessResult. isNeedCode reports whether the code row is visible, which showCodeLayout makes
 * it. On success the host activity is finished with RESULT_OK.
 */
package cn.zalsazo.baoxianguanjia.login;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.login.presenter.DDLoginPresenter;
import cn.zalsazo.baoxianguanjia.login.view.DDLoginView;
import cn.zalsazo.baoxianguanjia.model.DataManager;
import cn.zalsazo.baoxianguanjia.mvp.MvpFragment;
import cn.zalsazo.baoxianguanjia.utils.ClickStatisticsUtils;
import cn.zalsazo.baoxianguanjia.utils.SharePreferenceUtils;
import cn.zalsazo.baoxianguanjia.utils.ToastUtils;
import cn.zalsazo.baoxianguanjia.utils.Utils;
import cn.zalsazo.baoxianguanjia.view.utils.ClearableEditText;
import cn.zalsazo.baoxianguanjia.view.utils.ProgressDialogUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

public class DaiDaiFragment extends MvpFragment<DDLoginPresenter> implements DDLoginView {

    /**
     * Base address of the picture-code image. The phone field's current text is appended as the
     * username query parameter, so each request is tied to whatever number is typed at that
     * moment.
     */
    private final static String IMGURL = "http://www.policy-helper.example//util/image";
    private ClearableEditText mPassWordET;
    private ClearableEditText mUserNameET;
    private TextView mFindPwd;
    private TextView mLoginBtn;

    private ImageView errorPic;
    private EditText etErrorNum;
    private LinearLayout errorLayout;

    @Override
    public View setContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.daidai_login_fragment, null);
    }

    @Override
    public void onInitViews() {
        mUserNameET = (ClearableEditText) findViewById(R.id.et_username);
        mPassWordET = (ClearableEditText) findViewById(R.id.et_userpassword);
        // Prefills the phone field with the stored user name. A null or empty value leaves the
        // field as inflated.
        String phone = SharePreferenceUtils.readString(getActivity(), "user_name");
        if (!TextUtils.isEmpty(phone)) {
            mUserNameET.setText(phone);
        }

        errorLayout = (LinearLayout) findViewById(R.id.error_layout);
        mLoginBtn = (TextView) findViewById(R.id.login);
        errorPic = (ImageView) findViewById(R.id.error_code);
        etErrorNum = (EditText) findViewById(R.id.error_code_et);
        mFindPwd = (TextView) findViewById(R.id.find_pwd);
    }

    @Override
    public void onInitListener() {
        mLoginBtn.setOnClickListener(this);
        errorPic.setOnClickListener(this);
        mFindPwd.setOnClickListener(this);
        // Each field gets its own watcher with the same rule, so the login button state is
        // recomputed whichever field changes.
        mUserNameET.addTextChangedListener(new TextListener());
        mPassWordET.addTextChangedListener(new TextListener());
    }

    @Override
    public void onInitData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.error_code:
                // Tapping the code image requests it again for the phone number currently typed.
                ImageLoader imagerLoader = ImageLoader.getInstance();
                imagerLoader.displayImage(IMGURL + "?username=" + getPhoneNum(), errorPic);
                break;
            case R.id.login:
                // Drops a tap that Utils.isFastDoubleClick reports as coming too soon after the
                // previous one, so one burst of taps starts only one login call.
                if(Utils.isFastDoubleClick()){
                    return;
                }
                ClickStatisticsUtils.click(getActivity(), "A11");
                // login takes no arguments. The inputs are available to the presenter through
                // getPhoneNum, getPassword, getPicCode and isNeedCode on this view.
                mvpPresenter.login();
                break;
            case R.id.find_pwd:
                ClickStatisticsUtils.click(getActivity(), "A03");
                CoreSwitchBean switchBean = DataManager.createWebCoreSwitchBean("GetBackPasswordPage", "http://help.policy-helper.example/help/index", "忘记密码");
                // Puts false under intent_isbackonce in the bundle of the web page before it is
                // opened.
                switchBean.getBundle().putBoolean("intent_isbackonce",false);
                getSwitcher().startActivity(switchBean);
                break;
            default:
                break;
        }
    }

    @Override
    public String getPhoneNum() {
        return mUserNameET.getText().toString();
    }

    @Override
    public String getPassword() {
        return mPassWordET.getText().toString();
    }

    @Override
    public String getPicCode() {
        return etErrorNum.getText().toString();
    }

    @Override
    public boolean isNeedCode() {
        // True only for VISIBLE; both GONE and INVISIBLE count as no code needed.
        return errorLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public Bundle getUnLoginBundle() {
        // Hands back the arguments the host set on this fragment, which may be null if none were
        // set.
        return getArguments();
    }

    @Override
    public void showCodeLayout() {
        // Reveals the code row, so isNeedCode returns true from now on, and loads the first
        // picture for the typed phone number.
        errorLayout.setVisibility(View.VISIBLE);
        ImageLoader imagerLoader = ImageLoader.getInstance();
        imagerLoader.displayImage(IMGURL + "?username=" + getPhoneNum(),
                errorPic);
    }

    private class TextListener implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String phone = mUserNameET.getText().toString();
            String password = mPassWordET.getText().toString();
            // Login is enabled only for a number that passes Utils.isMobileNO plus a password of
            // at least one character. For example, a valid number with an empty password keeps the
            // button disabled. The isEnabled checks skip calls that would not change the state.
            if(Utils.isMobileNO(phone) && password.length()>=1){
                if(!mLoginBtn.isEnabled()){
                    mLoginBtn.setEnabled(true);
                }
            }else{
                if(mLoginBtn.isEnabled()){
                    mLoginBtn.setEnabled(false);
                }
            }

        }
    }

    @Override
    public void onSuccessResult() {
        // Reports RESULT_OK to the caller of the host activity, then closes it.
        getActivity().setResult(FragmentActivity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * 提示框
     *
     * @param content
     */
    @Override
    public void toast(String content) {
        ToastUtils.show(mActivity,content);
    }

    /**
     *  加载
     * @param content
     */
    @Override
    public void showLoading(String content) {
        ProgressDialogUtil.show(mActivity,content);
    }

    @Override
    public void back() {

    }

    @Override
    protected DDLoginPresenter createPresenter() {
        DDLoginPresenter presenter = new DDLoginPresenter();
        presenter.attachView(this);
        return presenter;
    }
}
