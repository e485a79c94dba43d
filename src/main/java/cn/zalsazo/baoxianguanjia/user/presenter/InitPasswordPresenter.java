/*
 * Checks a new password that was typed twice, then sends it to the user-modification endpoint with
 * type "psw". On success it saves the returned session key and a login flag in shared preferences
 * and updates the cached user info, then calls the view with code 1. API errors pass the server's
 * error code to the same callback, so the view tells outcomes apart by that integer alone.
 */
package cn.zalsazo.baoxianguanjia.user.presenter;

import android.text.TextUtils;

import cn.zalsazo.baoxianguanjia.bean.UserInfoRequest;
import cn.zalsazo.baoxianguanjia.model.DataManager;
import cn.zalsazo.baoxianguanjia.mvp.BasePresenter;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.OKHttpManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.exception.APIException;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.user.view.InitPasswordView;
import cn.zalsazo.baoxianguanjia.utils.SharePreferenceUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InitPasswordPresenter extends BasePresenter<InitPasswordView> {

    public void initPassword() {
        String firstPsd = getMvpView().getPasswordFirst();
        String secondPsd = getMvpView().getPasswordSecond();

        // The checks run in a set order: mismatch first, then empty, then length. Two empty
        // entries pass the first check and are stopped by the second; "abc" and "abc" pass both
        // and fail the six-character minimum.
        if (!firstPsd.equals(secondPsd)) {

            getMvpView().toast("两次密码输入不相同");

            return;
        } else if (TextUtils.isEmpty(firstPsd)) {
            getMvpView().toast("密码不可为空");

            return;

        } else if (firstPsd.length() < 6) {
            getMvpView().toast("密码长度不能少于6位");

            return;
        }

        Map<String, Object> hMap = OKHttpManager.generalizeBaseParams(getContext());

        hMap.put("type", "psw");

        hMap.put("Password", firstPsd);

        addSubscription(ApiModel.create().modifyUser(hMap), new ResponseSubscriber<String>() {
            @Override
            public void onNext(String json) {
                try {
                    // The response must hold a "data" object with "sKey" and "UpdateTime". If
                    // either is missing, a JSONException skips every storage step and the view
                    // callback.
                    JSONObject tObject = new JSONObject(json).getJSONObject("data");

                    String sKey = tObject.getString("sKey");

                    String UpdateTime = tObject.getString("UpdateTime");

                    SharePreferenceUtils.keepContent(getContext(), "is_daidai_logined", true);

                    SharePreferenceUtils.keepContent(getContext(), "user_skey", sKey);

                    // The cached user info is read, changed and written back as a whole, so fields
                    // other than UpdateTime and emptyPSW are kept.
                    UserInfoRequest.UserInfo info = DataManager.getUserInfo(getContext());

                    info.UpdateTime = UpdateTime;

                    // emptyPSW is set to 0 on the cached copy before it is saved.
                    info.emptyPSW = 0;

                    DataManager.setUserInfo(getContext(), info);

                    getMvpView().onSubmitCallback(1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void apiError(APIException e) {
               getMvpView().onSubmitCallback(e.code);
            }
        });
    }
}
