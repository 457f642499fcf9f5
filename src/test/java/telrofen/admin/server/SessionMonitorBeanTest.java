package telrofen.admin.server;

import static org.junit.Assert.*;
import static telrofen.admin.server.TestClient.*;

import java.net.InetAddress;
import java.util.Vector;

import org.junit.Test;

public class SessionMonitorBeanTest {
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
        assertEquals(user.mstrUserID, vtSession.elementAt(2));
        assertEquals("127.0.0.1", ((InetAddress) vtSession.elementAt(3)).getHostAddress());

        admin.call("SessionMonitorBean", "delete", "ID", vtSession.elementAt(0));
        assertNull(sessionOf(admin, "WATCHED"));
        assertEquals("SME-00009", admin.error("SessionMonitorBean", "delete", "ID", vtSession.elementAt(0)));
    }
}
