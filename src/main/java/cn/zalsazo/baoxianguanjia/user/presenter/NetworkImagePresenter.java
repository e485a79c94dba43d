/*
 * Sends a delete request for one cloud policy by id, together with the shared base parameters. The
 * success handler does nothing, so the view gets no callback from this call.
 */
package cn.zalsazo.baoxianguanjia.user.presenter;

import cn.zalsazo.baoxianguanjia.base.BaseBean;
import cn.zalsazo.baoxianguanjia.mvp.BasePresenter;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.OKHttpManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.user.view.NetworkImageView;

import java.util.Map;

public class NetworkImagePresenter extends BasePresenter<NetworkImageView> {

    public void delete(String id) {
        Map<String, Object> map = OKHttpManager.generalizeBaseParams(getContext());

        // The id is the only request-specific parameter added to the base map.
        map.put("id", id);

        addSubscription(ApiModel.create().deleteCloudPolicy(map), new ResponseSubscriber<BaseBean>() {
            @Override
            public void onNext(BaseBean bean) {

            }
        });
    }
}
