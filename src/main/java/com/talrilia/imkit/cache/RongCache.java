package com.talrilia.imkit.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 按访问顺序淘汰的内存缓存（LRU），最多保存 maxSize 条
 */
public class RongCache<K, V> {

    public final LinkedHashMap<K, V> map;

    public RongCache(final int maxSize) {
        map = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > maxSize;
            }
        };
    }

    public V get(K key) {
        if (key == null)
            return null;
        synchronized (map) {
            return map.get(key);
        }
    }

    public V put(K key, V value) {
        if (key == null || value == null)
            return null;
        synchronized (map) {
            return map.put(key, value);
        }
    }
}
