/*
 * Wraps an object as a cache key whose hash and equality delegate to it, so keys holding equal
 * objects match.
 */
package telrofen.admin.commons;

/**
* SMEBO - <b>Cache key for Admin</b>
*/

public final class AdminCacheKey {

    public Object objKey;
    
    public AdminCacheKey(Object objKey){
        this.objKey = objKey;
    }
    
    public int hashCode(){
        return objKey.hashCode();
    }
    
    public boolean equals(Object obj){
        return (obj instanceof AdminCacheKey && objKey.equals(((AdminCacheKey)obj).objKey));
    }
    
}
