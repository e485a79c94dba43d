package cn.zalsazo.baoxianguanjia.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.zalsazo.baoxianguanjia.corepage.base.BaseCoreActivity;
import cn.zalsazo.baoxianguanjia.utils.LogUtils;

import com.jakewharton.rxbinding.view.RxView;

import java.util.concurrent.TimeUnit;

import rx.Observer;

/**
 * @description 封装了ButterKnife，RxJava
 */

public abstract class BaseAppCompatActivity extends BaseCoreActivity implements View.OnClickListener {

    private Unbinder mUnBinder  ;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before binding so ButterKnife finds its views. Subclass hooks run in
        // the order toolbar, views, data, listeners.
        setContentView(getLayoutId());
        // 绑定到butterknife，绑定成功后，可以直接在该Activity中使用注解
        mUnBinder = ButterKnife.bind(this);

        initToolbar(savedInstanceState);
        initViews(savedInstanceState);
        initData();
        initListeners();
    }

    protected <V extends View> V findView(int resId) {
        return (V) findViewById(resId);
    }
    /**
     * 销毁过程中，断开注解
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ButterKnife bindings made in onCreate().
        mUnBinder.unbind();
    }


    /** 800ms内只处理第一次点击，实际处理交给click方法 */
    @Override
    public void onClick(final View v) {
        // Subscribing puts RxView's own click listener on v in place of this activity. After that,
        // clicks on v reach click() at most once per 800 ms; the click that ran this method is
        // passed on directly.
        RxView.clicks(v).throttleFirst(800, TimeUnit.MILLISECONDS).subscribe(new Observer<Object>() {
            @Override
            public void onCompleted() {
                LogUtils.d("RxView/onClick", "onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.d("RxView/onClick", "onError:" + e.getMessage());
            }

            @Override
            public void onNext(Object o) {
                click(v);
            }
        });
        click(v);
    }

    public abstract void click(View v);

    /*  子类实现以下方法 */
    // 获得所需的xml布局文件ID
    public abstract int getLayoutId();
    // 初始化ToolBar
    public abstract void initToolbar(Bundle savedInstanceState);
    // 初始化布局控件
    public abstract void initViews(Bundle savedInstanceState);
    // 监听事件
    public abstract void initListeners();
    // 初始化数据
    public abstract void initData();
}
