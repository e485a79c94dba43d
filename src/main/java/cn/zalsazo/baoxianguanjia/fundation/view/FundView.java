/*
 * View contract that supplies picture code, password and cid input, and shows a typed
 * code-or-password window.
 */
package cn.zalsazo.baoxianguanjia.fundation.view;

import cn.zalsazo.baoxianguanjia.mvp.MvpView;

public interface FundView extends MvpView {


    String getPicCode() ;

    String getPassword();

    String getCid();

    void showCodeOrPsdWindow(int type, String msg);
}
