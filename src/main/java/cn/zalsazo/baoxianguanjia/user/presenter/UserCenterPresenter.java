/*
 * Fetches the security-center URL for the view. Once a view is attached, it listens on the RxBus
 * for ReceiveMessageEvent so the view can refresh its message state. Both streams are registered
 * through addSubscription.
 */
package cn.zalsazo.baoxianguanjia.user.presenter;

import cn.zalsazo.baoxianguanjia.mvp.BasePresenter;
import cn.zalsazo.baoxianguanjia.rxjava.rxbus.RxBus;
import cn.zalsazo.baoxianguanjia.rxjava.rxbus.RxBusSubscriber;
import cn.zalsazo.baoxianguanjia.rxjava.rxbus.event.ReceiveMessageEvent;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.user.view.UserCenterView;

public class UserCenterPresenter extends BasePresenter<UserCenterView> {

    public boolean isSigned = false;

    public void goSecurityCenter() {
        getMvpView().showLoading("加载中");

        // The URL arrives as a plain string and is passed to the view's security callback
        // unchanged.
        addSubscription(ApiModel.create().securityCenter(), new ResponseSubscriber<String>(true) {
            @Override
            public void onNext(String url) {
                getMvpView().onSecurityCallback(url);
            }
        });
    }

    @Override
    public void onViewAttached() {

        // Every ReceiveMessageEvent posted on the bus triggers onMessageChanged. The event's
        // contents are not passed to the view.
        addSubscription(RxBus.get().toObservable(ReceiveMessageEvent.class),
                new RxBusSubscriber<ReceiveMessageEvent>() {
                    @Override
                    protected void onEvent(ReceiveMessageEvent bean) {
                        getMvpView().onMessageChanged();
                    }
                });
    }
}
