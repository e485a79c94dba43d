/*
 * Sends a fund query with the caller's parameter map and hands the view a parsed JSON object
 * through the single callback onQueryCallback, for both success and API errors, so the view tells
 * the outcomes apart by the JSON content alone.
 */
package cn.zalsazo.baoxianguanjia.fundation.presenter;

import cn.zalsazo.baoxianguanjia.fundation.view.AddOrSearchFundView;
import cn.zalsazo.baoxianguanjia.mvp.BasePresenter;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.exception.APIException;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.utils.JsonUtil;

import java.util.Map;

public class AddOrSearchFundPresenter extends BasePresenter<AddOrSearchFundView> {
    public void queryFund(Map<String, Object> map) {
        addSubscription(ApiModel.create().queryFund(map), new ResponseSubscriber<String>() {
            @Override
            public void onNext(String jsonStr) {
                org.json.JSONObject jsonObject = JsonUtil.generateObject(jsonStr);
                getMvpView().onQueryCallback(jsonObject);
            }

            @Override
            public void apiError(APIException e) {
                // An API error that carries no data reaches the view as a null object, so
                // onQueryCallback has to accept null.
                org.json.JSONObject jsonObject = e.data != null ? JsonUtil.generateObject(e.data.toString()) : null;
                getMvpView().onQueryCallback(jsonObject);
            }
        });
    }
}
