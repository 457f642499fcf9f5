/*
 * Caches lookup query results for users, objects and rights under a name, so repeated calls reuse
 * the stored Vector while Cache holds the entry. Each query method passes a fixed key and SQL to
 * queryCachedData.
 */
package telrofen.admin.server;

import java.sql.Connection;
import java.util.Vector;

import telrofen.admin.commons.AdminCacheKey;
import telrofen.database.Database;
import telrofen.util.Cache;
import telrofen.util.CachedObject;

public class CommonBean extends AppEntityProcessor {
    public static Vector queryCachedData(Connection cn, String strKey, String strSQL) throws Exception {
        AdminCacheKey key = new AdminCacheKey(strKey);

        // When Cache reports it is due, configuration changes are checked on the given connection
        // before the lookup.
        if (Cache.shouldCheckCacheNow()) {
            // Check configuration change manually
            AppAuthenticator.checkConfigurationChange(cn);
        }
        CachedObject cache = Cache.getCache(key);
        // On a miss the query runs on cn, and the result is stored with an expiry of now plus
        // Cache.CACHE_DURATION milliseconds.
        if (cache == null) {
            cache = new CachedObject(Database.executeQuery(cn, strSQL),
                    System.currentTimeMillis() + Cache.CACHE_DURATION);
            Cache.putCache(key, cache);
        }
        return (Vector) cache.mobjData;
    }

    public static Vector queryUser(Connection cn) throws Exception {
        return CommonBean.queryCachedData(cn, "CommonBean.queryUser",
                "SELECT USER_ID,USER_NAME,FULL_NAME FROM AM_USER ORDER BY USER_NAME");
    }

    public static Vector queryObject(Connection cn) throws Exception {
        return CommonBean.queryCachedData(cn, "CommonBean.queryObject",
                "SELECT OBJECT_ID,NAME,DESCRIPTION FROM AM_OBJECT WHERE OBJ_TYPE='M' ORDER BY PARENT_ID,ORD");
    }

    public static Vector queryRight(Connection cn) throws Exception {
        // Each right row gets two constant columns, '0' and 'FALSE', after CODE and NAME.
        return CommonBean.queryCachedData(cn, "CommonBean.queryRight",
                "SELECT CODE,NAME, '0','FALSE' FROM AM_RIGHT");
    }
}
