/*
 * Keeps a static list of live HTTP sessions: the container adds each session when it is created
 * and removes it when it is destroyed.
 */
package telrofen.admin.server;

import java.util.Vector;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class SessionListener implements HttpSessionListener {
    /**
     * Readers that scan this list lock it for the whole scan.
     */
    public static Vector mvtActiveSession = new Vector();
    
    public SessionListener() {
    }
    
    public void sessionCreated(HttpSessionEvent se) {
      mvtActiveSession.addElement(se.getSession());            
    }
    
    public void sessionDestroyed(HttpSessionEvent se) {
      mvtActiveSession.removeElement(se.getSession());  
    }
}
