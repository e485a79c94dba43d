/*
 * Bridges script in a WebView to native Android features. Page script calls the
 * @JavascriptInterface methods with arguments, mostly JSON strings that name a callback. Most
 * methods hop onto the UI thread with post and do native work: opening pages, showing dialogs,
 * calling server APIs, reading stored login data or asking for location. They reply by loading a
 * "javascript:callback(...)" URL into the same WebView, and some calls instead hand their data to
 * the owner's Handler as numbered messages. Per-page state lives in instance fields, while event
 * callbacks sit in a static map keyed by Activity so broadcasts from triggerEvent can be routed,
 * and the owner must call onDestroy to release them.
 */
package cn.zalsazo.baoxianguanjia.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.base.BaseActivity;
import cn.zalsazo.baoxianguanjia.base.BaseOperateActivity;
import cn.zalsazo.baoxianguanjia.base.BaseWebViewFragment;
import cn.zalsazo.baoxianguanjia.bean.NavigationBarRightButtonBean;
import cn.zalsazo.baoxianguanjia.bean.RegisterBean;
import cn.zalsazo.baoxianguanjia.bean.UpdateVersionBean;
import cn.zalsazo.baoxianguanjia.bean.UserInfoRequest;
import cn.zalsazo.baoxianguanjia.control.listener.RequestCallback;
import cn.zalsazo.baoxianguanjia.corepage.base.BaseCoreActivity;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.data.Cards;
import cn.zalsazo.baoxianguanjia.data.Fund;
import cn.zalsazo.baoxianguanjia.data.Policy;
import cn.zalsazo.baoxianguanjia.fundation.AddOrSearchAccumulationActivity;
import cn.zalsazo.baoxianguanjia.insurance.AddInsurancePaperActivity;
import cn.zalsazo.baoxianguanjia.login.LoginActivity;
import cn.zalsazo.baoxianguanjia.main.MainActivity;
import cn.zalsazo.baoxianguanjia.medical.AddOrSearchMedicalActivity;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.OKHttpManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.exception.APIException;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.tools.medical.agency.LocationHelper;
import cn.zalsazo.baoxianguanjia.utils.AndroidUtils;
import cn.zalsazo.baoxianguanjia.utils.Base64Util;
import cn.zalsazo.baoxianguanjia.utils.ClickStatisticsUtils;
import cn.zalsazo.baoxianguanjia.utils.Constants;
import cn.zalsazo.baoxianguanjia.utils.DES3Utils;
import cn.zalsazo.baoxianguanjia.utils.JsonUtil;
import cn.zalsazo.baoxianguanjia.utils.LogUtils;
import cn.zalsazo.baoxianguanjia.utils.SharePreferenceUtils;
import cn.zalsazo.baoxianguanjia.utils.ToastUtils;
import cn.zalsazo.baoxianguanjia.utils.Utils;
import cn.zalsazo.baoxianguanjia.view.CommonDialogView;
import cn.zalsazo.baoxianguanjia.view.utils.DialogUtils;

