/*
 * Supplies a contact's name, phone and ID card number, and is told when adding finishes.
 */
package cn.zalsazo.baoxianguanjia.user.view;

import cn.zalsazo.baoxianguanjia.mvp.MvpView;

public interface AddContactView extends MvpView {
    String getName();

    String getPhone();

    String getIDCard();

    void onAddCallback();
}
