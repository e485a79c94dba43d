/*
 * Requests an SMS verification code for the view's phone number, with an action type chosen by the
 * caller, and reports the outcome to the view through smsResult. It is generic over SmsCodeView so
 * the fast-login and register presenters inherit it with their own view types.
 */
package cn.zalsazo.baoxianguanjia.login.presenter;

import android.text.TextUtils;

import cn.zalsazo.baoxianguanjia.base.BaseBean;
import cn.zalsazo.baoxianguanjia.login.view.SmsCodeView;
import cn.zalsazo.baoxianguanjia.mvp.BasePresenter;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.exception.APIException;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;

import java.util.HashMap;
import java.util.Map;

public class SmsCodePresenter<T extends SmsCodeView> extends BasePresenter<T> {

    /**
     * Server error codes kept as strings and compared against the numeric APIException code after
     * it is converted to text.
     */
    private static final String RESPONSE_OUT_NUM = "10205";
    private static final String RESPONSE_ERROR_CONTINUE = "10105";
    private static final String RESPONSE_ERROR_MORE = "10010";

    public void sendCheckCode(String picCode, String msgType) {
        String account = getMvpView().getPhoneNum();
        Map<String, Object> params = new HashMap<>();
        params.put("phone", account);
        params.put("action", msgType);
        // picCode is sent only when non-empty, so a first attempt can go out without it.
        if (!TextUtils.isEmpty(picCode)) {
            params.put("verifyCode", picCode);
        }
        getMvpView().showLoading("发送中");
        addSubscription(ApiModel.create().sendSmsCode(params),
                new ResponseSubscriber<BaseBean>() {
                    @Override
                    public void onNext(BaseBean bean) {
                        getMvpView().toast("发送成功");
                        getMvpView().smsResult(true);
                    }

                    @Override
                    public void apiError(APIException e) {
                        // Failure is reported before any branch, so the view sees it even when the
                        // dialog follows. Codes 10105 and 10010 open the picture-code dialog so
                        // the caller can retry with a picCode, 10205 shows the daily-limit toast,
                        // and anything else shows a generic failure.
                        getMvpView().smsResult(false);
                        if (RESPONSE_ERROR_CONTINUE.equals("" + e.code) || RESPONSE_ERROR_MORE.equals("" + e.code)) {
                            getMvpView().showVerifyCodeDialog();
                        } else if (RESPONSE_OUT_NUM.equals("" + e.code)) {
                            getMvpView().toast("今日短信验证码已达上线");
                        } else {
                            getMvpView().toast("验证码发送失败");
                        }
                    }
                });
    }
}
