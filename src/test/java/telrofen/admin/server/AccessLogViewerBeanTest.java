/*
 * Exercises the access-log bean through test clients: a new user logs two accesses to module "5",
 * and an administrator then reads them back summed, lists them in detail and deletes them. The
 * summed query, the detail query and the delete all key on that user's ID and module, so the steps
 * must run in this order for each expectation to hold. A second test checks the lists offered for
 * filtering.
 */
package telrofen.admin.server;

import static org.junit.Assert.*;
import static telrofen.admin.server.TestClient.*;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.junit.Test;

import telrofen.transport.Packet;

public class AccessLogViewerBeanTest {
    @Test
    public void accessesAreLoggedCountedListedAndDeleted() throws Exception {
        TestClient admin = admin();
        TestClient user = newUser("VISITOR");
        // Today's date in day/month/year order, used as both ends of the range so only this run's
        // entries are counted.
        String strToday = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        user.call("AccessLogViewerBean", "logModuleAccess", "strModule", "5");
        user.call("AccessLogViewerBean", "logModuleAccess", "strModule", "5");

        // The two calls to the same module fold into one summary row whose last column is the
        // count 2, matching the ACCESS_COUNT filter.
        assertEquals(row(row(user.mstrUserID, "Full VISITOR", "5", "2")), admin.call("AccessLogViewerBean", "query",
                "FROM_DATE", strToday, "TO_DATE", strToday, "USER", user.mstrUserID, "OBJECT", "", "ACCESS_COUNT", "2"));
        Vector vtDetail = (Vector) admin.call("AccessLogViewerBean", "queryDetail", "FROM_DATE", "", "TO_DATE", "", "USER", user.mstrUserID, "OBJECT", "5");
        assertEquals(2, vtDetail.size());
        // Column 1 of a detail row holds the address the call came from, here the loopback
        // address.
        assertEquals("127.0.0.1", ((Vector) vtDetail.elementAt(0)).elementAt(1));

        // Delete takes an open start date, today as the end date, and a list of user/module pairs.
        admin.call("AccessLogViewerBean", "delete", "FROM_DATE", "", "TO_DATE", strToday, "ACCESS_LOG", row(row(user.mstrUserID, "5")));
        assertEquals(0, ((Vector) admin.call("AccessLogViewerBean", "query",
                "FROM_DATE", "", "TO_DATE", "", "USER", user.mstrUserID, "OBJECT", "", "ACCESS_COUNT", "")).size());
        // The query just above names a user and succeeds; leaving USER empty as well makes it fail
        // with SME-00001.
        assertEquals("SME-00001", admin.error("AccessLogViewerBean", "query", "FROM_DATE", "", "TO_DATE", "", "USER", "", "OBJECT", "", "ACCESS_COUNT", ""));

        admin.call("UserBean", "delete", "USER_ID", user.mstrUserID);
        // After the user is deleted, its still-open client can no longer log accesses and gets
        // SME-10011.
        assertEquals("SME-10011", user.error("AccessLogViewerBean", "logModuleAccess", "strModule", "5"));
    }

    @Test
    public void queryComboDataGivesTheUsersAndModules() throws Exception {
        // Users come as ID, name and full-name rows, including the seeded administrator, alongside
        // five modules.
        Packet response = admin().post("AccessLogViewerBean", "queryComboData");
        assertTrue(response.getVector("USER").contains(row("1", "ADMIN", "Administrator")));
        assertEquals(5, response.getVector("OBJECT").size());
    }
}
