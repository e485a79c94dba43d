/*
 * Base subscriber for bus events: an exception thrown from onEvent is printed and swallowed, so
 * the subscription stays alive for later events. Stream errors are also only printed.
 */
package cn.zalsazo.baoxianguanjia.rxjava.rxbus;

import rx.Subscriber;

/**
 * 总线事件的订阅者：错误只打印，不让订阅断开
 */
public abstract class RxBusSubscriber<T> extends Subscriber<T> {

    @Override
    public void onNext(T t) {
        try {
            onEvent(t);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    protected abstract void onEvent(T t);
}
