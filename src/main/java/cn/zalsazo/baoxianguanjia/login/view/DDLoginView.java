/*
 * Declares the password-login screen's inputs (phone, password, picture code when needed) and
 * result callbacks for its presenter.
 */
package cn.zalsazo.baoxianguanjia.login.view;

import android.os.Bundle;

import cn.zalsazo.baoxianguanjia.mvp.MvpView;

public interface DDLoginView extends MvpView{

    boolean isNeedCode();
    String getPhoneNum();
    String getPassword();
    String getPicCode();
    void showCodeLayout();
    Bundle getUnLoginBundle();
    void onSuccessResult();
}
