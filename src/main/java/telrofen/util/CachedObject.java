package telrofen.util;

/**
 * One cache entry: the data and the time in milliseconds at which it expires.
 */
public class CachedObject {
    public Object mobjData;
    public long mlExpireTime;

    public CachedObject() {
    }

    public CachedObject(Object objData, long lExpireTime) {
        mobjData = objData;
        mlExpireTime = lExpireTime;
    }
}
