/*
 * Supplies both password entries and receives 1 on success, otherwise the API error code.
 */
package cn.zalsazo.baoxianguanjia.user.view;

import cn.zalsazo.baoxianguanjia.mvp.MvpView;

public interface InitPasswordView extends MvpView {
    String getPasswordFirst();

    String getPasswordSecond();

    void onSubmitCallback(int n);
}
