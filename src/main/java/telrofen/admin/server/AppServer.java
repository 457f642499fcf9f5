/*
 * Loads server configuration once, when the class is first used, then hands out pooled database
 * connections, configuration values and privilege checks to the admin server code. A static
 * initializer reads the configuration dictionary and applies the resource directory and system
 * properties. It then builds one connection pool from the connection node named by
 * DefaultDatabase. checkPrivilege borrows a connection for each check. The two organizeTree
 * methods turn a flat, level-sorted row list into nested rows by consuming the input vector from
 * the front, recursing one level deeper for each row's children.
 */
package telrofen.admin.server;

import java.sql.Connection;
import java.util.Vector;

import telrofen.database.ConnectionFactory;
import telrofen.database.Database;
import telrofen.dictionary.Dictionary;
import telrofen.dictionary.DictionaryNode;
import telrofen.transport.ServletServer;
import telrofen.util.Global;

public class AppServer {

    public final static String SERVER_CONFIG_FILE = "configuration/server.txt";
    /**
     * Shared by every caller of getConnection; stays null if initStatic failed before the pool was
     * built.
     */
    private static ConnectionFactory pool = null;
    private static Dictionary dic = null;

    static {
        // The system loads all needed components at the first call.
        initStatic();
    }

    /**
     * Runs once from the static block. Any exception is only printed, so the class still loads,
     * and fields set before the failure keep their values.
     */
    private final static void initStatic() {
        try {
            // Registered before the configuration is read, so it is in place even if a later step
            // fails.
            ServletServer.processor.setDefaultBeanClass(DefaultEntityProcessor.class);

            dic = new Dictionary(SERVER_CONFIG_FILE);

            // Set the resource directory
            String strResourcePath = dic.getString("ResourceDir");
            if (strResourcePath != null && !strResourcePath.equals("")) {
                Global.RESOURCE_DIR = strResourcePath;
            }

            try {
                // Set some system properties
                DictionaryNode ndSystem = dic.getChild("SystemProperties");
                if (ndSystem != null)
                    for (DictionaryNode ndItem : (Vector<DictionaryNode>) ndSystem.mvtChild) {
                        System.setProperty(ndItem.mstrName, ndItem.mstrValue);
                    }
            } catch (Exception ex) { }

            // Load all connections pool
            String strNode = dic.getString("DefaultDatabase");
            int iConnectPoolSize;
            try {
                // A missing or non-numeric ConnectionPoolSize makes parseInt throw, which falls
                // back to 20 connections.
                iConnectPoolSize = Integer.parseInt(dic.getString("ConnectionPoolSize"));
            } catch (Exception e) {
                iConnectPoolSize = 20;
            }
            // The node name is built from DefaultDatabase; for example, the value Main selects
            // Connection.Main. If that node is absent, the following getString call throws and the
            // pool is not created.
            DictionaryNode ndConnection = dic.getChild("Connection." + strNode);

            pool = new ConnectionFactory(ndConnection.getString("Driver"),
                    ndConnection.getString("Url"),
                    ndConnection.getString("UserName"),
                    ndConnection.getString("Password"),
                    iConnectPoolSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Connection getConnection() throws Exception {
        return pool.getConnection();
    }

    public static void checkPrivilege(String strUserName, String strModuleName, String strRight) throws Exception {
        AppAuthenticator authenticator = new AppAuthenticator();
        Connection cn = null;
        try {
            // The connection is closed in finally whether or not the authenticator throws, and any
            // exception from the check reaches the caller.
            cn = getConnection();
            authenticator.setConnection(cn);
            authenticator.checkPrivilege(strUserName, strModuleName, strRight);
        } finally {
            Database.closeObject(cn);
        }
    }

    public static String getParam(String strKey) {
        return dic.getString(strKey);
    }

    // Organize data from database(first-level, second-level, third-level...) to suit
    // for hierachy structure. The data MUST be sorted base on (level ASC, order ASC)
    public static Vector organizeTree(Vector vtData,
                                      int iLevel,
                                      int iLevelIndex) throws Exception {
        // Consumes rows from the front of vtData, which is changed in place. A row at iLevel loses
        // its level column and gets its children appended as a new last element, built by
        // recursing at iLevel + 1. A row at a lower level ends this branch, and a row that skips a
        // level is dropped. Example with levels A1,B2,C2,D1: A gets [B,C], B, C and D get empty
        // vectors, and the result is [A,D].
        Vector vtReturn = new Vector();

        while (vtData.size() > 0) {
            Vector vtDataRow = (Vector) vtData.elementAt(0);
            // The level column must hold a numeric string; otherwise parseInt throws and vtData is
            // left partly consumed.
            int iNewLevel = Integer.parseInt((String) vtDataRow.elementAt(iLevelIndex));
            if (iNewLevel == iLevel) { // The same level
                vtDataRow.removeElementAt(iLevelIndex);
                vtReturn.addElement(vtData.remove(0));
                vtDataRow.add(organizeTree(vtData, iLevel + 1, iLevelIndex));
            } else if (iNewLevel <= iLevel)
                break;
            else
                vtData.remove(0);
        }
        return vtReturn;
    }

    // Organize data from database(first-level, second-level, third-level...) to suit
    // for hierachy structure. The data MUST be sorted base on (level ASC, order ASC)
    public static Vector organizeTree(Vector vtData,
                                      int iLevel,
                                      int iLevelIndex,
                                      String strTypeGroup,
                                      int iTypeIndex) throws Exception {
        // Same walk as the other overload, but only a row whose type column occurs as a substring
        // of strTypeGroup gets a child vector. Deeper rows that follow any other row are removed
        // by the else branch instead of being nested.
        Vector vtReturn = new Vector();

        while (vtData.size() > 0) {
            Vector vtDataRow = (Vector) vtData.elementAt(0);
            int iNewLevel = Integer.parseInt((String) vtDataRow.elementAt(iLevelIndex));
            if (iNewLevel == iLevel) { // The same level
                vtReturn.addElement(vtData.remove(0));

                // The type is read before the level column is removed, and the child vector is
                // appended at the end, so both iLevelIndex and iTypeIndex still point at the
                // original columns when they are read.
                String strType = (String) vtDataRow.elementAt(iTypeIndex);
                if (strTypeGroup.indexOf(strType) >= 0)
                    vtDataRow.add(organizeTree(vtData, iLevel + 1, iLevelIndex, strTypeGroup, iTypeIndex));

                // Remove auxilary column
                vtDataRow.removeElementAt(iLevelIndex);
            } else if (iNewLevel <= iLevel)
                break;
            else
                vtData.remove(0);
        }
        return vtReturn;
    }
}
