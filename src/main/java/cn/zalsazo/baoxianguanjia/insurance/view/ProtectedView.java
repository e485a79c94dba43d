/*
 * Base MVP view with one callback saying the policy data changed.
 */
package cn.zalsazo.baoxianguanjia.insurance.view;

import cn.zalsazo.baoxianguanjia.mvp.MvpView;

public interface ProtectedView extends MvpView {
    void onPolicyDataChanged();
}
