/*
 * Extends table-based authentication with group-status checks, locking after repeated failures,
 * password policy rules and expiry, all read from AM_GLOBAL_PROPERTY. Policy values go through a
 * shared cache. A timestamp in AP_PARAM marks the last configuration change, and
 * checkConfigurationChange clears the whole cache whenever the stored value differs from the one
 * last seen. notifyConfigurationChanged writes a new timestamp, so other getPolicy callers drop
 * stale entries at their next cache check.
 */
package telrofen.admin.server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.Vector;

import telrofen.database.Database;
import telrofen.util.AppException;
import telrofen.util.Cache;
import telrofen.util.CachedObject;
import telrofen.util.StringEscapeUtil;
import telrofen.util.StringUtil;

public class AppAuthenticator extends DBTableAuthenticator {

	private static String mstrLastConfigurationChange  = "";

	static {
		// Timings are given in seconds and stored in milliseconds, so a CacheDuration of 300 gives
		// 300000; a missing or non-numeric parameter is ignored and Cache keeps its defaults.
		try {
			Cache.CACHE_DURATION = Long.parseLong(AppServer.getParam("CacheDuration"))*1000;	
		} catch(Exception e) {
		
		}
			
		try {
			Cache.CHECK_INTERVAL = Long.parseLong(AppServer.getParam("CheckInterval"))*1000;			
		} catch(Exception e) {
		
		}
	}
	
	public static String getLastAuthenticationChange(Connection cn) throws Exception {
		return getLastConfigurationChange(cn);
	}
	
	public static void notifyAuthenticationChanged(Connection cn) throws Exception {		
		notifyConfigurationChanged(cn);
	}

	public static void notifyConfigurationChanged(Connection cn) throws Exception  {		
		Statement stmt = null;
		try {
			stmt = cn.createStatement();
			// Stamps the current time as YYYYMMDDHH24MISS and inserts the row when the update
			// touches none, then checks at once so this process's cache is cleared.
			if(stmt.executeUpdate("UPDATE AP_PARAM SET PAR_VALUE=TO_CHAR(SYSDATE,'YYYYMMDDHH24MISS') WHERE PAR_NAME='CONFIGURATION_LAST_CHANGED' AND PAR_TYPE='SYSTEM'") <= 0) {
				stmt.executeUpdate("INSERT INTO AP_PARAM(PAR_VALUE,PAR_NAME,DESCRIPTION,PAR_TYPE) VALUES (TO_CHAR(SYSDATE,'YYYYMMDDHH24MISS'),'CONFIGURATION_LAST_CHANGED','Thoi diem thay doi thong so he thong cuoi cung','SYSTEM')");
			}	
		} finally {
			Database.closeObject(stmt);
		}
		
		checkConfigurationChange(cn);
	}
	
	public String verifyPassword(String strUserName, String strPassword) throws Exception {
		if(!strUserName.toUpperCase().equals("ADMIN")) {
			setAuthenticateHost(AppServer.getParam("Authen.Url"));
		}
		PreparedStatement pstmt = null;	
			
		try {				
			String strResult = super.verifyPassword(strUserName, strPassword);	
				
			// Runs only after the base check succeeds. The outer joins let a user with no group
			// pass, since a missing group status counts as 1, and a user in several groups passes
			// if any of them has a status above 0.
			String strSQL = "SELECT 1 " + 
							" FROM AM_USER U, AM_GROUP_USER UG, AM_GROUP G " +
							"WHERE Upper(U.USER_NAME) = ?" +
							"  AND U.USER_ID = UG.USER_ID(+) " +
							"  AND UG.GROUP_ID = G.GROUP_ID(+)" +							
							" AND NVL(G.STATUS,1)>0";						// Status cua group phai lon hon 0							
			pstmt = getConnection().prepareStatement(strSQL);				
			pstmt.setString(1, strUserName.toUpperCase());
			ResultSet rs = pstmt.executeQuery();			
			
			if(!rs.next()) {		
				// kiem tra trang thai cua nhom											
				throw new AppException("TELSOFT-00016", "DBTableAuthenticator.verifyPassword");
			}			
			return strResult;			
		} catch(AppException e) {
			// Only TELSOFT-00006 from the base check leads to locking; TELSOFT-00016 thrown above
			// is also caught here and simply rethrown.
			if(e.getReason().equals("TELSOFT-00006")) {
				Statement stmt = null;
				try {
					stmt = mcn.createStatement();
					int iMaxFailureCount = 0;
					try {
						// Lay gia tri tu bang AM_GLOBAL_PROPERTY
						ResultSet rs = stmt.executeQuery("SELECT VALUE FROM AM_GLOBAL_PROPERTY WHERE NAME='MAX_LOGIN_FAILURE'");
						if(rs.next()) {
							iMaxFailureCount = rs.getInt(1);
						}
						rs.close();
					} catch(Exception e1) {	}
					// With MAX_LOGIN_FAILURE at 5, an active user whose FAILURE_COUNT has reached
					// 5 gets status 0 and a lock date; a missing or unreadable limit stays 0 and
					// locks no one.
					if(iMaxFailureCount > 0) {
						stmt.executeUpdate("UPDATE AM_USER SET STATUS=0,LOCKED_DATE=SYSDATE WHERE STATUS=1 AND FAILURE_COUNT>=" + iMaxFailureCount + " AND UPPER(USER_NAME)=UPPER('" + StringEscapeUtil.escapeSql(strUserName) +"')");
					}
				} finally {
					Database.closeObject(stmt);
				}		
			}
			throw e;
		} finally {
			Database.closeObject(pstmt);
		}
	}
	
