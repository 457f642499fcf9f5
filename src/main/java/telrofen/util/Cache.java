package telrofen.util;

import java.util.Hashtable;

/**
 * Server-wide cache. Each entry is kept until its own expiry time or until clearCache.
 */
public class Cache {
    // Both in milliseconds; AppAuthenticator sets them from the configuration.
    public static long CACHE_DURATION = 300000;
    public static long CHECK_INTERVAL = 60000;

    private static Hashtable mhtCache = new Hashtable();
    private static long mlLastCheck = 0;

    /**
     * Returns null when the key is absent or its entry has expired.
     */
    public static CachedObject getCache(Object objKey) {
        CachedObject cache = (CachedObject) mhtCache.get(objKey);
        if (cache != null && cache.mlExpireTime < System.currentTimeMillis()) {
            mhtCache.remove(objKey);
            return null;
        }
        return cache;
    }

    public static void putCache(Object objKey, CachedObject cache) {
        mhtCache.put(objKey, cache);
    }

    public static void clearCache() {
        mhtCache.clear();
    }

    /**
     * True at most once per CHECK_INTERVAL; a true answer starts the next interval.
     */
    public static synchronized boolean shouldCheckCacheNow() {
        long lNow = System.currentTimeMillis();
        if (lNow - mlLastCheck >= CHECK_INTERVAL) {
            mlLastCheck = lNow;
            return true;
        }
        return false;
    }
}
