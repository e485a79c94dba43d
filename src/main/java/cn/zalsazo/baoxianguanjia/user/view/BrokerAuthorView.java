/*
 * Callbacks for broker authorization: the list has loaded, one insurance's authorization changed
 * or failed, all authorizations changed, the default broker changed, and a delete finished.
 */
package cn.zalsazo.baoxianguanjia.user.view;

import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.mvp.MvpView;

public interface BrokerAuthorView extends MvpView {
    void getAuthorListSuccess();

    void changeAuthorSuccess(InsuranceBean insurance, boolean isAuthor);

    void changeAuthorFailed();

    void changeBrokerDefault();

    void changeAllAuthorCallback(final boolean isAuthor, boolean isAll);

    void deleteSuccess();
}
