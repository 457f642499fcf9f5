/*
 * Wraps a DBCP BasicDataSource built from the driver, URL, credentials and pool size; every
 * getConnection call borrows from that one pool.
 */
package telrofen.database;

import java.sql.Connection;

import org.apache.commons.dbcp2.BasicDataSource;

/**
 * Connection pool of one database. Closing a connection returns it to the pool.
 */
public class ConnectionFactory {
    private BasicDataSource mdsPool;

    public ConnectionFactory(String strDriver, String strUrl, String strUserName, String strPassword,
            int iPoolSize) {
        mdsPool = new BasicDataSource();
        mdsPool.setDriverClassName(strDriver);
        mdsPool.setUrl(strUrl);
        mdsPool.setUsername(strUserName);
        mdsPool.setPassword(strPassword);
        // Limits how many connections can be open at once, counting both idle and borrowed ones.
        mdsPool.setMaxTotal(iPoolSize);
    }

    public Connection getConnection() throws Exception {
        return mdsPool.getConnection();
    }
}
