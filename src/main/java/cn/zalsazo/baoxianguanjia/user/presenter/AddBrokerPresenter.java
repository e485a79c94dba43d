/*
 * Drives the add-broker screen against the server. isCertification first looks up the entered
 * phone. It either hands the found broker to the view for confirmation or, on error code 1002,
 * goes straight to addBroker. addBroker posts the name and phone, stores the returned broker in
 * the local Broker store unless one with the same Aid is already there, and then reports success
 * to the view. requestRecommendList loads one page of suggested brokers, and requestNotify sends a
 * request whose reply is ignored.
 */
package cn.zalsazo.baoxianguanjia.user.presenter;

import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.base.BaseBean;
import cn.zalsazo.baoxianguanjia.bean.BrokerBean;
import cn.zalsazo.baoxianguanjia.bean.RecommendBrokerBean;
import cn.zalsazo.baoxianguanjia.data.Broker;
import cn.zalsazo.baoxianguanjia.mvp.BasePresenter;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.OKHttpManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.exception.APIException;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.user.view.AddBrokerView;
import cn.zalsazo.baoxianguanjia.utils.JsonUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBrokerPresenter extends BasePresenter<AddBrokerView> {

    public void isCertification() {
        Map<String, Object> params = OKHttpManager.generalizeBaseParams(getMvpView().getViewContext());
        params.put("mobile", getMvpView().getBrokerPhone());
        addSubscription(ApiModel.create().checkBrokerCertify(params), new ResponseSubscriber<String>() {
            @Override
            public void onNext(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Only a non-empty "data" object opens the confirm dialog. A missing or empty
                    // one ends the call silently, and a parse failure is only printed.
                    json = JsonUtil.getObject(json, "data");
                    if (json != null && json.length() > 0) {
                        BrokerBean brokerBean = new BrokerBean(json);
                        getMvpView().alertConfirmDialog(brokerBean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void apiError(APIException e) {
                // Code 1002 is the one error that continues the flow, by adding the broker without
                // a confirmation step; any other code only shows a toast.
                if (e.code == 1002) {
                    addBroker();
                } else {
                    getMvpView().toast("无法获取经纪人认证信息");
                }
            }
        });
    }

    public void addBroker() {
        getMvpView().showLoading("添加中...");
        Map<String, Object> params = OKHttpManager.generalizeBaseParams(getMvpView().getViewContext());
        params.put("brokerName", getMvpView().getBrokerName());
        params.put("brokerPhone", getMvpView().getBrokerPhone());
        addSubscription(ApiModel.create().addBroker(params), new ResponseSubscriber<String>() {
            @Override
            public void onNext(String response) {
                JSONObject json = JsonUtil.generateObject(response);
                json = JsonUtil.getObject(json, "data");
                BrokerBean brokerBean = new BrokerBean(json);
                Broker broker = new Broker();
                // The duplicate check is by Aid. If the local list already holds a broker with the
                // returned Aid, say "A1", the entry is not added again, but the success toast and
                // the callback still run.
                List<BrokerBean> list = broker.getList();
                boolean has = false;
                for (BrokerBean b : list) {
                    if (brokerBean.Aid.equals(b.Aid)) {
                        has = true;
                        break;
                    }
                }
                if (!has) {
                    new Broker().add(json, true);
                }
                getMvpView().toast("添加成功");
                getMvpView().addBrokerSuccess(brokerBean);
            }

            @Override
            public void apiError(APIException e) {
                String msg = "添加失败";
                // A negative code shows the exception's own message, 20001 shows the phone-format
                // message, and any other code shows the generic failure text.
                if (e.code < 0) {
                    msg = e.getMessage();
                } else if (e.code == 20001) {
                    msg = "手机号格式错误";
                }
                getMvpView().toast(msg);
            }
        });
    }

    public void requestRecommendList(int page) {
        getMvpView().showLoading("加载中...");
        Map<String, Object> map = OKHttpManager.generalizeBaseParams(getContext());
        // page is sent to the server as currentPage; the view receives only the list inside the
        // response.
        map.put("currentPage", page);
        addSubscription(ApiModel.create().getRecommendBrokerList(map), new ResponseSubscriber<RecommendBrokerBean>(true) {
            @Override
            public void onNext(RecommendBrokerBean data) {
                getMvpView().updateBrokerList(data.data);
            }
        });
    }

    public void requestNotify(String Aid) {
        // Uses the application context rather than the view's, and the empty onNext discards the
        // reply.
        Map<String, Object> hMap = OKHttpManager.generalizeBaseParams(BXApplication.getApplication());
        hMap.put("Aid", Aid);
        addSubscription(ApiModel.create().notifyBrokerWhenChecked(hMap), new ResponseSubscriber<BaseBean>() {
            @Override
            public void onNext(BaseBean response) {

            }
        });
    }
}
