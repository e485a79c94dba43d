/*
 * Binds FundMonthPayView to BasePresenter and adds no behaviour of its own.
 */
package cn.zalsazo.baoxianguanjia.fundation.presenter;

import cn.zalsazo.baoxianguanjia.fundation.view.FundMonthPayView;
import cn.zalsazo.baoxianguanjia.mvp.BasePresenter;

public class FundMonthPayPrestener extends BasePresenter<FundMonthPayView> {
}
