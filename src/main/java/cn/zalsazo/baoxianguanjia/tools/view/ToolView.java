/*
 * Receives the URL string returned by ToolPresenter's car-violation query.
 */
package cn.zalsazo.baoxianguanjia.tools.view;

import cn.zalsazo.baoxianguanjia.mvp.MvpView;

public interface ToolView extends MvpView{

    void onUrlCallback(String url);

}
