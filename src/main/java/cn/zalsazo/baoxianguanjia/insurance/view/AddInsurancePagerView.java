/*
 * MVP view callbacks to show a confirmation dialog and switch the add layout's status.
 */
package cn.zalsazo.baoxianguanjia.insurance.view;

import cn.zalsazo.baoxianguanjia.mvp.MvpView;

public interface AddInsurancePagerView extends MvpView {

    void showCertainDialog();

    void toggleStatus(int showAddLayout);
}
