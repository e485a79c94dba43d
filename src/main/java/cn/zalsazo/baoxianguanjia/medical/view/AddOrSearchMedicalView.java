/*
 * Callbacks a view receives for medical query and add results, delivered as JSON objects, and for
 * failed adds.
 */
package cn.zalsazo.baoxianguanjia.medical.view;

import cn.zalsazo.baoxianguanjia.mvp.MvpView;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.exception.APIException;

import org.json.JSONObject;

public interface AddOrSearchMedicalView extends MvpView {
    void onQueryCallback(JSONObject jsonObject);
    void onAddCallback(JSONObject jsonObject);

    void onAddFailed(APIException e);
}
