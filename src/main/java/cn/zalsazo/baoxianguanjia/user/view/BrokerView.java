/*
 * Base broker view; its only callback reports a successful delete.
 */
package cn.zalsazo.baoxianguanjia.user.view;

import cn.zalsazo.baoxianguanjia.mvp.MvpView;

public interface BrokerView extends MvpView{
    void deleteSuccess();
}
