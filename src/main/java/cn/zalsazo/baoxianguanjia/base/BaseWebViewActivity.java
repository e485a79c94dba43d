/*
 * Abstract activity that shows one web page, whose link a subclass supplies, inside a
 * WebViewHelper. On creation it builds a message handler, inflates the web view layout, applies
 * the title and loading-dialog extras from the intent, then loads the link, or closes itself when
 * the link is empty. The helper calls back into this class for the JavaScript bridge, URL
 * overriding and loading or error views, which here default to no interception and no custom
 * views. Messages that reach the inherited handler, which the bridge receives, are passed to
 * handleChildMessage for subclasses to override. The helper is destroyed together with the
 * activity.
 */
package cn.zalsazo.baoxianguanjia.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.control.listener.JSUmengInterface;
import cn.zalsazo.baoxianguanjia.model.JavaScriptInterface;
import cn.zalsazo.baoxianguanjia.mvp.BasePresenter;
import cn.zalsazo.baoxianguanjia.mvp.MvpActivity;
import cn.zalsazo.baoxianguanjia.mvp.MvpView;
import cn.zalsazo.baoxianguanjia.view.utils.ProgressWebView;

public abstract class BaseWebViewActivity<T extends BasePresenter> extends MvpActivity<T> implements WebViewHelper.OnInteractionInterface, JSUmengInterface, MvpView{
    public static final String TAG = "BXDD/BaseWebViewActivity";
    private String title;
    protected ProgressWebView mWebView;
    protected WebViewHelper mWebViewHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The handler is assigned before the web view helper exists, so the bridge built in
        // getJSInterface never receives a null handler.
        super.onCreate(savedInstanceState);

        /**  初始化handler */
        initHandler();

        /**
         * Views & Data
         */
        initViewsAndData();
        enableSystemBarTint();
    }

    protected void initViewsAndData() {

        /** 获得页面的layout布局 */
        setContentView(R.layout.ad_webview);
        RelativeLayout container = (RelativeLayout) findViewById(R.id.webview_container);
        // This activity is passed twice: once as the context and once as the interaction callback
        // that supplies the bridge and the views.
        mWebViewHelper = new WebViewHelper(this, this, container);
        mWebView = mWebViewHelper.getView();

        // This must run after mWebViewHelper is assigned, because initIntent calls
        // enableLoadingDialog on it.
        initIntent();
        String link = getLink();
        if (!TextUtils.isEmpty(link)) {
            // The first argument is the hijack-check flag, which the fragment version computes.
            // Here it is always off.
            mWebViewHelper.loadUrl(false, link);
        } else {
            // A null or empty link leaves nothing to show, so the activity finishes straight away.
            finish();
        }
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                handleChildMessage(msg);
            }
        };
    }

    /**
     * Does nothing by default. Subclasses override it to react to messages posted to the handler.
     */
    public void handleChildMessage(Message msg) {
        // 由子类实现
    }

    private void initIntent() {
        Intent intent = getIntent();
        title = intent.getStringExtra("intent_webview_title");

        // The inherited back listener routes to onBackPressed, which here simply finishes the
        // activity.
        onBack = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        };

        // setLeft is only called when the title extra is present and not empty.
        if (!TextUtils.isEmpty(title)) {
            setLeft(true , true , title);
        }

        // The loading dialog is on unless the caller explicitly passes false.
        boolean isLoadDialog = intent.getBooleanExtra("intent_is_load_dialog", true);
        mWebViewHelper.enableLoadingDialog(isLoadDialog);
    }

    @Override
    public JavaScriptInterface getJSInterface(WebView mWebView) {
        return new JavaScriptInterface(this, mWebView, handler);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    public View getLoadingView() {
        return null;
    }

    @Override
    public View getErrorView() {
        return null;
    }

    @Override
    public void onBackPressed() {
        // Back never steps through the web history. It always closes the page.
        finish();
    }

    @Override
    public void onClick(View v) {}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebViewHelper.destroy();
    }
}
