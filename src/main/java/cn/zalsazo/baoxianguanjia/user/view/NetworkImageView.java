/*
 * Has no methods beyond MvpView; NetworkImagePresenter is typed against it.
 */
package cn.zalsazo.baoxianguanjia.user.view;

import cn.zalsazo.baoxianguanjia.mvp.MvpView;

public interface NetworkImageView extends MvpView {
}
