/*
 * Keeps one DataCache per CacheType in a static EnumMap, created the first time getCache asks for
 * it. Both entry points are synchronized on the class. A DataCache stores all values in one
 * LruCache under a combined group-and-key string.
 */
package com.evdavan.sdk.datacache;

import android.app.ActivityManager;
import android.content.Context;
import android.util.LruCache;

import java.util.EnumMap;
import java.util.Map;

/**
 * In-memory caches by type, each an LRU map of entries grouped by key. init sizes them from the
 * app's memory class; before init a small default is used.
 */
public final class CacheManager {

    public enum CacheType {
        TYPE_HEAD
    }

    private static final Map<CacheType, DataCache> caches = new EnumMap<CacheType, DataCache>(CacheType.class);
    /**
     * Entry limit for each cache created after this point; 64 until init replaces it.
     */
    private static int maxEntries = 64;

    private CacheManager() {
    }

    public static synchronized void init(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // One entry per megabyte of the app's heap: 64 entries on a 64 MB heap.
        maxEntries = Math.max(16, manager.getMemoryClass());
        // Drops the existing caches so the next getCache builds new ones with the new limit. A
        // DataCache a caller still holds keeps its old size and contents.
        caches.clear();
    }

    public static synchronized DataCache getCache(CacheType type) {
        DataCache cache = caches.get(type);
        if (cache == null) {
            cache = new DataCache(maxEntries);
            caches.put(type, cache);
        }
        return cache;
    }

    public static final class DataCache {

        /**
         * Android's LruCache counts each entry as size 1 unless sizeOf is overridden, so the limit
         * is an entry count and the least recently used entry goes first.
         */
        private final LruCache<String, Object> entries;

        DataCache(int size) {
            entries = new LruCache<String, Object>(size);
        }

        @SuppressWarnings("unchecked")
        public <T> T get(String group, String key) {
            // The cast is unchecked. A value read as the wrong type fails with ClassCastException
            // where the caller assigns it, and a missing key returns null.
            return (T) entries.get(group + ":" + key);
        }

        public void put(String group, String key, Object value) {
            // The group CacheKeys.HEAD_IMAGE and the key "42" make the entry "head_image:42", so
            // equal keys in different groups never collide.
            entries.put(group + ":" + key, value);
        }
    }
}
