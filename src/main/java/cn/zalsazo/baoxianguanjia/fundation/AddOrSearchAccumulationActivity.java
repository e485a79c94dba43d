/*
 * Hosts the web page for binding or querying a housing-fund account, and bridges the page's script
 * calls to native code. Messages posted to the handler do one of three things: open a how-to-query
 * page, pass a fund query to the presenter, or report a successful bind to a static listener. The
 * presenter's result comes back through onQueryCallback, which calls the page's named script
 * function with a JSON string. The remaining overrides choose the page by login state, reload it
 * when the city changes, and show each first-run splash only once.
 */
package cn.zalsazo.baoxianguanjia.fundation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.zalsazo.baoxianguanjia.base.BaseOperateActivity;
import cn.zalsazo.baoxianguanjia.bean.FundCitiesBean;
import cn.zalsazo.baoxianguanjia.control.listener.RequestCallback;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.data.StartUpDataManager;
import cn.zalsazo.baoxianguanjia.fundation.presenter.AddOrSearchFundPresenter;
import cn.zalsazo.baoxianguanjia.fundation.view.AddOrSearchFundView;
import cn.zalsazo.baoxianguanjia.model.DataManager;
import cn.zalsazo.baoxianguanjia.model.HtmlManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.tools.FundAgencyActivity;
import cn.zalsazo.baoxianguanjia.utils.Constants;
import cn.zalsazo.baoxianguanjia.utils.JsonUtil;
import cn.zalsazo.baoxianguanjia.utils.SharePreferenceUtils;
import cn.zalsazo.baoxianguanjia.utils.ToastUtils;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddOrSearchAccumulationActivity extends BaseOperateActivity<AddOrSearchFundPresenter> implements AddOrSearchFundView {

    private static final String TAG = "BXDD/AddOrSearchAccumulationActivity";

    /**
     * Name of the page's script function sent with the last query request. onQueryCallback calls
     * it, and does nothing while it is null or empty.
     */
    protected String mQueryFundCallBack;

    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both values are set before super.onCreate, so they are ready if the base class reads
        // mVerifycodeType or calls getHandler during its own creation.
        mVerifycodeType = "1";
        initHandler();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected AddOrSearchFundPresenter createPresenter() {
        AddOrSearchFundPresenter presenter = new AddOrSearchFundPresenter();
        presenter.attachView(this);
        return presenter;
    }

    public static void JSStartAddFund(Context context, String fromWhat, RequestCallback notifyLisener) {
        // These are static fields of the base class, so the origin and listener outlive this call.
        // changeCity reads the origin, and the bind-success message uses the listener; the extras
        // open the page in bind mode.
        mFromWhat = fromWhat;
        mNotifyListener = notifyLisener;
        Intent intent = new Intent(context, AddOrSearchAccumulationActivity.class);
        intent.putExtra("intent_webview_title", "绑定公积金");
        intent.putExtra("intent_type", "fundAdd");
        context.startActivity(intent);
    }

    /** 初始化Handler，用于webview调原生功能通信 */
    private void initHandler() {
        // Created in onCreate, so the handler runs its messages on the thread that created the
        // activity.
        mHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                // Looks up the how-to page address for the current city and opens it. An error or
                // an empty address only shows a toast.
                if (msg.what == Constants.MSG_JS_OPENQUERYAPGE) {
                    // 如何查询
                    HtmlManager.getHtml("fundHowToQuery", currentCity).subscribe(new ResponseSubscriber<String>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils.show(context, "获取数据失败");
                        }

                        @Override
                        public void onNext(String s) {
                            if (TextUtils.isEmpty(s))
                                ToastUtils.show(context, "获取数据失败");
                            else {
                                gotoHowToQeury(s);
                            }

                        }
                    });
                } else if (msg.what == Constants.MSG_JS_QUERYFUND) {
                    // 查询公积金
                    if (msg.obj != null) {
                        // msg.obj must be JSON text with string members params and callback, and
                        // params is itself JSON text, e.g. {"params":"{\"a\":1}","callback":"f"}.
                        // Any parse failure only prints the stack trace, and no query is sent.
                        try {
                            JSONObject object = new JSONObject(msg.obj.toString());
                            //保存查询参数
                            String mSearchParams = object.getString("params");
                            //保存callback方法変数名
                            mQueryFundCallBack = object.getString("callback");


                            JSONObject jsonParams = new JSONObject(mSearchParams);
                            // Copies each top-level pair of params into the request map; nested
                            // objects and arrays stay as JSONObject or JSONArray values.
                            Iterator it = jsonParams.keys();
                            Map<String, Object> map = new HashMap<>();
                            while (it.hasNext()) {
                                String key = (String) it.next();
                                map.put(key, jsonParams.get(key));
                            }

                            // These two are put after the copy, so they replace any same-named
                            // keys the page sent.
                            map.put("cKey", "5ZC05Yas");//保存cKey值
                            map.put("City", currentCity);
                            mvpPresenter.queryFund(map);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (msg.what == Constants.MSG_JS_ADDFUN_SUCCESS) {
                    // An empty string is passed on when the page gives no city.
                    String city = "";
                    if (msg.obj != null) {
                        city = msg.obj.toString();
                    }
                    if (mNotifyListener != null) {
                        mNotifyListener.onSuccess(city);
                    }
                }
            }

        };
    }

    /**
     * 如何查询
     *
     * @param url
     */
    private void gotoHowToQeury(String url) {
        CoreSwitchBean bean = DataManager.createWebCoreSwitchBean("HowToQueryViewPage", url, "公积金查询方法");
        startActivity(bean);
    }

    @Override
    protected Handler getHandler() {
        return mHandler;
    }

    @Override
    protected String H5Activity() {
        // Logged-in users get the bind page; everyone else gets the query page.
        return application.isLogin ? "FundAddPage" : "FundQueryPage";
    }

    @Override
    protected void changeCity() {
        // Reloads the page of the current type for the newly chosen city. A non-empty origin is
        // appended, so origin "home" turns url into url?from=home.
        HtmlManager.getHtml(mType, currentCity).subscribe(new ResponseSubscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.show(context, "获取数据失败");
            }

            @Override
            public void onNext(String s) {
                if (TextUtils.isEmpty(s))
                    ToastUtils.show(context, "获取数据失败");
                else {
                    if (!TextUtils.isEmpty(mFromWhat)) {
                        s = s + "?from=" + mFromWhat;
                    }
                    mWebView.loadUrl(s);
                }

            }
        });
    }

    @Override
    protected boolean isCitySurport(String branch) {

        // A city is supported when DataManager returns non-empty info for it with 2 as the second
        // argument.
        return !TextUtils.isEmpty(DataManager.getDefaultCityInfo(branch, 2));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected List<FundCitiesBean> getCityList() {
        // Reads the city list that StartUpDataManager keeps under the key "fundCities".
        List<FundCitiesBean> fundCitiesBeen = StartUpDataManager.getInstance().get("fundCities");

        return fundCitiesBeen;
    }

    @Override
    protected boolean needFundationSplash() {
        // True only on the first call for a logged-in user. The flag is written before returning,
        // so every later call returns false, and logged-out users never get true.
        boolean needSplash = false;
        if (application.isLogin) {
            boolean showed = SharePreferenceUtils.readBoolean(context, "isFund_showSplash", false);
            if (!showed) {
                SharePreferenceUtils.keepContent(context, "isFund_showSplash", true);
                needSplash = true;
            }
        }

        return needSplash;
    }

    @Override
    protected boolean needFundationSearchSplash() {
        // Mirror of needFundationSplash for logged-out users, using its own preference flag.
        boolean needSearchSplash = false;
        if (!application.isLogin) {
            boolean showed = SharePreferenceUtils.readBoolean(context, "isFund_search_showSplash", false);
            if (!showed) {
                SharePreferenceUtils.keepContent(context, "isFund_search_showSplash", true);
                needSearchSplash = true;
            }
        }

        return needSearchSplash;
    }

    @Override
    protected void openNearby() {
        Intent it = new Intent(context, FundAgencyActivity.class);
        startActivity(it);
    }

    @Override
    protected boolean needMedicalShowSplash() {

        // This page never shows either medical splash.
        return false;
    }

    @Override
    protected boolean needMedicalSearchSplash() {

        return false;
    }

    /**
     * 下一页面成功返回后关闭当前页面
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any request code counts: when a page started from here returns RESULT_OK, this one
        // closes too.
        if (resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onQueryCallback(JSONObject result) {
        // A null result sends {"status":-1}. Otherwise the page gets status, remainSum and the raw
        // data object, with remainSum as 0 when data is absent; e.g.
        // {"status":1,"data":{"remainSum":"12.5"}} gives status 1 and remainSum 12.5.
        if (!TextUtils.isEmpty(mQueryFundCallBack)) {
            Map<String, Object> callbackParameter = new HashMap<>();
            JSONObject obj;
            if (result == null) {
                callbackParameter.put("status", -1);
                obj = new JSONObject(callbackParameter);
            } else {
                callbackParameter.put("status", JsonUtil.getInt(result, "status"));
                callbackParameter.put("remainSum", JsonUtil.getObject(result, "data") != null ? Utils.string2Float(JsonUtil.getValue(JsonUtil.getObject(result, "data"), "remainSum")) : 0);
                callbackParameter.put("data", JsonUtil.getObject(result, "data"));
                obj = new JSONObject(callbackParameter);
            }


            // The JSON sits inside single quotes in the script, which is why it goes through
            // Utils.moveSingleQuotes first. With callback f this gives javascript:f('{...}').
            String js = String.format("javascript:%s('%s')", mQueryFundCallBack, Utils.moveSingleQuotes(obj.toString()));


            mWebView.loadUrl(js);
        }
    }
}
