/*
 * Deletes one medical card on the server and, once the server confirms, removes it from local
 * storage.
 */
package cn.zalsazo.baoxianguanjia.medical.presenter;

import cn.zalsazo.baoxianguanjia.base.BaseBean;
import cn.zalsazo.baoxianguanjia.data.Medical;
import cn.zalsazo.baoxianguanjia.medical.view.MedicalStreamView;
import cn.zalsazo.baoxianguanjia.mvp.BasePresenter;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.OKHttpManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;

import java.util.Map;

public class MedicalStreamPresenter extends BasePresenter<MedicalStreamView> {

    public void deleteMedical(final int mid){
        Map<String,Object> params = OKHttpManager.generalizeBaseParams(getContext());
        params.put("Mid", mid);
        getMvpView().showLoading("删除中");
        addSubscription(ApiModel.create().deleteMedical(params), new ResponseSubscriber<BaseBean>(true) {
            @Override
            public void onNext(BaseBean s) {
                Medical medical = new Medical();
                // The server's Version is stored and the view told only when the local removal
                // succeeds; otherwise onDeleteCallback is never called.
                if(medical.remove(mid)){
                    medical.setVersion(s.Version);
                    getMvpView().onDeleteCallback();
                }
            }
        });
    }

}
