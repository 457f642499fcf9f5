/*
 * Runs one bean function for each request on the bean's own connection. query opens, reads and
 * closes. insert, update and delete go through change, which opens without auto-commit, writes a
 * log header, calls the matching hook and commits. By default the hooks load the entity's
 * properties, first from a file on disk and otherwise as a class path resource, and run the
 * statement named after the function.
 */
package telrofen.transport;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.util.Properties;
import java.util.Vector;

import telrofen.database.Database;
import telrofen.util.AppException;
import telrofen.util.Global;
import telrofen.util.StringUtil;

/**
 * Bean of one entity with the generic functions query, insert, update and delete. By default each
 * runs the statement of that name from the entity's properties, binding the request strings that
 * "<statement>.param" names.
 */
public abstract class DBEntityServletProcessor extends DBServletProcessor {
    /**
     * Set before the hook runs, so a hook can pass it to the log's row methods.
     */
    protected String mstrLogID;

    public Vector query() throws Exception {
        try {
            open();
            return onQuery();
        } finally {
            close();
        }
    }

    public void insert() throws Exception {
        change("I");
    }

    public void update() throws Exception {
        change("U");
    }

    public void delete() throws Exception {
        change("D");
    }

    /**
     * One transaction under a new log header; rolled back on any failure.
     */
    private void change(String strActionType) throws Exception {
        try {
            // With auto-commit off, the hook's statements stay uncommitted until the commit or
            // rollback below.
            open(false);
            // The user name is the one ServletServer read from the session.
            mstrLogID = log.logHeader(getModuleName(), server.sessionUserName, strActionType);
            if (strActionType.equals("I"))
                onInsert();
            else if (strActionType.equals("U"))
                onUpdate();
            else
                onDelete();
            mcnMain.commit();
        } catch (Exception e) {
            // mcnMain may still be null if open failed, so rollback is skipped then.
            if (mcnMain != null)
                mcnMain.rollback();
            throw e;
        } finally {
            close();
        }
    }

    protected String getModuleName() {
        return getClass().getName();
    }

    public String getKey() {
        // Example: class a.b.Item gives the key a/b/Item, so its statements come from RESOURCE_DIR
        // followed by a/b/Item.properties.
        return StringUtil.replaceAll(getClass().getName(), ".", "/");
    }

    public String getConfigBase() {
        return Global.RESOURCE_DIR;
    }

    protected Vector onQuery() throws Exception {
        return (Vector) executeStatement("query");
    }

    protected void onInsert() throws Exception {
        executeStatement("insert");
    }

    protected void onUpdate() throws Exception {
        executeStatement("update");
    }

    protected void onDelete() throws Exception {
        executeStatement("delete");
    }

    /**
     * The query gives its rows; the other statements give null.
     */
    private Object executeStatement(String strStatement) throws Exception {
        // The properties are loaded again on every call, so changes to the file are seen without a
        // restart.
        String strProperties = getConfigBase() + getKey() + ".properties";
        File fProperties = new File(strProperties);
        InputStream in = fProperties.exists() ? new FileInputStream(fProperties)
                : getClass().getClassLoader().getResourceAsStream(strProperties);
        if (in == null)
            throw new AppException("File or resource " + strProperties + " not found");
        Properties prop = new Properties();
        try {
            prop.load(in);
        } finally {
            in.close();
        }

        String strSQL = prop.getProperty(strStatement);
        if (strSQL == null)
            throw new AppException("Statement " + strStatement + " not found in " + strProperties);
        PreparedStatement stmt = null;
        try {
            stmt = mcnMain.prepareStatement(strSQL);
            // Names are separated by commas and bound in order, and blank entries take no
            // position. Example: "query.param=ID, ,NAME" binds the request strings ID and NAME to
            // parameters 1 and 2. A name absent from the request passes null.
            String[] strParams = prop.getProperty(strStatement + ".param", "").split(",");
            int iParam = 1;
            for (int iIndex = 0; iIndex < strParams.length; iIndex++) {
                if (!strParams[iIndex].trim().equals(""))
                    stmt.setString(iParam++, request.getString(strParams[iIndex].trim()));
            }
            if (strStatement.equals("query"))
                return Database.executeQuery(stmt);
            stmt.executeUpdate();
            return null;
        } finally {
            Database.closeObject(stmt);
        }
    }
}
