/*
 * Opens an app page described by an entry in the assets file startPage.json, selected by its op
 * code. Creating a PageDeal does all the work. The constructor looks up the entry, loads the class
 * it names and sends the user to login when the entry requires it. It then starts an activity,
 * switches to a fragment, or opens a web page whose URL comes from the entry or from a server
 * request. The fragment and web routes cast the given Activity to BaseActivity.
 */
package cn.zalsazo.baoxianguanjia.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.base.BaseActivity;
import cn.zalsazo.baoxianguanjia.base.BaseWebViewFragment;
import cn.zalsazo.baoxianguanjia.bean.SingleUrlBean;
import cn.zalsazo.baoxianguanjia.bean.StartPageBean;
import cn.zalsazo.baoxianguanjia.corepage.core.CorePageManager;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.data.StartUpDataManager;
import cn.zalsazo.baoxianguanjia.login.LoginActivity;
import cn.zalsazo.baoxianguanjia.model.DataManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.DynamicAPI;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.OKHttpManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PageDeal {
    private Activity context;
    private int OP;
    private String opID;
    private String currentPageName;

    /**
     * All newlines and spaces are stripped before parsing, including any inside string values. The
     * first entry whose "op" matches is returned; "class", "type" and "checkLogin" are required on
     * it, while "page", "webPageInfo" and "params" are optional. No match or any JSON error gives
     * null.
     */
    private StartPageBean parsePageInfo(int op) {
        try {
            String jsonStr = CorePageManager.readFileFromAssets(context, "startPage.json").replaceAll("\n", "").replaceAll(" ", "");
            JSONArray array = new JSONArray(jsonStr);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                int parseOP = object.getInt("op");
                if (parseOP == op) {
                    StartPageBean bean = new StartPageBean();
                    bean.op = parseOP;
                    bean.clazz = object.getString("class");
                    bean.type = object.getInt("type");
                    bean.checkLogin = object.getBoolean("checkLogin");
                    bean.page = object.has("page") ? object.getString("page") : "";
                    bean.webPageInfo = object.has("webPageInfo") ? object.getJSONObject("webPageInfo") : null;
                    bean.params = object.has("params") ? object.getJSONObject("params") : null;
                    return bean;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Construction alone does the work: the page is opened, or not, before the constructor
     * returns, and an op with no entry does nothing.
     */
    public PageDeal(Activity context, int op, String opID, String currentPageName) {
        this.context = context;
        OP = op;
        this.opID = opID;
        this.currentPageName = currentPageName;
        StartPageBean pageBean = parsePageInfo(op);
        if (pageBean != null) {
            deal(pageBean);
        }
    }

    public PageDeal(Activity context, int op, String currentPageName) {
        this(context, op, null, currentPageName);
    }

    private void deal(final StartPageBean pageBean) {
        Class clazz = getClass(pageBean.clazz);
        // An entry whose class cannot be loaded is skipped entirely, including the login redirect.
        if (clazz != null) {
            // Login is checked before the type, so a logged-out user is sent to LoginActivity
            // instead of any protected page.
            if (pageBean.checkLogin && !BXApplication.getApplication().isLogin) {
                //去登录
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            } else {
                // Any other type value opens nothing.
                switch (pageBean.type) {
                    case 1:
                        //activity
                        Intent intent = new Intent(context, clazz);
                        if (pageBean.params != null) {
                            initIntent(intent, pageBean.params);
                        }
                        context.startActivity(intent);
                        break;
                    case 2:
                        //fragment
                        CoreSwitchBean switchBean = new CoreSwitchBean(pageBean.page, clazz);
                        // The fragment is identified by the entry's "page" and added to the back
                        // stack, so Back returns to the previous page.
                        switchBean.setAddToBackStack(true);
                        ((BaseActivity) context).startActivity(switchBean);
                        break;
                    case 3:
                        //webView
                        if (pageBean.webPageInfo != null) {
                            int urlType = JsonUtil.getInt(pageBean.webPageInfo, "urlType");
                            if (urlType == 1) { //后台动态获取
                                urlRequest(pageBean);
                            } else {
                                String url = JsonUtil.getValue(pageBean.webPageInfo, "url");
                                if (!TextUtils.isEmpty(url) && !url.contains("://")) {
                                    url = StartUpDataManager.getInstance().getHtmlUrl(url);
                                }
                                if (!TextUtils.isEmpty(url)) {
                                    webView(pageBean, url);
                                }
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Returns null after logging when the class does not exist.
     */
    private Class getClass(String className) {
        Class c = null;
        try {
            // className is relative to the app package, so "main.MessageActivity" becomes
            // cn.zalsazo.baoxianguanjia.main.MessageActivity.
            c = this.getClass().getClassLoader().loadClass("cn.zalsazo.baoxianguanjia." + className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            LogUtils.e("PageDeal", className + "不存在");
        }
        return c;
    }

    private void urlRequest(final StartPageBean pageBean) {
        // Here webPageInfo's "url" is the endpoint to request. The request runs on an IO thread,
        // the reply is parsed as SingleUrlBean, and its data.url is opened on the main thread.
        // Failures are left to ResponseSubscriber.
        new DynamicAPI.CommonBuilder<>().intercept().encrypt().url(JsonUtil.getValue(pageBean.webPageInfo, "url")).setClass(SingleUrlBean.class).build().request(OKHttpManager.generalizeBaseParams(context)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseSubscriber<SingleUrlBean>() {
            @Override public void onNext(SingleUrlBean o) {
                webView(pageBean, o.data.url);
            }
        });
    }

    /**
     * The title comes from webPageInfo's "title", or is empty when absent.
     */
    private void webView(StartPageBean pageBean, String url) {
        CoreSwitchBean switchBean = DataManager.createWebCoreSwitchBean(pageBean.page, url,
                JsonUtil.getValue(pageBean.webPageInfo, "title"));
        // The entry's class names the web page when it is one built on BaseWebViewFragment.
        Class clazz = getClass(pageBean.clazz);
        if (BaseWebViewFragment.class.isAssignableFrom(clazz)) {
            switchBean.setmClazz(clazz);
        }
        ((BaseActivity) context).startActivity(switchBean);
    }

    /**
     * Only String, Integer, Boolean and Long values become extras; doubles, nested objects, arrays
     * and JSON nulls are skipped. An exception stops the copying of any remaining keys.
     */
    private void initIntent(Intent intent, JSONObject params) {
        Iterator<String> keys = params.keys();
        try {
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = params.get(key);
                if (value instanceof String) {
                    intent.putExtra(key, value.toString());
                } else if (value instanceof Integer) {
                    intent.putExtra(key, (int) value);
                } else if (value instanceof Boolean) {
                    intent.putExtra(key, (boolean) value);
                } else if (value instanceof Long) {
                    intent.putExtra(key, (long) value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
