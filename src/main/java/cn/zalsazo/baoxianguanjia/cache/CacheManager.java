package cn.zalsazo.baoxianguanjia.cache;

import android.content.Context;

/**
 * WebView 缓存目录
 */
public class CacheManager {

    private CacheManager() {
    }

    /**
     * App cache folder for WebViews (created if missing).
     */
    public static String getCachePath(Context context) {
        return context.getDir("web_cache", Context.MODE_PRIVATE).getAbsolutePath();
    }

    /**
     * Database folder for WebViews (created if missing).
     */
    public static String getCacheDatebasePath(Context context) {
        return context.getDir("web_database", Context.MODE_PRIVATE).getAbsolutePath();
    }
}
