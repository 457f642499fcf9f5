/*
 * Handles admin login, logout, password change, the per-user open-session limit, and permission
 * and menu lookups for the current HTTP session. login clears the old identity and verifies the
 * credentials. It then stores the user ID, name and client address in the session, and runs the
 * session-limit, expired-password, IP and access-time checks; any exception invalidates the
 * session. checkNumberOfSession scans the shared list kept by SessionListener. queryMenuData
 * serves the menu tree from a time-limited cache and rebuilds it from the am_object hierarchy on a
 * miss.
 */
package telrofen.admin.server;

import java.net.InetAddress;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import telrofen.admin.commons.AdminCacheKey;
import telrofen.database.Database;
import telrofen.util.AppException;
import telrofen.util.Cache;
import telrofen.util.CachedObject;
import telrofen.util.NumberUtil;
import telrofen.util.StringUtil;

public class PermissionBean extends AppProcessor {
  public void changePassword() throws Exception {
    try {
      open(true);

      String strOldPassword = request.getString("OldPassword");
      String strNewPassword = request.getString("NewPassword");
      String strRealPassword = request.getString("RealPassword");

      // The real password is validated before any change is attempted, so a failure here leaves
      // the stored password untouched.
      authenticator.validatePassword(strRealPassword);
      authenticator.changePassword(server.sessionUserName,strOldPassword,strNewPassword);

      // The expired flag is cleared only after changePassword returns; if either call throws, the
      // session stays restricted.
      server.session.removeAttribute("PasswordExpired");
    } finally {
      close();
    }
  }

  public void login() throws Exception {
    try {
      open();
      // The old identity is removed first, so a failed login cannot leave the previous user's
      // attributes on the session.
      server.session.removeAttribute("sessionUserID");
      server.session.removeAttribute("sessionUserName");

      String strUserName = request.getString("strUserName");
      String strPassword = request.getString("strPassword");

      // A missing user name is verified as an empty string rather than passed on as null.
      if (strUserName == null) strUserName = "";

      server.sessionUserID = authenticator.verifyPassword(strUserName,strPassword);
      server.sessionUserName = strUserName;      
      server.session.setAttribute("sessionUserID", server.sessionUserID);
	  server.session.setAttribute("sessionUserName", server.sessionUserName);      
	  // The client address is kept as an InetAddress so SessionMonitorBean can show it next to the
	  // user.
	  server.session.setAttribute("sessionIP", InetAddress.getByName(server.httpRequest.getRemoteAddr()));


      // check number of session
      boolean bDestroy = StringUtil.nvl(request.getString("ForceLogin"),"").equalsIgnoreCase("TRUE");
      // The user name is already on this session, so the count includes it if the listener has
      // registered it: with a limit of 2 and two older sessions, the count is 3 and the limit is
      // exceeded.
      checkNumberOfSession(bDestroy);

      // Check whether password has expired
      if (authenticator.isPasswordExpired(server.sessionUserID)) {
              // An expired password flags the response and the session; the login still completes,
              // and the session may then call only changePassword.
              response.setString("PasswordExpired","");
              server.session.setAttribute("PasswordExpired","");
      }

      // Check whether ip address is allowed
      authenticator.checkIP(InetAddress.getByName(server.httpRequest.getRemoteAddr()),server.sessionUserID);


      // Check for access time
      if (!authenticator.checkAccessTime(server.sessionUserID)) {
              throw new AppException("SME-00013");
      }

      // The user named system gets an empty permission vector instead of a database query.
      if (server.sessionUserName.equals("system")) {
        response.setVector("vtPermission",new Vector());
      } else {
        response.setVector("vtPermission",authenticator.queryPermissionData(server.sessionUserID));
      }
    } catch (Exception e) {
      // Any failure invalidates the whole session before rethrowing, so a half-finished login
      // cannot be reused.
      server.session.invalidate();
      throw e;
    } finally {
      close();
    }
  }

