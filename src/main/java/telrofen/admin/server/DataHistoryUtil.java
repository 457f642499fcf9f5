/*
 * Records who did what to which rows. logHeader makes one log entry for an action, logTableChange
 * adds one entry per affected row keyed by ROWID, and logColumnChange adds one entry per column
 * value. An update needs two calls around it: logBeforeUpdate snapshots the matching rows, and
 * logAfterUpdate reads them again and records the differences. Inserts are logged after they
 * happen and deletes before, so the rows exist when they are read. Every statement runs on the
 * connection from setConnection, inside whatever transaction that connection has open.
 */
package telrofen.admin.server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Vector;

import telrofen.database.Database;
import telrofen.util.LogInterface;

/**
 * Writes the action log (AM_LOG_OBJECT, AM_DATA_HISTORY, AM_SUB_DATA_HISTORY) and the access log
 * (AM_LOG_ACCESS) on the bean's connection. The conditions that callers pass are already escaped
 * and are appended as they are.
 */
public class DataHistoryUtil implements LogInterface {
	/**
	 * Null until setConnection is called, so every logging method needs that call first.
	 */
	private Connection mcn;
	/**
	 * Only logHeader writes this into CLIENT_ADDR; logModuleAccess takes its own address argument
	 * instead.
	 */
	private String mstrIPAddress;

	public void setConnection(Connection cn) {
		mcn = cn;
	}

	public void setIPAddress(String strIPAddress) {
		mstrIPAddress = strIPAddress;
	}

	public String logHeader(String strModuleName, String strUserName, String strActionType) throws Exception {
		// Log IDs and change IDs both come from AM_LOG_SEQ, so a change ID never repeats a log ID.
		String strLogID = Database.getSequenceValue(mcn, "AM_LOG_SEQ");
		// The user is found by name inside the insert, ignoring case; an unknown name leaves
		// USER_ID null rather than raising an error.
		execute("INSERT INTO AM_LOG_OBJECT(LOG_ID,LOG_DATE,USER_ID,CLIENT_ADDR,OBJECT_NAME,ACTION_TYPE)"
				+ " VALUES(?,SYSDATE,(SELECT USER_ID FROM AM_USER WHERE UPPER(USER_NAME)=UPPER(?)),?,?,?)",
				strLogID, strUserName, mstrIPAddress, strModuleName, strActionType);
		return strLogID;
	}

	public String logTableChange(String strLogID, String strTableName, String strRowID, String strActionType) throws Exception {
		// The returned change ID is what ties the logColumnChange rows to this table change.
		String strChangeID = Database.getSequenceValue(mcn, "AM_LOG_SEQ");
		execute("INSERT INTO AM_DATA_HISTORY(CHANGE_ID,LOG_ID,NAME,ROW_ID,ACTION_TYPE) VALUES(?,?,?,?,?)",
				strChangeID, strLogID, strTableName, strRowID, strActionType);
		return strChangeID;
	}

	public void logColumnChange(String strChangeID, String strColumnName, String strOldValue, String strNewValue) throws Exception {
		execute("INSERT INTO AM_SUB_DATA_HISTORY(CHANGE_ID,NAME,OLD_VALUE,NEW_VALUE) VALUES(?,?,?,?)",
				strChangeID, strColumnName, strOldValue, strNewValue);
	}

	/**
	 * Logs a table change per row and returns, for each, [CHANGE_ID, table, ROWID, column names, old
	 * row] for logAfterUpdate.
	 */
	public Vector logBeforeUpdate(String strLogID, String strTableName, String strCondition) throws Exception {
		// Element 0 of the result holds the column names, so the data rows start at index 1; null
		// means there is no bound parameter.
		Vector vtRows = queryRows(strTableName, " WHERE " + strCondition, null);
		Vector vtChanges = new Vector();
		// Example: two matching rows give vtRows of size 3, so two change records are returned,
		// each logged as "U" before the update runs.
		for (int iIndex = 1; iIndex < vtRows.size(); iIndex++) {
			Vector vtRow = (Vector) vtRows.elementAt(iIndex);
			Vector vtChange = new Vector();
			vtChange.addElement(logTableChange(strLogID, strTableName, (String) vtRow.elementAt(0), "U"));
			vtChange.addElement(strTableName);
			vtChange.addElement(vtRow.elementAt(0));
			// Every change record shares the single column-name Vector.
			vtChange.addElement(vtRows.elementAt(0));
			vtChange.addElement(vtRow);
			vtChanges.addElement(vtChange);
		}
		return vtChanges;
	}

