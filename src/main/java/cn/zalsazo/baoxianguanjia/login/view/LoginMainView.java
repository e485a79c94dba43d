/*
 * Declares callbacks for hiding login options or their container, returning a result bundle, and
 * dismissing a dialog.
 */
package cn.zalsazo.baoxianguanjia.login.view;

import android.os.Bundle;

import cn.zalsazo.baoxianguanjia.mvp.MvpView;

public interface LoginMainView extends MvpView {

    void hideWX();

    void hideQQ();

    void hideWB();

    void hideContainer();

    void resultBack(Bundle bundle);

    void dismissDialog();
}
