/*
 * Shows a policy document as HTML in a WebView. The policy URL and bxgsid are read from the
 * launching intent. A cached HTML file, named from the MD5 of the URL, is loaded through a content
 * URI if it exists; otherwise the presenter downloads it and reports back via
 * onFileDownloadCallback. The right-hand icon opens an email dialog. Its confirm button asks the
 * presenter to send the policy, getEmailAddress exposes the typed address, and onSendCallback
 * shows a confirmation dialog.
 */
package cn.zalsazo.baoxianguanjia.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.cache.CacheManager;
import cn.zalsazo.baoxianguanjia.insurance.presenter.PreviewPolicyPresenter;
import cn.zalsazo.baoxianguanjia.insurance.view.PreviewPolicyView;
import cn.zalsazo.baoxianguanjia.model.DataManager;
import cn.zalsazo.baoxianguanjia.mvp.MvpActivity;
import cn.zalsazo.baoxianguanjia.utils.FileUtils;
import cn.zalsazo.baoxianguanjia.utils.MD5Utils;
import cn.zalsazo.baoxianguanjia.view.utils.ClearableEditText;
import cn.zalsazo.baoxianguanjia.view.utils.EditDialogUtils;

import java.io.File;

public class PreviewPolicyActivity extends MvpActivity<PreviewPolicyPresenter> implements PreviewPolicyView {

    private String mPolicyUrl;
    private String mBxgsid;
    private ProgressBar mLoading;
    private ImageView mLoadingError;
    private LinearLayout mLoadingLayout;
    private TextView mLoadingText;
    private WebView mWebView;
    private ClearableEditText editSendEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_policy);
        setLeft(true, true, "保单浏览");
        setRight(R.drawable.fasong, this);
        enableSystemBarTint();
        mLoadingLayout = (LinearLayout) findViewById(R.id.load_layout);
        mLoading = (ProgressBar) findViewById(R.id.loading_img);
        mLoadingError = (ImageView) findViewById(R.id.single_image);
        mLoadingText = (TextView) findViewById(R.id.load_text);
        mWebView = (WebView) findViewById(R.id.webview);
        //需要js支持时需要修改为true,否则js该功能失效
        //设置缓存支持
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Uses cached pages even if expired, going to the network only when none is cached.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setAppCachePath(CacheManager.getCachePath(context));
        // 1024 * 1024 * 10 bytes, i.e. 10 MB.
        mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 10);

        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDatabasePath(CacheManager.getCacheDatebasePath(context));

        mWebView.getSettings().setSupportZoom(true); // 支持缩放
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        initData();
    }

    @Override
    protected PreviewPolicyPresenter createPresenter() {
        PreviewPolicyPresenter mvpPresenter = new PreviewPolicyPresenter();
        mvpPresenter.attachView(this);
        return mvpPresenter;
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mPolicyUrl = intent.getStringExtra("policyUrl");
            mBxgsid = intent.getStringExtra("bxgsid");
        }
        // The error state is shown here; downloadPDF then does nothing, because it checks the same
        // condition.
        if (TextUtils.isEmpty(mPolicyUrl)) {
            //加载失败
            showError();
        }
        downloadPDF();

    }

    private void downloadPDF() {
        if (!TextUtils.isEmpty(mPolicyUrl)) {
            // Hashing the URL gives each URL a stable name, so reopening the same policy reuses
            // the cached file. Example: "policy_X.pdf" becomes "policy_X.html".
            String filename = "policy_" + MD5Utils.MD5(mPolicyUrl) + ".pdf";
            //pdf转化成html文件,并进行本地存储,缓存约定,方便加载查看
            String policyPath = FileUtils.DOWNLOAD_BASE + "/policyHtml/" + filename.replace("pdf", "html");
            File policyFile = new File(policyPath);
            if (policyFile.exists()) {
                // The path after the authority matches the download directory layout used for
                // policyPath.
                mWebView.loadUrl("content://cn.zalsazo.ybx.localhtmlprovider/sdcard/YiBaoXian/download/policyHtml/" + filename.replace("pdf", "html"));
            } else {
                // Downloads into policyFile; success or failure arrives in onFileDownloadCallback.
                mvpPresenter.downloadPDFHtml(policyFile, mPolicyUrl);
            }
        }
    }

    private void showError() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        mLoading.setVisibility(View.GONE);
        mLoadingError.setVisibility(View.VISIBLE);
        mLoadingText.setText("加载失败");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_img:
                //弹出对话框,获取邮箱信息
                showEmailDialog();
                break;
        }
    }

    public void showEmailDialog() {
        View mInputPwdView = inflater.inflate(R.layout.layout_dialog_preview_card, null);
        editSendEmail = (ClearableEditText) mInputPwdView.findViewById(R.id.et_send_email);
        // Pre-fills the user's stored email and places the cursor at its end.
        if (!TextUtils.isEmpty(DataManager.getUserInfo(context).Email)) {
            editSendEmail.setText(DataManager.getUserInfo(context).Email);
            editSendEmail.setSelection(editSendEmail.length());
        }
        EditDialogUtils.NewAlertCustomDialog(context, "提示", mInputPwdView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mvpPresenter.sendPolicyByEmail(mBxgsid, mPolicyUrl);
                EditDialogUtils.dismissDialog();
            }
        }, true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditDialogUtils.dismissDialog();
            }
        });
    }


    /**
     * Shown after a successful send; it has only a confirm button that closes it.
     */
    private void showCertainDialog() {
        View mInputPwdView = inflater.inflate(R.layout.vertical_muti_text, null);
        TextView tv1 = (TextView) mInputPwdView.findViewById(R.id.tv1);
        TextView tv2 = (TextView) mInputPwdView.findViewById(R.id.tv2);
        tv2.setVisibility(View.GONE);
        tv1.setText("邮件已发送,若未收到请查看垃\n圾箱或检查邮箱地址是否正确");
        EditDialogUtils.showDialog(context, "提示", mInputPwdView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditDialogUtils.dismissDialog();
            }
        }, true, false, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //解决webview持有的元素引用造成的泄漏问题
        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

    @Override
    public String getEmailAddress() {
        return editSendEmail.getText().toString();
    }

    @Override
    public void onSendCallback() {
        showCertainDialog();
    }

    @Override
    public void onFileDownloadCallback(File mPdfFile) {
        if (mPdfFile != null) {
            mWebView.loadUrl("content://cn.zalsazo.ybx.localhtmlprovider/sdcard/YiBaoXian/download/policyHtml/" + mPdfFile.getName().replace("pdf", "html"));
        } else {
            showError();
        }
    }
}
