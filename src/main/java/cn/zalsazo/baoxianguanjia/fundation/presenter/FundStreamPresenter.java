/*
 * Deletes a fund on the server by Gid and then removes it from local Fund storage. The stored
 * Version is updated only when the local removal reports success, but the view's deleteCallback
 * runs after every successful response either way.
 */
package cn.zalsazo.baoxianguanjia.fundation.presenter;

import cn.zalsazo.baoxianguanjia.base.BaseBean;
import cn.zalsazo.baoxianguanjia.data.Fund;
import cn.zalsazo.baoxianguanjia.fundation.view.FundStreamView;
import cn.zalsazo.baoxianguanjia.mvp.BasePresenter;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.OKHttpManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;

import java.util.Map;

public class FundStreamPresenter extends BasePresenter<FundStreamView> {

    public void delete(final int Gid) {
        Map<String, Object> map = OKHttpManager.generalizeBaseParams(getContext());
        map.put("Gid", Gid);
        // Only onNext is overridden here, so deleteCallback runs only when the request succeeds.
        addSubscription(ApiModel.create().deleteFund(map), new ResponseSubscriber<BaseBean>() {
            @Override
            public void onNext(BaseBean bean) {
                Fund fund = new Fund();
                if (fund.remove(Gid)) {
                    fund.setVersion(bean.Version);
                }
                getMvpView().deleteCallback();
            }
        });
    }
}
