package cn.zalsazo.baoxianguanjia.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map that keeps at most capacity entries, dropping the least recently used one.
 */
public class PooledMap<K, V> {

    private final Map<K, V> mMap;

    public PooledMap(final int capacity) {
        mMap = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > capacity;
            }
        };
    }

    public synchronized V get(K key) {
        return mMap.get(key);
    }

    public synchronized V put(K key, V value) {
        return mMap.put(key, value);
    }
}
