/*
 * Refreshes one fund row from the server and then rebuilds the list from local Fund storage.
 * getAdapter lazily builds the list adapter and wires its per-row refresh action to refreshItem.
 * It has to be called before any refresh, because refreshItem and getRefreshingBean read the
 * adapter directly. When a refresh fails with a verification code, the error handler stores the
 * returned cid and asks the view to show an input window. The view then retries through
 * refreshItem(newCheckType), which reuses the remembered row index.
 */
package cn.zalsazo.baoxianguanjia.fundation.presenter;

import android.text.TextUtils;

import cn.zalsazo.baoxianguanjia.bean.FundBean;
import cn.zalsazo.baoxianguanjia.data.Fund;
import cn.zalsazo.baoxianguanjia.fundation.FundationListAdapter;
import cn.zalsazo.baoxianguanjia.fundation.view.FundView;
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

/**
 * 基金列表及单项刷新
 */
public class FundPresenter extends BasePresenter<FundView> {
    /**
     * Created only by getAdapter and null until then.
     */
    private FundationListAdapter mAdapter;
    /**
     * 当前可用的cid，用于刷新
     */
    private String mCid;

    /**
     * Check levels for refreshItem: CHECK_NONE sends no verification fields, the other two add
     * verifyCode, and CHECK_PIC_CODE_AND_PASSWORD also adds password.
     */
    public static final int CHECK_NONE = -1;
    public static final int CHECK_PIC_CODE = 1;
    public static final int CHECK_PIC_CODE_AND_PASSWORD = 2;

    /**
     * 刷新时记录当前正在刷新的item，由于异步处理，刷新完成后无法确定要更新哪个item，
     * 使用此变量替代
     */
    private int mUpdatingIndex;

    //region 刷新相关方法
    /**
     * @param checkType    校验类型
     *                     {@link #CHECK_NONE}
     *                     {@link #CHECK_PIC_CODE}
     *                     {@link #CHECK_PIC_CODE_AND_PASSWORD}
     */
    public void refreshItem(int itemIndex, int checkType) {
        Map<String, Object> map = OKHttpManager.generalizeBaseParams(getContext());
        // Validation runs before mUpdatingIndex is set, so an empty code or password returns early
        // and leaves the previous row as the retry target.
        if (checkType != CHECK_NONE) {
            String verifyCode = getMvpView().getPicCode();
            if (TextUtils.isEmpty(verifyCode)) {
                getMvpView().toast("图片验证码不能为空");
                return;
            }
            map.put("verifyCode", verifyCode);
            if (checkType == CHECK_PIC_CODE_AND_PASSWORD) {
                String password = getMvpView().getPassword();
                if (TextUtils.isEmpty(password)) {
                    getMvpView().toast("密码不能为空");
                    return;
                }
                map.put("password", password);
            }
            // A cid supplied by the view wins; otherwise the cid saved from the last verification
            // error is sent, which is still null if no such error has arrived.
            map.put("cid", TextUtils.isEmpty(getMvpView().getCid()) ? mCid : getMvpView().getCid());
        }
        mUpdatingIndex = itemIndex;
        // Gid is read from the adapter row at itemIndex, so the index must be valid for the
        // adapter's current data.
        map.put("Gid", ((FundBean) mAdapter.getItem(itemIndex)).Gid);
        map.put("Version", UserDataManager.getUserDataVersion(getContext()).getF_version());
        getMvpView().showLoading("刷新中...");
        addSubscription(ApiModel.create().refreshFund(map), new ResponseSubscriber<String>() {
            @Override
            public void onNext(String responseStr) {
                try {
                    JSONObject json = new JSONObject(responseStr);
                    Fund fund = new Fund();
                    // The Version is stored only when the local update reports success. JSON
                    // errors are printed and reported, and the success toast and reload are skipped.
                    if (fund.update(JsonUtil.getObject(json, "data"), "Gid")) {
                        fund.setVersion(json.getInt("Version"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    getMvpView().toast("刷新失败");
                    return;
                }
                // The success toast and reload run even when update returned false. reloadData
                // rebuilds the whole list from local data rather than patching one row.
                getMvpView().toast("刷新成功");

                reloadData();
            }

            @Override
            public void apiError(APIException e) {
                // These three codes lead to the verification window. For example, a first try with
                // CHECK_NONE that gets 30017 yields CHECK_PIC_CODE_AND_PASSWORD and the first of
                // its two messages, while a CHECK_PIC_CODE retry that gets 30013 yields
                // CHECK_PIC_CODE and the code-error message.
                if (30014 == e.code || 30013 == e.code || 30017 == e.code) {
                    JSONObject json = JsonUtil.generateObject(e.data.toString() );
                    // The stored cid is sent by the next checked refresh whenever the view
                    // supplies no cid of its own.
                    mCid = cn.zalsazo.baoxianguanjia.http.JsonUtil.getVerifyCode(json, "cid");
                    String url = cn.zalsazo.baoxianguanjia.http.JsonUtil.getVerifyCode(json, "url");
                    int type;
                    String message;
                    if (30017 == e.code) {
                        type = CHECK_PIC_CODE_AND_PASSWORD;
                        message = checkType == CHECK_NONE ? "密码已修改，请重新输入" : "密码或验证码错误";
                    } else {
                        type = CHECK_PIC_CODE;
                        message = checkType == CHECK_NONE ? "请输入验证码后刷新" : "验证码错误";
                    }
                    getMvpView().toast(message);
                    getMvpView().showCodeOrPsdWindow(type, url);
                } else {
                    // Any other code only shows the exception message and opens no verification
                    // window.
                    getMvpView().toast(e.getMessage());
                }
            }
        });
    }

    /**
     * 以新的校验类型重新刷新当前正在刷新的item。
     */
    public void refreshItem(int newCheckType) {
        // Reuses the row index from the last refreshItem call that passed validation; before any
        // such call it is 0.
        refreshItem(mUpdatingIndex, newCheckType);
    }

    public void refreshFromMessage(String Fid) {
        if (mAdapter != null) {
            // A negative position means no row matches Fid, and the refresh is skipped, as it is
            // when no adapter exists yet.
            int position = mAdapter.getPosition(Fid);
            if (position >= 0) {
                refreshItem(position, CHECK_NONE);
            }
        }
    }

    /**
     * 返回正在更新的item
     */
    public FundBean getRefreshingBean() {
        // Returns whatever row sits at mUpdatingIndex in the adapter's current data, not a copy
        // taken when the refresh began.
        return (FundBean) mAdapter.getItem(mUpdatingIndex);
    }


    public void reloadData() {
        // Replaces the adapter data with the full list read from local Fund storage.
        mAdapter.setData(new Fund().getList());
    }
    //endregion

    public FundationListAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new FundationListAdapter(getContext());
            //定义刷新事件
            mAdapter.setOnRefreshListener(new FundationListAdapter.OnRefreshListener() {
                @Override
                public void onRefresh(int position) {
                    // Each refresh tap is counted under event E03 before an unchecked refresh
                    // starts.
                    ClickStatisticsUtils.click(getContext(), "E03");
                    refreshItem(position, CHECK_NONE);
                }
            });
        }
        return mAdapter;
    }

}
