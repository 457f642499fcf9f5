/*
 * Tests the session monitor: one test ends a single session by its ID, the other runs logins and
 * logouts from four threads for three seconds while the administrator keeps querying, and expects
 * no error on either side.
 */
package telrofen.admin.server;

import static org.junit.Assert.*;
import static telrofen.admin.server.TestClient.*;

import java.net.InetAddress;
import java.util.Vector;

import org.junit.Test;

public class SessionMonitorBeanTest {
    /**
     * Returns the first session row for the user name, or null when there is none.
     */
    private static Vector sessionOf(TestClient admin, String strUserName) throws Exception {
        for (Object objRow : (Vector) admin.call("SessionMonitorBean", "query"))
            if (strUserName.equals(((Vector) objRow).elementAt(1)))
                return (Vector) objRow;
        return null;
    }

    @Test
    public void queryListsTheSessionsAndDeleteEndsOne() throws Exception {
        TestClient admin = admin();
        TestClient user = newUser("WATCHED");
        Vector vtSession = sessionOf(admin, "WATCHED");
        // A session row holds the session ID in column 0, the user ID in column 2 and the client's
        // InetAddress in column 3.
        assertEquals(user.mstrUserID, vtSession.elementAt(2));
        assertEquals("127.0.0.1", ((InetAddress) vtSession.elementAt(3)).getHostAddress());

        admin.call("SessionMonitorBean", "delete", "ID", vtSession.elementAt(0));
        assertNull(sessionOf(admin, "WATCHED"));
        // Deleting the same session again fails with SME-00009.
        assertEquals("SME-00009", admin.error("SessionMonitorBean", "delete", "ID", vtSession.elementAt(0)));
    }

    @Test
    public void queryAndLoginAnswerWhileOtherSessionsBeginAndEnd() throws Exception {
        TestClient admin = admin();
        nextSecond();
        // The limit is raised to 100 so the parallel ADMIN logins are not refused; it is reset to
        // 0 in finally.
        admin.call("SystemPolicyBean", "update", "mvtName", row("MAX_OPEN_SESSION_USER"), "mvtValue", row("100"));
        final long lEnd = System.currentTimeMillis() + 3000;
        // Errors from the threads go into a Vector, whose methods are synchronized, and are
        // checked after the join, because an exception inside a thread would not fail the test.
        final Vector vtError = new Vector();
        Thread[] vtThread = new Thread[4];
        for (int iIndex = 0; iIndex < vtThread.length; iIndex++) {
            vtThread[iIndex] = new Thread() {
                public void run() {
                    try {
                        while (System.currentTimeMillis() < lEnd) {
                            TestClient client = new TestClient();
                            Exception ex = client.login("ADMIN", "admin").getException();
                            if (ex != null)
                                vtError.addElement(ex);
                            // Logging out after each login keeps the number of open sessions
                            // small.
                            client.post("PermissionBean", "logout");
                        }
                    } catch (Exception e) {
                        vtError.addElement(e);
                    }
                }
            };
            vtThread[iIndex].start();
        }
        try {
            // The main thread keeps querying until the same end time, so queries overlap the other
            // threads' logins and logouts.
            while (System.currentTimeMillis() < lEnd)
                assertNull(admin.post("SessionMonitorBean", "query").getException());
        } finally {
            // Joining first makes sure every thread has stopped before the policy is reset and the
            // errors are checked.
            for (Thread thread : vtThread)
                thread.join();
            nextSecond();
            admin.call("SystemPolicyBean", "update", "mvtName", row("MAX_OPEN_SESSION_USER"), "mvtValue", row("0"));
        }
        assertEquals(new Vector(), vtError);
    }
}
