/*
 * Logs in with a phone number and SMS code taken from the view, and extends SmsCodePresenter so
 * the same view can first request the code with sendCheckCode. On success it records the login in
 * the application and in preferences and passes the account data to AppLifecycle. Every API error
 * shows the same generic failure toast.
 */
package cn.zalsazo.baoxianguanjia.login.presenter;

import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.bean.RegisterBean;
import cn.zalsazo.baoxianguanjia.login.view.SmsCodeView;
import cn.zalsazo.baoxianguanjia.model.AppLifecycle;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.exception.APIException;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.utils.SharePreferenceUtils;

import java.util.HashMap;
import java.util.Map;

public class FastLoginPresenter extends SmsCodePresenter<SmsCodeView> {

    public void login() {
        // Nothing is checked locally, so phone and code are sent exactly as the view returns them,
        // under the keys Mobile and verifyCode.
        Map<String, Object> parmas = new HashMap<>();
        parmas.put("Mobile", getMvpView().getPhoneNum());
        parmas.put("verifyCode", getMvpView().getVerifyCode());
        parmas.put("device", "1");
        getMvpView().showLoading("正在登录...");
        addSubscription(ApiModel.create().loginBySms(parmas), new ResponseSubscriber<RegisterBean>() {
            @Override
            public void onNext(RegisterBean bean) {
                BXApplication.getApplication().isLogin = true;
                // Unlike the password login, this flow writes no is_daidai_logined flag.
                SharePreferenceUtils.keepContent(BXApplication.getApplication(), "login_type", 3);
                AppLifecycle.get().onUserLogin(bean.data);
                getMvpView().loginResult(true);
            }

            @Override
            public void apiError(APIException e) {
                getMvpView().toast("登录失败");
            }
        });
    }
}
