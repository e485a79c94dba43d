/*
 * Sends one edited value from the view to the server, either as a user field (modifyUser) or as a
 * field of one contact (modifyContact). It passes the raw response string to onModifyCallback
 * without touching local data. Empty content stops both methods with a toast before any request is
 * made.
 */
package cn.zalsazo.baoxianguanjia.user.presenter;

import android.text.TextUtils;

import cn.zalsazo.baoxianguanjia.model.UserDataManager;
import cn.zalsazo.baoxianguanjia.mvp.BasePresenter;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.OKHttpManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.user.view.BaseModifyView;

import java.util.Map;

public class BaseModifyPresenter extends BasePresenter<BaseModifyView> {

    public void modifyUser(final String type) {
        String content = getMvpView().getContent();
        if (TextUtils.isEmpty(content)) {
            getMvpView().toast("不能为空");
        } else {
            Map<String, Object> hMap = OKHttpManager.generalizeBaseParams(getContext());
            // type is sent unchanged as the field selector, with the entered text as its value.
            hMap.put("type", type);
            hMap.put("value", content);
            getMvpView().showLoading("修改中");
            addSubscription(ApiModel.create().modifyUser(hMap), new ResponseSubscriber<String>(true) {
                @Override
                public void onNext(String response) {
                    // Parsing the response is left to the view.
                    getMvpView().onModifyCallback(response);
                }
            });
        }

    }

    public void modifyContact(final String type, final String id) {
        String content = getMvpView().getContent();
        if (TextUtils.isEmpty(content)) {
            getMvpView().toast("不能为空");
        } else {
            Map<String, Object> hMap = OKHttpManager.generalizeBaseParams(getContext());
            hMap.put("id", id);
            // The keys here are filedName and filedValue, and the version comes from
            // UserDataManager rather than from the Contact store.
            hMap.put("filedName", type);
            hMap.put("filedValue", content);
            hMap.put("Version", UserDataManager.getUserDataVersion(getContext()).getI_version());
            getMvpView().showLoading("修改中");
            addSubscription(ApiModel.create().modifyContact(hMap), new ResponseSubscriber<String>(true) {
                @Override
                public void onNext(String response) {
                    getMvpView().onModifyCallback(response);
                }
            });
        }
    }


}
