/*
 * Marker view contract that adds nothing to what it inherits from MvpView.
 */
package cn.zalsazo.baoxianguanjia.fundation.view;

import cn.zalsazo.baoxianguanjia.mvp.MvpView;

public interface FundMonthPayView extends MvpView {
}
