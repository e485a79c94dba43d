/*
 * A broker view that can also be told to refresh its displayed data.
 */
package cn.zalsazo.baoxianguanjia.user.view;

public interface BrokerListView extends BrokerView {
    void notifyDataChanged();
}
