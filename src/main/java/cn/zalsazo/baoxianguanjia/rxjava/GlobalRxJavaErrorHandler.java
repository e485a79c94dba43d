/*
 * Logs the message of every non-null error that RxJava passes to its plugin hook; init() registers
 * one instance with the global RxJavaPlugins singleton.
 */
package cn.zalsazo.baoxianguanjia.rxjava;

import cn.zalsazo.baoxianguanjia.utils.LogUtils;

import rx.plugins.RxJavaErrorHandler;
import rx.plugins.RxJavaPlugins;

/**
 * RxJava 错误处理器
 */

public class GlobalRxJavaErrorHandler extends RxJavaErrorHandler {

    private static final String TAG = "GlobalRxJavaErrorHandler/tag";

    @Override
    public void handleError(Throwable e) {
        if (e != null) {
            LogUtils.e(TAG, e.getMessage());
        }
    }

    public static void init() {
        RxJavaPlugins.getInstance().registerErrorHandler(new GlobalRxJavaErrorHandler());
    }
}
