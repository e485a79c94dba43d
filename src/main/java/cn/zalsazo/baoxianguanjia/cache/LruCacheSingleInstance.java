package cn.zalsazo.baoxianguanjia.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.LruCache;

import cn.zalsazo.baoxianguanjia.utils.ImageUtils;

/**
 * Memory cache for large drawable resources (guide pages), scaled down to the screen size.
 */
public class LruCacheSingleInstance {

    private static LruCacheSingleInstance instance;
    private final LruCache<Integer, Bitmap> mCache;

    private LruCacheSingleInstance() {
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mCache = new LruCache<Integer, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(Integer key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static synchronized LruCacheSingleInstance getInstance() {
        if (instance == null) {
            instance = new LruCacheSingleInstance();
        }
        return instance;
    }

    /**
     * The cached bitmap of resId, decoding it on a miss; null if it cannot be decoded.
     */
    public Bitmap get(Context context, int resId) {
        Bitmap bitmap = mCache.get(resId);
        if (bitmap == null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            bitmap = ImageUtils.avoidOOM(context, resId, dm.widthPixels, dm.heightPixels, false);
            if (bitmap != null) {
                mCache.put(resId, bitmap);
            }
        }
        return bitmap;
    }
}
