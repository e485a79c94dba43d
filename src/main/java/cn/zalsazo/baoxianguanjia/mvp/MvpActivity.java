package cn.zalsazo.baoxianguanjia.mvp;

import android.os.Bundle;

import cn.zalsazo.baoxianguanjia.base.BaseActivity;

/**
 * Activity with a presenter, made by createPresenter (which also attaches it) right after
 * BaseActivity.onCreate and detached in onDestroy.
 */
public abstract class MvpActivity<P extends BasePresenter> extends BaseActivity {

    protected P mvpPresenter;

    protected abstract P createPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mvpPresenter = createPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mvpPresenter.detachView();
    }
}
