/*
 * Adds password and broker-phone inputs to the SMS-code view for registration.
 */
package cn.zalsazo.baoxianguanjia.login.view;

public interface RegisterView extends SmsCodeView {
    String getPassword();
    String getBrokerPhone();
}
