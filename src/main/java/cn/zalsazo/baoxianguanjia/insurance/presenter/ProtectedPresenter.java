/*
 * When the view attaches, subscribes to policy-change and login bus events, and each makes the
 * view reload its policy data. This is the same handling as InsurancePresenter, minus the header
 * event.
 */
package cn.zalsazo.baoxianguanjia.insurance.presenter;

import cn.zalsazo.baoxianguanjia.insurance.view.ProtectedView;
import cn.zalsazo.baoxianguanjia.mvp.BasePresenter;
import cn.zalsazo.baoxianguanjia.rxjava.rxbus.RxBus;
import cn.zalsazo.baoxianguanjia.rxjava.rxbus.RxBusSubscriber;
import cn.zalsazo.baoxianguanjia.rxjava.rxbus.event.LoginEvent;
import cn.zalsazo.baoxianguanjia.rxjava.rxbus.event.PolicyChangedEvent;

public class ProtectedPresenter extends BasePresenter<ProtectedView> {

    @Override
    public void onViewAttached() {
        addSubscription(RxBus.get().toObservable(PolicyChangedEvent.class), new RxBusSubscriber<PolicyChangedEvent>() {
            @Override
            protected void onEvent(PolicyChangedEvent event) {
                getMvpView().onPolicyDataChanged();
            }
        });

        // A login triggers the same reload as a policy change.
        addSubscription(RxBus.get().toObservable(LoginEvent.class), new RxBusSubscriber<LoginEvent>() {
            @Override
            protected void onEvent(LoginEvent event) {
                getMvpView().onPolicyDataChanged();
            }
        });
    }
}
