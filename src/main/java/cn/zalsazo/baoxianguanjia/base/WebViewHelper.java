/*
 * Hosts a ProgressWebView inside a caller-supplied RelativeLayout, with error and loading
 * overlays, WebView settings, a JavaScript bridge and a WebViewClient that toggles those overlays
 * through the shared flags isError and isShowLoading. The constructor runs view setup, then
 * listener setup, then data setup, and onInitData depends on mWebView already existing. A URL is
 * either loaded straight into the WebView or, when AppLifecycle's hijack map holds checkKey and
 * checkValue, fetched first with OkHttp and its response header compared with the expected value.
 * On a mismatch the host may be swapped for a mapped IP and refetched with a Host header, or an
 * error view is shown. Fetched HTML reaches the WebView through LoadHtmlRunnable. mTargetUrl and
 * mHost are written on OkHttp threads and read on the UI thread.
 */
package cn.zalsazo.baoxianguanjia.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.cache.CacheManager;
import cn.zalsazo.baoxianguanjia.model.AppLifecycle;
import cn.zalsazo.baoxianguanjia.model.JavaScriptInterface;
import cn.zalsazo.baoxianguanjia.rxretrofit.cookie.CookieJarImpl;
import cn.zalsazo.baoxianguanjia.rxretrofit.cookie.store.WebViewCookieStore;
import cn.zalsazo.baoxianguanjia.rxretrofit.host.HostConfig;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.request.CommonRequest;
import cn.zalsazo.baoxianguanjia.utils.AndroidUtils;
import cn.zalsazo.baoxianguanjia.utils.LogUtils;
import cn.zalsazo.baoxianguanjia.utils.NetWorkUtils;
import cn.zalsazo.baoxianguanjia.view.utils.DialogUtils;
import cn.zalsazo.baoxianguanjia.view.utils.ProgressWebView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

/**
 * 封装WebView 帮助类
 */
public class WebViewHelper implements Initialization{
    public static final String TAG = "WebViewHelper.class";
    private ProgressWebView mWebView = null;
    /**
     * Last URL reported by onPageStarted; it stays null until a page has started, and onClick uses
     * that to choose between rerunning loadUrl and reloading this URL.
     */
    private String mLinkUrl;
    /**
     * URL most recently passed to loadUrl, overwritten by the interceptor with a redirect target;
     * LoadHtmlRunnable uses it as the base URL.
     */
    private String mTargetUrl;
    private Activity mActivity;
    private Dialog mLoadingDialog;
    /**
     * True shows loading as a dialog; false toggles mLoadingLayout instead.
     */
    private boolean mIsLoadDialog = true;
    /**
     * Set by onReceivedError, read in onPageFinished to pick which view is shown, and cleared only
     * when the error layout is clicked.
     */
    private boolean isError = false;
    /**
     * Gates both showing and hiding the loading indicator; it starts false, so nothing appears
     * until enableShowLoading(true), and loadUrl turns it off for file: or content: URLs.
     */
    private boolean isShowLoading = false;
    private OnInteractionInterface mInteractionInterface;
    private RelativeLayout mRootView;
    private LinearLayout mLoadingLayout;
    private LinearLayout mErrorLayout;
    private JavaScriptInterface jsInterface;
    private WebViewCookieStore webViewCookieStore;
    /**
     * Built once by getClient and reused for every hijack check.
     */
    private OkHttpClient mClient;
    /**
     * Domain name that LoadHtmlRunnable writes back into the base URL; the interceptor never
     * overwrites it with an IP.
     */
    private String mHost;
    /**
     * Base URLs loaded through the IP-replacement path; onPageFinished removes each match and
     * injects loadIPScript once for it.
     */
    private List<String> mList;
    /**
     * Default user agent plus the app suffix, sent on OkHttp requests too so the check request
     * carries the same agent as the WebView.
     */
    private String mUA;
    /**
     * Order matters: onInitViews creates mWebView and mErrorLayout, which onInitListener and
     * onInitData then use.
     */
    public WebViewHelper(Activity mActivity, OnInteractionInterface mInteractionInterface, RelativeLayout mRootView){
        this.mActivity = mActivity;
        this.mInteractionInterface = mInteractionInterface;
        this.mRootView = mRootView;
        onInitViews();
        onInitListener();
        onInitData();
    }

