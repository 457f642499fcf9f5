package telrofen.admin.server;

/**
 * A cache key class for permission data.
 */

final class PermissionCacheKey {

  /**
   * The cache key object.
   */
  public Object objKey;

  /**
   * Constructs a single cache key object.
   * @param key  the key to be used.
   */
  public PermissionCacheKey(Object key) {
    objKey = key;
  }

  /**
   * Overridden hashCode method.
   */
  public int hashCode() {
    // Hashes and compares by the wrapped key only, so equal wrapped keys share one cache entry. A
    // null key throws here.
    return objKey.hashCode();
  }

  /**
   * Overridden equals method.
   * @param obj  the object to be compared.
   */
  public boolean equals(Object obj) {
    // The class check keeps this key from matching a PolicyCacheKey that wraps the same object.
    return (obj instanceof PermissionCacheKey && objKey.equals(((PermissionCacheKey) obj).objKey));
  }
}
