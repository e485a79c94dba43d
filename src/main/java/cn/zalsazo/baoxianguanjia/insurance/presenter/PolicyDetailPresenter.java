/*
 * Deletes a policy on the server and then from the local Policy store, keeping the local version
 * in step. The request sends the local version, and the version returned on success replaces it.
 */
package cn.zalsazo.baoxianguanjia.insurance.presenter;

import android.text.TextUtils;

import cn.zalsazo.baoxianguanjia.base.BaseBean;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.data.Policy;
import cn.zalsazo.baoxianguanjia.insurance.view.PolicyDetailView;
import cn.zalsazo.baoxianguanjia.mvp.BasePresenter;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.OKHttpManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.exception.APIException;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;

import java.util.Map;

public class PolicyDetailPresenter extends BasePresenter<PolicyDetailView> {

    /**
     * Own Policy instance; deletePolicy reads its version for the request and removes the entry
     * from it on success.
     */
    private Policy policy = new Policy();

    public void deletePolicy(final InsuranceBean info) {
        Map<String, Object> hMap = OKHttpManager.generalizeBaseParams(getContext());
        hMap.put("BIDCard", info.BIDCard);
        hMap.put("BPid", info.BPid);
        // TextUtils.isEmpty covers both null and empty, so a policy without an id is sent with
        // TableId "0".
        if (TextUtils.isEmpty(info.id)) {
            hMap.put("TableId", "0");
        } else {
            hMap.put("TableId", info.id);
        }

        hMap.put("Version", policy.getVersion());

        addSubscription(ApiModel.create().deletePolicy(hMap), new ResponseSubscriber<BaseBean>() {
            @Override
            public void onNext(BaseBean o) {
                // The toast, the version update and onDeleteSuccess all depend on the local
                // removal succeeding; if it fails, the server delete still stands but the view
                // hears nothing.
                if (policy.remove(info)) {
                    getMvpView().toast("删除成功");
                    policy.setVersion(o.Version);
                    getMvpView().onDeleteSuccess();
                }
            }

            @Override
            public void apiError(APIException e) {
                // Shows the server's message unchanged.
                getMvpView().toast(e.getMessage());
            }
        });
    }
}
