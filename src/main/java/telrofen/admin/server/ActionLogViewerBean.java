/*
 * Serves the action-log viewer: it lists logged actions by date, user, action type and object,
 * drills from a log entry to its changed rows and from a row to its changed columns, deletes
 * entries with their history and fills the pick lists. The data has three levels: AM_LOG_OBJECT
 * keyed by LOG_ID, AM_DATA_HISTORY linking LOG_ID to CHANGE_ID, and AM_SUB_DATA_HISTORY keyed by
 * CHANGE_ID.
 */
package telrofen.admin.server;

import java.sql.PreparedStatement;
import java.util.Vector;

import telrofen.database.Database;
import telrofen.util.AppException;
import telrofen.util.Global;
import telrofen.util.StringEscapeUtil;

public class ActionLogViewerBean extends AppEntityProcessor {
	public Vector queryTableChange() throws Exception {
		try {
    	open(true);
		// Keeps the requested log id in the inherited mstrLogID field as well as using it in the
		// query.
		mstrLogID = request.getString("mstrLogID");
		String strSQL = "SELECT NAME,ROW_ID,ACTION_TYPE,CHANGE_ID FROM AM_DATA_HISTORY WHERE LOG_ID = '" 
		+ StringEscapeUtil.escapeSql(mstrLogID) + "'";
		return Database.executeQuery(mcnMain, strSQL);
		} finally {
			close();
		}
	}

	public Vector queryColumnChange() throws Exception {
		try {
    	open(true);
		String strChangeID = request.getString("strChangeID");
		String strSQL = "SELECT NAME,OLD_VALUE,NEW_VALUE FROM AM_SUB_DATA_HISTORY WHERE CHANGE_ID = '" 
		+ StringEscapeUtil.escapeSql(strChangeID) + "'";
		return Database.executeQuery(mcnMain, strSQL);
    } finally {
    	close();
    }
	}

    public Vector onQuery() throws Exception {

        String strCondition = "";
        String strFromDate = request.getString("FROM_DATE");
        String strToDate = request.getString("TO_DATE");
        String strUser = request.getString("USER");
        String strModule = request.getString("OBJECT");
        String strRight = request.getString("RIGHT");
        
        // Each clause here ends with a trailing " AND " instead of starting with one, and the last
        // one is trimmed after all filters are added.
        if (!strFromDate.equals(""))
            strCondition += "LOG_DATE>=TO_DATE('" + StringEscapeUtil.escapeSql(strFromDate) + "','" + Global.FORMAT_DB_DATE + "') AND ";
        if (!strToDate.equals(""))
            strCondition += "LOG_DATE<TO_DATE('" + StringEscapeUtil.escapeSql(strToDate) + "','" + Global.FORMAT_DB_DATE + "')+1 AND ";
        if (!strUser.equals(""))
            strCondition += "USER_ID='" + StringEscapeUtil.escapeSql(strUser) + "' AND ";
        if (!strRight.equals(""))
            strCondition += "ACTION_TYPE='" + StringEscapeUtil.escapeSql(strRight) + "' AND ";
        if (!strModule.equals(""))
            strCondition += "OBJECT_NAME='" + StringEscapeUtil.escapeSql(strModule) + "' AND ";
        if (strCondition.equals(""))
            throw new AppException("SME-00001", "ActionLogViewerBean.query");
        // Cuts the final five characters, so "USER_ID='u1' AND " becomes "USER_ID='u1'"; the end
        // date carries +1 so the whole end day is included.
        strCondition = strCondition.substring(0, strCondition.length() - 5);
        // Columns: formatted log time, user id, full name from a correlated subquery (null when
        // the user has no AM_USER row), client address, object, action type and log id, newest
        // first.
        String strSQL = "SELECT TO_CHAR(LOG_DATE,'" + Global.FORMAT_DB_DATE_TIME + "')," +
        "USER_ID,(SELECT FULL_NAME FROM AM_USER" +
        " WHERE AM_USER.USER_ID=AM_LOG_OBJECT.USER_ID)," +
        "CLIENT_ADDR,OBJECT_NAME,ACTION_TYPE,LOG_ID" +
        " FROM AM_LOG_OBJECT WHERE " + strCondition + " ORDER BY log_date DESC";
        return Database.executeQuery(mcnMain, strSQL);
    }
    
    public void onDelete() throws Exception {
        PreparedStatement stmtColumnChange = null, stmtTableChange = null, stmtLogHeader = null;
        try {
            String strSQL = "DELETE FROM AM_SUB_DATA_HISTORY WHERE CHANGE_ID IN (SELECT CHANGE_ID FROM AM_DATA_HISTORY WHERE LOG_ID = ?)";
            stmtColumnChange = mcnMain.prepareStatement(strSQL);
            strSQL = "DELETE FROM AM_DATA_HISTORY WHERE LOG_ID = ?";
            stmtTableChange = mcnMain.prepareStatement(strSQL);
            strSQL = "DELETE FROM AM_LOG_OBJECT WHERE LOG_ID = ?";
            stmtLogHeader = mcnMain.prepareStatement(strSQL);
            
            Vector vtSelected = request.getVector("vtSelected");
            // For each log id, column changes go first, then row changes, then the header: the
            // first delete finds its CHANGE_ID values through AM_DATA_HISTORY, so running it after
            // the row delete would leave column rows behind.
            for (int i = 0; i < vtSelected.size(); i++) {
                String strLogID = vtSelected.elementAt(i).toString();
                stmtColumnChange.setString(1, strLogID);
                stmtColumnChange.executeUpdate();
                stmtTableChange.setString(1, strLogID);
                stmtTableChange.executeUpdate();
                stmtLogHeader.setString(1, strLogID);
                stmtLogHeader.executeUpdate();
            }
        } finally {
            Database.closeObject(stmtColumnChange);
            Database.closeObject(stmtTableChange);
            Database.closeObject(stmtLogHeader);
        }
    }
    
    public void queryComboData() throws Exception {
    	try {
    		open();
	        response.setVector("USER", CommonBean.queryUser(mcnMain));
	        response.setVector("OBJECT", CommonBean.queryObject(mcnMain));
	        response.setVector("RIGHT", CommonBean.queryRight(mcnMain));
    	} finally {
    		close();
    	}
    }
    
    protected String getModuleName() {
        return "telrofen.admin.client.form.FormActionLogViewer";
    }
}
