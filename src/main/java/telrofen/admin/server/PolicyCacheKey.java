package telrofen.admin.server;

/**
 * Cache key for policy data, separate from PermissionCacheKey so the two never collide.
 */
final class PolicyCacheKey {

  /**
   * The cache key object.
   */
  public Object objKey;

  /**
   * Constructs a single cache key object.
   * @param key  the key to be used.
   */
  public PolicyCacheKey(Object key) {
    objKey = key;
  }

  /**
   * Overridden hashCode method.
   */
  public int hashCode() {
    // A null wrapped key throws here.
    return objKey.hashCode();
  }

  /**
   * Overridden equals method.
   * @param obj  the object to be compared.
   */
  public boolean equals(Object obj) {
    return (obj instanceof PolicyCacheKey && objKey.equals(((PolicyCacheKey) obj).objKey));
  }
}
