/*
 * Supplies a name to edit and is notified when editing completes.
 */
package cn.zalsazo.baoxianguanjia.medical.view;

import cn.zalsazo.baoxianguanjia.mvp.MvpView;

public interface EditMedicalNameView extends MvpView {
    String getName();

    void onEditCallback();
}
