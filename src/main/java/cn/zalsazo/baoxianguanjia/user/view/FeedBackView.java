/*
 * Supplies feedback text and is told when FeedBackPresenter receives a successful submit response.
 */
package cn.zalsazo.baoxianguanjia.user.view;

import cn.zalsazo.baoxianguanjia.mvp.MvpView;

public interface FeedBackView extends MvpView {
    String getContent();

    void onSubmitCallback();
}
