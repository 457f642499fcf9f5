/*
 * Stand-in for Oracle Database, for machines that have none. It is not part of the product: a JDBC
 * driver for URLs "jdbc:oraclestub:<H2 URL>" that opens the named H2 database (in-memory, Oracle
 * mode, kept while the JVM runs), runs database/schema.sql from the classpath once when it first
 * opens it, and hands every SQL text to H2 after OracleSqlRewriter has rewritten the Oracle forms
 * that H2 lacks. H2's referential-integrity error is reported as ORA-02291.
 */
package oraclestub;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Properties;
import java.util.Scanner;
import java.util.Set;
import java.util.logging.Logger;

public class OracleStubDriver implements Driver {
    private static final String PREFIX = "jdbc:oraclestub:";
    // H2's error code for a missing parent key
    private static final int H2_PARENT_MISSING = 23506;
    private static final Set<String> mstInitialized = new HashSet<String>();

    static {
        try {
            DriverManager.registerDriver(new OracleStubDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String strUrl, Properties info) throws SQLException {
        if (!acceptsURL(strUrl))
            return null;
        String strH2Url = "jdbc:" + strUrl.substring(PREFIX.length());
        try {
            Class.forName("org.h2.Driver");
        } catch (ClassNotFoundException e) {
            throw new SQLException(e);
        }
        Connection cn = (Connection) wrap(DriverManager.getConnection(strH2Url, info), Connection.class);
        synchronized (mstInitialized) {
            if (mstInitialized.add(strH2Url))
                runSchema(cn);
        }
        return cn;
    }

    /**
     * Runs the statements of database/schema.sql, each ended by ";" at the end of a line.
     */
    private static void runSchema(Connection cn) throws SQLException {
        InputStream in = OracleStubDriver.class.getClassLoader().getResourceAsStream("database/schema.sql");
        if (in == null)
            throw new SQLException("database/schema.sql not found on the classpath");
        String strSchema = new Scanner(in, "UTF-8").useDelimiter("\\A").next().replaceAll("(?m)^\\s*--.*$", "");
        Statement stmt = cn.createStatement();
        try {
            for (String strSQL : strSchema.split(";\\s*(\\r?\\n|$)")) {
                if (strSQL.trim().length() > 0)
                    stmt.execute(strSQL);
            }
        } finally {
            stmt.close();
        }
    }

    /**
     * A proxy that rewrites the SQL handed to prepare and execute methods, wraps the statements it
     * creates and translates H2's errors.
     */
    private static Object wrap(final Object objTarget, Class clsInterface) {
        return Proxy.newProxyInstance(OracleStubDriver.class.getClassLoader(), new Class[] { clsInterface },
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        String strName = method.getName();
                        if (args != null && args.length > 0 && args[0] instanceof String
                                && (strName.startsWith("prepare") || strName.startsWith("execute") || strName.equals("addBatch")))
                            args[0] = OracleSqlRewriter.rewrite((String) args[0]);
                        try {
                            Object objResult = method.invoke(objTarget, args);
                            if (objResult instanceof Statement)
                                return wrap(objResult, method.getReturnType());
                            return objResult;
                        } catch (InvocationTargetException e) {
                            Throwable ex = e.getCause();
                            if (ex instanceof SQLException && ((SQLException) ex).getErrorCode() == H2_PARENT_MISSING)
                                throw new SQLException("ORA-02291: integrity constraint violated - parent key not found", "23000", 2291, ex);
                            throw ex;
                        }
                    }
                });
    }

    public boolean acceptsURL(String strUrl) {
        return strUrl != null && strUrl.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String strUrl, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
