/*
 * Receives schedule policies from a presenter, either as a flat list or grouped in a map keyed by
 * Integer with a boolean flag.
 */
package cn.zalsazo.baoxianguanjia.insurance.view;

import cn.zalsazo.baoxianguanjia.bean.SchedulePolicyBean;
import cn.zalsazo.baoxianguanjia.mvp.MvpView;

import java.util.List;
import java.util.Map;

public interface ScheduleCenterView extends MvpView {

    void notifyDataChanged(List<SchedulePolicyBean> dataList);

    void notifyDataChanged(Map<Integer, List<SchedulePolicyBean>> dataMap, boolean b);
}
