/*
 * Loads one year of charge or consume records for a fund from the server, saves them into local
 * Fund storage and hands typed bean lists to the view. The view's getType selects the kind: "1"
 * stores and returns charge records, and "2" returns consume records. Verification errors store a
 * cid and ask the view, through showDialog, for a picture code or a password. The view then calls
 * loadMore again with the matching check type, and that call reads the code, password and cid back
 * from the view.
 */
package cn.zalsazo.baoxianguanjia.fundation.presenter;

import android.text.TextUtils;

import cn.zalsazo.baoxianguanjia.bean.FundBean;
import cn.zalsazo.baoxianguanjia.data.Fund;
import cn.zalsazo.baoxianguanjia.fundation.view.FundReplayView;
import cn.zalsazo.baoxianguanjia.mvp.BasePresenter;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.OKHttpManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.exception.APIException;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分页获取基金交费/消费流水
 */
public class FundReplayPresenter extends BasePresenter<FundReplayView> {

    /**
     * Created on the first response that reaches storage and reused for later pages.
     */
    private Fund mFund;

    /**
     * 当前可用的cid，用于分页查询
     */
    private String mCid;

    /**
     * 加载更多
     *
     * @param type {@link FundPresenter#CHECK_NONE}
     *             {@link FundPresenter#CHECK_PIC_CODE}
     *             {@link FundPresenter#CHECK_PIC_CODE_AND_PASSWORD}
     */
    public void loadMore(int Gid, int year, int type) {
        Map<String, Object> map = OKHttpManager.generalizeBaseParams(getContext());
        map.put("Gid", Gid);
        map.put("year", year);
        // optype comes from the view on every call, and the same getType is read again in onNext
        // to choose the list kind, so the two reads must agree.
        map.put("optype", getMvpView().getType());
        // The check rules match FundPresenter.refreshItem: an empty code or password aborts before
        // any request, and the cid falls back to the one saved from the last verification error.
        if (type != FundPresenter.CHECK_NONE) {
            String verifyCode = getMvpView().getPicCode();
            if (TextUtils.isEmpty(verifyCode)) {
                getMvpView().toast("图片验证码不能为空");
                return;
            }
            map.put("verifyCode", verifyCode);
            if (type == FundPresenter.CHECK_PIC_CODE_AND_PASSWORD) {
                String password = getMvpView().getPassword();
                if (TextUtils.isEmpty(password)) {
                    getMvpView().toast("密码不能为空");
                    return;
                }
                map.put("password", password);
            }
            map.put("cid", TextUtils.isEmpty(getMvpView().getCid()) ? mCid : getMvpView().getCid());
        }
        addSubscription(ApiModel.create().getMoreFundStream(map), new ResponseSubscriber<String>() {
            @Override
            public void onNext(String responseStr) {
                try {
                    JSONObject json = new JSONObject(responseStr);
                    JSONObject result = JsonUtil.getObject(json, "data");
                    JSONArray list = JsonUtil.getArray(result, "data");
                    // An empty or missing list tells the view it has reached the end, but
                    // processing continues below with that same list.
                    if (list == null || list.length() <= 0) {
                        getMvpView().alreadyLast();
                    }
                    // The year passed to storage and to the view comes from the response, not from
                    // the request parameter.
                    int year = JsonUtil.getInt(result, "year");

                    if (mFund == null) mFund = new Fund();
                    // Type "1" is stored in ChargeList and any other type in ConsumeList. Version
                    // is saved, and beans are built for the view, only when the insert reports
                    // success.
                    if (mFund.insertChargeOrConsume(Gid, year + "", list, getMvpView().getType().equals("1") ? "ChargeList" : "ConsumeList")) {
                        mFund.setVersion(JsonUtil.getInt(json, "Version"));

                        if ("2".equals(getMvpView().getType())) {
                            List<FundBean.ConsumeBean> cbList = new ArrayList<>();
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject childItem = list.getJSONObject(i);
                                FundBean.ConsumeBean item = new FundBean.ConsumeBean();
                                item.date = JsonUtil.getValue(childItem, "date");
                                item.repaymentDate = JsonUtil.getValue(childItem, "repaymentDate");
                                // repaymentCapitalInterest is set only when the field is present,
                                // so a missing value leaves the bean's default in place.
                                if (JsonUtil.hasValue(childItem, "repaymentCapitalInterest"))
                                    item.repaymentCapitalInterest = JsonUtil.getValue(childItem, "repaymentCapitalInterest");
                                item.amountOfCapital = JsonUtil.getValue(childItem, "amountOfCapital");
                                item.amountOfInterest = JsonUtil.getValue(childItem, "amountOfInterest");
                                item.businessLines = JsonUtil.getValue(childItem, "businessLines");

                                cbList.add(item);
                            }
                            getMvpView().loadCallback(cbList,year);
                        } else {
                            // Any type other than "2" builds charge beans from the date, amount,
                            // company and remark fields.
                            List<FundBean.ChargeBean> cbList = new ArrayList<>();
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject childItem = list.getJSONObject(i);
                                FundBean.ChargeBean item = new FundBean.ChargeBean();
                                item.date = JsonUtil.getValue(childItem, "date");
                                item.total = JsonUtil.getValue(childItem, "total");
                                item.company = JsonUtil.getValue(childItem, "company");
                                item.money = JsonUtil.getValue(childItem, "money");
                                item.remark = JsonUtil.getValue(childItem, "remark");
                                item.reason = JsonUtil.getValue(childItem, "reason");

                                cbList.add(item);
                            }
                            getMvpView().loadCallback(cbList,year);
                        }
                    }
                } catch (JSONException e) {
                    // A parse error is only printed, and the view is not told about the failure.
                    e.printStackTrace();
                }
            }

            @Override
            public void apiError(APIException e) {
                // For these three codes the cid and url are read from the error data. 30017 asks
                // for a code and a password, and the other two ask for a code only. The message
                // depends on whether this call carried a check; for example, a 30014 on a
                // CHECK_PIC_CODE retry shows the code-error message.
                if (30014 == e.code || 30013 == e.code || 30017 == e.code) {
                    JSONObject json = JsonUtil.generateObject(e.data.toString());
                    mCid = JsonUtil.getValue(json, "cid");
                    String url = JsonUtil.getValue(json, "url");
                    int checkType;
                    String message;
                    if (30017 == e.code) {
                        checkType = FundPresenter.CHECK_PIC_CODE_AND_PASSWORD;
                        message = type == FundPresenter.CHECK_NONE ? "密码已修改，请重新输入" : "密码或验证码错误";
                    } else {
                        checkType = FundPresenter.CHECK_PIC_CODE;
                        message = type == FundPresenter.CHECK_NONE ? "请输入验证码后刷新" : "验证码错误";
                    }
                    getMvpView().toast(message);
                    getMvpView().showDialog(checkType, url);
                } else {
                    // Other codes only show the exception message.
                    getMvpView().toast(e.getMessage());
                }
            }
        });
    }

    /**
     * The first attempt, sent with no verification fields.
     */
    public void loadMore(int Gid, int year) {
        loadMore(Gid, year, FundPresenter.CHECK_NONE);
    }
}
