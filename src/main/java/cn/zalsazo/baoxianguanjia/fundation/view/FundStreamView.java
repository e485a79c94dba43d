/*
 * View contract with a single callback that reports a finished delete.
 */
package cn.zalsazo.baoxianguanjia.fundation.view;

import cn.zalsazo.baoxianguanjia.mvp.MvpView;

public interface FundStreamView extends MvpView {

    void deleteCallback();

}
