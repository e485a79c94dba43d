package cn.zalsazo.baoxianguanjia.mvp;

import android.content.Context;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Holds the view given to attachView and the subscriptions made for it, which detachView ends.
 * The view stays reachable after detachView, because some views still call the presenter while
 * they are being torn down (BaseCardFragment.onDetach).
 */
public class BasePresenter<V extends MvpView> implements Presenter<V> {

    private V mMvpView;
    private CompositeSubscription mCompositeSubscription;

    @Override
    public void attachView(V view) {
        mMvpView = view;
        onViewAttached();
    }

    /**
     * Runs after every attachView; subclasses register their subscriptions here.
     */
    public void onViewAttached() {
    }

    @Override
    public void detachView() {
        if (mCompositeSubscription != null) {
            mCompositeSubscription.unsubscribe();
            mCompositeSubscription = null;
        }
    }

    public V getMvpView() {
        return mMvpView;
    }

    public Context getContext() {
        return mMvpView.getViewContext();
    }

    /**
     * Subscribes on io and delivers on the main thread, so the subscriber may touch views.
     */
    public <T> void addSubscription(Observable<T> observable, Subscriber<? super T> subscriber) {
        if (mCompositeSubscription == null) {
            mCompositeSubscription = new CompositeSubscription();
        }
        mCompositeSubscription.add(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber));
    }
}
