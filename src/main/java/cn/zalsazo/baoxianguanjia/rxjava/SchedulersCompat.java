/*
 * Packs the thread choice into a Transformer to apply with compose: subscription work runs on a
 * JobExecutor pool thread, and results are delivered on the Android main thread.
 */
package cn.zalsazo.baoxianguanjia.rxjava;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SchedulersCompat {

    /**
     * 在 JobExecutor 的线程上执行，结果回到主线程
     */
    public static <T> Observable.Transformer<T, T> applyExecutorSchedulers() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                return observable.subscribeOn(Schedulers.from(JobExecutor.eventExecutor))
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
