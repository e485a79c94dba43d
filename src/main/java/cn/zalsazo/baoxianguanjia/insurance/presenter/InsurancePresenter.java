/*
 * When the view attaches, subscribes to three bus events through addSubscription. A policy change
 * or a login makes the view reload its policy data, and a header change makes it refresh its
 * header.
 */
package cn.zalsazo.baoxianguanjia.insurance.presenter;

import cn.zalsazo.baoxianguanjia.insurance.view.InsuranceView;
import cn.zalsazo.baoxianguanjia.mvp.BasePresenter;
import cn.zalsazo.baoxianguanjia.rxjava.rxbus.RxBus;
import cn.zalsazo.baoxianguanjia.rxjava.rxbus.RxBusSubscriber;
import cn.zalsazo.baoxianguanjia.rxjava.rxbus.event.HeaderChangedEvent;
import cn.zalsazo.baoxianguanjia.rxjava.rxbus.event.LoginEvent;
import cn.zalsazo.baoxianguanjia.rxjava.rxbus.event.PolicyChangedEvent;

public class InsurancePresenter extends BasePresenter<InsuranceView> {

    @Override
    public void onViewAttached() {
        addSubscription(RxBus.get().toObservable(PolicyChangedEvent.class), new RxBusSubscriber<PolicyChangedEvent>() {
            @Override
            protected void onEvent(PolicyChangedEvent event) {
                getMvpView().onPolicyDataChanged();
            }
        });
        // A login triggers the same reload as a policy change, so data shown before the login is
        // replaced.
        addSubscription(RxBus.get().toObservable(LoginEvent.class), new RxBusSubscriber<LoginEvent>() {
            @Override
            protected void onEvent(LoginEvent event) {
                getMvpView().onPolicyDataChanged();
            }
        });
        // Only this event reaches onHeaderChanged; policy data is not reloaded for it.
        addSubscription(RxBus.get().toObservable(HeaderChangedEvent.class), new RxBusSubscriber<HeaderChangedEvent>() {
            @Override
            protected void onEvent(HeaderChangedEvent event) {
                getMvpView().onHeaderChanged();
            }
        });
    }
}
