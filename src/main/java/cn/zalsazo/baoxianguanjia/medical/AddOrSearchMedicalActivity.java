/*
 * Hosts the web pages for binding and querying a medical insurance card, acting as the native side
 * of a JavaScript bridge. Page requests arrive as Handler messages. One kind opens a how-to-query
 * page, and the others copy the page's parameters, add the current city, pass them to the
 * presenter, and remember the JavaScript callback name. The presenter's results come back through
 * onAddCallback, onAddFailed and onQueryCallback, which build a JSON result and call that callback
 * through loadUrl. The remaining overrides configure the base class: the page shown for each login
 * state, city support and list, one-time splash flags, and nearby agencies.
 */
package cn.zalsazo.baoxianguanjia.medical;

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
import cn.zalsazo.baoxianguanjia.medical.presenter.AddOrSearchMedicalPresenter;
import cn.zalsazo.baoxianguanjia.medical.view.AddOrSearchMedicalView;
import cn.zalsazo.baoxianguanjia.model.DataManager;
import cn.zalsazo.baoxianguanjia.model.HtmlManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.exception.APIException;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.tools.medical.agency.MedicalAgencyActivity;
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

/**
 * 医保卡绑定与查询页面
 *
 */

public class AddOrSearchMedicalActivity extends BaseOperateActivity<AddOrSearchMedicalPresenter> implements AddOrSearchMedicalView{

    private static final String TAG = "BXDD/AddOrSearchMedicalActivity";

