package telrofen.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import telrofen.util.StringUtil;

public class Database {
    /**
     * Rows as Vectors of the columns' Strings, SQL NULL as "".
     */
    public static Vector executeQuery(Connection cn, String strSQL) throws Exception {
        PreparedStatement stmt = null;
        try {
            stmt = cn.prepareStatement(strSQL);
            return executeQuery(stmt);
        } finally {
            closeObject(stmt);
        }
    }

    /**
     * Runs a statement whose parameters are already bound; the caller closes it.
     */
    public static Vector executeQuery(PreparedStatement stmt) throws Exception {
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery();
            int iColumnCount = rs.getMetaData().getColumnCount();
            Vector vtReturn = new Vector();
            while (rs.next()) {
                Vector vtRow = new Vector();
                for (int iColumn = 1; iColumn <= iColumnCount; iColumn++)
                    vtRow.addElement(StringUtil.nvl(rs.getString(iColumn), ""));
                vtReturn.addElement(vtRow);
            }
            return vtReturn;
        } finally {
            closeObject(rs);
        }
    }

    public static int executeUpdate(Connection cn, String strSQL) throws Exception {
        Statement stmt = null;
        try {
            stmt = cn.createStatement();
            return stmt.executeUpdate(strSQL);
        } finally {
            closeObject(stmt);
        }
    }

    /**
     * The next value of the sequence, as a String.
     */
    public static String getSequenceValue(Connection cn, String strSequenceName) throws Exception {
        Vector vtRow = (Vector) executeQuery(cn, "SELECT " + strSequenceName + ".NEXTVAL FROM DUAL").elementAt(0);
        return (String) vtRow.elementAt(0);
    }

    /**
     * Closes a Connection, Statement or ResultSet; null and errors are ignored.
     */
    public static void closeObject(Object obj) {
        try {
            if (obj instanceof AutoCloseable)
                ((AutoCloseable) obj).close();
        } catch (Exception e) {
        }
    }
}
