/*
 * Lists the active sessions for a session viewer and ends one chosen by ID. Both operations read
 * the shared SessionListener list while holding its lock. query builds one row per session.
 * onDelete invalidates the session whose ID matches the request, or throws SME-00009 when none
 * matches.
 */
package telrofen.admin.server;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import telrofen.util.AppException;

public class SessionMonitorBean extends AppEntityProcessor {
	protected String getModuleName() { return "telrofen.admin.client.form.FormSessionViewer"; }
	
	/**
	 * Each row holds, in this order: session ID, user name, user ID, client address, creation time
	 * and last access time, with times formatted as dd/MM/yyyy HH:mm:ss. A session that never
	 * logged in shows null attributes.
	 */
	public Vector query() throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		Vector<HttpSession> vtSession = SessionListener.mvtActiveSession;
		
		Vector vtReturn = new Vector();
		// The list is locked while it is read, so no session is added or removed meanwhile.
		synchronized (vtSession) {
			for (HttpSession ses:vtSession) {
				Vector vtRow = new Vector();
				vtRow.add(ses.getId());
				vtRow.add(ses.getAttribute("sessionUserName"));			
				vtRow.add(ses.getAttribute("sessionUserID"));
				vtRow.add(ses.getAttribute("sessionIP"));			
				vtRow.add(sdf.format(new Date(ses.getCreationTime())));
				vtRow.add(sdf.format(new Date(ses.getLastAccessedTime())));
				vtReturn.add(vtRow);
			}
		}
		
		
		return vtReturn;
	}
	
    protected void onDelete() throws Exception {
      String id = request.getString("ID");
      
      // The unmodifiable view wraps the same list, so locking the list itself still guards the
      // iteration.
      Collection<HttpSession> vtSession = Collections.unmodifiableCollection(SessionListener.mvtActiveSession);
      synchronized (SessionListener.mvtActiveSession) {
        for (HttpSession ss:vtSession) {
        	if (ss.getId().equals(id)) {
        		ss.invalidate();
        		// Returns right after the first match, so iteration stops once the session has
        		// been invalidated.
        		return;
        	}
        }
      }
      
      throw new AppException("SME-00009");
    }
}
