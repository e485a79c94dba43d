/*
 * Manages one broker's standing for the user: making it the default, deleting it, and granting or
 * withdrawing its access to policies one at a time or all at once. Each server success is mirrored
 * into local state, either the Broker store or the per-Aid PolicyAuthorBean cache in
 * UserDataManager, before the view is told. getAuthorList fills that cache with the server's raw
 * list, and setAuthor and setAllAuthor read and rewrite whatever the cache holds for the same Aid.
 */
package cn.zalsazo.baoxianguanjia.user.presenter;

import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.base.BaseBean;
import cn.zalsazo.baoxianguanjia.bean.BrokerBean;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.bean.PolicyAuthorBean;
import cn.zalsazo.baoxianguanjia.data.Broker;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;
import cn.zalsazo.baoxianguanjia.mvp.BasePresenter;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.OKHttpManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.exception.APIException;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.user.view.BrokerAuthorView;
import cn.zalsazo.baoxianguanjia.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrokerAuthorPresenter extends BasePresenter<BrokerAuthorView> {

    /**
     * 设置默认经纪人
     */
    public void setDefaultBroker(final String Aid) {
        Map<String, Object> map = OKHttpManager.generalizeBaseParams(getContext());
        map.put("Aid", Aid);
        addSubscription(ApiModel.create().setDefaultBroker(map), new ResponseSubscriber<BaseBean>(true) {
            @Override
            public void onNext(BaseBean response) {
                // The local broker list is refreshed from the server rather than edited in place,
                // so the server decides which broker is marked default.
                new Broker().updateFromWeb();
                getMvpView().toast("设置成功");
                getMvpView().changeBrokerDefault();
            }
        });
    }


    /**
     * 删除经纪人
     */
    public void delete(final String aid) {
        Map<String, Object> map = OKHttpManager.generalizeBaseParams(getContext());
        map.put("Aid", aid);
        getMvpView().showLoading("删除中");
        addSubscription(ApiModel.create().deleteBroker(map), new ResponseSubscriber<String>(true) {
            @Override
            public void onNext(String response) {
                // A JSONObject holding only the Aid serves as the match key for removal by the
                // "Aid" field. The broker's cached policy authorization is dropped as well.
                new Broker().remove(JsonUtil.putValue(new JSONObject(), "Aid", aid), "Aid");
                UserDataManager.removePolicyAuthor(aid);
                getMvpView().deleteSuccess();
            }
        });
    }

    /**
     * 设置保单授权
     */
    public void setAuthor(final BrokerBean broker, final InsuranceBean insuranceBean, final boolean isAuthor) {
        // isAuthor true sends "ADD" and false sends "DELETE". order is a final copy so the
        // callback can choose between append and remove.
        String authorStr = "ADD";
        if (!isAuthor) {
            authorStr = "DELETE";
        }
        final String order = authorStr;
        // Only the one policy id is sent, wrapped in a list and then in a JSONArray as the
        // policyIds value.
        final List<String> ids = new ArrayList<>(1);
        ids.add(insuranceBean.id);
        Map<String, Object> params = OKHttpManager.generalizeBaseParams(getContext());
        JSONArray array = new JSONArray(ids);
        params.put("policyIds", array);
        params.put("Aid", broker.Aid);
        params.put("order", authorStr);
        addSubscription(ApiModel.create().setPolicyAuthorization(params), new ResponseSubscriber<BaseBean>() {
            @Override
            public void onNext(BaseBean response) {
                // Read, change, write back: the cached bean for this Aid is updated with the same
                // single-id list and then stored in its toString form.
                PolicyAuthorBean authorBean = UserDataManager.getPolicyAuthor(broker.Aid);
                if (order.equals("ADD")) {
                    authorBean.append(ids);
                } else {
                    authorBean.remove(ids);
                }
                UserDataManager.putPolicyAuthor(authorBean.toString(), broker.Aid);
                getMvpView().changeAuthorSuccess(insuranceBean, isAuthor);
            }

            @Override
            public void apiError(APIException e) {
                getMvpView().toast(e.getMessage());
                // The view gets both the server message and a failure callback, and the cache is
                // not touched.
                getMvpView().changeAuthorFailed();
            }
        });
    }

    /**
     * 设置全部保单授权
     */
    public void setAllAuthor(final BrokerBean broker, final boolean isAllOpen) {
        String order = "ADD";
        if (!isAllOpen) {
            order = "DELETE";
        }
        Map<String, Object> params = OKHttpManager.generalizeBaseParams(getContext());
        params.put("Aid", broker.Aid);
        // authType and authName are fixed at "0"; only Aid and order vary.
        params.put("authType", "0");
        params.put("authName", "0");
        params.put("order", order);
        addSubscription(ApiModel.create().setAllPolicyAuthorization(params), new ResponseSubscriber<BaseBean>() {
            @Override
            public void onNext(BaseBean response) {
                PolicyAuthorBean authorBean = UserDataManager.getPolicyAuthor(broker.Aid);
                // Every entry in the cached bean is set to isAllOpen and then written back the
                // same way as in setAuthor.
                authorBean.changAll(isAllOpen);
                UserDataManager.putPolicyAuthor(authorBean.toString(), broker.Aid);
                if (isAllOpen) {
                    getMvpView().toast("已全部授权");
                } else {
                    getMvpView().toast("取消全部授权");
                }
                getMvpView().changeAllAuthorCallback(isAllOpen, true);
            }

            @Override
            public void apiError(APIException e) {
                getMvpView().toast(e.getMessage());
                // The second argument of changeAllAuthorCallback is true on success and false
                // here, and the cache stays as it was.
                getMvpView().changeAllAuthorCallback(isAllOpen, false);
            }
        });
    }

    /**
     * 获取保单授权列表
     */
    public void getAuthorList(final String Aid) {
        Map<String, Object> map = OKHttpManager.generalizeBaseParams(BXApplication.getApplication());
        map.put("Aid", Aid);
        addSubscription(ApiModel.create().getBrokerPolicyAuthorizeList(map), new ResponseSubscriber<String>() {
            @Override
            public void onNext(String response) {
                // The whole raw response string is stored as the cache entry for this Aid. The
                // request parameters are built from the application context.
                UserDataManager.putPolicyAuthor(response, Aid);
                getMvpView().getAuthorListSuccess();
            }
        });
    }
}