    /**
     * Name of the JavaScript function that receives the add result. It is set from the page's
     * request, and while it is empty no result is sent.
     */
    private String mAddMedicalCallBack;
    /**
     * Same rule, for the query result.
     */
    private String mQueryMedicalCallBack;
    private Handler mHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // Both assignments come before super.onCreate, so the verify-code type and the handler are
        // already set when the base class's creation code runs.
        mVerifycodeType = "2";
        initHandler();
        super.onCreate(savedInstanceState);


    }

    @Override
    protected AddOrSearchMedicalPresenter createPresenter() {
        AddOrSearchMedicalPresenter presenter = new AddOrSearchMedicalPresenter();
        presenter.attachView(this);
        return presenter;
    }
    private void initHandler() {
        // The Handler is created on the main thread in onCreate, so handleMessage and its web view
        // calls run on that thread. The request kind comes in what, and for add and query a JSON
        // string comes in obj.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case Constants.MSG_JS_OPENQUERYAPGE://查询方法页面
                        // Looks up the how-to-query page address for the current city. An error or
                        // an empty address shows a toast instead of opening the page.
                        HtmlManager.getHtml("medicalHowToQuery", currentCity).subscribe(new ResponseSubscriber<String>() {

                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtils.show(application,"获取数据失败");
                            }

                            @Override
                            public void onNext(String url) {
                                if (TextUtils.isEmpty(url)){
                                    ToastUtils.show(application,"获取数据失败");
                                }else {
                                    gotoHowToQeury(url);
                                }
                            }
                        });
                        break;
                    case Constants.MSG_JS_ADDMEDICAL://添加页面
                        if (msg.obj != null) {
                            {
                                try {
                                    // Expects obj shaped as {"callback": name, "params": {...}}.
                                    // Every params entry is copied unchanged, then City is added,
                                    // replacing any City the page sent. Malformed JSON is logged
                                    // and no request is made.
                                    JSONObject object = new JSONObject(msg.obj.toString());
                                    mAddMedicalCallBack = object.getString("callback");
                                    JSONObject jsonParams = object.getJSONObject("params");
                                    Iterator<String> it = jsonParams.keys();
                                    Map<String,Object> map = new HashMap<String,Object>();
                                    while (it.hasNext()) {
                                        String key =it.next();
                                        Object value =jsonParams.get(key);
                                        map.put(key, value);
                                    }
                                    map.put("City",currentCity);
                                    mvpPresenter.addMedical(map);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                        break;
                    case Constants.MSG_JS_QUERYMEDICAL://查询页面
                        if (msg.obj != null) {
                            {
                                try {
                                    JSONObject object = new JSONObject(msg.obj.toString());
                                    mQueryMedicalCallBack = object.getString("callback");
                                    JSONObject jsonParams = object.getJSONObject("params");
                                    Iterator<String> it = jsonParams.keys();
                                    Map<String,Object> map = new HashMap<String,Object>();
                                    while (it.hasNext()) {
                                        String key =it.next();
                                        Object value =jsonParams.get(key);
                                        map.put(key, value);
                                    }
                                    // Same as the add case, plus a fixed cKey value, before the
                                    // presenter runs the query.
                                    map.put("cKey","5ZC05Yas");
                                    map.put("City",currentCity);
                                    mvpPresenter.queryMedical(map);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Static entry point for starting the bind flow from other screens. The source tag and
     * listener go into static fields, so a later call replaces them. mFromWhat is appended to page
     * URLs, and the listener receives the bound card in onAddCallback.
     */
    public static void JSStartAddMedical(Context context,String fromWhat,RequestCallback notifyLisener){
        mFromWhat = fromWhat;
        mNotifyListener = notifyLisener;
        Intent intent = new Intent(context,AddOrSearchMedicalActivity.class);
        intent.putExtra("intent_webview_title","绑定医保卡");
        intent.putExtra("intent_type","medicalAdd");
        context.startActivity(intent);
    }

    private void gotoHowToQeury(String url) {
        CoreSwitchBean switchBean = DataManager.createWebCoreSwitchBean("HowToQueryViewPage",url,"医保卡查询方法");
        startActivity(switchBean);
    }

    /**
     * Sends the add result to the page as callback('json'), with the JSON passed through
     * Utils.moveSingleQuotes before it goes inside the single-quoted argument. After a success
     * this is status 1 with an empty image and cid.
     */
    private void addMedicalCallback(int status, String image, String cid) {
        if (!TextUtils.isEmpty(mAddMedicalCallBack)) {
            Map<String,Object> map = new HashMap<String,Object>();
            map.put("status",status);
            map.put("image",image);
            map.put("cid",cid);
            JSONObject jsonObject = new JSONObject(map);
            String js = String.format("javascript:%s('%s')", mAddMedicalCallBack, Utils.moveSingleQuotes(jsonObject.toString()));
            mWebView.loadUrl(js);
        }
    }

    @Override
    protected String H5Activity() {
        // Logged-in users get the add page, and everyone else gets the query page.
        return application.isLogin?"MedicalAddPage":"MedicalQueryPage";
    }

    @Override
    protected void changeCity() {
        // Reloads the current page type for the new city, appending mFromWhat as a query when it
        // is set: url page.html with mFromWhat card gives page.html?from=card.
        HtmlManager.getHtml(mType, currentCity).subscribe(new ResponseSubscriber<String>() {
            @Override
            public void onError(Throwable e) {
                ToastUtils.show(application,"获取数据失败");
            }

            @Override
            public void onNext(String url) {
                if (TextUtils.isEmpty(url)){
                    ToastUtils.show(application,"获取数据失败");
                }else {
                    url = !TextUtils.isEmpty(mFromWhat) ? url + "?from=" + mFromWhat : url;
                    mWebView.loadUrl(url);
                }
            }
        });
    }

    @Override
    protected boolean isCitySurport(String city) {
        // A city counts as supported when DataManager returns non-empty info for it with argument
        // 1.
        return !TextUtils.isEmpty(DataManager.getDefaultCityInfo(city, 1));
    }

    @Override
    protected Handler getHandler() {
        return mHandler;
    }

    @Override
    protected List<FundCitiesBean> getCityList() {
        return StartUpDataManager.getInstance().get("medicalCities");
    }

    @Override
    protected boolean needMedicalShowSplash() {
        // Returns true only the first time a logged-in user reaches this check. The
        // shared-preference flag it writes stops the splash from showing again.
        if (application.isLogin && !SharePreferenceUtils.readBoolean(context, "isMedical_showSplash", false)) {
            SharePreferenceUtils.keepContent(context, "isMedical_showSplash", true);
            return true;
        }
        return false;
    }

    @Override
    protected boolean needMedicalSearchSplash() {
        // Same one-time rule for logged-out users, under its own preference key.
        if (!application.isLogin && !SharePreferenceUtils.readBoolean(context, "isMedical_search_showSplash", false)) {
            SharePreferenceUtils.keepContent(context, "isMedical_search_showSplash", true);
            return true;
        }
        return false;
    }

    @Override
    protected boolean needFundationSearchSplash() {
        return false;
    }

    @Override
    protected void openNearby() {
        Intent intent = new Intent(context, MedicalAgencyActivity.class);
        startActivity(intent);
    }

    @Override
    protected boolean needFundationSplash() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child activity that returns RESULT_OK closes this screen, whatever the request code.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onAddCallback(JSONObject json) {
        // Sends {id: Mid, account: AccountName} to the listener set by JSStartAddMedical. If a put
        // fails, the error is logged and the partial object is still sent. The page is then told
        // status 1.
        if  (mNotifyListener != null) {
            JSONObject result = new JSONObject();
            try {
                result.put("id", JsonUtil.getInt(json,"Mid"));
                result.put("account", JsonUtil.getValue(json,"AccountName"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            mNotifyListener.onSuccess(result.toString());
        }
        addMedicalCallback(1, "", "");
    }

    @Override
    public void onAddFailed(APIException e) {
        // A code of 1 or below, or a missing data payload, reports status -1 with no details.
        // Otherwise the code becomes the status and url and cid come from data, so code 3 with
        // data {url: u, cid: c} sends status 3, image u, cid c.
        if (e.code <= 1 || e.data == null) {
            addMedicalCallback(-1, "", "");
            return;
        }
        JSONObject jsonObject = JsonUtil.generateObject(e.data.toString());
        addMedicalCallback(e.code, JsonUtil.getValue(jsonObject,"url"), JsonUtil.getValue(jsonObject,"cid"));
    }

    @Override
    public void onQueryCallback(JSONObject result) {
        if (!TextUtils.isEmpty(mQueryMedicalCallBack)) {
            JSONObject resultJson;
            Map<String,Object> map = new HashMap<String,Object>();
            // A null result becomes status -1 with empty data. Otherwise status and data are
            // passed through, and RemainSum is read from data as a float, falling back to 0 when
            // data is absent.
            if (result == null){
                map.put("status",-1);
                map.put("data","");
                resultJson = new JSONObject(map);
            }else {
                map.put("status", JsonUtil.getInt(result,"status"));
                map.put("RemainSum",JsonUtil.getObject(result,"data")!=null? Utils.string2Float(JsonUtil.getValue(JsonUtil.getObject(result,"data"),"RemainSum")) :0f);
                map.put("data", JsonUtil.getObject(result,"data"));
                resultJson = new JSONObject(map);
            }
            String js = String.format("javascript:%s('%s')", mQueryMedicalCallBack, Utils.moveSingleQuotes(resultJson.toString()));
            mWebView.loadUrl(js);
        }
    }

}
