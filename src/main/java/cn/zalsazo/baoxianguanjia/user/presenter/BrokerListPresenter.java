/*
 * Deletes a broker on the server. On success it removes the broker from the local Broker store and
 * drops its cached policy authorization before telling the view; failures show the server's
 * message.
 */
package cn.zalsazo.baoxianguanjia.user.presenter;

import cn.zalsazo.baoxianguanjia.data.Broker;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;
import cn.zalsazo.baoxianguanjia.mvp.BasePresenter;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.OKHttpManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.exception.APIException;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.user.view.BrokerView;
import cn.zalsazo.baoxianguanjia.utils.JsonUtil;

import java.util.Map;

import org.json.JSONObject;

public class BrokerListPresenter extends BasePresenter<BrokerView> {

    /**
     * 删除经纪人
     */
    public void delete(final String aid, final int position) {
        Map<String, Object> map = OKHttpManager.generalizeBaseParams(getContext());
        map.put("Aid", aid);
        getMvpView().showLoading("删除中");
        addSubscription(ApiModel.create().deleteBroker(map), new ResponseSubscriber<String>() {
            @Override
            public void onNext(String response) {
                // Removal matches on the "Aid" field of a one-key JSONObject built from the id.
                new Broker().remove(JsonUtil.putValue(new JSONObject(), "Aid",  aid), "Aid");
                UserDataManager.removePolicyAuthor(aid);
                getMvpView().deleteSuccess();
            }

            @Override
            public void apiError(APIException e) {
                // Errors are shown here as e.getMessage() in a toast.
                getMvpView().toast(e.getMessage());
            }
        });

    }

    /**
     * 删除经纪人
     */
    public void delete(final String aid) {
        // Delegates with -1 as the position, so both overloads send the same request.
        delete(aid, -1);
    }

}
