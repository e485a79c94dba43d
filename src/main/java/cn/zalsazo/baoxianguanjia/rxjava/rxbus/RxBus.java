/*
 * Process-wide event bus: post pushes any object into one publish subject, and toObservable
 * filters that stream by class. Subscribers see only the events posted after they subscribe.
 */
package cn.zalsazo.baoxianguanjia.rxjava.rxbus;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * 事件总线：post 发出的事件按类型分发给 toObservable 的订阅者
 */
public class RxBus {
    private static volatile RxBus instance;

    /**
     * Serializing the subject lets post be called from several threads without breaking Rx's rule
     * that onNext calls are ordered.
     */
    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    /**
     * Double-checked locking on the volatile field creates the instance only once.
     */
    public static RxBus get() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    private RxBus() {
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return bus.ofType(eventType);
    }
}
