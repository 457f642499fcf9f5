/*
 * Checks the action-log viewer against the logs that policy updates write: each update leaves a
 * log row, its table changes and their column old and new values, and deleting the log removes all
 * three levels. Since the query also returns logs from earlier tests, each test finds its own log
 * by taking the highest log ID among the results.
 */
package telrofen.admin.server;

import static org.junit.Assert.*;
import static telrofen.admin.server.TestClient.*;

import java.util.Vector;

import org.junit.Test;

import telrofen.transport.Packet;

public class ActionLogViewerBeanTest {
    /**
     * Module under which policy updates are logged; used as the OBJECT filter.
     */
    private static final String MODULE = "telrofen.admin.client.form.FormSystemPolicy";

    /**
     * Both dates are left empty, so only the user, right and module narrow the result.
     */
    private static Vector query(TestClient admin, String strUser, String strRight, String strModule) throws Exception {
        return (Vector) admin.call("ActionLogViewerBean", "query", "FROM_DATE", "", "TO_DATE", "", "USER", strUser, "RIGHT", strRight, "OBJECT", strModule);
    }

    /**
     * Log IDs are numeric strings in column 6, so they are compared as ints: "9" and "10" give
     * "10", where comparing the strings would pick "9". An empty list gives "0".
     */
    private static String latestLogID(Vector vtLogs) {
        int iLogID = 0;
        for (Object objRow : vtLogs)
            iLogID = Math.max(iLogID, Integer.parseInt((String) ((Vector) objRow).elementAt(6)));
        return String.valueOf(iLogID);
    }

    @Test
    public void aPolicyUpdateIsLoggedWithItsOldAndNewValue() throws Exception {
        TestClient admin = admin();
        // The first update sets the value to 1 and the second changes it to 2, so the latest log
        // records old 1 and new 2.
        admin.call("SystemPolicyBean", "update", "mvtName", row("HISTORY_TEST"), "mvtValue", row("1"));
        admin.call("SystemPolicyBean", "update", "mvtName", row("HISTORY_TEST"), "mvtValue", row("2"));
        String strLogID = latestLogID(query(admin, "1", "", ""));
        Vector vtChange = (Vector) ((Vector) admin.call("ActionLogViewerBean", "queryTableChange", "mstrLogID", strLogID)).elementAt(0);
        // A table-change row holds the table in column 0, the action letter in column 2 and, in
        // column 3, the change ID that keys its column changes.
        assertEquals("AM_GLOBAL_PROPERTY", vtChange.elementAt(0));
        assertEquals("U", vtChange.elementAt(2));
        assertEquals(row(row("VALUE", "1", "2")), admin.call("ActionLogViewerBean", "queryColumnChange", "strChangeID", vtChange.elementAt(3)));
    }

    @Test
    public void logsAreFilteredAndDeleted() throws Exception {
        TestClient admin = admin();
        admin.call("SystemPolicyBean", "update", "mvtName", row("VIEWER_TEST"), "mvtValue", row("1"));
        Vector vtLogs = query(admin, "", "U", MODULE);
        String strLogID = latestLogID(vtLogs);
        for (Object objRow : vtLogs)
            assertEquals(row(MODULE, "U"), new Vector(((Vector) objRow).subList(4, 6)));
        // No deletes were logged for this module.
        assertEquals(0, query(admin, "", "D", MODULE).size());
        // the inserted property: a table change with each column as a new value
        String strChangeID = (String) ((Vector) ((Vector) admin.call("ActionLogViewerBean", "queryTableChange", "mstrLogID", strLogID)).elementAt(0)).elementAt(3);
        assertEquals(row(row("NAME", "", "VIEWER_TEST"), row("VALUE", "", "1")), admin.call("ActionLogViewerBean", "queryColumnChange", "strChangeID", strChangeID));

        // Delete takes a list of log IDs.
        admin.call("ActionLogViewerBean", "delete", "vtSelected", row(strLogID));
        // The removed log drops out of the count, and its table and column changes go with it, so
        // both lookups below come back empty.
        assertEquals(vtLogs.size() - 1, query(admin, "", "U", MODULE).size());
        assertEquals(0, ((Vector) admin.call("ActionLogViewerBean", "queryTableChange", "mstrLogID", strLogID)).size());
        assertEquals(0, ((Vector) admin.call("ActionLogViewerBean", "queryColumnChange", "strChangeID", strChangeID)).size());
        // With every filter empty the query fails with SME-00001.
        assertEquals("SME-00001", admin.error("ActionLogViewerBean", "query", "FROM_DATE", "", "TO_DATE", "", "USER", "", "RIGHT", "", "OBJECT", ""));

        Packet response = admin.post("ActionLogViewerBean", "queryComboData");
        // The first right offered is Select, code S.
        assertEquals(row("S", "Select", "0", "FALSE"), response.getVector("RIGHT").elementAt(0));
    }
}
