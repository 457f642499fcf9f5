/*
 * Inserts, updates, deletes and searches rows of AP_PARAM, keyed by PAR_TYPE and PAR_NAME.
 * loadParameter fills the four private fields from the request. onInsert, onUpdate, onDelete and
 * onQuery build their SQL from those fields, so it must run before them. Search results come back
 * as rows of strings through the private executeQuery helper.
 */
package telrofen.admin.server;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import telrofen.database.Database;
import telrofen.util.StringUtil;

public class ParameterBean extends AppEntityProcessor {
    /**
     * Parameter attributes
     */
    // PAR_TYPE & PAR_NAME is the primary key for AP_PARAM table
    private String PAR_TYPE;
    private String PAR_NAME;
    private String PAR_VALUE;
    private String DESCRIPTION;

    /**
     * Builds the SET clause only from non-empty fields, so an empty value leaves its column
     * unchanged, and if both are empty no statement runs. Example: PAR_VALUE 10 with an empty
     * DESCRIPTION gives SET PAR_VALUE = ?, with parameters 10, PAR_TYPE and PAR_NAME.
     */
    protected void onUpdate() throws Exception {
        Vector vtValue = new Vector();
        String strUpdateField = "";
        if (PAR_VALUE != null && !PAR_VALUE.equals("")) {
            strUpdateField = strUpdateField + " PAR_VALUE = ?,";
            vtValue.addElement(PAR_VALUE);
        }
        if (DESCRIPTION != null && !DESCRIPTION.equals("")) {
            strUpdateField = strUpdateField + " DESCRIPTION = ?,";
            vtValue.addElement(DESCRIPTION);
        }

        if (!strUpdateField.equals("")) {
            // Drops the trailing comma left by the last appended assignment.
            strUpdateField = strUpdateField.substring(0, strUpdateField.length() - 1);
            String strSQL = "UPDATE AP_PARAM SET " + strUpdateField + " WHERE PAR_TYPE = ? AND PAR_NAME = ? ";
            PreparedStatement stmt = mcnMain.prepareStatement(strSQL);
            try {
                // Values are bound in the order their assignments were appended, followed by the
                // two key columns.
                int iParam = 1;
                for (int iIndex = 0; iIndex < vtValue.size(); iIndex++)
                    stmt.setString(iParam++, (String) vtValue.elementAt(iIndex));
                stmt.setString(iParam++, PAR_TYPE);
                stmt.setString(iParam, PAR_NAME);
                stmt.executeUpdate();
            } finally {
                Database.closeObject(stmt);
            }
        }
    }

    /**
     * Each non-empty field adds a substring LIKE filter wrapped in %, joined by AND. A % or _
     * inside a field also acts as a LIKE wildcard.
     */
    protected Vector onQuery() throws Exception {
        Vector vtValue = new Vector();
        String strCondition = "";
        if (!PAR_TYPE.equals("")) {
            strCondition = strCondition + " AND PAR_TYPE LIKE ?";
            vtValue.addElement("%" + PAR_TYPE + "%");
        }
        if (!PAR_NAME.equals("")) {
            strCondition = strCondition + " AND PAR_NAME LIKE ?";
            vtValue.addElement("%" + PAR_NAME + "%");
        }
        if (!PAR_VALUE.equals("")) {
            strCondition = strCondition + " AND PAR_VALUE LIKE ?";
            vtValue.addElement("%" + PAR_VALUE + "%");
        }
        if (!DESCRIPTION.equals("")) {
            strCondition = strCondition + " AND DESCRIPTION LIKE ?";
            vtValue.addElement("%" + DESCRIPTION + "%");
        }

        // substring(5) strips the leading five-character " AND ", so " AND PAR_NAME LIKE ?"
        // becomes " WHERE PAR_NAME LIKE ?". With no filters, all rows are returned.
        if (!strCondition.equals(""))
            strCondition = " WHERE " + strCondition.substring(5, strCondition.length());

        String strSQL = "SELECT PAR_TYPE, PAR_NAME, PAR_VALUE, DESCRIPTION FROM AP_PARAM" + strCondition + " ORDER BY PAR_TYPE,PAR_NAME ";
        PreparedStatement stmt = null;
        try {
            stmt = mcnMain.prepareStatement(strSQL);
            for (int iIndex = 0; iIndex < vtValue.size(); iIndex++)
                stmt.setString(iIndex + 1, (String) vtValue.elementAt(iIndex));
            return executeQuery(stmt);
        } finally {
            Database.closeObject(stmt);
        }
    }

    /**
     * Reads every column as a string, turning SQL NULL into an empty string, and returns one
     * Vector per row in result order. The result set is closed even if reading fails.
     */
    private static Vector executeQuery(PreparedStatement stmt) throws Exception {
        Vector vtReturn = new Vector();
        ResultSet rs = stmt.executeQuery();
        try {
            int iColumnCount = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                Vector vtRow = new Vector();
                for (int iColumn = 1; iColumn <= iColumnCount; iColumn++)
                    vtRow.addElement(StringUtil.nvl(rs.getString(iColumn), ""));
                vtReturn.addElement(vtRow);
            }
        } finally {
            rs.close();
        }
        return vtReturn;
    }

    protected void onInsert() throws Exception {
        // All four fields are inserted as loaded, including empty values.
        String strSQL = "INSERT INTO AP_PARAM (PAR_TYPE,PAR_NAME,PAR_VALUE,DESCRIPTION) VALUES (?,?,?,?)";
        PreparedStatement stmt = mcnMain.prepareStatement(strSQL);
        try {
            stmt.setString(1, PAR_TYPE);
            stmt.setString(2, PAR_NAME);
            stmt.setString(3, PAR_VALUE);
            stmt.setString(4, DESCRIPTION);
            stmt.executeUpdate();
        } finally {
            Database.closeObject(stmt);
        }
    }

    /**
     * Store parameter from Object into the response
     * Retrieve parameter from request into Object
     */
    protected void storeParameter() {
        super.storeParameter();
    }

    protected void loadParameter() {
        super.loadParameter();

        // Fields take the raw request values; onQuery calls equals on each of them, so it needs
        // all four to be non-null.
        PAR_VALUE = request.getString("PAR_VALUE");
        PAR_NAME = request.getString("PAR_NAME");
        PAR_TYPE = request.getString("PAR_TYPE");
        DESCRIPTION = request.getString("DESCRIPTION");
    }

    protected void onDelete() throws Exception {
        // Deletes only rows matching both key fields exactly.
        String strSQL = "DELETE AP_PARAM WHERE PAR_TYPE = ? AND PAR_NAME = ? ";
        PreparedStatement stmt = mcnMain.prepareStatement(strSQL);
        try {
            stmt.setString(1, PAR_TYPE);
            stmt.setString(2, PAR_NAME);
            stmt.executeUpdate();
        } finally {
            Database.closeObject(stmt);
        }
    }

    /**
     * Returns a fixed client form class name as this processor's module name.
     */
    protected String getModuleName() {
        return "telrofen.admin.client.form.FormParameter";
    }
}
