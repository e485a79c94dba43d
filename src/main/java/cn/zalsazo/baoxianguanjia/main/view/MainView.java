/*
 * Main screen view, told whenever a new message arrives.
 */
package cn.zalsazo.baoxianguanjia.main.view;

import cn.zalsazo.baoxianguanjia.mvp.MvpView;

public interface MainView extends MvpView {

    void onReceiveMessage();
}
