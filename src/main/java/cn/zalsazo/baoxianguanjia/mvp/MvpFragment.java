package cn.zalsazo.baoxianguanjia.mvp;

import android.os.Bundle;

import cn.zalsazo.baoxianguanjia.base.BaseFragment;

/**
 * Fragment with a presenter, made by createPresenter (which also attaches it) in onCreate, before
 * the onInit* hooks, and detached in onDestroy. The field is kept after detaching.
 */
public abstract class MvpFragment<P extends BasePresenter> extends BaseFragment {

    protected P mvpPresenter;

    protected abstract P createPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mvpPresenter = createPresenter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mvpPresenter.detachView();
    }
}
