/*
 * Asks the API for a car-violation query URL without parameters and passes the returned string
 * unchanged to ToolView.onUrlCallback.
 */
package cn.zalsazo.baoxianguanjia.tools.presenter;

import cn.zalsazo.baoxianguanjia.mvp.BasePresenter;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.tools.view.ToolView;

public class ToolPresenter extends BasePresenter<ToolView> {

    public void carIllegalQuery() {
        addSubscription(ApiModel.create().carIllegalQuery(), new ResponseSubscriber<String>(true) {
            @Override
            public void onNext(String url) {
                getMvpView().onUrlCallback(url);
            }
        });
    }
}
