package cn.zalsazo.baoxianguanjia.cache;

import android.content.Context;

import java.io.File;

/**
 * App-wide disk cache folder for bitmaps, prepared once at start-up (BXApplication.onCreate).
 * Network images themselves are cached on disk by Universal-Image-Loader.
 */
public class DiskCacheSingleInstance {

    private static DiskCacheSingleInstance instance;
    private File mCacheDir;

    private DiskCacheSingleInstance() {
    }

    public static synchronized DiskCacheSingleInstance getInstance() {
        if (instance == null) {
            instance = new DiskCacheSingleInstance();
        }
        return instance;
    }

    /**
     * Creates <cache dir>/bitmap if missing.
     */
    public void init(Context context) {
        mCacheDir = new File(context.getCacheDir(), "bitmap");
        if (!mCacheDir.exists()) {
            mCacheDir.mkdirs();
        }
    }
}
