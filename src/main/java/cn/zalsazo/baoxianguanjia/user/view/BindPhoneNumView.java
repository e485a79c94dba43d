/*
 * Extends the SMS code view with integer results for checking a number and binding a new one.
 */
package cn.zalsazo.baoxianguanjia.user.view;

import cn.zalsazo.baoxianguanjia.login.view.SmsCodeView;

public interface BindPhoneNumView extends SmsCodeView {

    void onCheckCallback(int n);

    void onBindNewCallback(int n);
}
