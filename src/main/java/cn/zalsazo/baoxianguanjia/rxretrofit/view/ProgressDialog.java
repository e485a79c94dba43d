/*
 * Show and dismiss contract for a loading dialog, implemented by Progress.
 */
package cn.zalsazo.baoxianguanjia.rxretrofit.view;

/**
 * 加载Dialog
 */

public interface ProgressDialog {

    void show();

    void dismiss();

}
