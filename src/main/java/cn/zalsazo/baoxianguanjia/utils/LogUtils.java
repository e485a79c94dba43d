/*
 * Each method forwards the tag and message to the android.util.Log method of the same name, behind
 * one flag check.
 */
package cn.zalsazo.baoxianguanjia.utils;

import android.util.Log;

import cn.zalsazo.baoxianguanjia.config.BasicConfig;

/**
 * Log wrapper; prints only when BasicConfig.LOGGING is on.
 */
public class LogUtils {

    private LogUtils() {
    }

    public static void d(String tag, String msg) {
        if (BasicConfig.LOGGING) {
            // String.valueOf turns a null message into "null" before it reaches Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (BasicConfig.LOGGING) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (BasicConfig.LOGGING) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
