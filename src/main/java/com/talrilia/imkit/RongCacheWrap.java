package com.talrilia.imkit;

import com.talrilia.imkit.cache.RongCache;

/**
 * 带取值逻辑的缓存：缓存中没有时调用 obtainValue 获取
 */
public abstract class RongCacheWrap<K, V> extends RongCache<K, V> {

    private final RongContext mContext;

    public RongCacheWrap(RongContext context, int maxSize) {
        super(maxSize);
        mContext = context;
    }

    public RongContext getContext() {
        return mContext;
    }

    /**
     * 缓存中没有 key 时取值；返回 null 表示暂时没有（可在取到后自行 put）。
     */
    public abstract V obtainValue(K key);

    @Override
    public V get(K key) {
        V value = super.get(key);
        if (value == null && key != null) {
            value = obtainValue(key);
            if (value != null)
                put(key, value);
        }
        return value;
    }
}
