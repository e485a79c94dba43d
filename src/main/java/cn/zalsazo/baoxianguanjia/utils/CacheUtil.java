/*
 * Keeps a few app settings in the private "restaurant.config" SharedPreferences. init must run
 * first, because every getter and setter uses the two static fields it sets.
 */
package cn.zalsazo.baoxianguanjia.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class CacheUtil {
    public static SharedPreferences mPreferences;
    public static SharedPreferences.Editor mEditor;


    private CacheUtil() {
        /*禁止外部初始化*/
    }

    /**
     * One Editor is shared by all setters, and each setter commits synchronously right after its
     * put.
     */
    public static void init(Context context) {
        mPreferences = context.getSharedPreferences("restaurant.config", Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
    }


    public static void saveCurrentCity(String cityName) {
        mEditor.putString("currentCity", cityName).commit();
    }

    public static String getCurrentCity() {
        // Returns "unknow" until saveCurrentCity has stored a value.
        return mPreferences.getString("currentCity", "unknow");
    }


    public static void saveCurrentRoutePlan(int plan) {
        mEditor.putInt("CurrentRoutePlan", plan).commit();
    }

    public static int getCurrentRoutePlan() {
        return mPreferences.getInt("CurrentRoutePlan", 2);
    }

    public static String getFundLoadCity() {

        return mPreferences.getString("fundloadCity", "上海");
    }

    public static void setFundLoadCity(String fundloadCity) {
        mEditor.putString("fundloadCity", fundloadCity).commit();
    }
}
