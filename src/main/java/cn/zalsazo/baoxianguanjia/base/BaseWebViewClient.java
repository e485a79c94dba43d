/*
 * Decides where each link clicked in a WebView opens. Empty, http, file and content URLs load in
 * the same view, tel: links open the dialer, and any other scheme is sent out as an intent.
 */
package cn.zalsazo.baoxianguanjia.base;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView内打开http/file/content链接；tel:链接打开拨号界面，其它协议交给系统处理。
 */
public class BaseWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A prefix test, so "https" also passes the "http" check.
        if (TextUtils.isEmpty(url) || url.startsWith("http") || url.startsWith("file") || url.startsWith("content")) {
            view.loadUrl(url);
        } else {
            Uri uri = Uri.parse(url);
            Intent intent;
            if (url.startsWith("tel:")) {
                intent = new Intent(Intent.ACTION_DIAL, uri);
            } else {
                intent = new Intent();
                intent.setData(uri);
            }
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        // True in every branch, so the WebView never loads the URL on its own.
        return true;
    }
}
