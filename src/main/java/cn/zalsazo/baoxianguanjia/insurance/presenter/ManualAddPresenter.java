/*
 * Validates a manually entered policy from the view's fields, then posts it and stores the
 * returned policy locally. The checks run in a fixed order, and the first one that fails toasts
 * and stops, so a request is sent only when every check passes. On success the response's data
 * object goes into the local Policy store, its Version is saved, and the view navigates using the
 * insured person's name.
 */
package cn.zalsazo.baoxianguanjia.insurance.presenter;

import android.text.TextUtils;

import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.data.Policy;
import cn.zalsazo.baoxianguanjia.insurance.view.ManualAddView;
import cn.zalsazo.baoxianguanjia.mvp.BasePresenter;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.OKHttpManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.exception.APIException;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.utils.IDCardUtils;
import cn.zalsazo.baoxianguanjia.utils.JsonUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ManualAddPresenter extends BasePresenter<ManualAddView> {


    /**
     * All emptiness checks come before the ID card format check, so an empty ID card reports the
     * empty-field message, not the format message.
     */
    public void addInsurance() {
        if (TextUtils.isEmpty(getMvpView().getCompanyName())) {
            getMvpView().toast("保险公司名不能为空");
        } else if (TextUtils.isEmpty(getMvpView().getInsuranceID())) {
            getMvpView().toast("保单号不能为空");
        } else if (TextUtils.isEmpty(getMvpView().getInsuredAmount())) {
            getMvpView().toast("保额不能为空");
        } else if (TextUtils.isEmpty(getMvpView().getProduceName())) {
            getMvpView().toast("保险产品不能为空");
        } else if (TextUtils.isEmpty(getMvpView().getInsuredIDCard())) {
            getMvpView().toast("被保人身份证号不能为空");
        } else if (TextUtils.isEmpty(getMvpView().getInsuredName())) {
            getMvpView().toast("被保人姓名不能为空");
        } else if (!IDCardUtils.validateCard(getMvpView().getInsuredIDCard())) {
            getMvpView().toast("身份证格式不正确");
        } else {
            Map<String, Object> params = OKHttpManager.generalizeBaseParams(getContext());
            // uploadImg false marks this as the form-only path, as opposed to the image upload in
            // AddInsurancePresenter.
            params.put("uploadImg", false);
            params.put("Company", getMvpView().getCompanyName());
            params.put("BXGSid", getMvpView().getInsuranceID());
            params.put("SecurityMoney", getMvpView().getInsuredAmount());
            params.put("Name", getMvpView().getProduceName());
            params.put("BInsured", getMvpView().getInsuredName());
            params.put("BIDCard", getMvpView().getInsuredIDCard());
            // The view's isSaveInsured choice is sent under the AutoGetPolicy key.
            params.put("AutoGetPolicy", getMvpView().isSaveInsured());
            // Local copy of the entered values; only its BInsured is read later, for navigation
            // after success.
            final InsuranceBean insuranceBean = new InsuranceBean();
            insuranceBean.Company = getMvpView().getCompanyName();
            insuranceBean.BXGSid = getMvpView().getInsuranceID();
            insuranceBean.SecurityMoney = getMvpView().getInsuredAmount();
            insuranceBean.Name = getMvpView().getProduceName();
            insuranceBean.BInsured = getMvpView().getInsuredName();
            insuranceBean.BIDCard = getMvpView().getInsuredIDCard();

            getMvpView().showLoading("正在添加...");
            addSubscription(ApiModel.create().addManualPolicy(params), new ResponseSubscriber<String>() {
                @Override
                public void onNext(String o) {
                    try {
                        JSONObject jsonObject = new JSONObject(o);
                        Policy policy = new Policy();
                        // The Version is stored only when add returns true; the toast and
                        // navigation below run either way.
                        if (policy.add(JsonUtil.getObject(jsonObject, "data"), true)) {
                            policy.setVersion(JsonUtil.getInt(jsonObject, "Version"));
                        }
                        getMvpView().toast("提交成功");
                        getMvpView().gotoInurance(insuranceBean.BInsured);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void apiError(APIException e) {
                    // Every API error shows the same retry message; the server's own message is
                    // not shown.
                    getMvpView().toast("提交失败，请重试");
                }
            });


        }
    }
}
