/*
 * Fragment that shows either a URL or raw HTML through a WebViewHelper, and lets page file inputs
 * upload a photo, file or camera shot. setContentView creates the handler, and onInitViews then
 * builds the helper, reads the arguments and loads the content. When the web view asks for a file,
 * the callback is stored and a popup is shown. A choice in the popup starts an activity for
 * result, and onActivityResult passes the chosen Uri, or null, to the stored callback through
 * onFileChooseBack. Back steps through the web history only when the caller turned off back-once.
 */
package cn.zalsazo.baoxianguanjia.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.control.listener.JSUmengInterface;
import cn.zalsazo.baoxianguanjia.model.JavaScriptInterface;
import cn.zalsazo.baoxianguanjia.utils.FileUtils;
import cn.zalsazo.baoxianguanjia.utils.Utils;
import cn.zalsazo.baoxianguanjia.view.utils.ProgressWebView;
import cn.zalsazo.baoxianguanjia.view.utils.SelectPicPopupWindow;

import java.io.File;

/**
 * 描述： 通用WebView Fragment. <p/>
 */
public class BaseWebViewFragment extends BaseFragment implements WebViewHelper.OnInteractionInterface, JSUmengInterface, ProgressWebView.FileOperateListener {
    public static final String TAG = "YBX/BaseWebViewFragment";
    /**
     * These request codes are matched in onActivityResult to decide how the chosen Uri is read.
     */
    private static final int REQUEST_CHOOSE_PHOTO = 10;
    private static final int REQUEST_CHOOSE_FILE = 11;
    private static final int REQUEST_OPEN_CAMERA = 12;

    /**
     * 是否显示TopBar
     */
    protected boolean isShowActionBar = true;

    protected WebViewHelper mWebViewHelper;
    protected Handler mHandler;

    /**
     * Argument key that turns on hijack checking for the URL load. A subclass can also force it
     * through forceCheckHijack.
     */
    public final static String CHECK_HIJACK = "checkHijack";

    /**
     * Holds the pending single-Uri upload callback until a result arrives. It is cleared after it
     * is answered.
     */
    private ValueCallback<Uri> uploadMsg;
    /**
     * Where the camera is told to write its picture. The camera result carries no Uri, so this
     * path is returned instead.
     */
    private Uri pathUri;
    private SelectPicPopupWindow mWindow;
    /**
     * Holds a URL or an HTML string, depending on isHtml.
     */
    private String mWebLinkOrHtml;

    /**
     * When true, which is the default, back leaves the fragment even if the web view has history.
     */
    private boolean mOnceClickBack = true;
    private boolean isHtml;
    private boolean isCheckHijack;
    /**
     * Holds the pending array-style upload callback, used when no single-Uri callback is waiting.
     */
    private ValueCallback<Uri[]> android5UploadMsg;

    @Override
    public void onInitViews() {
        initViewsAndData();
    }

    @Override
    public void onInitData() {
    }

    @Override
    public void onInitListener() {
    }

    @Override
    public View setContentView(LayoutInflater inflater) {
        // mHandler is created together with the view, so getJSInterface can give it to the bridge.
        View view = inflater.inflate(R.layout.fragment_webview, null);

        /**
         * 初始化handler
         */
        initHandler();

        return view;
    }

