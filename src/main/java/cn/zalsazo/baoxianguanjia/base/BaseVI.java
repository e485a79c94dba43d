/*
 * View contract: supply a Context, show toasts and loading messages, and go back.
 */
package cn.zalsazo.baoxianguanjia.base;

import android.content.Context;

public interface BaseVI {
    Context getViewContext();

    void toast(String msg);

    void back();

    void showLoading(String msg);
}
