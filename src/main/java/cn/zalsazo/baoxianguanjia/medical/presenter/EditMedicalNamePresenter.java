/*
 * Renames one medical card on the server by sending its Mid, the name typed in the view and the
 * local data version. Once the server accepts, it mirrors the rename in local storage.
 */
package cn.zalsazo.baoxianguanjia.medical.presenter;

import cn.zalsazo.baoxianguanjia.base.BaseBean;
import cn.zalsazo.baoxianguanjia.data.Medical;
import cn.zalsazo.baoxianguanjia.medical.view.EditMedicalNameView;
import cn.zalsazo.baoxianguanjia.mvp.BasePresenter;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.OKHttpManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;

import java.util.Map;

public class EditMedicalNamePresenter extends BasePresenter<EditMedicalNameView> {

    public void editName(final int mid){
        final Medical medical = new Medical();
        Map<String, Object> params = OKHttpManager.generalizeBaseParams(getContext());
        params.put("Mid", mid);
        params.put("Name", getMvpView().getName());
        params.put("Version", medical.getVersion());
        getMvpView().showLoading("修改中");
        addSubscription(ApiModel.create().editMedicalName(params), new ResponseSubscriber<BaseBean>(true) {
            @Override
            public void onNext(BaseBean bean) {
                // The name is read from the view again here, when the response arrives. The
                // version is stored and the view notified only when the local row matching mid was
                // actually updated.
                if(medical.update(new String[]{"Mid"},new Object[]{mid},new String[]{"Name"},new Object[]{getMvpView().getName()})){
                    medical.setVersion(bean.Version);
                    getMvpView().onEditCallback();
                }
            }
        });
    }
}
