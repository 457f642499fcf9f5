/*
 * Serves the access-log viewer: it records a module visit, counts visits per user and module,
 * lists single visits, deletes visits for selected user/module pairs and fills the pick lists. The
 * queries build their WHERE clauses from request filters, escaping each string value, and refuse a
 * request that sets no filter. logModuleAccess, queryDetail and queryComboData open and close the
 * connection themselves, while onQuery and onDelete use mcnMain as they find it.
 */
package telrofen.admin.server;

import java.sql.PreparedStatement;
import java.util.Vector;

import telrofen.database.Database;
import telrofen.util.AppException;
import telrofen.util.Global;
import telrofen.util.StringEscapeUtil;

public class AccessLogViewerBean extends AppEntityProcessor {
    
    public void logModuleAccess() throws Exception {
        try {
            open(false);
            String strModule = request.getString("strModule");
            log.logModuleAccess(strModule, server.sessionUserID, server.httpRequest.getRemoteAddr());
            // Commits the logged row, then restores auto-commit before close runs in the finally
            // block.
            mcnMain.commit();
            mcnMain.setAutoCommit(true);
        } catch (Exception e) {
            // A message starting with ORA-02291, the database's parent-key-not-found error,
            // becomes application error SME-10011 with the session user name; any other exception
            // is rethrown as is.
            if (e.getMessage() != null && e.getMessage().startsWith("ORA-02291")) {
                throw new AppException("SME-10011", "", server.sessionUserName);
            } else {
                throw e;
            }
        } finally {
            close();
        }
    }
    
    
    public Vector onQuery() throws Exception {
        String strFromDate = request.getString("FROM_DATE");
        String strToDate = request.getString("TO_DATE");
        String strUser = request.getString("USER");
        String strModule = request.getString("OBJECT");
        String strAccessCount = request.getString("ACCESS_COUNT");
        
        String strCondition = "";
        if (!strFromDate.equals(""))
            strCondition += " AND SAL.ACCESS_DATE>=TO_DATE('"
                    + StringEscapeUtil.escapeSql(strFromDate) + "','" + StringEscapeUtil.escapeSql(Global.FORMAT_DB_DATE) + "')";
        // Adding one day makes the end date inclusive: a to-date of day D keeps every visit before
        // the start of day D+1, so all of day D counts.
        if (!strToDate.equals(""))
            strCondition += " AND SAL.ACCESS_DATE<TO_DATE('"
                     + StringEscapeUtil.escapeSql(strToDate) + "','" + StringEscapeUtil.escapeSql(Global.FORMAT_DB_DATE) + "') + 1";
        if (!strUser.equals(""))
            strCondition += " AND SAL.USER_ID = '" + StringEscapeUtil.escapeSql(strUser) + "'";
        if (!strModule.equals(""))
            strCondition += " AND SAL.OBJECT_ID = '" + StringEscapeUtil.escapeSql(strModule) + "'";
            
        String strHaving = "";
        // A count of "3" adds HAVING COUNT(*) >= 3; a non-numeric value makes parseInt throw, and
        // a count alone does not satisfy the filter check below.
        if (!strAccessCount.equals(""))
            strHaving = " HAVING COUNT(*) >= " + Integer.parseInt(strAccessCount.trim());
        
        if (strCondition.equals(""))
            throw new AppException("SME-00001", "AccessLogViewerBean.query");
        // Drops the leading five characters " AND ", so " AND SAL.USER_ID = 'u1'" becomes
        // "SAL.USER_ID = 'u1'".
        strCondition = strCondition.substring(5, strCondition.length());
        // Gives one row per user and object: user id, full name, object id and visit count; only
        // visits whose user has an AM_USER row are counted.
        String strSQL = "SELECT SAL.USER_ID,SU.FULL_NAME,SAL.OBJECT_ID,COUNT(*) FROM AM_LOG_ACCESS SAL,AM_USER SU WHERE SU.USER_ID=SAL.USER_ID AND " + strCondition +
            " GROUP BY SAL.USER_ID,SU.FULL_NAME,SAL.OBJECT_ID" + strHaving;
        return Database.executeQuery(mcnMain, strSQL);
    }
    