	public String getPolicy(String strPolicy) throws Exception {
		return getPolicy(mcn, strPolicy);
	}	
	
	public static String getPolicy(Connection cn, String strPolicy) throws Exception {
		PolicyCacheKey key = new PolicyCacheKey(strPolicy);
		// Once the check interval has passed, a configuration change clears the cache before the
		// lookup.
		if(Cache.shouldCheckCacheNow()) checkConfigurationChange(cn); 
		CachedObject cache = Cache.getCache(key);		
		// Lookup ignores letter case; a missing property is cached as an empty string, so callers
		// that parse a number fall back to their default.
		if(cache == null) {
			Vector vt = Database.executeQuery(cn,"SELECT VALUE FROM AM_GLOBAL_PROPERTY WHERE UPPER(NAME)=UPPER('" + StringEscapeUtil.escapeSql(strPolicy) + "')");
			String strReturn = "";		
			if(vt.size() > 0) {	
				strReturn = (String)((Vector) vt.elementAt(0)).elementAt(0);
			}
			cache = new CachedObject(strReturn, System.currentTimeMillis() + Cache.CACHE_DURATION);
			Cache.putCache(key, cache);
		}
		return (String)(cache.mobjData);	
	}
	
	public static String getLastConfigurationChange(Connection cn) throws Exception {
		String strSQL = "SELECT PAR_VALUE FROM AP_PARAM WHERE PAR_TYPE='SYSTEM' AND PAR_NAME='CONFIGURATION_LAST_CHANGED'";
		Vector vt = Database.executeQuery(cn, strSQL);
		if(vt.size() > 0) {
			return StringUtil.nvl(((Vector) vt.elementAt(0)).elementAt(0),"");			
		}			
		return "";	
	}

	/**
	 * Synchronized so concurrent callers compare and update the shared timestamp one at a time;
	 * returns true only when it cleared the cache.
	 */
	public static synchronized boolean checkConfigurationChange(Connection cn) throws Exception {		
		String strLastConfigurationChange = getLastConfigurationChange(cn);
		if(strLastConfigurationChange.compareTo(mstrLastConfigurationChange) != 0) {
			mstrLastConfigurationChange = strLastConfigurationChange;
			Cache.clearCache();		
			System.out.println("Cache was cleared for update configuration change at " + new Date());
			return true;
		} else {
			return false;
		}
	}

	public boolean checkConfigurationChange() throws Exception {
		return checkConfigurationChange(mcn);
	}
	
	public void changePassword(String strUserName, String strOldPassword, String strNewPassword) throws Exception {		
		if(getPolicy("REQUIRE_STRONG_PASSWORD").equals("1")) 	{
			if(strOldPassword.equals(strNewPassword)) {
				throw new AppException("SME-10014", "validatePassword");	
			}
		}
		super.changePassword(strUserName, strOldPassword, strNewPassword);
	}
	
	public void validatePassword(String strRealPassword) throws Exception {
		if(getPolicy("REQUIRE_STRONG_PASSWORD").equals("1")) 	{
			if(strRealPassword.equals("")) {
				throw new AppException("SME-10012", "validatePassword");	
			}
		}
		//check minimum password length
		int iMinPasswordLength = 0;
		try {
			iMinPasswordLength = Integer.parseInt(getPolicy("MINIMUM_PASSWORD_LENGTH"));
		} catch(Exception e) {}
		if (strRealPassword.length() < iMinPasswordLength) {
			throw new AppException("SME-10013", "validatePassword", String.valueOf(iMinPasswordLength));	
		}
	}
	
	public boolean isPasswordExpired(String strUserID) throws Exception {
		int iExpireDuration = 0;
		try {
			iExpireDuration = Integer.parseInt(getPolicy("PASSWORD_EXPIRE_DURATION"));	
		} catch(Exception e) {}
		PreparedStatement stmt = null;
		PreparedStatement stmtUpdate = null;
		try {
			// A row comes back only when EXPIRE_STATUS is 0 or null, the password was never
			// changed, or (given a positive duration) it is at least that many days old.
			String strSQL = "SELECT NVL(EXPIRE_STATUS,0) FROM AM_USER WHERE USER_ID=?" 
							 + " AND (NVL(EXPIRE_STATUS,0)=0 OR MODIFIED_PASSWORD IS NULL";
			if(iExpireDuration > 0) 						
				strSQL += " OR SYSDATE-MODIFIED_PASSWORD>=" + iExpireDuration + ")";
			else
				strSQL += ")";
			stmt = mcn.prepareStatement(strSQL);
			stmt.setString(1, strUserID);
			ResultSet rs = stmt.executeQuery();
			
			String strStatus = "";
			if(rs.next()) {
				strStatus = rs.getString(1);
			}
			rs.close();
			boolean bReturn = false;
			// Status 1 means the row matched on age or a null change date, so the flag is reset to
			// 0 and the password counts as expired; status 0 is already expired; no row leaves an
			// empty status and returns false.
			if(strStatus.equals("1")) {
				stmtUpdate = mcn.prepareStatement("UPDATE AM_USER SET EXPIRE_STATUS=0 WHERE USER_ID=?");
				stmtUpdate.setString(1, strUserID);
				stmtUpdate.executeUpdate();
				bReturn = true;
			} else if(strStatus.equals("0")) {
				bReturn = true;	
			} 
			return bReturn;
		} finally {
			Database.closeObject(stmtUpdate);
			Database.closeObject(stmt);
		}
	}
		
}
