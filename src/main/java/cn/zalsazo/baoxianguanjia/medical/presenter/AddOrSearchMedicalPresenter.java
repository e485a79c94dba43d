/*
 * Sends medical-card add and query requests to the server and hands the results to the view.
 * Adding fills the caller's parameters with the stored user id, session key, a fixed cKey value
 * and the local medical data version. It then stores the returned card locally before the view
 * hears of it. Querying passes the parameters through unchanged and reports both success and error
 * through the same view callback.
 */
package cn.zalsazo.baoxianguanjia.medical.presenter;

import cn.zalsazo.baoxianguanjia.data.Medical;
import cn.zalsazo.baoxianguanjia.medical.view.AddOrSearchMedicalView;
import cn.zalsazo.baoxianguanjia.mvp.BasePresenter;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.exception.APIException;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.utils.JsonUtil;
import cn.zalsazo.baoxianguanjia.utils.SharePreferenceUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddOrSearchMedicalPresenter extends BasePresenter<AddOrSearchMedicalView> {

    public void addMedical(Map<String, Object> params) {
        final Medical medical = new Medical();
        // The caller's map is changed in place, and Uid falls back to 0 when no user id is stored.
        params.put("Uid", SharePreferenceUtils.readInt(getContext(), "user_uid", 0));
        params.put("sKey", SharePreferenceUtils.readString(getContext(), "user_skey"));
        params.put("cKey", "5ZC05Yas");
        params.put("Version", medical.getVersion());
        addSubscription(ApiModel.create().addMedical(params), new ResponseSubscriber<String>() {

            @Override
            public void onNext(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONObject data = JsonUtil.getObject(jsonObject, "data");
                    // The local data version moves to the server's Version only when the local
                    // insert succeeds, but the view is told either way.
                    if(medical.add(data, true))
                        medical.setVersion(JsonUtil.getInt(jsonObject, "Version"));
                    getMvpView().onAddCallback(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void apiError(APIException exception) {
                getMvpView().onAddFailed(exception);
            }
        });
    }

    public void queryMedical(Map<String,Object> params){
        addSubscription(ApiModel.create().queryMedical(params), new ResponseSubscriber<String>() {
            @Override
            public void onNext(String o) {
                getMvpView().onQueryCallback(JsonUtil.generateObject(o));
            }

            @Override
            public void apiError(APIException exception) {
                // An error body, when present, is parsed and passed on just like a success;
                // without one the view receives null.
                JSONObject jsonObject = null;
                if(exception.data != null)
                    jsonObject = JsonUtil.generateObject(exception.data.toString());
                getMvpView().onQueryCallback(jsonObject);
            }
        });
    }
}