    /**
     * Lists visit time and client address, newest first, with the same date, user and object
     * filters as onQuery but no count.
     */
    public Vector queryDetail() throws Exception {
    		try {
    		open(true);
    
        String strCondition = "";
        String strFromDate = request.getString("FROM_DATE");
        String strToDate = request.getString("TO_DATE");
        String strUser = request.getString("USER");
        String strModule = request.getString("OBJECT");
        
        if (!strFromDate.equals("")) 
            strCondition += " AND ACCESS_DATE>=TO_DATE('"
                    + StringEscapeUtil.escapeSql(strFromDate) + "','" + StringEscapeUtil.escapeSql(Global.FORMAT_DB_DATE) + "')";
        if (!strToDate.equals(""))
            strCondition += " AND ACCESS_DATE<TO_DATE('"
                     + StringEscapeUtil.escapeSql(strToDate) + "','" + StringEscapeUtil.escapeSql(Global.FORMAT_DB_DATE) + "') + 1";
        if (!strUser.equals(""))
            strCondition += " AND USER_ID = '" + StringEscapeUtil.escapeSql(strUser) + "'" ;
        if (!strModule.equals(""))
            strCondition += " AND OBJECT_ID = '" + StringEscapeUtil.escapeSql(strModule) + "'";
        if (strCondition.equals(""))
            throw new AppException("SME-00001", "AccessLogViewerBean.queryDetail");
        if (!strCondition.equals("")) 
            strCondition = strCondition.substring(5, strCondition.length());
        String strSQL = "SELECT TO_CHAR(ACCESS_DATE,'DD/MM/YYYY HH24:MI:SS') ACCESS_DATE,CLIENT_ADDR FROM AM_LOG_ACCESS WHERE " 
            + strCondition + " ORDER BY ACCESS_DATE DESC "; 
        return Database.executeQuery(mcnMain, strSQL);
    } finally {
    	close();
    }
    }
    
    public void onDelete() throws Exception {
        String strFromDate = request.getString("FROM_DATE");
        String strToDate = request.getString("TO_DATE");
        Vector vtSelected = request.getVector("ACCESS_LOG");

        String strCondition = "";
        if (!strFromDate.equals("")) 
            strCondition += " AND ACCESS_DATE>=TO_DATE('"
                    + StringEscapeUtil.escapeSql(strFromDate) + "','" + StringEscapeUtil.escapeSql(Global.FORMAT_DB_DATE) + "')";
        if (!strToDate.equals(""))
            strCondition += " AND ACCESS_DATE<TO_DATE('"
                     + StringEscapeUtil.escapeSql(strToDate) + "','" + StringEscapeUtil.escapeSql(Global.FORMAT_DB_DATE) + "') + 1";

        String strSQL = "DELETE FROM AM_LOG_ACCESS WHERE ROWID IN (SELECT ROWID FROM AM_LOG_ACCESS WHERE USER_ID=? AND OBJECT_ID=? " + strCondition + ")";
        PreparedStatement stmt = null;
        try {
            stmt=mcnMain.prepareStatement(strSQL);
            // Each selected row holds user id at element 0 and object id at element 1; one
            // prepared statement is reused for every pair, limited to the optional date range.
            for (int i = 0; i < vtSelected.size(); i++) {
                Vector vtRow = (Vector)vtSelected.elementAt(i);
                String strUserID = vtRow.elementAt(0).toString();
                String strModuleID = vtRow.elementAt(1).toString();
                stmt.setString(1, strUserID);
                stmt.setString(2, strModuleID);
                stmt.executeUpdate();
            }
        } finally {
            Database.closeObject(stmt);
        }
    }
    public void queryComboData() throws Exception {
    	try {
    		open();
	        response.setVector("USER", CommonBean.queryUser(mcnMain));
	        response.setVector("OBJECT", CommonBean.queryObject(mcnMain));
    	} finally {
    		close();
    	}
    }
    
    protected String getModuleName() {
        return "telrofen.admin.client.form.FormAccessLogViewer";
    }
}
