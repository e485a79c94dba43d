/*
 * Callback contract for a screen that receives a fund query's raw JSON response.
 */
package cn.zalsazo.baoxianguanjia.fundation.view;

import cn.zalsazo.baoxianguanjia.mvp.MvpView;

import org.json.JSONObject;

public interface AddOrSearchFundView extends MvpView {

    void onQueryCallback(JSONObject response);
}
