/*
 * Handles the two phone-number steps of rebinding, on top of SmsCodePresenter. checkMobile submits
 * a phone and verification code to the old-number check, and bindNew submits them to bind the new
 * number. Each reports through its own view callback, passing 1 on success or the API error code
 * on failure.
 */
package cn.zalsazo.baoxianguanjia.user.presenter;

import cn.zalsazo.baoxianguanjia.bean.UserInfoRequest;
import cn.zalsazo.baoxianguanjia.login.presenter.SmsCodePresenter;
import cn.zalsazo.baoxianguanjia.model.DataManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.OKHttpManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.exception.APIException;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.user.view.BindPhoneNumView;

import java.util.Map;

public class BindPhoneNumPresenter extends SmsCodePresenter<BindPhoneNumView> {

    public void bindNew() {
        Map<String, Object> params = OKHttpManager.generalizeBaseParams(getContext());
        params.put("mobile", getMvpView().getPhoneNum());
        params.put("vCode", getMvpView().getVerifyCode());
        addSubscription(ApiModel.create().bindMobilePhone(params), new ResponseSubscriber<String>() {
            @Override
            public void onNext(String response) {
                // The phone number is read from the view again when the reply arrives. It is
                // written to both Mobile and bindMobile of the cached user info before the view is
                // told.
                UserInfoRequest.UserInfo user = DataManager.getUserInfo(getContext());
                user.Mobile = getMvpView().getPhoneNum();
                user.bindMobile = getMvpView().getPhoneNum();
                DataManager.setUserInfo(getContext(), user);
                getMvpView().onBindNewCallback(1);
            }

            @Override
            public void apiError(APIException e) {
                // Forwarding the raw code leaves the meaning of each failure to the view.
                getMvpView().onBindNewCallback(e.code);
            }
        });
    }

    /**
     * Reports through onCheckCallback: 1 on success, the API error code on failure. Nothing is
     * cached locally.
     */
    public void checkMobile() {
        Map<String, Object> params = OKHttpManager.generalizeBaseParams(getContext());
        params.put("mobile", getMvpView().getPhoneNum());
        // Uses the same mobile and vCode keys as bindNew, but sends them to the old-number check
        // endpoint.
        params.put("vCode", getMvpView().getVerifyCode());
        addSubscription(ApiModel.create().checkOldMobilePhone(params), new ResponseSubscriber<String>() {
            @Override
            public void onNext(String response) {
                getMvpView().onCheckCallback(1);
            }

            @Override
            public void apiError(APIException e) {
                getMvpView().onCheckCallback(e.code);
            }
        });
    }
}
