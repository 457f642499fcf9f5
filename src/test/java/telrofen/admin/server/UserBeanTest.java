/*
 * Drives UserBean as the admin through the embedded server: one test runs a user's insert, query,
 * update and delete, and the other stores, replaces and removes a user's address list.
 */
package telrofen.admin.server;

import static org.junit.Assert.*;
import static telrofen.admin.server.TestClient.*;

import java.util.Vector;

import org.junit.Test;

public class UserBeanTest {
    @Test
    public void usersAreInsertedFoundUpdatedAndDeleted() throws Exception {
        TestClient admin = admin();
        String strUserID = admin.insertUser("ENTITY");
        // Each query row holds the ID, name, full name and a fourth value, here "1"; index 2 is
        // the full name checked after the update.
        assertEquals(row(row(strUserID, "ENTITY", "Full ENTITY", "1")), admin.call("UserBean", "query", "USER_NAME", "ENTITY"));
        admin.call("UserBean", "update", "USER_ID", strUserID, "FULL_NAME", "Renamed");
        assertEquals("Renamed", ((Vector) ((Vector) admin.call("UserBean", "query", "USER_NAME", "ENTITY")).elementAt(0)).elementAt(2));
        admin.call("UserBean", "delete", "USER_ID", strUserID);
        assertEquals(0, ((Vector) admin.call("UserBean", "query", "USER_NAME", "ENTITY")).size());
    }

    @Test
    public void theAddressListIsStoredReplacedAndRemoved() throws Exception {
        TestClient admin = admin();
        String strUserID = admin.insertUser("LISTED");
        // The blank entry is expected to be dropped, so only the two addresses come back, in their
        // order.
        admin.call("UserBean", "storeIPDetail", "USER_ID", strUserID, "USER_NAME", "LISTED", "IP_DETAIL", row(row("10.0.0.1"), row(" "), row("10.0.0.2")));
        // loadIPDetail answers in the packet's IP_DETAIL vector, so post is used instead of call.
        assertEquals(row(row("10.0.0.1"), row("10.0.0.2")), admin.post("UserBean", "loadIPDetail", "USER_ID", strUserID).getVector("IP_DETAIL"));
        // A second store replaces the whole list instead of adding to it.
        admin.call("UserBean", "storeIPDetail", "USER_ID", strUserID, "USER_NAME", "LISTED", "IP_DETAIL", row(row("10.0.0.3")));
        assertEquals(row(row("10.0.0.3")), admin.post("UserBean", "loadIPDetail", "USER_ID", strUserID).getVector("IP_DETAIL"));
        admin.call("UserBean", "removeIPDetail", "USER_ID", strUserID);
        assertEquals(0, admin.post("UserBean", "loadIPDetail", "USER_ID", strUserID).getVector("IP_DETAIL").size());
    }
}
