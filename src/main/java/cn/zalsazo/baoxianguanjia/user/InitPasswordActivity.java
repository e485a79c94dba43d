/*
 * Screen for setting an initial password. Submit calls the presenter, which reads both fields
 * through getPasswordFirst and getPasswordSecond and reports back with an error code through
 * onSubmitCallback. The right-hand text logs the user out on this device and returns to
 * MainActivity.
 */
package cn.zalsazo.baoxianguanjia.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.main.MainActivity;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;
import cn.zalsazo.baoxianguanjia.mvp.MvpActivity;
import cn.zalsazo.baoxianguanjia.user.presenter.InitPasswordPresenter;
import cn.zalsazo.baoxianguanjia.user.view.InitPasswordView;
import cn.zalsazo.baoxianguanjia.utils.AndroidUtils;
import cn.zalsazo.baoxianguanjia.utils.JpushUtils;
import cn.zalsazo.baoxianguanjia.utils.SharePreferenceUtils;
import cn.zalsazo.baoxianguanjia.view.utils.ClearableEditText;

public class InitPasswordActivity extends MvpActivity<InitPasswordPresenter> implements InitPasswordView{
    private ClearableEditText mFirstPsdEt;
    private ClearableEditText mSecondPsdEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_password);
        mFirstPsdEt  = (ClearableEditText)findViewById(R.id.first_tv);
        mSecondPsdEt = (ClearableEditText)findViewById(R.id.second_tv);
        findViewById(R.id.submit_button).setOnClickListener(this);
        setLeft(true, true,"初始化密码");
        setRight("立即退出", this);
        enableSystemBarTint();
    }

    @Override
    protected InitPasswordPresenter createPresenter() {
        InitPasswordPresenter initPasswordPresenter=new InitPasswordPresenter();
        initPasswordPresenter.attachView(this);
        return initPasswordPresenter;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit_button:
                // The presenter reads both fields itself through the getters below.
                mvpPresenter.initPassword();
                break;
            case R.id.right_text:
                goHome();
                finish();
                break;
        }
    }

    private void doLogoutSomething() {
        // Clears the login flag, the stored skey and the login type, then registers the JPush
        // alias as "02_" followed by the device id.
        SharePreferenceUtils.keepContent(context, "isLogined", false);
        UserDataManager.saveSkey(context,"");
        SharePreferenceUtils.keepContent(getApplicationContext(), "login_type", 0);
        JpushUtils.registerJpushAlias(context,"02_"+ AndroidUtils.getDeviceId(this));
    }

    private void goHome(){
        // In-memory login state is cleared before the stored state.
        application.isLogin = false;
        application.headerImg = null;
        doLogoutSomething();
        // 跳转到主页
        Intent in = new Intent(context, MainActivity.class);
        in.putExtra("logout", true);
        // With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
        // closed and it receives this intent with the logout extra.
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(in);
        finish();
    }

    @Override
    public void onSubmitCallback(int errcode) {
        switch (errcode) {
            // Code 1 returns RESULT_OK to the caller and closes this screen.
            case 1:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case 10002:
            case 10003:
                // Result code 10 is set but the activity stays open. The caller receives it when
                // this screen later finishes. Any other code only shows a toast.
                setResult(10);
                break;
            default:
                toast("密码初始化失败");
                break;
        }
    }

    @Override
    public String getPasswordFirst() {
        // Returned unchanged, without trimming.
        return mFirstPsdEt.getText().toString();
    }

    @Override
    public String getPasswordSecond() {
        return mSecondPsdEt.getText().toString();
    }
}