  public Vector queryPermissionData() throws Exception {
    try {
      open();
      return authenticator.queryPermissionData(server.sessionUserID);
    } finally {
      close();
    }
  }

  /**
   * Returns true on every path that does not throw. A missing or non-numeric MAX_OPEN_SESSION_USER
   * policy, or a value of 0, means no limit. Uses mcnMain without opening it, so the caller must
   * already hold an open connection, as login does.
   */
  public boolean checkNumberOfSession(boolean bForceLogin) throws Exception {
  	String strLimitUser = AppAuthenticator.getPolicy(mcnMain,"MAX_OPEN_SESSION_USER");
	if (strLimitUser != null && NumberUtil.isNumber(strLimitUser)) {
		int iLimitUser = Integer.parseInt(strLimitUser);
		if (iLimitUser == 0) return true;
		// get all session
	    Vector vtSession = SessionListener.mvtActiveSession;
	    
	    Vector vtSessionOfCurrentUser = new Vector();
	    int count = 0;
	    // The list is locked while it is scanned, so no session is added or removed meanwhile.
	    synchronized (vtSession) {
	        for (int iIndex=0;iIndex < vtSession.size();iIndex++) {    
	        	HttpSession httpSess = (HttpSession)vtSession.elementAt(iIndex);
	        	if (httpSess.getAttribute("sessionUserName") != null && 
	        		httpSess.getAttribute("sessionUserName").equals(server.sessionUserName)) {
	        		vtSessionOfCurrentUser.addElement(httpSess);
	        		++count;
	        	}
	        }
	    }
	    
	    // Check for number of sessions
	    if (count > iLimitUser) {
	    	if (!bForceLogin) {
	    		throw new AppException("SME-00024","",server.sessionUserName + "," + strLimitUser);
	    	} else {
	    		// Force logout
	    		for (int iIndex = 0;count > iLimitUser && iIndex < vtSessionOfCurrentUser.size();iIndex++) {
	    			HttpSession httpSess = (HttpSession)vtSessionOfCurrentUser.elementAt(iIndex);
	    			if (httpSess != server.session) {
	    				httpSess.invalidate();
	    				--count;
	    			}	    			
	    		}
	    	}	    	
	    }
	}
  	return true;
  }
  

  /**
   * One fixed key is used, so every user shares the same cached menu tree.
   */
  public Vector queryMenuData() throws Exception {
  	AdminCacheKey key = new AdminCacheKey("PermissionBean.queryMenuData");

  	// The configuration-change check only runs when the cache says a check is due, on a
  	// connection of its own.
  	if (Cache.shouldCheckCacheNow()) {
  		try {
  			open();
  			AppAuthenticator.checkConfigurationChange(mcnMain);
  		} finally {
  			close();
  		}
  	}


	CachedObject cache = Cache.getCache(key);

    if (cache == null) {
    	try {
    		open();

		    String strSQL =
		  	  "SELECT object_id, name, obj_type, LEVEL " +
		  	  "FROM am_object " +
		  	  " WHERE NVL (status, 0) > 0 AND include_menu IN (1, 3) " +
		  	  " START WITH parent_id IS NULL " +
		  	  "CONNECT BY PRIOR object_id = parent_id " +
		  	  " ORDER SIBLINGS BY ord";


		    // The entry expires CACHE_DURATION milliseconds from now; until then, hits return
		    // without opening a connection.
		    cache = new CachedObject(AppServer.organizeTree(Database.executeQuery(mcnMain,strSQL),1,3,"G",2),System.currentTimeMillis()+Cache.CACHE_DURATION);
		    Cache.putCache(key, cache);
    	} finally {
    		close();
    	}
    }

	return (Vector)cache.mobjData;
  }

  /**
   * Only invalidates the session, with no database work; the next request must log in again.
   */
  public void logout() {
    server.session.invalidate();
  }
}
