/*
 * Drives the medical-card list screen: it builds the list adapter over locally stored cards,
 * refreshes single cards from the server and opens detail pages. The server may reject a refresh
 * and ask for a picture code or a password. The error handler then keeps the returned cid and asks
 * the view for input, and refreshItem retries the same card with the chosen check type. getAdapter
 * must run before any method that reads mAdapter.
 */
package cn.zalsazo.baoxianguanjia.medical.presenter;

import android.text.TextUtils;

import cn.zalsazo.baoxianguanjia.adapter.MedicalAdapter;
import cn.zalsazo.baoxianguanjia.bean.MedicalBean;
import cn.zalsazo.baoxianguanjia.data.Medical;
import cn.zalsazo.baoxianguanjia.fundation.presenter.FundPresenter;
import cn.zalsazo.baoxianguanjia.medical.view.MedicalView;
import cn.zalsazo.baoxianguanjia.model.HtmlManager;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;
import cn.zalsazo.baoxianguanjia.mvp.BasePresenter;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.OKHttpManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.exception.APIException;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.utils.ClickStatisticsUtils;
import cn.zalsazo.baoxianguanjia.utils.JsonUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MedicalPresenter extends BasePresenter<MedicalView> {

    private Medical mMedical = new Medical();
    /**
     * Adapter position of the card last sent for refresh. It is set only after the input checks
     * pass, and refreshItem and getRefreshingBean reuse it.
     */
    private int mUpdatingIndex;
    private MedicalAdapter mAdapter;
    /**
     * cid from the last verification error, used when the view supplies none.
     */
    private String mCid;

    /**
     * @param type -1 :不需要验证码，其他：需要图片验证码
     */
    public void refresh(int position, final int type){
        Map<String,Object> params = OKHttpManager.generalizeBaseParams(getContext());
        params.put("Mid", ((MedicalBean) mAdapter.getItem(position)).Mid);
        // The version sent here comes from the user data record, not from mMedical.
        params.put("Version", UserDataManager.getUserDataVersion(getContext()).getM_version());
        // Example: type CHECK_PIC_CODE with an empty picture code only shows a toast and returns.
        // No request is sent, and mUpdatingIndex keeps its earlier value.
        if(type != FundPresenter.CHECK_NONE){
            String verifyCode = getMvpView().getPicCode();
            if(TextUtils.isEmpty(verifyCode)){
                getMvpView().toast("图片验证码不能为空");
                return;
            }
            params.put("verifyCode", verifyCode);
            params.put("cid", TextUtils.isEmpty(getMvpView().getCid()) ? mCid : getMvpView().getCid());
            if(type == FundPresenter.CHECK_PIC_CODE_AND_PASSWORD){
                String password = getMvpView().getPassword();
                if(TextUtils.isEmpty(password)){
                    getMvpView().toast("密码不能为空");
                    return;
                }
                params.put("password", password);
            }
        }
        this.mUpdatingIndex = position;
        getMvpView().showLoading("刷新中...");
        addSubscription(ApiModel.create().refreshMedical(params), new ResponseSubscriber<String>() {
            @Override
            public void onNext(String o) {
                try {
                    JSONObject jsonObject = new JSONObject(o);
                    Medical medical = new Medical();
                    // The returned card replaces the stored row with the same Mid, and the version
                    // is saved only if that update took. A missing Version throws JSONException,
                    // which skips the reload and the success toast.
                    if(medical.update(JsonUtil.getObject(jsonObject, "data"), "Mid"))
                        medical.setVersion(jsonObject.getInt("Version"));
                    reloadData();
                    getMvpView().toast("刷新成功");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void apiError(APIException exception) {
                int checkType;
                String message;
                if(20014 == exception.code || 20016 == exception.code || 20017 == exception.code || 20015 == exception.code){
                    // These codes carry a body whose data object holds the cid and the
                    // picture-code url; the cid is kept for the retry.
                    JSONObject jsonObject = JsonUtil.generateObject(exception.data.toString());
                    mCid = JsonUtil.getValue(JsonUtil.getObject(jsonObject, "data"), "cid");
                    String picCodeUrl = JsonUtil.getValue(JsonUtil.getObject(jsonObject, "data"), "url");
                    // Codes 20014 and 20016 lead to checkType 2, and 20015 and 20017 to checkType
                    // 1. The message depends on whether this was a plain refresh (-1) or a retry.
                    if(20014 == exception.code || 20016 == exception.code){
                        //密码错误
                        checkType = FundPresenter.CHECK_PIC_CODE_AND_PASSWORD;
                        if(type == FundPresenter.CHECK_NONE)
                            message = "密码已修改，请重新输入";
                        else
                            message = "密码或验证码错误";
                    }else{
                        //验证码错误
                        checkType = FundPresenter.CHECK_PIC_CODE;
                        // Example: code 20015 on a plain refresh (type CHECK_NONE) toasts
                        // 请输入验证码后刷新 and opens the window with CHECK_PIC_CODE. The same code on a
                        // retry toasts 验证码错误 instead.
                        if(type == FundPresenter.CHECK_NONE)
                            message = "请输入验证码后刷新";
                        else
                            message = "验证码错误";
                    }
                    getMvpView().toast(message);
                    getMvpView().showCodeOrPsdWindow(checkType, picCodeUrl);
                }else{
                    getMvpView().toast(exception.getMessage());
                }
            }
        });
    }

    /**
     * Retries the card at mUpdatingIndex; checkType decides which view inputs are required and
     * sent.
     */
    public void refreshItem(int checkType) {
        refresh(mUpdatingIndex, checkType);
    }

    public void refreshFromMessage(String mid){
        // A negative position means the Mid is not in the list, so the message is ignored.
        int position = mAdapter.getPosition(mid);
        if(position >= 0)
            refresh(position, FundPresenter.CHECK_NONE);
    }

    public void reloadData(){
        // Replaces the adapter's data with mMedical's current list.
        mAdapter.setData(mMedical.getList());
    }

    public MedicalBean getRefreshingBean(){
        return (MedicalBean) mAdapter.getItem(mUpdatingIndex);
    }

    public MedicalAdapter getAdapter(){
        // Each call builds a new adapter and replaces mAdapter. Every click handler records a
        // statistics event before it acts.
        mAdapter = new MedicalAdapter(mMedical.getList(), getContext(), new MedicalAdapter.MedicalOnclickListener() {
            @Override
            public void refreshItem(int position) {
                //统计
                ClickStatisticsUtils.click(getContext(), "F03");
                //流程
                refresh(position, FundPresenter.CHECK_NONE);
            }

            @Override
            public void changeName(int position) {
                //统计
                ClickStatisticsUtils.click(getContext(), "F13");
                getMvpView().gotoChangeName(((MedicalBean) mAdapter.getItem(position)).Mid, ((MedicalBean) mAdapter.getItem(position)).Name);
            }

            @Override
            public void checkDetail(final int position) {
                //统计
                ClickStatisticsUtils.click(getContext(), "F02");
                String city = ((MedicalBean) mAdapter.getItem(position)).City;
                // The detail page's HTML is fetched for the card's city. This subscription is not
                // registered through addSubscription.
                HtmlManager.getHtml("medicalConsume", city).subscribe(new ResponseSubscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void apiError(APIException exception) {
                        getMvpView().toast(exception.getMessage());
                    }

                    @Override
                    public void onNext(String s) {

                        if(!TextUtils.isEmpty(s)){
                            String name = ((MedicalBean) mAdapter.getItem(position)).Name;
                            int mid = ((MedicalBean) mAdapter.getItem(position)).Mid;
                            // An empty name gives the generic title 医保卡明细, otherwise the card name
                            // followed by 的医保卡. An empty RemainSum is shown as 0.00.
                            name = name.isEmpty() ? "医保卡明细" : name + "的医保卡";
                            String remainSum = "".equals(((MedicalBean) mAdapter.getItem(position)).RemainSum)? "0.00" : ((MedicalBean) mAdapter.getItem(position)).RemainSum;
                            getMvpView().gotoMedicalDetail(s, name, remainSum, mid);
                        }else{
                            getMvpView().toast("获取数据失败");
                        }
                    }
                });
            }
        });
        return mAdapter;
    }

}
