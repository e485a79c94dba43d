/*
 * Validates the password-login form read from the attached DDLoginView, posts the credentials
 * through ApiModel's login call, and on success marks the application as logged in, stores the
 * login type and a flag in shared preferences, and hands the account data to AppLifecycle before
 * telling the view. Server error codes become toasts, except two codes that make the view reveal
 * its picture-code input, so the next call to login() can require and send that code.
 */
package cn.zalsazo.baoxianguanjia.login.presenter;

import android.text.TextUtils;

import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.bean.RegisterBean;
import cn.zalsazo.baoxianguanjia.login.view.DDLoginView;
import cn.zalsazo.baoxianguanjia.model.AppLifecycle;
import cn.zalsazo.baoxianguanjia.mvp.BasePresenter;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.exception.APIException;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.utils.SharePreferenceUtils;

import java.util.HashMap;
import java.util.Map;

public class DDLoginPresenter extends BasePresenter<DDLoginView> {

    /**
     * Checks run in the order phone, password, then picture code, and the first empty field stops
     * the request with its own toast. The picture code is required only while the view reports
     * isNeedCode().
     */
    public void login() {
        final String code = getMvpView().getPicCode();
        String userName = getMvpView().getPhoneNum();
        String passString = getMvpView().getPassword();

        if (TextUtils.isEmpty(userName)) {
            getMvpView().toast("请填写登录信息");
            return;
        }
        if (TextUtils.isEmpty(passString)) {
            getMvpView().toast("请填写密码");
            return;
        }
        if (getMvpView().isNeedCode() && TextUtils.isEmpty(code)) {
            getMvpView().toast("请填写验证码");
            return;
        }

        Map<String, Object> parmas = new HashMap<>();
        parmas.put("username", userName);
        parmas.put("password", passString);
        // verifyCode is sent whenever the user typed one, even if the view no longer asks for it.
        if (!TextUtils.isEmpty(code)) {
            parmas.put("verifyCode", code);
        }
        parmas.put("device", "1");

        getMvpView().showLoading("登录中");
        addSubscription(ApiModel.create().login(parmas), new ResponseSubscriber<RegisterBean>() {
            @Override
            public void onNext(RegisterBean bean) {
                BXApplication.getApplication().isLogin = true;
                // Login type 1 is also what the register flow stores, while the SMS flow stores 3
                // and the third-party flow stores 2.
                SharePreferenceUtils.keepContent(BXApplication.getApplication(), "login_type", 1);
                SharePreferenceUtils.keepContent(BXApplication.getApplication(), "is_daidai_logined", true);
                AppLifecycle.get().onUserLogin(bean.data);
                getMvpView().onSuccessResult();
            }

            @Override
            public void apiError(APIException e) {
                // these codes ask for the picture verification code instead of showing an error
                if ("10016".equals("" + e.code) || "10010".equals("" + e.code)) {
                    getMvpView().showCodeLayout();
                    return;
                }
                // Any code not matched below falls back to the exception's own message.
                switch (e.code) {
                    case 10004:
                        getMvpView().toast("密码错误");
                        break;
                    case 10010:
                        getMvpView().toast("失败次数过多");
                        break;
                    case 10013:
                        getMvpView().toast("用户不存在");
                        break;
                    case 10014:
                        getMvpView().toast("用户已登陆");
                        break;
                    case 10016:
                        getMvpView().toast("验证码错误");
                        break;
                    default:
                        getMvpView().toast(e.getMessage());
                        break;
                }
            }
        });
    }
}
