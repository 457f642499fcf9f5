package telrofen.admin.server;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import telrofen.database.Database;
import telrofen.util.AppException;
import telrofen.util.AuthenticateInterface;
import telrofen.util.Cache;

/**
 * Authenticates against the AM_USER table. A user's IP, module and schedule rows are read once into
 * a PermissionCache, until Cache.CACHE_DURATION passes or a configuration change clears the cache.
 */
public abstract class DBTableAuthenticator implements AuthenticateInterface {
	protected Connection mcn;
	// Kept for subclasses that check the password elsewhere
	protected String mstrAuthenticateHost;

	public void setConnection(Connection cn) {
		mcn = cn;
	}

	public Connection getConnection() {
		return mcn;
	}

	public void setAuthenticateHost(String strHost) {
		mstrAuthenticateHost = strHost;
	}

	/**
	 * Returns the USER_ID. A wrong password counts in FAILURE_COUNT, a right one resets it.
	 */
	public String verifyPassword(String strUserName, String strPassword) throws Exception {
		Vector vtUser = query("SELECT USER_ID,PASSWORD,STATUS FROM AM_USER WHERE UPPER(USER_NAME)=UPPER(?)", strUserName);
		if (vtUser.size() == 0)
			throw new AppException("TELSOFT-00006", "DBTableAuthenticator.verifyPassword");
		Vector vtRow = (Vector) vtUser.elementAt(0);
		String strUserID = (String) vtRow.elementAt(0);
		if (!vtRow.elementAt(2).equals("1"))
			throw new AppException("TELSOFT-00007", "DBTableAuthenticator.verifyPassword");

		boolean bMatch = vtRow.elementAt(1).equals(strPassword);
		PreparedStatement stmt = null;
		try {
			stmt = mcn.prepareStatement("UPDATE AM_USER SET FAILURE_COUNT=" + (bMatch ? "0" : "NVL(FAILURE_COUNT,0)+1") + " WHERE USER_ID=?");
			stmt.setString(1, strUserID);
			stmt.executeUpdate();
		} finally {
			Database.closeObject(stmt);
		}
		if (!bMatch)
			throw new AppException("TELSOFT-00006", "DBTableAuthenticator.verifyPassword");
		return strUserID;
	}

	public void changePassword(String strUserName, String strOldPassword, String strNewPassword) throws Exception {
		PreparedStatement stmt = null;
		try {
			stmt = mcn.prepareStatement("UPDATE AM_USER SET PASSWORD=?,MODIFIED_PASSWORD=SYSDATE,EXPIRE_STATUS=1 WHERE UPPER(USER_NAME)=UPPER(?) AND PASSWORD=?");
			stmt.setString(1, strNewPassword);
			stmt.setString(2, strUserName);
			stmt.setString(3, strOldPassword);
			// No row means no such user or a wrong old password
			if (stmt.executeUpdate() <= 0)
				throw new AppException("TELSOFT-00006", "DBTableAuthenticator.changePassword");
		} finally {
			Database.closeObject(stmt);
		}
	}

	/**
	 * No rule allows every address; otherwise the first rule, in ORD order, whose address is the
	 * client's decides, and no such rule denies.
	 */
	public void checkIP(InetAddress address, String strUserID) throws Exception {
		Vector vtIPData = getPermissionCache(strUserID).mvtIPData;
		if (vtIPData.size() == 0)
			return;
		for (int iIndex = 0; iIndex < vtIPData.size(); iIndex++) {
			Vector vtRow = (Vector) vtIPData.elementAt(iIndex);
			if (vtRow.elementAt(0).equals(address.getHostAddress())) {
				if (vtRow.elementAt(1).equals("1"))
					return;
				break;
			}
		}
		throw new AppException("TELSOFT-00008", "DBTableAuthenticator.checkIP", address.getHostAddress());
	}

