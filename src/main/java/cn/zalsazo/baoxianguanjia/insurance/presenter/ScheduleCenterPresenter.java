/*
 * Feeds a schedule screen from two maps of lists keyed by integer: family policies read from the
 * model and company schedule results parsed from a server check. requestData sends the model's
 * psId array and keeps the parsed result in mCompanyList. requestFamilyPolicy reads mData from the
 * model. updateFamilyInsurancePolicy, also run on policy-change events, fetches family policy
 * images, rereads the family data and merges both maps into one flat list for the view.
 */
package cn.zalsazo.baoxianguanjia.insurance.presenter;

import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.bean.SchedulePolicyBean;
import cn.zalsazo.baoxianguanjia.insurance.model.ScheduleCenterModel;
import cn.zalsazo.baoxianguanjia.insurance.view.ScheduleCenterView;
import cn.zalsazo.baoxianguanjia.mvp.BasePresenter;
import cn.zalsazo.baoxianguanjia.rxjava.rxbus.RxBus;
import cn.zalsazo.baoxianguanjia.rxjava.rxbus.RxBusSubscriber;
import cn.zalsazo.baoxianguanjia.rxjava.rxbus.event.PolicyChangedEvent;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.OKHttpManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.exception.APIException;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ScheduleCenterPresenter extends BasePresenter<ScheduleCenterView> {

    /**
     * mData holds the family lists and mCompanyList the server check result; mCompanyList stays
     * null until requestData succeeds, so merges before that hold family entries only.
     */
    private Map<Integer, List<SchedulePolicyBean>> mData, mCompanyList;
    private ScheduleCenterModel mModel = new ScheduleCenterModel();

    /**
     * Photo rows name their policy from the local policy store, so a change of that store (the
     * screen's own Policy.updateFromWeb) redraws the list.
     */
    @Override
    public void onViewAttached() {
        addSubscription(RxBus.get().toObservable(PolicyChangedEvent.class), new RxBusSubscriber<PolicyChangedEvent>() {
            @Override
            protected void onEvent(PolicyChangedEvent event) {
                updateFamilyInsurancePolicy();
            }
        });
    }

    public void requestData() {
        JSONArray array = mModel.getPsIdArray();
        // When the model has no psId array or it is empty, no request is sent, no loading message
        // is shown and the view is not notified.
        if (array != null && array.length() > 0) {
            // Base params are built from the application context here, not getContext.
            Map<String, Object> params = OKHttpManager.generalizeBaseParams(BXApplication.getApplication());
            params.put("psId", array);
            getMvpView().showLoading("获取数据中...");
            addSubscription(ApiModel.create().checkPolicySchedule(params), new ResponseSubscriber<String>() {
                @Override
                public void onNext(String o) {

                    // Replaces any earlier company result, so updateFamilyInsurancePolicy merges
                    // the latest one.
                    mCompanyList = mModel.parseResult(JsonUtil.generateObject(o));
                    getMvpView().notifyDataChanged(mCompanyList, true);
                }

                @Override
                public void apiError(APIException e) {
                    getMvpView().toast(e.getMessage());
                }
            });
        }

    }

    public void requestFamilyPolicy() {
        mData = mModel.getFamilyPolicy();
        getMvpView().notifyDataChanged(mData, true);
    }

    public void updateFamilyInsurancePolicy() {

        // The response string is not read; success only triggers rereading the family map from the
        // model.
        addSubscription(ApiModel.create().getFamilyPolicyImage(OKHttpManager.generalizeBaseParams(getContext())), new ResponseSubscriber<String>() {

            @Override
            public void onNext(String s) {
                mData = mModel.getFamilyPolicy();
                // Family lists come first, then company lists, each in its map's entry-set order.
                // For example, family {0:[a,b]} and company {1:[c]} give [a,b,c].
                List<SchedulePolicyBean> allList = new ArrayList<SchedulePolicyBean>();
                if (mData != null) {
                    for (Map.Entry<Integer, List<SchedulePolicyBean>> entry : mData.entrySet()) {
                        List<SchedulePolicyBean> list = entry.getValue();
                        // Null lists inside either map are skipped rather than added.
                        if (list != null) {
                            allList.addAll(list);
                        }
                    }
                }
                if (mCompanyList != null) {
                    for (Map.Entry<Integer, List<SchedulePolicyBean>> entry : mCompanyList.entrySet()) {
                        List<SchedulePolicyBean> list = entry.getValue();
                        if (list != null) {
                            allList.addAll(list);
                        }
                    }
                }
                // Uses the one-argument notifyDataChanged with the flat merged list, unlike the
                // map-based calls above.
                getMvpView().notifyDataChanged(allList);
            }

            @Override
            public void apiError(APIException e) {

            }
        });
    }
}