    @Override
    public void onInitViews() {
        // Inflated without a parent, then added to mRootView with match-parent size.
        View webView = LayoutInflater.from(mActivity).inflate(R.layout.layout_webview, null);
        mRootView.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mWebView = webView.findViewById(R.id.webview);
        mWebView.setProgressBar((ProgressBar) webView.findViewById(R.id.web_progress));
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mErrorLayout = (LinearLayout) webView.findViewById(R.id.load_error);
        mLoadingLayout = (LinearLayout) webView.findViewById(R.id.loading_layout);
        // A null view from the interface keeps the default children defined in the layout.
        View errorView = mInteractionInterface.getErrorView();
        View loadingView = mInteractionInterface.getLoadingView();

        if (errorView != null) {
            mErrorLayout.removeAllViews();
            mErrorLayout.addView(errorView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
        }

        if (loadingView != null) {
            mLoadingLayout.removeAllViews();
            mLoadingLayout.addView(loadingView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
        }

        // Downloads are handed to any activity that handles ACTION_VIEW for the URL; if none
        // exists, the failure is only logged.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    mActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LogUtils.e(TAG, "no activity for download url = " + url);
                }
            }
        });
    }

    @Override
    public void onInitListener() {
        // Clicks are routed to onClick, which retries loading.
        mErrorLayout.setOnClickListener(this);
    }

    /**
     * Lazily builds the client used by checkHijack; webViewCookieStore must already be set, which
     * onInitData does before any check can run.
     */
    private OkHttpClient getClient(){
        if (mClient == null){
            // Automatic redirects are off so the interceptor sees each redirect and can record its
            // target in mTargetUrl.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .cookieJar(new CookieJarImpl(webViewCookieStore))
                    .followRedirects(false)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60,TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request().newBuilder().build();
                            Response response = chain.proceed(request);
                            String url = response.request().url().toString();
                            LogUtils.d("HIJACK_CHECK", "interceptor --- " + url + ",isRedirect = " + response.isRedirect());
                            // Only one redirect is followed here: the response to realReq is
                            // returned as it is.
                            if (response.isRedirect()){
                                Request realReq = parseRedirectRequest(response);
                                if (realReq != null){
                                    mTargetUrl = realReq.url().toString();
                                    String host = HttpUrl.parse(mTargetUrl).host();
                                    // A redirect to an IP keeps the previous domain in mHost, so
                                    // the base URL can still be rewritten to the name.
                                    if (!HostConfig.isIp(host)){
                                        mHost = host;
                                    }
                                    return chain.proceed(realReq);
                                }
                            }
                            return response;
                        }
                    });
            mClient = builder.build();
        }
        return mClient;
    }

    @Override
    public void onInitData() {
        // Created here rather than in getClient, which wraps this store in its cookie jar.
        webViewCookieStore = new WebViewCookieStore(mActivity);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // For example the default agent becomes "<default agent> YiBaoXian/<app version>".
        mUA = mWebView.getSettings().getUserAgentString();
        mUA = mUA + " YiBaoXian/" + AndroidUtils.getVersion(mActivity);
        settings.setUserAgentString(mUA);
        String cacheDir = CacheManager.getCachePath(mActivity);
        // With no network the WebView serves cached content first; otherwise it uses the default
        // cache policy.
        if("NONE".equals(NetWorkUtils.getNetWorkType(mActivity))){
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 自适应网络连接状态，决定是否从网络加载资源
        } else {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);// 自适应网络连接状态，决定是否从网络加载资源
        }

        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(cacheDir);
        // 1024 * 1024 * 5 is 5,242,880 bytes.
        settings.setAppCacheMaxSize(1024 * 1024 * 5);
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(CacheManager.getCacheDatebasePath(mActivity));
        settings.setGeolocationDatabasePath(CacheManager.getCacheDatebasePath(mActivity));
        settings.setGeolocationEnabled(true);
        jsInterface = mInteractionInterface.getJSInterface(mWebView);
        // Page scripts reach the interface object under the name bxdd_android.
        mWebView.addJavascriptInterface(jsInterface, "bxdd_android");
        mWebView.setWebViewClient(new MyWebView());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.load_error://错误布局
                mWebView.setVisibility(View.VISIBLE);
                mErrorLayout.setVisibility(View.GONE);
                onShowLoadingObject();
                isError = false;
                if (mLinkUrl == null) {// 劫持检查请求失败，页面从未开始加载
                    // Passing true repeats the hijack check, because no page has loaded yet.
                    loadUrl(true, mTargetUrl);
                } else {
                    mWebView.loadUrl(mLinkUrl);
                }
                break;
            default:
                break;
        }
    }

    public ProgressWebView getView(){
        return mWebView;
    }

    /**
     * 加载url
    */
    public void loadUrl(boolean isHijack, String url){
        // A null or empty URL goes straight to the error layout without loading anything.
        if (TextUtils.isEmpty(url)){
            mWebView.setVisibility(View.GONE);
            mErrorLayout.setVisibility(View.VISIBLE);
        } else {
            this.mTargetUrl = url;
            // The match is a substring test anywhere in the URL, not only at the scheme.
            if(url.contains("file:") || url.contains("content:")){
                isShowLoading = false;
            }
            // The check path runs only when requested, both check entries exist and OkHttp can
            // parse the URL; otherwise the URL loads directly below.
            if (isHijack && AppLifecycle.get().getHijackMap() != null){
                Object checkKey = AppLifecycle.get().getHijackMap().get("checkKey");
                Object checkValue = AppLifecycle.get().getHijackMap().get("checkValue");
                HttpUrl parsedUrl = HttpUrl.parse(url);
                if(checkKey != null && checkValue != null && parsedUrl != null) {
                    mHost = parsedUrl.host();
                    // The first request sends no extra headers and passes false, so a page served
                    // from the original host is not added to mList.
                    checkHijack(url, null, false);
                    // Returning here skips mWebView.loadUrl; the page is loaded later by
                    // LoadHtmlRunnable.
                    return;
                }
            }
            mWebView.loadUrl(url);
        }
    }

    /**
     * OkHttp calls the callback methods off the UI thread, so every view change inside is posted
     * with runOnUiThread or mWebView.post.
     */
    private void checkHijack(final String url, Map<String, String> headers, final boolean isHijack){
        final Object checkKey = AppLifecycle.get().getHijackMap().get("checkKey");
        final Object checkValue = AppLifecycle.get().getHijackMap().get("checkValue");
        new CommonRequest.Builder().url(url)
                .headers(headers)
                .header("User-Agent", mUA)
                .httpClient(getClient())
                .build(new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onHideLoadingObject();
                                mWebView.setVisibility(View.GONE);
                                mErrorLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read fully before the header check, so the same HTML can be
                        // shown whether or not the header matches.
                        String htmlStr = response.body().string();
                        String cValue = response.header(checkKey.toString());
                        HttpUrl httpUrl = HttpUrl.parse(url);
                        String host = httpUrl.host();
                        // For example, with checkKey "X-Check" and checkValue "ok", a response
                        // header of "ok" falls through to the final load; a missing header or any
                        // other value enters this block.
                        if ((TextUtils.isEmpty(cValue) || !cValue.equals(checkValue.toString()))) {
                            if (TextUtils.isEmpty(host)) {
                                mWebView.post(new LoadHtmlRunnable(isHijack, htmlStr));
                                return;
                            }
                            // The request already targeted an IP, either the original URL or the
                            // second round, so a mismatch now shows hijack_error_view and stops.
                            if (HostConfig.isIp(host)) {//ip 直接展示出异常页
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mRootView.findViewById(R.id.hijack_error_view).setVisibility(View.VISIBLE);
                                        if (mLoadingLayout.getVisibility() == View.VISIBLE){
                                            mLoadingLayout.setVisibility(View.GONE);
                                        }
                                    }
                                });
                                return;
                            }

                            Object hostIps = AppLifecycle.get().getHijackMap().get("hostIPs");
                            String realHost = null;
                            if (hostIps != null) {
                                // hostIPs is assumed to map domain names to replacement IPs.
                                realHost = ((Map<String, String>) hostIps).get(host);
                            }
                            // No IP is mapped for this host, so the unchecked HTML is shown
                            // anyway.
                            if (TextUtils.isEmpty(realHost)) {
                                mWebView.post(new LoadHtmlRunnable(isHijack, htmlStr));
                            } else {
                                Map<String, String> replaceHeader = new HashMap<>(1);
                                replaceHeader.put("Host", host);
                                String newUrl = url.replace(host, realHost);
                                // Passing true makes the resulting page get recorded in mList, so
                                // loadIPScript runs when it finishes.
                                checkHijack(newUrl, replaceHeader, true);
                            }
                            return;
                        }

                        mWebView.post(new LoadHtmlRunnable(isHijack, htmlStr));
                    }
                });


    }

    /**
     * Builds the follow-up request for a 3xx response, or returns null when Location is missing or
     * cannot be resolved against the request URL.
     */
    private Request parseRedirectRequest(Response userResponse) {
        String location = userResponse.header("Location");
        Request realReq = null;
        String method = userResponse.request().method();
        if (location != null) {
            // Don't follow redirects to unsupported protocols.
            HttpUrl url = userResponse.request().url().resolve(location);

            // Most redirects don't include a request body.
            Request.Builder requestBuilder = userResponse.request().newBuilder();
            if (url != null) {
                // Any request body is dropped; the method becomes GET when
                // HttpMethod.redirectsToGet says so, otherwise it is kept, and the body-describing
                // headers go too.
                if (HttpMethod.permitsRequestBody(method)) {
                    if (HttpMethod.redirectsToGet(method)) {
                        requestBuilder.method("GET", null);
                    } else {
                        requestBuilder.method(method, null);
                    }
                    requestBuilder.removeHeader("Transfer-Encoding");
                    requestBuilder.removeHeader("Content-Length");
                    requestBuilder.removeHeader("Content-Type");
                }

                // When redirecting across hosts, drop all authentication headers. This
                // is potentially annoying to the application layer since they have no
                // way to retain them.
                if (!sameConnection(userResponse, url)) {
                    requestBuilder.removeHeader("Authorization");
                }
                realReq = requestBuilder.url(url).build();
            }
        }

        return realReq;
    }

    /**
     * True only when host, port and scheme all match.
     */
    private boolean sameConnection(Response response, HttpUrl followUp) {
        HttpUrl url = response.request().url();
        return url.host().equals(followUp.host())
                && url.port() == followUp.port()
                && url.scheme().equals(followUp.scheme());
    }

    /**
     * Empty or null HTML is ignored; no base URL is set, unlike LoadHtmlRunnable.
     */
    public void loadHtml(String html){
        if (!TextUtils.isEmpty(html)) {
            mWebView.loadData(html, "text/html;charset=UTF-8", null);
        }
    }

    /**
     * Posts to the UI thread, so it can be called from OkHttp callbacks; the dialog is created
     * once and shown again on later calls.
     */
    public void onShowLoadingObject(){
        if (isShowLoading){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mIsLoadDialog) {
                        if (mLoadingDialog == null) {
                            mLoadingDialog = DialogUtils.showLoadingDialog(mActivity, "加载中...");
                        } else {
                            mLoadingDialog.show();
                        }
                    } else {
                        mLoadingLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Does nothing in dialog mode if the dialog was never created.
     */
    public void onHideLoadingObject(){
        if (isShowLoading){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mIsLoadDialog) {
                        if (mLoadingDialog != null) {
                            mLoadingDialog.dismiss();
                        }
                    } else {
                        mLoadingLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    public void enableShowLoading(boolean showLoading){
        isShowLoading = showLoading;
    }

    public void enableLoadingDialog(boolean showLoadingDialog){
        mIsLoadDialog = showLoadingDialog;
    }

    /**
     * Drives the loading indicator and the error overlay from page events and injects the IP
     * script after IP-replaced loads.
     */
    private class MyWebView extends BaseWebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d("HIJACK_CHECK", "onPageStarted ======== " + url);
            onShowLoadingObject();
            // Recording this lets a later retry reload the page instead of repeating the hijack
            // check.
            mLinkUrl = url;
            super.onPageStarted(view, url, favicon);
   		}
   		
   		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("HIJACK_CHECK", "shouldOverrideUrlLoading ======== " + url);
            // Always returns true, so the WebView never navigates by itself; when the delegate
            // declines, the base client is called and its result is discarded.
            boolean isIntercept = mInteractionInterface.shouldOverrideUrlLoading(view, url);
            if (!isIntercept) {
                super.shouldOverrideUrlLoading(view, url);
            }
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
   			 return super.shouldInterceptRequest(view, request);
   		}

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            Log.d("HIJACK_CHECK", "shouldInterceptRequest ======== " + url);
            return super.shouldInterceptRequest(view, url);
        }

        @Override
   		public void onPageFinished(WebView view, String url) {
            // Removing the URL makes the script run only once for each recorded load.
            if (mList != null && mList.contains(url)){
                mList.remove(url);
                if (AppLifecycle.get().getHijackMap() != null) {
                    Object ipScript = AppLifecycle.get().getHijackMap().get("loadIPScript");
                    if (ipScript != null) {
                        // A "javascript:" URL runs the script in the current page.
                        String js = "javascript:" + ipScript.toString();
                        Log.d("HIJACK_CHECK", "js ======== " + js);
                        view.loadUrl(js);
                    }
                }
            }

            onHideLoadingObject();
            super.onPageFinished(view, url);
			LogUtils.i(TAG, "loadFinish():url------>" + url);
            // onReceivedError runs before this for a failing load, so isError decides the final
            // view.
            if(isError){
                mWebView.setVisibility(View.GONE);
                mErrorLayout.setVisibility(View.VISIBLE);
            } else {
                mWebView.setVisibility(View.VISIBLE);
                mErrorLayout.setVisibility(View.GONE);
            }
		}
   		
   		@Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // INVISIBLE keeps the layout space until onPageFinished swaps the WebView for the
            // error layout.
            mWebView.setVisibility(View.INVISIBLE);
            onHideLoadingObject();
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogUtils.e(TAG, "loadErrorUrl = " + failingUrl);
            isError = true;
   		}
   	}
   	
   	/**
   	 * Host-supplied pieces: URL override decisions, optional error and loading views (null keeps
   	 * defaults), and the JS bridge object.
   	 */
   	public interface OnInteractionInterface {
        boolean shouldOverrideUrlLoading(WebView view, String url);
        View getErrorView();
        View getLoadingView();
        JavaScriptInterface getJSInterface(WebView webView);
        String getLink();
    }

    /**
     * Child views are removed before the WebView is destroyed; the JS interface is notified
     * afterwards.
     */
    public void destroy(){
        if(mWebView != null){
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        if (jsInterface != null){
            jsInterface.onDestroy();
        }
    }

    /**
     * Posted to mWebView so it runs on the UI thread; it loads fetched HTML under a base URL that
     * uses the domain name.
     */
    private class LoadHtmlRunnable implements Runnable{
        private String mHtml;
        private boolean isHijack;
        public LoadHtmlRunnable(boolean isHijack, String html){
            this.isHijack = isHijack;
            this.mHtml = html;
        }
        @Override
        public void run() {
            String baseUrl = mTargetUrl;
            String host = HttpUrl.parse(baseUrl).host();
            if (!host.equals(mHost)){
                baseUrl = baseUrl.replace(host, mHost);
            }
            Log.d("HIJACK_CHECK", "baseUrl ======== " + baseUrl);
            // Only loads that went through IP replacement are recorded for the script injection in
            // onPageFinished.
            if(isHijack){
                if (mList == null){
                    mList = new ArrayList<>();
                }
                mList.add(baseUrl);
            }
            mWebView.loadDataWithBaseURL(baseUrl, mHtml, "text/html", "UTF-8", null);
        }
    }
}
