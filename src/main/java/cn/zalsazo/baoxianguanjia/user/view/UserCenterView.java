/*
 * Receives the security-center URL and a signal that messages have changed.
 */
package cn.zalsazo.baoxianguanjia.user.view;

import cn.zalsazo.baoxianguanjia.mvp.MvpView;

public interface UserCenterView extends MvpView {
    void onSecurityCallback(final String url);

    void onMessageChanged();
}