	/**
	 * Reads each row again by its ROWID and logs the columns whose values changed.
	 */
	public void logAfterUpdate(Vector vtChanges) throws Exception {
		for (int iIndex = 0; iIndex < vtChanges.size(); iIndex++) {
			Vector vtChange = (Vector) vtChanges.elementAt(iIndex);
			Vector vtRows = queryRows((String) vtChange.elementAt(1), " WHERE ROWID=?", (String) vtChange.elementAt(2));
			// A result with only the header means the ROWID no longer finds a row, so no column
			// entries are written; the table change entry stays.
			if (vtRows.size() < 2)
				continue;
			Vector vtColumns = (Vector) vtChange.elementAt(3);
			Vector vtOldRow = (Vector) vtChange.elementAt(4);
			Vector vtNewRow = (Vector) vtRows.elementAt(1);
			// Index 0 is ROWID, so comparison starts at 1. Both reads turn NULL into "", so a
			// column going to or from NULL is logged with "" on that side.
			for (int iColumn = 1; iColumn < vtColumns.size(); iColumn++) {
				if (!vtOldRow.elementAt(iColumn).equals(vtNewRow.elementAt(iColumn)))
					logColumnChange((String) vtChange.elementAt(0), (String) vtColumns.elementAt(iColumn),
							(String) vtOldRow.elementAt(iColumn), (String) vtNewRow.elementAt(iColumn));
			}
		}
	}

	public void logAfterInsert(String strLogID, String strTableName, String strCondition) throws Exception {
		// Logged after the insert, so the condition can find the new rows.
		logRows(strLogID, strTableName, strCondition, "I");
	}

	public void logBeforeDelete(String strLogID, String strTableName, String strCondition) throws Exception {
		// Logged before the delete, while the rows can still be read.
		logRows(strLogID, strTableName, strCondition, "D");
	}

	public void logModuleAccess(String strObjectID, String strUserID, String strClientAddress) throws Exception {
		execute("INSERT INTO AM_LOG_ACCESS(USER_ID,OBJECT_ID,ACCESS_DATE,CLIENT_ADDR) VALUES(?,?,SYSDATE,?)",
				strUserID, strObjectID, strClientAddress);
	}

	/**
	 * A table change per row, with every column: an inserted row's values as new values, a deleted
	 * row's as old values.
	 */
	private void logRows(String strLogID, String strTableName, String strCondition, String strActionType) throws Exception {
		Vector vtRows = queryRows(strTableName, " WHERE " + strCondition, null);
		// When nothing matches, only this header exists and nothing is logged.
		Vector vtColumns = (Vector) vtRows.elementAt(0);
		for (int iIndex = 1; iIndex < vtRows.size(); iIndex++) {
			Vector vtRow = (Vector) vtRows.elementAt(iIndex);
			String strChangeID = logTableChange(strLogID, strTableName, (String) vtRow.elementAt(0), strActionType);
			for (int iColumn = 1; iColumn < vtColumns.size(); iColumn++) {
				String strValue = (String) vtRow.elementAt(iColumn);
				// Example: an inserted row with NAME "A" logs NAME with old value "" and new value
				// "A"; the same row deleted logs old "A" and new "".
				logColumnChange(strChangeID, (String) vtColumns.elementAt(iColumn),
						strActionType.equals("I") ? "" : strValue, strActionType.equals("I") ? strValue : "");
			}
		}
	}

	/**
	 * The column names, then each row, of SELECT ROWID, T.* from the table; NULL as "".
	 */
	private Vector queryRows(String strTableName, String strWhere, String strRowID) throws Exception {
		PreparedStatement stmt = null;
		try {
			// The table name and WHERE text are joined into the SQL, so only a ROWID can be bound;
			// ROWID comes first, which puts each row's ROWID at index 0.
			stmt = mcn.prepareStatement("SELECT ROWID, T.* FROM " + strTableName + " T" + strWhere);
			if (strRowID != null)
				stmt.setString(1, strRowID);
			Vector vtColumns = new Vector();
			// The names are read from the prepared statement before it runs, so they are there
			// even when no row matches, and name i lines up with row element i.
			for (int iColumn = 1; iColumn <= stmt.getMetaData().getColumnCount(); iColumn++)
				vtColumns.addElement(stmt.getMetaData().getColumnName(iColumn));
			Vector vtReturn = Database.executeQuery(stmt);
			vtReturn.insertElementAt(vtColumns, 0);
			return vtReturn;
		} finally {
			Database.closeObject(stmt);
		}
	}

	private void execute(String strSQL, String... strParams) throws Exception {
		PreparedStatement stmt = null;
		try {
			stmt = mcn.prepareStatement(strSQL);
			for (int iIndex = 0; iIndex < strParams.length; iIndex++)
				stmt.setString(iIndex + 1, strParams[iIndex]);
			stmt.executeUpdate();
		} finally {
			Database.closeObject(stmt);
		}
	}
}
