/*
 * Presenter contract that binds to a view on attach and releases it on detach.
 */
package cn.zalsazo.baoxianguanjia.mvp;

public interface Presenter<V extends MvpView> {
    void attachView(V view);

    void detachView();
}
