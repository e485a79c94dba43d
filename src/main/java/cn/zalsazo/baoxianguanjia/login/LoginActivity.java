/*
 * Hosts the login flow. onCreate loads the layout, turns on the system bar tint and switches to
 * LoginFragment, passing the "bundle" extra of the launching intent. Results coming back to this
 * activity close the progress dialog and then go to LoginMainPresenter.onShareResult. resultBack
 * returns an optional bundle to the caller with RESULT_OK and finishes. The hide callbacks of
 * LoginMainView do nothing here.
 */
package cn.zalsazo.baoxianguanjia.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.login.presenter.LoginMainPresenter;
import cn.zalsazo.baoxianguanjia.login.view.LoginMainView;
import cn.zalsazo.baoxianguanjia.mvp.MvpActivity;
import cn.zalsazo.baoxianguanjia.utils.ToastUtils;
import cn.zalsazo.baoxianguanjia.view.utils.DialogUtils;
import cn.zalsazo.baoxianguanjia.view.utils.ProgressDialogUtil;

/**
 * 登录模块首页
 */
public class LoginActivity extends MvpActivity<LoginMainPresenter> implements LoginMainView{

    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_login_activity);
        initView();
        initData();
    }

    @Override
    protected LoginMainPresenter createPresenter() {
        LoginMainPresenter presenter = new LoginMainPresenter();
        presenter.attachView(this);
        return presenter;
    }

    /**
     * 初始化view
     */
    private void initView() {
        enableSystemBarTint();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The extra may be absent; the switch bean then receives null.
        bundle = getIntent().getBundleExtra("bundle");
        CoreSwitchBean switchBean = new CoreSwitchBean("LoginPage",LoginFragment.class);
        switchBean.setBundle(bundle);
        // Puts the login page on the back stack of the page switcher.
        switchBean.setAddToBackStack(true);
        switchPage(switchBean);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes any DialogUtils dialog each time the activity comes back to the foreground.
        DialogUtils.dismissDialog();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Closes the loading dialog opened through showLoading before the presenter reads the
        // request and result codes.
        dismissDialog();
        mvpPresenter.onShareResult(requestCode,resultCode,data);
    }

    /**
     * 提示框
     *
     * @param content
     */
    @Override
    public void toast(String content) {
        ToastUtils.show(this,content);
    }

    /**
     * 加载
     *
     * @param content
     */
    @Override
    public void showLoading(String content) {
        ProgressDialogUtil.show(this,content);
    }

    @Override
    public void back() {
        finish();
    }

    @Override
    public void hideWB() {

    }

    @Override
    public void hideQQ() {

    }

    @Override
    public void hideWX() {

    }

    @Override
    public void hideContainer() {

    }

    @Override
    public void dismissDialog() {
        ProgressDialogUtil.close();
    }

    @Override
    public void resultBack(Bundle bundle) {
        Intent intent = new Intent();
        // A null bundle still yields an empty intent, so the caller gets RESULT_OK with non-null
        // data in both cases.
        if (bundle != null)
            intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }
}
