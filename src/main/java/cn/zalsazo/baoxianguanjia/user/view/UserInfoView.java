package cn.zalsazo.baoxianguanjia.user.view;

import cn.zalsazo.baoxianguanjia.mvp.MvpView;

/**
 * Told after a new avatar's server data has been stored locally.
 */
public interface UserInfoView extends MvpView {
    void onUploadCallback();
}