	/**
	 * True when the user has no schedule, or when the present day and time fall in one of its rows.
	 */
	public boolean checkAccessTime(String strUserID) throws Exception {
		Vector vtScheduleData = getPermissionCache(strUserID).mvtScheduleData;
		if (vtScheduleData.size() == 0)
			return true;
		Calendar calNow = Calendar.getInstance();
		String strDay = String.valueOf(calNow.get(Calendar.DAY_OF_WEEK));
		String strTime = new SimpleDateFormat("HH:mm").format(calNow.getTime());
		for (int iIndex = 0; iIndex < vtScheduleData.size(); iIndex++) {
			Vector vtRow = (Vector) vtScheduleData.elementAt(iIndex);
			if ((vtRow.elementAt(0).equals("") || vtRow.elementAt(0).equals(strDay))
					&& strTime.compareTo((String) vtRow.elementAt(1)) >= 0
					&& strTime.compareTo((String) vtRow.elementAt(2)) < 0)
				return true;
		}
		return false;
	}

	/**
	 * Rows [OBJECT_ID, NAME, RIGHT_CODE] held by the user's active groups.
	 */
	public Vector queryPermissionData(String strUserID) throws Exception {
		return getPermissionCache(strUserID).mvtModuleData;
	}

	public void checkPrivilege(String strUserName, String strModuleName, String strRight) throws Exception {
		Vector vtUser = query("SELECT USER_ID FROM AM_USER WHERE UPPER(USER_NAME)=UPPER(?)", strUserName);
		if (vtUser.size() > 0) {
			Vector vtModuleData = queryPermissionData((String) ((Vector) vtUser.elementAt(0)).elementAt(0));
			for (int iIndex = 0; iIndex < vtModuleData.size(); iIndex++) {
				Vector vtRow = (Vector) vtModuleData.elementAt(iIndex);
				if (vtRow.elementAt(1).equals(strModuleName) && vtRow.elementAt(2).equals(strRight))
					return;
			}
		}
		throw new AppException("TELSOFT-00009", "DBTableAuthenticator.checkPrivilege", strModuleName + "," + strRight);
	}

	private PermissionCache getPermissionCache(String strUserID) throws Exception {
		PermissionCacheKey key = new PermissionCacheKey(strUserID);
		PermissionCache cache = (PermissionCache) Cache.getCache(key);
		if (cache == null) {
			cache = new PermissionCache();
			cache.mstrUserID = strUserID;
			// Address rules of the user and of the user's groups, with the link's grant type
			cache.mvtIPData = query("SELECT D.ADDRESS,L.GRANT_TYPE FROM AM_CLIENT_ADDR A,AM_ADDR_DTL D,"
					+ "(SELECT ADDR_ID,GRANT_TYPE FROM AM_ADDR_USER WHERE USER_ID=?"
					+ " UNION ALL SELECT AG.ADDR_ID,AG.GRANT_TYPE FROM AM_ADDR_GROUP AG,AM_GROUP_USER GU WHERE AG.GROUP_ID=GU.GROUP_ID AND GU.USER_ID=?) L"
					+ " WHERE A.ADDR_ID=L.ADDR_ID AND D.ADDR_ID=A.ADDR_ID AND A.STATUS=1 ORDER BY A.ORD", strUserID, strUserID);
			cache.mvtModuleData = query("SELECT DISTINCT O.OBJECT_ID,O.NAME,GOB.RIGHT_CODE FROM AM_GROUP_USER GU,AM_GROUP G,AM_GROUP_OBJECT GOB,AM_OBJECT O"
					+ " WHERE GU.USER_ID=? AND G.GROUP_ID=GU.GROUP_ID AND G.STATUS>0 AND GOB.GROUP_ID=G.GROUP_ID"
					+ " AND O.OBJECT_ID=GOB.OBJECT_ID AND O.STATUS>0 ORDER BY O.OBJECT_ID,GOB.RIGHT_CODE", strUserID);
			cache.mvtScheduleData = query("SELECT DAY_OF_WEEK,START_TIME,END_TIME FROM AM_SCHEDULE WHERE USER_ID=?", strUserID);
			cache.mlExpireTime = System.currentTimeMillis() + Cache.CACHE_DURATION;
			Cache.putCache(key, cache);
		}
		return cache;
	}

	private Vector query(String strSQL, String... strParams) throws Exception {
		PreparedStatement stmt = null;
		try {
			stmt = mcn.prepareStatement(strSQL);
			for (int iIndex = 0; iIndex < strParams.length; iIndex++)
				stmt.setString(iIndex + 1, strParams[iIndex]);
			return Database.executeQuery(stmt);
		} finally {
			Database.closeObject(stmt);
		}
	}
}
