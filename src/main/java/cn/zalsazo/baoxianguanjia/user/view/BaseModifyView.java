/*
 * Supplies the edited text and receives the resulting content once a change completes.
 */
package cn.zalsazo.baoxianguanjia.user.view;

import cn.zalsazo.baoxianguanjia.mvp.MvpView;

public interface BaseModifyView extends MvpView {
    void onModifyCallback(String content);

    String getContent();
}
