/*
 * Process-wide singleton holding decoded JSON objects by file key, with a side list of keys so
 * clearAll can drop them all.
 */
package cn.zalsazo.baoxianguanjia.data;

import android.support.v4.util.LruCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LruCacheData {

    /**
     * Heap limit in KB; the cache gets an eighth of it, and since LruCache's default sizeOf counts
     * each entry as 1, that figure caps the number of entries.
     */
    private final int MAXMEMONRY = (int) (Runtime.getRuntime().maxMemory() / 1024);
    private static LruCacheData mCache;
    private LruCache<String, JSONObject> mMemoryCache;
    private List<String> keys;

    private LruCacheData(){
        if (mMemoryCache == null)
            mMemoryCache = new LruCache<>(MAXMEMONRY / 8);
    }

    /**
     * Double-checked creation under the class lock, so concurrent first calls build a single
     * instance.
     */
    public static LruCacheData getInstance() {
        if (mCache == null) {
            synchronized (LruCacheData.class) {
                if (mCache == null) {
                    mCache = new LruCacheData();
                }
            }
        }
        return mCache;
    }

    public JSONObject get(String key) {
        return mMemoryCache.get(key);
    }

    public void set(String key, JSONObject array) {
        if (keys == null){
            keys = new ArrayList<>();
        }
        // Holds each distinct key once. clearAll removes every key ever set, including
        // entries already evicted.
        if (!keys.contains(key))
            keys.add(key);
        mMemoryCache.put(key, array);
    }

    public void clear(String key){
        mMemoryCache.remove(key);
    }

    public void clearAll(){
        if (keys != null){
            for (int i = 0; i < keys.size(); i++) {
                clear(keys.get(i));
            }
        }
    }
}
