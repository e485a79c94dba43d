/*
 * The constructor installs its own chrome client, and both features depend on it; a later
 * setWebChromeClient call by a caller would replace it and disable both. The progress bar and file
 * listener are read when each callback arrives, so either may be set or changed at any time.
 */
package cn.zalsazo.baoxianguanjia.view.utils;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * WebView that shows its loading progress on a given ProgressBar and hands file choosers
 * (input type="file") to a FileOperateListener.
 */
public class ProgressWebView extends WebView {

    private ProgressBar mProgressBar;
    private FileOperateListener mFileCallback;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebChromeClient(new ProgressChromeClient());
    }

    public void setProgressBar(ProgressBar progressBar) {
        mProgressBar = progressBar;
    }

    public void setFileCallback(FileOperateListener callback) {
        mFileCallback = callback;
    }

    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (mProgressBar != null) {
                // 100 hides the bar, and any lower value shows it again, so it reappears on the
                // next load.
                if (newProgress >= 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(newProgress);
                }
            }
            super.onProgressChanged(view, newProgress);
        }

        /**
         * Android 4.1 - 4.4 (not part of the public API, found by name).
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            if (mFileCallback != null) {
                mFileCallback.openFileChooser(uploadMsg);
            } else {
                // Answers with no file, so the chooser request does not stay pending.
                uploadMsg.onReceiveValue(null);
            }
        }

        /**
         * Android 5.0 and later. Returning false lets the WebView cancel the chooser.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (mFileCallback == null) {
                return false;
            }
            // The listener now holds filePathCallback and is expected to call onReceiveValue on it
            // once, with null on cancel, so the WebView can open later choosers.
            mFileCallback.openFileChooserForAndroid5(filePathCallback);
            return true;
        }
    }

    /**
     * Each method receives a callback that the listener is expected to complete with the chosen
     * file or null.
     */
    public interface FileOperateListener {
        void openFileChooser(ValueCallback<Uri> uploadMsg);

        void openFileChooserForAndroid5(ValueCallback<Uri[]> uploadMsg);
    }
}
