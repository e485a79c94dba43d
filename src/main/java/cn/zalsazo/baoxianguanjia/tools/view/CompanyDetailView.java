/*
 * View side of CompanyDetailPresenter, which passes it the data list from each company-detail
 * response.
 */
package cn.zalsazo.baoxianguanjia.tools.view;

import cn.zalsazo.baoxianguanjia.mvp.MvpView;
import cn.zalsazo.baoxianguanjia.tools.CompanyDetailActivity;

import java.util.List;

public interface CompanyDetailView extends MvpView{

    void onGetDetailCallback(List<CompanyDetailActivity.HotServiceBean.HotService> detail);


}
