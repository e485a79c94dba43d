/*
 * Registers an account from the view's phone number, password, SMS code and optional broker phone.
 * A successful registration is then treated as a login: it sets the login flag, stores login type
 * 1 and passes the account to AppLifecycle. It extends SmsCodePresenter so the same view can
 * request the SMS code first. Server codes for a taken user name or for a wrong or empty SMS code
 * get their own toasts.
 */
package cn.zalsazo.baoxianguanjia.login.presenter;

import android.text.TextUtils;

import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.bean.RegisterBean;
import cn.zalsazo.baoxianguanjia.login.view.RegisterView;
import cn.zalsazo.baoxianguanjia.model.AppLifecycle;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.exception.APIException;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.utils.SharePreferenceUtils;

import java.util.HashMap;
import java.util.Map;

public class RegisterPresenter extends SmsCodePresenter<RegisterView> {

    public void register() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username", getMvpView().getPhoneNum());

        String pwd = getMvpView().getPassword();
        // Only the password is checked locally. An empty password, or one under 6 characters such
        // as a 5-character one, stops before any request is made.
        if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
            getMvpView().toast("密码不可为空且长度不小于6位");
            return;
        }

        params.put("password", pwd);
        params.put("smsCode", getMvpView().getVerifyCode());
        // This flow sends device as 1-android, while both login flows send 1.
        params.put("device", "1-android");
        String brokerPhone = getMvpView().getBrokerPhone();
        // brokerPhone is left out entirely when empty rather than sent blank.
        if (!TextUtils.isEmpty(brokerPhone)) {
            params.put("brokerPhone", brokerPhone);
        }

        getMvpView().showLoading("正在注册...");
        addSubscription(ApiModel.create().register(params), new ResponseSubscriber<RegisterBean>() {

            @Override
            public void onNext(RegisterBean bean) {
                // 注册完成登陆
                BXApplication.getApplication().isLogin = true;
                SharePreferenceUtils.keepContent(BXApplication.getApplication(), "login_type", 1);
                AppLifecycle.get().onUserLogin(bean.data);
                getMvpView().loginResult(true);
            }

            @Override
            public void apiError(APIException e) {
                String toast;
                switch (e.code) {
                    case 10003: {
                        toast = "用户名被占用";
                        break;
                    }
                    case 10007: {
                        toast = "短信验证码错误";
                        break;
                    }
                    case 10008: {
                        toast = "短信验证码为空";
                        break;
                    }
                    // Every other code gets the generic registration-failure toast.
                    default: {
                        toast = "注册失败";
                    }
                }
                getMvpView().toast(toast);
            }
        });
    }
}
