/*
 * Declares an SMS-code screen's inputs (phone, verify code) and its SMS-send and login result
 * callbacks.
 */
package cn.zalsazo.baoxianguanjia.login.view;

import cn.zalsazo.baoxianguanjia.mvp.MvpView;

public interface SmsCodeView extends MvpView {

    void smsResult(boolean isSuccess);

    void loginResult(boolean isSuccess);

    void showVerifyCodeDialog();

    String getVerifyCode();

    String getPhoneNum();
}
