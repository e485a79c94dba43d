/*
 * Gives a presenter the target email address; gets callbacks after sending and after an attachment
 * File downloads.
 */
package cn.zalsazo.baoxianguanjia.insurance.view;

import cn.zalsazo.baoxianguanjia.mvp.MvpView;

import java.io.File;

public interface PreviewPolicyView extends MvpView {

    String getEmailAddress();

    void onSendCallback();

    void onFileDownloadCallback(File attach);
}
