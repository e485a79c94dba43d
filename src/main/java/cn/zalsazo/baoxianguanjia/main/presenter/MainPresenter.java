/*
 * Forwards message arrivals to the main screen: once the view is attached, every
 * ReceiveMessageEvent posted on RxBus calls MainView.onReceiveMessage.
 */
package cn.zalsazo.baoxianguanjia.main.presenter;

import cn.zalsazo.baoxianguanjia.main.view.MainView;
import cn.zalsazo.baoxianguanjia.mvp.BasePresenter;
import cn.zalsazo.baoxianguanjia.rxjava.rxbus.RxBus;
import cn.zalsazo.baoxianguanjia.rxjava.rxbus.RxBusSubscriber;
import cn.zalsazo.baoxianguanjia.rxjava.rxbus.event.ReceiveMessageEvent;

public class MainPresenter extends BasePresenter<MainView> {

    @Override
    public void onViewAttached() {
        addSubscription(RxBus.get().toObservable(ReceiveMessageEvent.class), new RxBusSubscriber<ReceiveMessageEvent>() {
            @Override
            protected void onEvent(ReceiveMessageEvent receiveMessageEvent) {
                // Runs once per event and passes no event data on, so the view decides how to
                // refresh.
                getMvpView().onReceiveMessage();
            }
        });
    }

}
