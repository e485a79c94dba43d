/*
 * Looks up nearby medical resources around a given point. It takes the city from the last known
 * location and shortens it. If no city remains, it warns the view and stops. Otherwise it builds
 * an encrypting DynamicAPI request for the endpoint given by commonId, adds coordinates, a
 * distance of "5", a cKey value and the city to the view's parameter map, shows loading and hands
 * the result to the view.
 */
package cn.zalsazo.baoxianguanjia.tools.presenter;

import android.text.TextUtils;

import cn.zalsazo.baoxianguanjia.bean.FindHospitalCardList;
import cn.zalsazo.baoxianguanjia.mvp.BasePresenter;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.DynamicAPI;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.tools.medical.agency.LocationHelper;
import cn.zalsazo.baoxianguanjia.tools.view.POIBaseView;

import java.util.Map;

public class POIBasePresenter extends BasePresenter<POIBaseView> {

    public void sendPosition(String commonId, double latitude, double longitude) {
        //比如北京市，截取北京
        String city = LocationHelper.getLastBdLocation().getCity();
        // Example: "北京市" has 市 at index 2 and becomes "北京". A name without 市 is kept whole, and
        // the four-character limit does not apply to it.
        if (city != null && city.contains("市")) {
            int index = city.indexOf("市");
            city = city.subSequence(0, index).toString();
            if (city.length() > 4) {//城市名最多保留4个字
                city = city.substring(0, 4);
            }
        }
        // This covers a null city and one that was only "市", which is cut down to an empty string.
        if (TextUtils.isEmpty(city)) {//没有当前位置，请求打开GPS
            getMvpView().toast("无法定位您当前的城市,您可以切换网络再试");
            getMvpView().showGpsError();
            return;
        }
        DynamicAPI<FindHospitalCardList> api = new DynamicAPI.CommonBuilder<FindHospitalCardList>()
                .intercept().encrypt().url(commonId)
                .setClass(FindHospitalCardList.class).build();
        // The view supplies the map and it is changed in place, so the view's own keys are sent
        // along with the ones added here.
        Map<String, Object> hMap = getMvpView().getRequestParams();
        hMap.put("longitude", longitude);
        hMap.put("latitude", latitude);
        hMap.put("distance", "5");
        hMap.put("cKey", "5ZC05Yas");
        hMap.put("city", city);
        getMvpView().showLoading("加载中");
        addSubscription(api.request(hMap), new ResponseSubscriber<FindHospitalCardList>(true) {
            @Override
            public void onNext(FindHospitalCardList findHospitalCardList) {
                getMvpView().onSuccessCallback(findHospitalCardList);
            }
        });
    }


}
