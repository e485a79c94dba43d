/*
 * Contract for setting up views, data and listeners, plus click handling.
 */
package cn.zalsazo.baoxianguanjia.base;

import android.view.View;

/**
 * 初始化视图，数据以及事件监听
 */
public interface Initialization extends View.OnClickListener {

    void onInitViews();

    void onInitData();

    void onInitListener();
}
