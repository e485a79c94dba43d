/*
 * Receives each page of drugs from MedicalDrugsPresenter, possibly null, or a call without data on
 * API errors.
 */
package cn.zalsazo.baoxianguanjia.tools.view;

import cn.zalsazo.baoxianguanjia.bean.DrugsInfoBean;
import cn.zalsazo.baoxianguanjia.mvp.MvpView;

import java.util.List;

public interface MedicalDrugsView extends MvpView{

    void onSuccessCallback(List<DrugsInfoBean.DrugsInfo> cardRsList);

    void onFailedCallback();
}
