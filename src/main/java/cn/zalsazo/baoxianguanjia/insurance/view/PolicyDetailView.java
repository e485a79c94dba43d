/*
 * MVP view callback run after a policy is deleted.
 */
package cn.zalsazo.baoxianguanjia.insurance.view;

import cn.zalsazo.baoxianguanjia.mvp.MvpView;

public interface PolicyDetailView extends MvpView {
    void onDeleteSuccess();
}