    protected void initViewsAndData() {
        RelativeLayout viewContainer = (RelativeLayout) findViewById(R.id.webview_container);
        mWebViewHelper = new WebViewHelper(getActivity(), this, viewContainer);
        // Registers this fragment so that file-input requests from the page reach openFileChooser.
        mWebViewHelper.getView().setFileCallback(this);
        initIntent();

        // getLink is only used as a fallback when no intent_url argument was given. By default it
        // returns null.
        if (TextUtils.isEmpty(mWebLinkOrHtml)) {
            mWebLinkOrHtml = getLink();
        }

        if (isHtml) {
            mWebViewHelper.loadHtml(mWebLinkOrHtml);
        } else {
            // Hijack checking is on if either the argument flag or the subclass override asks for
            // it.
            mWebViewHelper.loadUrl(isCheckHijack || forceCheckHijack(), mWebLinkOrHtml);
        }

        mWindow = new SelectPicPopupWindow(mActivity, this);
    }

    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                handleChildMessage(msg);
            }
        };
    }

    public void handleChildMessage(Message msg) {
        // 由子类实现
    }

    public boolean forceCheckHijack() {
        return false;
    }

    private void initIntent() {
        // With no arguments the defaults stay as they are: URL mode, back-once on, and the title
        // bar untouched.
        if (getArguments() != null) {
            Bundle data = getArguments();
            mWebLinkOrHtml = data.getString("intent_url");
            String title = data.getString("intent_webview_title");
            boolean showTitle = data.getBoolean("intent_show_title", true);
            isHtml = data.getBoolean("intent_is_html", false);
            mOnceClickBack = data.getBoolean("intent_isbackonce", true);

            isCheckHijack = data.getBoolean(CHECK_HIJACK, false);

            if (!showTitle) {
                hideTitleBar();
            } else {
                if (TextUtils.isEmpty(title)) {
                    // An empty title falls back to a fixed label rather than leaving the bar
                    // blank.
                    title = "HTML页面";
                }
                setTitle(title, this);
            }

            // The modal dialog is replaced by the inline loading indicator, but only when
            // arguments exist.
            mWebViewHelper.enableLoadingDialog(false);
            mWebViewHelper.enableShowLoading(true);
        }
    }

    @Override
    public String getLink() {
        return null;
    }

    @Override
    public JavaScriptInterface getJSInterface(WebView mWebView) {
        return new JavaScriptInterface(getActivity(), mWebView, mHandler);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back_ib:
                onBackPressed();
                break;
            case R.id.tv_take_photo:
                // pathUri is stored because onActivityResult must return it; the camera's result
                // intent is not read.
                pathUri = Uri.fromFile(new File(FileUtils.getImagePath()));
                Intent intent = Utils.openCamera(pathUri);
                startActivityForResult(intent, REQUEST_OPEN_CAMERA);
                break;
            case R.id.tv_choose_file:
                intent = Utils.startChooseFile();
                startActivityForResult(intent, REQUEST_CHOOSE_FILE);
                break;
            case R.id.tv_choose_photo:
                intent = Utils.openGallery();
                startActivityForResult(intent, REQUEST_CHOOSE_PHOTO);
                break;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        boolean isConsumeBack = false;
        // Example: with history present and intent_isbackonce set to false, this goes back one
        // page and returns true. With the default true, it pops the fragment and returns false.
        if (mWebViewHelper.getView().canGoBack() && !mOnceClickBack) {
            mWebViewHelper.getView().goBack();
            isConsumeBack = true;
        } else {
            popToBack();
        }
        return isConsumeBack;
    }

    @Override
    public View getErrorView() {
        return null;
    }

    @Override
    public View getLoadingView() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case REQUEST_OPEN_CAMERA:
                // A cancelled shot returns null. pathUri is then cleared so a later result cannot
                // reuse an old path.
                onFileChooseBack(resultCode == Activity.RESULT_OK ? pathUri : null);
                pathUri = null;
                break;
            case REQUEST_CHOOSE_FILE:
            case REQUEST_CHOOSE_PHOTO:
                // A missing intent or a non-OK result still delivers null, so the page's file
                // input is always answered.
                Uri result = intent != null && resultCode == Activity.RESULT_OK ? intent.getData() : null;
                onFileChooseBack(result);
                break;
        }
    }

    @Override
    public void onResultHandle(int requestCode, int resultCode, Intent data) {
        super.onResultHandle(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mWebViewHelper.destroy();
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        // The callback is kept until onFileChooseBack delivers a result, so the popup choice can
        // complete it later.
        this.uploadMsg = uploadMsg;
        mWindow.show();
    }

    @Override
    public void openFileChooserForAndroid5(ValueCallback<Uri[]> uploadMsg) {
        android5UploadMsg = uploadMsg;
        mWindow.show();
    }

    /**
     * Single-Uri callbacks are served first. The array callback receives one element, or null
     * when nothing was picked.
     */
    private void onFileChooseBack(Uri result) {
        // Each callback is cleared after use, so a later result cannot reach one that was already
        // answered.
        if (uploadMsg != null) {
            uploadMsg.onReceiveValue(result);
            uploadMsg = null;
        } else if (android5UploadMsg != null) {
            android5UploadMsg.onReceiveValue(result != null ? new Uri[]{result} : null);
            android5UploadMsg = null;
        }
    }
}
