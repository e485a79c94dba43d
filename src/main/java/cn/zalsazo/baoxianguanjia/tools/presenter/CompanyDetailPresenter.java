/*
 * Fetches the detail list for one company and hands it to CompanyDetailView. The request sends the
 * stored user id, a fixed cKey value and the company argument. The response's data list is passed
 * on as it is. No error override is set, so failures get only ResponseSubscriber's own handling.
 */
package cn.zalsazo.baoxianguanjia.tools.presenter;

import cn.zalsazo.baoxianguanjia.mvp.BasePresenter;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.tools.CompanyDetailActivity;
import cn.zalsazo.baoxianguanjia.tools.view.CompanyDetailView;
import cn.zalsazo.baoxianguanjia.utils.SharePreferenceUtils;

import java.util.HashMap;
import java.util.Map;

public class CompanyDetailPresenter extends BasePresenter<CompanyDetailView> {


    public void getCompanyDetail(String company){
        Map<String,Object> map = new HashMap<>();
        // When no uid has been stored yet, 0 is sent.
        map.put("uid", SharePreferenceUtils.readInt(getContext(),"user_uid", 0));
        map.put("cKey", "5ZC05Yas");
        map.put("company",company);
        addSubscription(ApiModel.create().getCompanyDetail(map), new ResponseSubscriber<CompanyDetailActivity.HotServiceBean>() {
            @Override
            public void onNext(CompanyDetailActivity.HotServiceBean hotService) {
                getMvpView().onGetDetailCallback(hotService.data);
            }
        });

    }


}
