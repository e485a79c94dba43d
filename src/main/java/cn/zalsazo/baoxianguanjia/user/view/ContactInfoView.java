/*
 * Contact view whose single callback reports a finished delete.
 */
package cn.zalsazo.baoxianguanjia.user.view;

import cn.zalsazo.baoxianguanjia.mvp.MvpView;

public interface ContactInfoView extends MvpView {
    void onDeleteCallback();
}
