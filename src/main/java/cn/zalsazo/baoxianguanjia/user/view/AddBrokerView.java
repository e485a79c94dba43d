/*
 * View contract for adding a broker. It supplies the typed name and phone, shows recommended
 * brokers, and receives either the added broker or one that needs confirming.
 */
package cn.zalsazo.baoxianguanjia.user.view;

import cn.zalsazo.baoxianguanjia.bean.BrokerBean;
import cn.zalsazo.baoxianguanjia.bean.RecommendBrokerBean;
import cn.zalsazo.baoxianguanjia.mvp.MvpView;

import java.util.List;

public interface AddBrokerView extends MvpView {
    String getBrokerName();

    String getBrokerPhone();

    void updateBrokerList(List<RecommendBrokerBean.RecommendBroker> brokers);

    void addBrokerSuccess(BrokerBean broker);

    void alertConfirmDialog(BrokerBean broker);
}
