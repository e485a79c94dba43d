package cn.zalsazo.baoxianguanjia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetWorkUtils {

    /** Callers compare with ==, so this exact literal must be returned. */
    private static final String NONE = "NONE";
    private static final String WIFI = "WIFI";
    private static final String MOBILE = "MOBILE";

    private NetWorkUtils() {
    }

    /**
     * "NONE" when offline, else "WIFI" or "MOBILE".
     */
    public static String getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? WIFI : MOBILE;
    }
}