import com.baidu.location.BDLocation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class JavaScriptInterface {

    /**
     * Log tag for the LogUtils calls in this class.
     */
    private static final String TAG = "BXDD/JavaScriptInterface";
    /**
     * Broadcast action shared by triggerEvent, the IntentFilter built in registerReceiver and the
     * check inside RegisterEventReceiver.onReceive; all three must use this same string for events
     * to arrive.
     */
    private static final String EVENT_CALLBACK_ACTION = "cn.zalsazo.baoxianguanjia.model.EVENT_CALLBACK";
    private WebView mWebView;
    private Activity mContext;
    /**
     * Marker returned by getPackageNameFromPlatform for the "weibo" and "all" platforms in place
     * of a real package name; it is then handed to Utils.checkAppAvailable like any package.
     */
    public static final String APP_DO_NOT_NEED_CHECK = "do not need check";

    /**
     * Loading dialog opened by the latest showAnimation; hideAnimation and the next showAnimation
     * dismiss it.
     */
    private Dialog mLoadingDialog;

    /**
     * Receives numbered Constants.MSG_JS_* messages for work the owning screen handles; only the
     * three-argument constructor sets it.
     */
    private Handler mHandler;

    /**
     * Name of the script function LoginReceiver calls after a login broadcast; set by
     * addLoginListener and cleared by removeLoginListener.
     */
    private String loginCallback;


    /**
     * Use this constructor for pages that call the methods forwarding to mHandler: getVerifyImage,
     * openQueryPage, openNearbyPage, getName, queryFund, addMedical and queryMedical, plus the
     * success message in addAccumulation.
     */
    public JavaScriptInterface(Activity context, WebView webView, Handler handler) {
        this.mHandler = handler;
        this.mWebView = webView;
        this.mContext = context;
    }

    /**
     * Leaves mHandler null, so it suits pages that never call the methods that forward messages to
     * the handler.
     */
    public JavaScriptInterface(Activity context, WebView webView) {
        this.mWebView = webView;
        this.mContext = context;
    }

    /**
     * Expects {"title","url"}; both are read with getString, so a missing key throws
     * JSONException, which is logged and no page opens. A null or empty argument is ignored.
     */
    @JavascriptInterface
    public void getDetail(final String params) {
        // Bridge calls arrive on a WebView background thread; posting to the WebView moves the
        // work onto the UI thread, where activities are started and the WebView is touched.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(params)) {
                    try {
                        JSONObject jsonObject = new JSONObject(params);
                        FindResponse find = new FindResponse();
                        find.title = jsonObject.getString("title");
                        find.url = jsonObject.getString("url");
                        // Opens the URL as a web page named GetDetailPage; mContext must be a
                        // BaseActivity or the cast throws.
                        CoreSwitchBean switchBean = DataManager.createWebCoreSwitchBean("GetDetailPage", find.url,
                                find.title);
                        // The checkHijack flag rides in the switch bean's bundle to the page being
                        // opened.
                        switchBean.getBundle().putBoolean("checkHijack", true);
                        ((BaseActivity) mContext).startActivity(switchBean);
                    } catch (JSONException e) {
                        Log.e(this.getClass().getCanonicalName(), e.toString());
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void updateSkey(final String skey) {

        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // The raw argument is decoded by AndroidUtils.decodeString before storing it as
                // user_skey in shared preferences.
                String value = AndroidUtils.decodeString(skey);
                if (!TextUtils.isEmpty(value)) {//只有在 skey 不为空时 更新
                    SharePreferenceUtils.keepContent(mContext, "user_skey", value);
                }
            }
        });
    }

    /**
     * Runs the share parsing on the UI thread; malformed JSON is printed and the call ends there.
     */
    @JavascriptInterface
    public void share(final String jsonStr) {

        mWebView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    parseJson2Share(jsonStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the six keys platform, title, content, image, url and callback with getString, so any
     * missing key throws to share, which prints it; the image field is Base64-decoded into bytes.
     */
    private void parseJson2Share(String params) throws JSONException {

        JSONObject json = new JSONObject(params);
        String platform = json.getString("platform");
        String title = json.getString("title");
        String content = json.getString("content");
        String iconUrl = json.getString("image");
        String url = json.getString("url");
        String callback = json.getString("callback");
        byte[] icon = Base64.decode(iconUrl, Base64.DEFAULT);
    }

    /**
     * Expects {"platform","callback"} and answers whether the app for that platform is available.
     */
    @JavascriptInterface
    public void checkAvailable(final String jsonStr) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    parseJson2Check(jsonStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void parseJson2Check(String params) throws JSONException {

        JSONObject json = new JSONObject(params);
        String platform = json.getString("platform");
        String callback = json.getString("callback");

        // The platform key is first turned into a package name, then checked with
        // Utils.checkAppAvailable.
        boolean isAvailable = Utils.checkAppAvailable(mContext, getPackageNameFromPlatform(platform));
        // The answer is passed as a bare number, not a quoted string, e.g. javascript:onCheck(1)
        // when available and javascript:onCheck(0) when not.
        int result = isAvailable ? 1 : 0;
        String checkCallback = String.format("javascript:%s(%s)", callback, result);
        mWebView.loadUrl(checkCallback);
    }

    /**
     * Maps a platform key to the package to test, using independent equals checks on literals so a
     * null platform is fine. The two chat keys share one package, "weibo" and "all" map to
     * APP_DO_NOT_NEED_CHECK, and any other key or null yields null.
     */
    private String getPackageNameFromPlatform(String platform) {

        String packageName = null;

        if ("weibo".equals(platform)) {
            packageName = APP_DO_NOT_NEED_CHECK;
        }
        if ("qq".equals(platform)) {
            packageName = "com.tencent.mobileqq";
        }
        if ("qzone".equals(platform)) {
            packageName = "com.qzone";
        }
        if ("wechat".equals(platform)) {
            packageName = "com.tencent.mm";
        }
        if ("wechatTimeline".equals(platform)) {
            packageName = "com.tencent.mm";
        }
        if ("all".equals(platform)) {
            packageName = APP_DO_NOT_NEED_CHECK;
        }
        return packageName;
    }

    /**
     * Passes the image string unchanged as the obj of an MSG_JS_GETVERIFYCODE message; the handler
     * decides what to do with it.
     */
    @JavascriptInterface
    public void getVerifyImage(final String image) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mHandler.sendMessage(mHandler.obtainMessage(Constants.MSG_JS_GETVERIFYCODE, image));
            }
        });
    }

    @JavascriptInterface
    public void openQueryPage() {

        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // Sends only the message code; the owning screen opens the query page itself.
                mHandler.sendEmptyMessage(Constants.MSG_JS_OPENQUERYAPGE);
            }
        });
    }

    @JavascriptInterface
    public void openNearbyPage() {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // Sends only the message code; the owning screen opens the nearby page itself.
                mHandler.sendEmptyMessage(Constants.MSG_JS_OPENNEARBY);
            }
        });
    }

    /**
     * Expects {"callback"} and forwards just the callback name to the owning screen.
     */
    @JavascriptInterface
    public void getName(final String params) {

        mWebView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    String callBack = jsonObject.getString("callback");
                    // An empty callback name sends no message at all.
                    if (!TextUtils.isEmpty(callBack)) {
                        mHandler.sendMessage(mHandler.obtainMessage(Constants.MSG_JS_GETNAME,
                                callBack));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Expects {"params": JSON string, "callback": name}; params is read as a string and parsed a
     * second time, then copied key by key into a map for addAccumulation.
     */
    @JavascriptInterface
    public void addFund(final String params) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "添加公积金请求的参数 ======》" + params);
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    String formParams = jsonObject.getString("params");
                    String mAddFundCallBack = jsonObject.getString("callback");

                    JSONObject newObject = new JSONObject(formParams);
                    Iterator<String> iterator = newObject.keys();
                    Map<String, Object> paramsMap = new HashMap<>();

                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // Values keep their JSON types (numbers, strings, nested objects) when
                        // copied into the request map.
                        paramsMap.put(key, newObject.get(key));
                    }
                    addAccumulation(paramsMap, mAddFundCallBack);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Adds session fields Uid, sKey, a fixed cKey, City and Version to the page's form fields,
     * replacing any same-named keys the page sent, then posts them with ApiModel.addFund. The
     * request runs on the io scheduler and results are observed on the main thread, and both
     * success and API error end in addFundCallback.
     */
    private void addAccumulation(Map<String, Object> paramsMap,
                                 final String addFundCallBack) {
        final Fund fund = new Fund();
        // Uid falls back to 0 when no user id is stored.
        paramsMap.put("Uid", SharePreferenceUtils.readInt(mContext, "user_uid", 0));
        paramsMap.put("sKey", SharePreferenceUtils.readString(mContext, "user_skey"));
        // cKey is a fixed string sent with every add request; getCompanyVerifyCode sends the same
        // value.
        paramsMap.put("cKey", "5ZC05Yas");
        // Defaults to 上海 unless the host activity is a BaseOperateActivity, which supplies its
        // current city.
        String city = "上海";
        if (mContext instanceof BaseOperateActivity) {
            city = ((BaseOperateActivity) mContext).getCurrentCity();
        }
        paramsMap.put("City", city);
        // Version comes from a new Fund; after a successful add the server's Version is written
        // back through setVersion.
        paramsMap.put("Version", fund.getVersion());
        ApiModel.create().addFund(paramsMap).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseSubscriber<String>() {

            @Override
            public void onNext(String formResults) {

                try {
                    JSONObject jsonResults = new JSONObject(formResults);
                    JSONObject data = jsonResults.getJSONObject("data");

                    // The local version advances only when fund.add accepts the returned data.
                    if (fund.add(data, true)) {
                        fund.setVersion(JsonUtil.getInt(jsonResults, "Version"));
                    }

                    // Tells the owning screen about the new account as {"id": Gid, "account":
                    // AccountName}; if filling the object throws, whatever was filled is still
                    // sent.
                    if (mHandler != null) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("id", JsonUtil.getInt(data, "Gid"));
                            object.put("account", JsonUtil.getValue(data, "AccountName"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        mHandler.sendMessage(mHandler.obtainMessage(Constants.MSG_JS_ADDFUN_SUCCESS, object.toString()));
                    }

                    // The server status is forwarded unchanged, whatever its JSON type, with empty
                    // image and cid.
                    Object object = jsonResults.get("status");

                    addFundCallback(addFundCallBack, object, "", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void apiError(APIException ex) {
                Object status = null;
                String image = "";
                String cid = "";
                if (ex.data != null) {
                    try {
                        String dataStr = ex.data.toString();
                        JSONObject jsonObject = new JSONObject(dataStr);
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        status = dataObject.get("status");
                        image = JsonUtil.getValue(dataObject, "url");
                        cid = JsonUtil.getValue(dataObject, "cid");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                addFundCallback(addFundCallBack, status, image, cid);
            }
        });
    }

    /**
     * Replies callback('<json>') on the UI thread and does nothing when no callback name was
     * given.
     */
    private void addFundCallback(final String addFundCallBack,
                                 final Object status,
                                 final Object image,
                                 final Object cid) {

        if (!TextUtils.isEmpty(addFundCallBack)) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> jsonParams = new HashMap<>();
                    // A null status becomes {"status":-1} with no image or cid; otherwise all
                    // three keys are sent, e.g. {"status":0,"image":"","cid":""} after a success
                    // whose server status was 0.
                    if (status == null) {
                        jsonParams.put("status", -1);
                    } else {
                        jsonParams.put("status", status);
                        jsonParams.put("image", image);
                        jsonParams.put("cid", cid);
                    }

                    JSONObject jsonObject = new JSONObject(jsonParams);
                    String returnJson = String.format("javascript:%s('%s')", addFundCallBack,
                            jsonObject.toString());
                    mWebView.loadUrl(returnJson);
                }
            });
        }
    }

    /**
     * Forwards the raw params string as the obj of MSG_JS_QUERYFUND; parsing is left to the
     * handler.
     */
    @JavascriptInterface
    public void queryFund(final String params) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "查询公积金请求的参数 ======》" + params);
                mHandler.sendMessage(mHandler.obtainMessage(Constants.MSG_JS_QUERYFUND, params));
            }
        });
    }

    /**
     * Finishes the activity that hosts this bridge.
     */
    @JavascriptInterface
    public void closePage() {

        mWebView.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("closePage>>>", mContext.getClass().getName());
                mContext.finish();
            }
        });
    }

    /**
     * Same effect as closePage() for pages that pass an argument.
     */
    @JavascriptInterface
    public void closePage(final String params) {

        mWebView.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("closePage>>>", mContext.getClass().getName());
                mContext.finish();
            }
        });
    }

    /**
     * 关闭指定页面
     *
     * @param params int
     */
    @JavascriptInterface
    public void closePages(final String params) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // Finishes the top count activities tracked in BXApplication's activity list,
                // removing each from the list before finishing it.
                BXApplication application = (BXApplication) mContext.getApplication();
                int count = Utils.String2Int(params);
                // count must be above 0 and below the list size, so at least one activity
                // survives. E.g. with 5 tracked activities, "2" removes indexes 4 then 3 and
                // leaves 3, while "5" or "0" does nothing.
                if (count > 0 && count < application.getActivityList().size()) {
                    for (int i = count; i > 0; i--) {
                        // The last index is read again on each pass because the list shrinks by
                        // one per removal.
                        int index = application.getActivityList().size() - 1;
                        Activity activity = application.getActivityList().get(index);
                        application.getActivityList().remove(index);
                        activity.finish();
                    }
                }
            }
        });

    }

    /**
     * Expects {"content": text}; a parse failure or an empty content shows the default loading
     * dialog instead.
     */
    @JavascriptInterface
    public void showAnimation(final String params) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                String loadingMsg = "";
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    loadingMsg = jsonObject.getString("content");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Closes any dialog this bridge showed earlier before the field is overwritten, so
                // the earlier dialog does not stay on screen without a reference to close it.
                DialogUtils.dismissDialog(mLoadingDialog);
                if (TextUtils.isEmpty(loadingMsg)) {
                    mLoadingDialog = DialogUtils.showLoadingDialog(mContext);
                } else {
                    mLoadingDialog = DialogUtils.showLoadingDialog(mContext, loadingMsg);
                }
            }
        });
    }

    /**
     * Closes the loading dialog opened by the latest showAnimation.
     */
    @JavascriptInterface
    public void hideAnimation() {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                DialogUtils.dismissDialog(mLoadingDialog);
            }
        });
    }

    /**
     * Expects {"content": text} and shows it as a toast; a missing key shows nothing.
     */
    @JavascriptInterface
    public void showMessage(final String params) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    String msg = jsonObject.getString("content");
                    ToastUtils.show(mContext, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts through mHandler rather than the WebView, then forwards the raw params as
     * MSG_JS_ADDMEDICAL; this path needs the three-argument constructor.
     */
    @JavascriptInterface
    public void addMedical(final String params) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "添加医保卡请求的参数 ======》" + params);
                mHandler.sendMessage(mHandler.obtainMessage(Constants.MSG_JS_ADDMEDICAL, params));
            }
        });
    }

    /**
     * Like addMedical, goes through mHandler and forwards the raw params as MSG_JS_QUERYMEDICAL.
     */
    @JavascriptInterface
    public void queryMedical(final String params) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mHandler.sendMessage(mHandler.obtainMessage(Constants.MSG_JS_QUERYMEDICAL, params));
            }
        });
    }

    /**
     * Opens LoginActivity on top of the current page.
     */
    @JavascriptInterface
    public void openLoginPage() {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Expects {"pageType","name","title"}, plus "type" when pageType is 2.
     */
    @JavascriptInterface
    public void openH5Page(final String params) {

        mWebView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(params);
                    int pageType = object.getInt("pageType");
                    final String name = object.getString("name");
                    final String title = object.getString("title");

                    String webUrl = "";
                    // pageType 2 asks HtmlManager for a URL by type and name and opens it when it
                    // arrives; pageType 1 builds a local URL from name with
                    // DataManager.getStartCheckPackageUrl; any other value does nothing.
                    if (pageType == 2) {
                        final String type = object.getString("type");
                        HtmlManager.getHtml(type, name).subscribe(new ResponseSubscriber<String>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                //提示
                                ToastUtils.show(mContext, "获取数据失败");
                            }

                            @Override
                            public void onNext(final String responseUrl) {

                                // An empty URL is handled like a failed request and only shows the
                                // toast.
                                if (TextUtils.isEmpty(responseUrl)) {
                                    ToastUtils.show(mContext, "获取数据失败");
                                } else {
                                    // The URL arrives asynchronously, so opening the page is
                                    // posted back to the UI thread.
                                    mWebView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            DialogUtils.dismissDialog();
                                            // The page name comes from type, not name, e.g. a type
                                            // containing "fundRegist" yields FundRegisterPage.
                                            startWebView(responseUrl, title, getPageName(type, 2));
                                        }
                                    });
                                }

                            }
                        });
                    } else if (pageType == 1) {
                        //本地固定
                        webUrl = DataManager.getStartCheckPackageUrl(mContext, name);
                        // Opened at once, since no request is needed for a local page.
                        startWebView(webUrl, title, getPageName(name, 1));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * Wraps the URL and title in a switch bean and starts it; mContext must be a BaseActivity.
     */
    private void startWebView(String webUrl, String title, String name) {
        CoreSwitchBean switchBean = DataManager.createWebCoreSwitchBean(name, webUrl, title);
        ((BaseActivity) mContext).startActivity(switchBean);
    }

    /**
     * Picks a page name by substring. For pageType 1 a key containing "singleCard" gives cardPage;
     * for any other pageType a key containing "fundRegist" gives FundRegisterPage; everything else
     * is unknownPage. E.g. ("singleCardA", 1) gives cardPage but ("singleCardA", 2) gives
     * unknownPage.
     */
    private String getPageName(String keyName, int pageType) {

        if (pageType == 1) {
            if (keyName.contains("singleCard")) {
                return "cardPage";
            }
        } else {
            if (keyName.contains("fundRegist")) {
                return "FundRegisterPage";
            }
        }
        return "unknownPage";
    }

    /**
     * Receives a number from script rather than JSON and hands it to Cards.updateCard on the UI
     * thread.
     */
    @JavascriptInterface
    public void updateCard(final int version) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                Cards.updateCard(mContext, version);
            }
        });
    }

    @JavascriptInterface
    public void updatePolicy(final String params) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // Fetches version info from the server and passes its p_version to a new Policy's
                // checkVersion.
                ApiModel.create().checkVersion().subscribe(new ResponseSubscriber<UpdateVersionBean>() {
                    @Override
                    public void onNext(UpdateVersionBean bean) {
                        new Policy().checkVersion(bean.data.getP_version());
                    }
                });
            }
        });
    }

    /**
     * Expects title, content, okTitle, cancelTitle, okCallback and cancelCallback, all required by
     * getString; each button closes the dialog and calls its script function with no arguments.
     */
    @JavascriptInterface
    public void showDialog(final String params) {

        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // A finishing activity cannot host a new dialog, so the call is dropped.
                if (mContext.isFinishing()) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(params);
                    String title = object.getString("title");
                    String content = object.getString("content");
                    String okTitle = object.getString("okTitle");
                    String cancelTitle = object.getString("cancelTitle");
                    String okCallback = object.getString("okCallback");
                    String cancelCallback = object.getString("cancelCallback");

                    // The listeners exist before the dialog does and receive it afterwards through
                    // setAlertDialog, which lets each one dismiss the dialog on click.
                    DialogOnclick okClick = new DialogOnclick(okCallback);
                    DialogOnclick cancelClick = new DialogOnclick(cancelCallback);
                    AlertDialog alertDialog = DialogUtils.showJsDialog(mContext, title, content, okTitle, cancelTitle, okClick, cancelClick);
                    okClick.setAlertDialog(alertDialog);
                    cancelClick.setAlertDialog(alertDialog);

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * The argument is the callback name itself, not JSON.
     */
    @JavascriptInterface
    public void getLoginUserInfo(final String params) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                String informations = "";
                // When logged in, the reply carries uid, name, idcard, phone, email, birthday, sex
                // and headImage plus "info"; when logged out it is an empty string, e.g.
                // javascript:cb('').
                if (((BXApplication) mContext.getApplication()).isLogin) {
                    Map<String, Object> jsonParams = new HashMap<>();
                    jsonParams.put("uid", SharePreferenceUtils.readInt(mContext, "user_uid", 0));
                    UserInfoRequest.UserInfo userInfo = DataManager.getUserInfo(mContext);
                    jsonParams.put("name", userInfo.CName);
                    jsonParams.put("idcard", userInfo.IDCard);
                    jsonParams.put("phone", userInfo.Mobile);
                    jsonParams.put("email", userInfo.Email);
                    jsonParams.put("birthday", userInfo.BirthDate);
                    jsonParams.put("sex", userInfo.Sexy);
                    jsonParams.put("headImage", userInfo.HeadImg);

                    // info holds userName, uid and skey as JSON, encrypted by
                    // DES3Utils.encryptMode and then Base64-encoded with Base64Util.
                    Map<String, String> desParams = new HashMap<>();
                    desParams.put("userName", userInfo.CName);
                    desParams.put("uid", "" + SharePreferenceUtils.readInt(mContext, "user_uid", 0));
                    desParams.put("skey", SharePreferenceUtils.readString(mContext, "user_skey"));
                    byte[] source = new JSONObject(desParams).toString().getBytes();
                    byte[] desData = DES3Utils.encryptMode(source);
                    jsonParams.put("info", Base64Util.encode(desData));
                    JSONObject jsonObject = new JSONObject(jsonParams);
                    informations = jsonObject.toString();
                }

                // The JSON goes through Utils.moveSingleQuotes before being placed inside the
                // single-quoted argument.
                String loginInfoCallback = String.format("javascript:%s('%s')", params,
                        Utils.moveSingleQuotes(informations));
                mWebView.loadUrl(loginInfoCallback);
            }
        });
    }

    /**
     * Accepts {"uid","skey","userName"} either as Base64 of DES3-encrypted JSON or as plain JSON.
     */
    @JavascriptInterface
    public void login(final String desJsonString) {

        mWebView.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(desJsonString)) {
                    try {
                        String jsonString = desJsonString;
                        byte[] data = Base64Util.decode(jsonString);
                        // If Base64 decoding or decryption returns null, the string from the step
                        // before is parsed instead.
                        if (data != null) {
                            data = DES3Utils.decryptMode(data);
                            if (data != null) {
                                jsonString = new String(data);
                            }
                        }


                        JSONObject jsonObject = new JSONObject(jsonString);
                        RegisterBean.AccountInfo accountInfo = new RegisterBean.AccountInfo();
                        // All three keys are required; a missing one throws before isLogin is set,
                        // so a bad payload leaves the login state unchanged.
                        accountInfo.Uid = jsonObject.getInt("uid");
                        accountInfo.sKey = jsonObject.getString("skey");
                        accountInfo.UserName = jsonObject.getString("userName");
                        ((BXApplication) mContext.getApplication()).isLogin = true;

                        // Runs after the app-wide login flag is set, handing the parsed account to
                        // AppLifecycle.
                        AppLifecycle.get().onUserLogin(accountInfo);
                    } catch (JSONException e) {
                        Log.e(this.getClass().getCanonicalName(), e.toString());
                    }
                }
            }
        });

    }

    /**
     * Click listener for one button of a script dialog; holds the script function name and, once
     * set, the dialog to close.
     */
    private class DialogOnclick implements View.OnClickListener {

        AlertDialog alertDialog;
        String callBack;

        public DialogOnclick(String callBack) {
            this.callBack = callBack;
        }

        public void setAlertDialog(AlertDialog alertDialog) {
            this.alertDialog = alertDialog;
        }

        @Override
        public void onClick(View v) {
            // Dismisses only if the dialog was supplied and is still showing.
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            // The callback is invoked with no arguments, e.g. javascript:onOk().
            String returnJson = String.format("javascript:%s()", callBack);
            mWebView.loadUrl(returnJson);

        }
    }


    /**
     * Receiver for EVENT_CALLBACK_ACTION broadcasts, at most one per bridge. Each
     * registerEventCallback replaces it; unregisterEventCallback releases it when this page's last
     * event goes, and onDestroy releases it too.
     */
    private RegisterEventReceiver eventReceiver;

    /**
     * Expects {"event","callback"}; registering the same event again replaces its callback.
     */
    @JavascriptInterface
    public void registerEventCallback(final String params) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // The receiver is registered again before parsing, so even a malformed call leaves
                // a fresh receiver in place.
                registerReceiver();

                try {
                    JSONObject json = new JSONObject(params);
                    String event = json.getString("event");
                    String callback = json.getString("callback");
                    // The pair is stored in the shared static map under this bridge's activity.
                    putEvent(event, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Drops the earlier receiver first so this bridge never holds two registrations that would
     * each deliver the same broadcast.
     */
    private void registerReceiver() {

        if (eventReceiver != null) {
            unRegisterReceiver(eventReceiver);
        }

        eventReceiver = new RegisterEventReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(EVENT_CALLBACK_ACTION);
        mContext.registerReceiver(eventReceiver, filter);
    }

    /**
     * Expects {"event"}; the receiver is released only when removeEvent reports that no events
     * remain for this activity.
     */
    @JavascriptInterface
    public void unregisterEventCallback(final String params) {

        mWebView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(params);
                    String event = object.getString("event");

                    if (removeEvent(event)) {
                        unRegisterReceiver(eventReceiver);
                        eventReceiver = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Expects {"event","param"}, both required, and broadcasts them under EVENT_CALLBACK_ACTION.
     * Every bridge with a live receiver, on this page or another, gets the broadcast and looks up
     * its own callback for that event.
     */
    @JavascriptInterface
    public void triggerEvent(final String params) {

        mWebView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(params);
                    String event = object.getString("event");
                    String param = object.getString("param");

                    // No broadcast is sent from a finishing activity.
                    if (mContext != null && !mContext.isFinishing()) {
                        Intent intent = new Intent(EVENT_CALLBACK_ACTION);
                        intent.putExtra(RegisterEventReceiver.DATA_EVENT, event);
                        intent.putExtra(RegisterEventReceiver.DATA_PARAMS, param);
                        mContext.sendBroadcast(intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Lets script make an HTTP call through OKHttpManager. Expects {"url","method","callback"}
     * with optional "header" and "body" strings, which default to empty strings when absent.
     */
    @JavascriptInterface
    public void sendRequest(final String jsonParams) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(jsonParams);
                    String url = jsonObject.getString("url");
                    String method = jsonObject.getString("method");
                    String header = "";
                    if (jsonObject.has("header")) {
                        header = jsonObject.getString("header");
                    }
                    String body = "";
                    if (jsonObject.has("body")) {
                        body = jsonObject.getString("body");
                    }
                    final String callBack = jsonObject.getString("callback");

                    // OkHttp runs this callback on a background thread, so both branches post back
                    // to the WebView before calling loadUrl.
                    OKHttpManager.getInstance(mContext).request(method, url, body, header, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {

                            mWebView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Map<String, Object> jsonParams = new HashMap<>();
                                    // A transport failure replies {"code":-1}, with no header or
                                    // body keys.
                                    jsonParams.put("code", -1);
                                    JSONObject jsonObject = new JSONObject(jsonParams);
                                    String returnJson = String.format("javascript:%s('%s')", callBack,
                                            Utils.moveSingleQuotes(jsonObject.toString()));
                                    mWebView.loadUrl(returnJson);
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {

                            final Map<String, Object> resCallback = new HashMap<String, Object>();

                            // Headers.get returns one value per name, the last one, so repeated
                            // headers collapse into one entry; the header key is left out when the
                            // response has no headers.
                            Headers responseHeaders = response.headers();
                            Set<String> names = responseHeaders.names();
                            if (names != null && !names.isEmpty()) {

                                Iterator<String> iterator = names.iterator();
                                Map<String, String> headers = new HashMap<String, String>();
                                while (iterator.hasNext()) {

                                    String key = iterator.next();
                                    String value = responseHeaders.get(key);
                                    headers.put(key, value);
                                }
                                JSONObject headDict = new JSONObject(headers);
                                resCallback.put("header", headDict);
                            }
                            // The HTTP status passes through as is, including codes such as 404;
                            // only transport failures give -1.
                            resCallback.put("code", response.code());
                            String bodyResult = "";
                            try {
                                // The body is read fully as a string and its bytes are
                                // Base64-encoded with Base64Util; a read error leaves body empty
                                // while code and header are still sent.
                                if (response.body() != null) {
                                    bodyResult = Base64Util.encode(response.body().string().getBytes());
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            resCallback.put("body", bodyResult);

                            mWebView.post(new Runnable() {
                                @Override
                                public void run() {
                                    JSONObject returnJson = new JSONObject(resCallback);
                                    String returnJsonString = String.format("javascript:%s('%s')", callBack,
                                            Utils.moveSingleQuotes(returnJson.toString()));
                                    LogUtils.d(TAG, returnJsonString);
                                    mWebView.loadUrl(returnJsonString);
                                }
                            });
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Creates the static map on first use, then adds or replaces the callback in the inner map for
     * mContext.
     */
    private void putEvent(String event, String callback) {
        if (mEvents == null) {
            mEvents = new HashMap<>(1);
        }
        Map<String, String> map = mEvents.get(mContext);
        if (map == null) {
            map = new HashMap<>();
        }

        map.put(event, callback);
        // Putting the inner map back matters when it was just created; for an existing map it is
        // the same object.
        mEvents.put(mContext, map);
    }

    /**
     * Returns the callback registered for the event under this activity, or null when the event is
     * empty or the map, the activity's entry or the event is missing.
     */
    private String getEvent(String event) {
        String callback = null;
        if (mEvents != null && !TextUtils.isEmpty(event)) {
            Map<String, String> map = mEvents.get(mContext);
            if (map != null) {
                callback = map.get(event);
            }
        }
        return callback;
    }

    /**
     * Returns true when this activity has no events left, and drops its entry in that case. It
     * also returns true when nothing was stored, so the receiver is still released. E.g. with
     * events a and b, removing a returns false, then removing b returns true.
     */
    private boolean removeEvent(String event) {
        boolean isRemove = true;
        if (mEvents != null) {
            Map<String, String> map = mEvents.get(mContext);
            if (map != null) {
                map.remove(event);
                isRemove = map.isEmpty();
                if (isRemove) {
                    mEvents.remove(mContext);
                } else {
                    mEvents.put(mContext, map);
                }
            }
        }
        return isRemove;
    }

    /**
     * Login broadcast receiver, at most one per bridge; addLoginListener swaps it and
     * removeLoginListener clears it.
     */
    private LoginReceiver mReceiver;

    /**
     * The argument is the script callback name.
     */
    @JavascriptInterface
    public void addLoginListener(final String params) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {

                loginCallback = params;

                // The previous receiver is unregistered before the new one is registered for
                // broadcast_login, so only the latest callback is called.
                unRegisterReceiver(mReceiver);
                mReceiver = new LoginReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("broadcast_login");
                mContext.registerReceiver(mReceiver, filter);
            }
        });

    }

    @JavascriptInterface
    public void removeLoginListener() {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // Clears both the receiver and the callback name so a later broadcast reaches
                // nothing.
                unRegisterReceiver(mReceiver);
                mReceiver = null;
                loginCallback = null;
            }
        });

    }

    /**
     * Does nothing for null; unregisterReceiver throws for a receiver that is not registered, and
     * that is caught and logged so teardown goes on.
     */
    private void unRegisterReceiver(BroadcastReceiver receiver) {
        if (receiver != null) {
            try {
                mContext.unregisterReceiver(receiver);
            } catch (Exception e) {
                LogUtils.e(TAG, "广播注销失败");
                e.printStackTrace();
            }
        }
    }

    /**
     * Expects {"type","callback"} and an optional "from". Type 2 opens the insurance entry page, 3
     * the fund page and 4 the medical card page, each after a click statistic; other types are
     * ignored.
     */
    @JavascriptInterface
    public void openAppPage(final String jsonStr) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // Declared final so the anonymous callbacks can put it into the reply.
                    final int type = jsonObject.getInt("type");
                    final String from = JsonUtil.getValue(jsonObject, "from");
                    final String callback = jsonObject.getString("callback");

                    switch (type) {
                        case 2:
                            ClickStatisticsUtils.click(mContext, "G01");
                            //保单页面
                            AddInsurancePaperActivity.JSStartAddInsurance(mContext, new RequestCallback() {
                                @Override
                                public void onSuccess(Object response) {
                                    // Each page reports back through openAppPageCallback with
                                    // result 0 on success and 1 on failure.
                                    openAppPageCallback(callback, type, 0, null);
                                }

                                @Override
                                public void onFailed(String failed) {
                                    openAppPageCallback(callback, type, 1, null);
                                }
                            });
                            break;
                        case 3:
                            ClickStatisticsUtils.click(mContext, "E01");
                            //公积金
                            AddOrSearchAccumulationActivity.JSStartAddFund(mContext, from, new RequestCallback() {
                                @Override
                                public void onSuccess(Object response) {
                                    String accountInfo = "";
                                    // For fund and medical pages the success response's toString
                                    // is handed on as account JSON; a null response sends none.
                                    if (response != null) {
                                        accountInfo = response.toString();
                                    }
                                    openAppPageCallback(callback, type, 0, accountInfo);
                                }

                                @Override
                                public void onFailed(String failed) {
                                    openAppPageCallback(callback, type, 1, null);
                                }
                            });
                            break;
                        case 4:
                            ClickStatisticsUtils.click(mContext, "F01");
                            //添加医保卡
                            AddOrSearchMedicalActivity.JSStartAddMedical(mContext, from, new RequestCallback() {
                                @Override
                                public void onSuccess(Object response) {
                                    String accountInfo = "";
                                    if (response != null) {
                                        accountInfo = response.toString();
                                    }
                                    openAppPageCallback(callback, type, 0, accountInfo);
                                }

                                @Override
                                public void onFailed(String failed) {
                                    openAppPageCallback(callback, type, 1, null);
                                }
                            });
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Merges type and result into the account JSON when one is given, e.g. {"id":5} for a fund
     * success gives id 5 plus type 3 and result 0. Empty or unparsable account info gives just
     * {"type":3,"result":0}.
     */
    private void openAppPageCallback(String callback, int type, int status, String accountInfo) {

        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(accountInfo)) {
            try {
                jsonObject = new JSONObject(accountInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        JsonUtil.putValue(jsonObject, "type", type);
        JsonUtil.putValue(jsonObject, "result", status);
        String checkCallback = String.format("javascript:%s('%s')", callback, Utils.moveSingleQuotes(jsonObject.toString()));
        mWebView.loadUrl(checkCallback);
    }

    /**
     * Asks AppLifecycle to run its version check on the UI thread.
     */
    @JavascriptInterface
    public void checkVersion() {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                AppLifecycle.get().checkVersion();
            }
        });
    }

    /**
     * Expects {"callback"} and replies with the device id held in Constants, type 1 and
     * OKHttpManager's channel.
     */
    @JavascriptInterface
    public void getDeviceId(final String params) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    String callback = JsonUtil.getValue(jsonObject, "callback");
                    JSONObject json = new JSONObject();
                    json.put("ID", Constants.deviceID);
                    json.put("type", 1);
                    json.put("channel", OKHttpManager.CHANNEL);
                    String checkCallback = String.format("javascript:%s('%s')", callback, Utils.moveSingleQuotes(json.toString()));
                    mWebView.loadUrl(checkCallback);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Runs on the calling bridge thread without posting. Expects {"params": object, "callback"};
     * the reply is the response text after Utils.moveSingleQuotes, or {"status":-1} on an API
     * error.
     */
    @JavascriptInterface
    public void queryInsurance(final String jsonStr) {

        try {
            JSONObject json = new JSONObject(jsonStr);
            JSONObject params = json.getJSONObject("params");
            final String callback = json.getString("callback");

            final String userName = JsonUtil.getValue(params, "username");
            // An aid saved from an earlier query for the same username is sent along; an empty
            // result adds nothing.
            String aid = DataManager.getRecordAidByUserName(userName);
            final String companyName = JsonUtil.getValue(params, "companyName");

            Map<String, Object> paramsMap = JsonUtil.json2Map(params);
            if (!TextUtils.isEmpty(aid)) {
                paramsMap.put("aid", aid);
            }

            ApiModel.create().insuranceQuery(paramsMap).subscribe(new ResponseSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    try {
                        JSONObject json = new JSONObject(s);
                        String psId = JsonUtil.getValue(json, "psId");
                        String aid = JsonUtil.getValue(json, "aid");
                        // A response carrying psId saves username, psId, aid and companyName, so
                        // the next query for that user finds the aid.
                        if (!TextUtils.isEmpty(psId)) {
                            //有 psId
                            DataManager.saveInsuranceQueryRecord(userName, psId, aid, companyName);
                        }
                        String js = String.format("javascript:%s('%s')", callback, Utils.moveSingleQuotes(s));
                        mWebView.loadUrl(js);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void apiError(APIException e) {
                    faildQuery(callback);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Replies {"status":-1} to the named callback.
     */
    private void faildQuery(String callback) {
        JSONObject object = new JSONObject();
        JsonUtil.putValue(object, "status", -1);

        String js = String.format("javascript:%s('%s')", callback, Utils.moveSingleQuotes(object.toString()));
        mWebView.loadUrl(js);
    }

    /**
     * Expects {"params": object, "callback"} and requests a company verification code with the
     * page's params.
     */
    @JavascriptInterface
    public void getCompanyVerifyCode(final String jsonStr) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    JSONObject params = json.getJSONObject("params");
                    final String callback = json.getString("callback");

                    Map<String, Object> map = JsonUtil.json2Map(params);
                    // Uid and sKey come from UserDataManager, and cKey is the same fixed value
                    // used by addAccumulation.
                    map.put("Uid", UserDataManager.getUserID(mContext));
                    map.put("sKey", UserDataManager.getSKey(mContext));
                    map.put("cKey", "5ZC05Yas");
                    ApiModel.create().getCompanyVerifyCode(map).subscribe(new ResponseSubscriber<String>() {
                        @Override
                        public void onNext(String s) {
                            String js = String.format("javascript:%s('%s')", callback, Utils.moveSingleQuotes(s));
                            mWebView.loadUrl(js);
                        }

                        @Override
                        public void apiError(APIException e) {
                            String js;
                            // On an API error the server's error body is relayed when present,
                            // otherwise {"status":-1}.
                            if (e.data != null) {
                                js = String.format("javascript:%s('%s')", callback, Utils.moveSingleQuotes(e.data.toString()));
                            } else {
                                JSONObject object = new JSONObject();
                                JsonUtil.putValue(object, "status", -1);
                                js = String.format("javascript:%s('%s')", callback, Utils.moveSingleQuotes(object.toString()));
                            }
                            mWebView.loadUrl(js);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows an OK-only notice on the current top activity rather than on mContext; pressing OK
     * pops back to the root page.
     */
    @JavascriptInterface
    public void onQueryInsuranceComplete() {
        mWebView.post(new Runnable() {
            @Override
            public void run() {

                Activity topActivity = BaseCoreActivity.getTopActivity();

                CommonDialogView dialogView = new CommonDialogView(topActivity);
                dialogView.show();
                // The cancel button is hidden, so OK is the only way through the dialog's
                // callback.
                dialogView.setCancelVisibility(View.GONE);
                dialogView.setTitleText("提示");
                dialogView.setContentText("登录成功！\n我们正在努力为您解析保单！");
                dialogView.setCallback(new CommonDialogView.OnCallback() {
                    @Override
                    public void onDone() {
                        BaseCoreActivity.popToRoot();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });

    }

    /**
     * Sends a broadcast_treasure_guide broadcast; registered receivers elsewhere decide what to
     * show.
     */
    @JavascriptInterface
    public void showHomepageTreasureGuide() {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mContext.sendBroadcast(new Intent("broadcast_treasure_guide"));
            }
        });
    }

    /**
     * Expects {"title","html"}; the HTML text is placed in the URL slot of the switch bean.
     */
    @JavascriptInterface
    public void openHTMLPage(final String params) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {

                try {
                    JSONObject jsonObject = new JSONObject(params);
                    String title = jsonObject.getString("title");
                    final String html = jsonObject.getString("html");

                    CoreSwitchBean switchBean = DataManager.createWebCoreSwitchBean("HTMLPage", html, title);
                    // The page is flagged with intent_is_html and targeted at BaseWebViewFragment.
                    switchBean.setmClazz(BaseWebViewFragment.class);
                    switchBean.getBundle().putBoolean("intent_is_html", true);
                    ((BaseActivity) mContext).startActivity(switchBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Expects {"callback"} and replies with the string from Policy.getStr.
     */
    @JavascriptInterface
    public void getFamilyPolicyData(final String params) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    String callback = jsonObject.getString("callback");

                    Policy policy = new Policy();

                    String data = policy.getStr();
                    // When that string is empty, {"data":""} is sent so the page still receives
                    // JSON.
                    if (TextUtils.isEmpty(data)) {
                        JSONObject object = new JSONObject();
                        object.put("data", "");
                        data = object.toString();
                    }
                    String checkCallback = String.format("javascript:%s('%s')", callback, Utils.moveSingleQuotes(data));
                    mWebView.loadUrl(checkCallback);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Static, so every bridge in the process shares it and it outlives any one page; entries are
     * keyed by each bridge's activity and removed by removeEvent or onDestroy.
     */
    private static Map<Activity, Map<String, String>> mEvents;

    /**
     * Builds the same payload as getLoginUserInfo, reading stored values through the broadcast's
     * context, and calls loginCallback with it.
     */
    class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Only broadcast_login is handled, matching the filter set up in addLoginListener.
            if ("broadcast_login".equals(action)) {

                Map<String, Object> jsonParams = new HashMap<>();
                jsonParams.put("uid", SharePreferenceUtils.readInt(context, "user_uid", 0));
                UserInfoRequest.UserInfo userInfo = DataManager.getUserInfo(context);
                jsonParams.put("name", userInfo.CName);
                jsonParams.put("idcard", userInfo.IDCard);
                jsonParams.put("phone", userInfo.Mobile);
                jsonParams.put("email", userInfo.Email);
                jsonParams.put("birthday", userInfo.BirthDate);
                jsonParams.put("sex", userInfo.Sexy);
                jsonParams.put("headImage", userInfo.HeadImg);

                Map<String, String> desParams = new HashMap<>();
                desParams.put("userName", userInfo.CName);
                desParams.put("uid", "" + SharePreferenceUtils.readInt(context, "user_uid", 0));
                desParams.put("skey", SharePreferenceUtils.readString(context, "user_skey"));
                byte[] source = new JSONObject(desParams).toString().getBytes();
                byte[] desData = DES3Utils.encryptMode(source);
                jsonParams.put("info", Base64Util.encode(desData));
                JSONObject jsonObject = new JSONObject(jsonParams);
                String informations = jsonObject.toString();
                String loginCallbackString = String.format("javascript:%s('%s')", loginCallback,
                        Utils.moveSingleQuotes(informations));
                mWebView.loadUrl(loginCallbackString);
            }
        }
    }

    /**
     * Clears the login flag and header image, notifies AppLifecycle, then starts MainActivity with
     * openLogin set to true and finishes this page.
     */
    @JavascriptInterface
    public void logoutAndOpenLogin() {

        mWebView.post(new Runnable() {
            @Override
            public void run() {
                BXApplication.getApplication().isLogin = false;
                BXApplication.getApplication().headerImg = null;
                AppLifecycle.get().onUserLogout();
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.putExtra("openLogin", true);
                // CLEAR_TOP finishes the activities above an existing MainActivity so the login
                // flow starts from it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intent);
                mContext.finish();
            }
        });

    }

    /**
     * Routes EVENT_CALLBACK_ACTION broadcasts to the script callback this bridge registered for
     * the event.
     */
    private class RegisterEventReceiver extends BroadcastReceiver {

        /**
         * Extra keys written by triggerEvent and read in onReceive.
         */
        public static final String DATA_EVENT = "data_event";
        public static final String DATA_PARAMS = "data_params";

        @Override
        public void onReceive(Context context, final Intent intent) {

            // Broadcasts are delivered on the main thread; posting still puts the script call
            // after pending WebView work.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    if (intent != null && intent.getAction().equals(EVENT_CALLBACK_ACTION)) {
                        String event = intent.getStringExtra(DATA_EVENT);
                        String param = intent.getStringExtra(DATA_PARAMS);

                        String callback = getEvent(event);
                        String loadUrl;
                        // An empty param calls the function with no argument, e.g. onEvt();
                        // otherwise onEvt('<param>').
                        if (TextUtils.isEmpty(param)) {
                            loadUrl = String.format("javascript:%s()", callback);
                        } else {
                            loadUrl = String.format("javascript:%s('%s')", callback, Utils.moveSingleQuotes(param));
                        }
                        mWebView.loadUrl(loadUrl);
                    }
                }
            });
        }

    }

    /**
     * Expects a JSON array of {title, image, callback}.
     */
    @JavascriptInterface
    public void setNavigationBarRightButtons(final String params) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {

                try {
                    List<NavigationBarRightButtonBean> buttonList = new ArrayList<>();

                    JSONArray jsonArray = new JSONArray(params);
                    int size = jsonArray.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        NavigationBarRightButtonBean buttonBean = new NavigationBarRightButtonBean();
                        buttonBean.title = JsonUtil.getValue(json, "title");
                        buttonBean.image = JsonUtil.getValue(json, "image");
                        buttonBean.callback = JsonUtil.getValue(json, "callback");
                        // Each entry is inserted at the front, reversing the order, so the last
                        // array entry is laid out first at the right edge and the buttons read
                        // left to right in array order.
                        buttonList.add(0, buttonBean);
                    }

                    setNavigationBarRightButtons(buttonList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Runs on the UI thread and fills the header's right layout, removing any buttons already
     * there first.
     */
    private void setNavigationBarRightButtons(List<NavigationBarRightButtonBean> buttonList) {

        final List<NavigationBarRightButtonBean> finalList = buttonList;
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseActivity baseActivity = (BaseActivity) mContext;
                Fragment fragment = baseActivity.getTopFragment();
                RelativeLayout rightLayout = null;
                // With a fragment on top, its header_right_layout is used; without one, the
                // window's right_layout is used.
                if (fragment != null) {
                    View rootView = fragment.getView();
                    if (rootView != null) {
                        View mRight = rootView.findViewById(cn.zalsazo.baoxianguanjia.R.id.header_right_layout);
                        if (mRight instanceof RelativeLayout) {
                            rightLayout = (RelativeLayout) mRight;
                        }
                    }
                } else {
                    View decorView = mContext.getWindow().getDecorView();
                    rightLayout = (RelativeLayout) decorView.findViewById(cn.zalsazo.baoxianguanjia.R.id.right_layout);
                }

                if (rightLayout != null) {
                    rightLayout.removeAllViews();
                    int size = finalList.size();
                    for (int i = 0; i < size; i++) {

                        final NavigationBarRightButtonBean buttonBean = finalList.get(i);
                        View child;

                        // A non-empty image is Base64-decoded into a bitmap and shown as an image
                        // button; otherwise the title is shown as white 14sp text.
                        if (!TextUtils.isEmpty(buttonBean.image)) {

                            byte[] data = Base64.decode(buttonBean.image, Base64.DEFAULT);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

                            ImageView imageView = new ImageView(mContext);
                            imageView.setImageBitmap(bitmap);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);//缩放图像以适应视图边界。图像的长宽比被忽略。
                            imageView.setPadding(10, 10, 10, 10);
                            // Ids start at 1 so each later child can be placed LEFT_OF the one
                            // before by id.
                            imageView.setId(i + 1);
                            child = imageView;
                        } else {
                            TextView textView = new TextView(mContext);
                            textView.setGravity(Gravity.CENTER);
                            textView.setText(buttonBean.title);
                            textView.setTextColor(Color.WHITE);
                            textView.setTextSize(14);
                            textView.setId(i + 1);
                            child = textView;
                        }

                        child.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A click calls the button's script function with no arguments.
                                mWebView.loadUrl(String.format("javascript:%s()", buttonBean.callback));
                            }
                        });
                        // Each button is a 30dp square converted to pixels, with a 10dp right
                        // margin.
                        int wh = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f,
                                rightLayout.getResources().getDisplayMetrics());
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(wh, wh);
                        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        // E.g. array [A,B,C] becomes list [C,B,A]: C gets id 1 at the right edge,
                        // B gets id 2 left of 1, and A gets id 3 left of 2.
                        if (i == 0) {
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        } else {
                            layoutParams.addRule(RelativeLayout.LEFT_OF, i);
                        }
                        layoutParams.setMargins(0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f,
                                rightLayout.getResources().getDisplayMetrics()), 0);

                        rightLayout.addView(child, layoutParams);
                    }
                }
            }
        });
    }

    /**
     * Expects {"callback"} and asks LocationHelper for a location.
     */
    @JavascriptInterface
    public void getLocationInfo(final String params) {

        mWebView.post(new Runnable() {
            @Override
            public void run() {
                JSONObject object = JsonUtil.generateObject(params);
                final String callback = JsonUtil.getValue(object, "callback");

                LocationHelper helper = new LocationHelper(mContext);
                helper.requestLocation(new LocationHelper.OnGetLocationListener() {
                    @Override
                    public void onStartLocation() {
                    }

                    @Override
                    public void onLocationFailed(int error) {

                        // On failure replies status -1 with an empty city and no coordinates.
                        Map<String, Object> jsonParams = new HashMap<>();
                        jsonParams.put("status", -1);
                        jsonParams.put("city", "");
                        jsonParams.put("longitude", null);
                        jsonParams.put("latitude", null);
                        JSONObject locationInfo = new JSONObject(jsonParams);

                        String loginInfoCallback = String.format("javascript:%s('%s')", callback,
                                Utils.moveSingleQuotes(locationInfo.toString()));
                        mWebView.loadUrl(loginInfoCallback);
                    }

                    @Override
                    public void onGetLocation(BDLocation bdLocation) {
                        // On success replies status 1 with the city, longitude and latitude from
                        // the location result.
                        String city = bdLocation.getCity();
                        double latitude = bdLocation.getLatitude();
                        double longitude = bdLocation.getLongitude();

                        Map<String, Object> jsonParams = new HashMap<>();
                        jsonParams.put("status", 1);
                        jsonParams.put("city", city);
                        jsonParams.put("longitude", longitude);
                        jsonParams.put("latitude", latitude);
                        JSONObject locationInfo = new JSONObject(jsonParams);

                        String loginInfoCallback = String.format("javascript:%s('%s')", callback,
                                Utils.moveSingleQuotes(locationInfo.toString()));
                        mWebView.loadUrl(loginInfoCallback);
                    }
                });
            }
        });
    }

    /**
     * The owner must call this when the page goes away. It removes this activity's entries from
     * the shared static map, which would otherwise keep a reference to the activity, and
     * unregisters both receivers.
     */
    public void onDestroy() {

        if (mContext != null && mEvents != null) {
            mEvents.remove(mContext);
        }

        if (eventReceiver != null) {
            unRegisterReceiver(eventReceiver);
            eventReceiver = null;
        }

        if (mReceiver != null) {
            unRegisterReceiver(mReceiver);
            mReceiver = null;
        }
    }
}
