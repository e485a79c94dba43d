/*
 * View-side contract that presenters call for toasts, loading text, going back and a Context.
 */
package cn.zalsazo.baoxianguanjia.mvp;

import android.content.Context;

/**
 * 专门负责UI渲染工作
 * 1、页面Toast
 * 2、加载提示
 */
public interface MvpView {
    void toast(String toast);

    void back();

    void showLoading(String msg);

    Context getViewContext();
}
