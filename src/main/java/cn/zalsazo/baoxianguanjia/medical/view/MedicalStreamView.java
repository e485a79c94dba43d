/*
 * Lets a view react once a delete request finishes.
 */
package cn.zalsazo.baoxianguanjia.medical.view;

import cn.zalsazo.baoxianguanjia.mvp.MvpView;

public interface MedicalStreamView extends MvpView {
    void onDeleteCallback();
}
