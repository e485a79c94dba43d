/*
 * Web page activity that logs the user in from account data handed over by its page. The page
 * calls getFreeUserInformation with an encoded string, which is Base64-decoded, decrypted when
 * that succeeds, and parsed into mUserInfo. When the page later calls returnVCToFreeWeb,
 * saveToLogin marks the app as logged in, reports the user to AppLifecycle and opens MainActivity.
 * Both bridge methods post their work to the WebView, so they run in arrival order on the UI
 * thread and share mUserInfo there. The user data must arrive before the login call; otherwise the
 * login does nothing.
 */
package cn.zalsazo.baoxianguanjia.insurance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.zalsazo.baoxianguanjia.base.BaseWebViewActivity;
import cn.zalsazo.baoxianguanjia.bean.RegisterBean;
import cn.zalsazo.baoxianguanjia.main.MainActivity;
import cn.zalsazo.baoxianguanjia.model.AppLifecycle;
import cn.zalsazo.baoxianguanjia.model.JavaScriptInterface;
import cn.zalsazo.baoxianguanjia.mvp.BasePresenter;
import cn.zalsazo.baoxianguanjia.utils.Base64Util;
import cn.zalsazo.baoxianguanjia.utils.DES3Utils;
import cn.zalsazo.baoxianguanjia.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFreeInsuranceActivity extends BaseWebViewActivity {
    private RegisterBean.AccountInfo mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLeft(true, true, "免费领取保险");
    }

    @Override
    protected BasePresenter createPresenter() {
        // The presenter is attached to this activity before it is returned.
        BasePresenter presenter = new BasePresenter<>();
        presenter.attachView(this);
        return presenter;
    }

    @Override
    public String getLink() {
        String url = "http://www.portal.example/index.php/policy/getInfo";
        return url;
    }

    @Override
    public JavaScriptInterface getJSInterface(WebView mWebView) {
        // Passes the inherited handler so the bridge can reach this activity's message queue.
        return new MyJavaScriptInterface(this, mWebView, handler);
    }

    @Override
    protected String H5Activity() {
        return "FreeReceiveInsurancePage";
    }

    /**
     * 成功登录
     */
    private void saveToLogin() {
        // Does nothing if no account data has arrived yet or the last parse failed.
        if (mUserInfo == null) {
            return;
        }
        application.isLogin = true;
        AppLifecycle.get().onUserLogin(mUserInfo);
        // MainActivity is started without finishing this activity.
        Intent intent = new Intent(context, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Inner class, so its callbacks can read and write the enclosing activity's mWebView and
     * mUserInfo.
     */
    class MyJavaScriptInterface extends JavaScriptInterface {

        public MyJavaScriptInterface(Activity activity, WebView mWebView, Handler handler) {
            super(activity, mWebView, handler);
        }

        /**
         * H5将用户信息传给app
         */
        @JavascriptInterface
        public void getFreeUserInformation(final String result) {
            // JavascriptInterface methods are called on a WebView background thread, so the work
            // is posted to the view's UI thread.
            GetFreeInsuranceActivity.this.mWebView.post(new Runnable() {
                @Override
                public void run() {
                    // Null or empty input leaves any earlier mUserInfo in place.
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            String ss = result;
                            byte[] res = Base64Util.decode(ss);
                            // If Base64 decoding or decryption returns null, ss keeps the raw
                            // string and is parsed as JSON as it is.
                            if (res != null && DES3Utils.decryptMode(res) != null) {
                                ss = new String(DES3Utils.decryptMode(res));
                            }
                            LogUtils.d("BXDD/BaseWebViewActivity", "result received");
                            JSONObject object = new JSONObject(ss);

                            // A missing Uid, UserName or sKey, or a Uid that is not an int, throws
                            // JSONException, which resets mUserInfo to null so a later login call
                            // is ignored.
                            mUserInfo = new RegisterBean.AccountInfo();
                            mUserInfo.Uid = object.getInt("Uid");
                            mUserInfo.UserName = object.getString("UserName");
                            mUserInfo.sKey = object.getString("sKey");
                        } catch (JSONException e) {
                            mUserInfo = null;
                            Log.e(getClass().getCanonicalName(), e.toString());
                        }
                    }
                }
            });
        }

        /**
         * H5通知app进行登录
         */
        @JavascriptInterface
        public void returnVCToFreeWeb() {
            GetFreeInsuranceActivity.this.mWebView.post(new Runnable() {
                @Override
                public void run() {
                    saveToLogin();
                }
            });
        }
    }
}
