/*
 * Contract for POIBasePresenter: the view supplies the base request map, which the presenter
 * extends with location keys. It receives either the result list or a location error.
 */
package cn.zalsazo.baoxianguanjia.tools.view;

import cn.zalsazo.baoxianguanjia.bean.FindHospitalCardList;
import cn.zalsazo.baoxianguanjia.mvp.MvpView;

import java.util.Map;

/**
 * Function:获取医疗资源的基类
 * Desc:
 */
public interface POIBaseView extends MvpView {

    /**
     * 成功回调
     */
    void onSuccessCallback(FindHospitalCardList cardList);

    void showGpsError();

    Map<String, Object> getRequestParams();
}
