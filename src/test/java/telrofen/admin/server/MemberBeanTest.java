/*
 * Tests group membership through MemberBean: users are copied, moved and removed between groups
 * made for the test, and user and group status switches are checked by logging in with fresh
 * clients. Membership is read straight from AM_GROUP_USER with sql, so the assertions see the
 * table itself rather than another bean's answer. Users from insertUser log in with secret1.
 */
package telrofen.admin.server;

import static org.junit.Assert.*;
import static telrofen.admin.server.TestClient.*;

import java.util.Vector;

import org.junit.Test;

import telrofen.transport.Packet;

public class MemberBeanTest {
    private static final String GROUP = "telrofen.admin.server.GroupBean";

    /**
     * Inserts a group with no parent and returns its ID, found by querying the exact name; each
     * name is used by only one test, so the first row is the new group.
     */
    private static String insertGroup(TestClient admin, String strName) throws Exception {
        admin.call(GROUP, "insert", "NAME", strName, "DESCRIPTION", strName, "PARENT_ID", null);
        return (String) ((Vector) ((Vector) admin.call(GROUP, "query", "NAME", strName)).elementAt(0)).elementAt(0);
    }

    @Test
    public void membershipIsCopiedMovedAndRemoved() throws Exception {
        TestClient admin = admin();
        String strUserID = admin.insertUser("MEMBER");
        String strFirst = insertGroup(admin, "FIRST_GROUP");
        String strSecond = insertGroup(admin, "SECOND_GROUP");
        // Ordering by GROUP_ID keeps the expected list order stable.
        String strSQL = "SELECT GROUP_ID FROM AM_GROUP_USER WHERE USER_ID=? ORDER BY GROUP_ID";

        // Copying adds a membership without removing any, so after two copies the user is in both
        // groups.
        admin.call("MemberBean", "copyUser", "NEW_GROUP", strFirst, "USER", row(strUserID));
        admin.call("MemberBean", "copyUser", "NEW_GROUP", strSecond, "USER", row(strUserID));
        assertEquals(row(row(strFirst), row(strSecond)), sql(strSQL, strUserID));
        // Move takes the user out of OLD_GROUP and puts it in NEW_GROUP; the user was already in
        // the second group, so one row for it remains.
        admin.call("MemberBean", "moveUser", "OLD_GROUP", strFirst, "NEW_GROUP", strSecond, "USER", row(strUserID));
        assertEquals(row(row(strSecond)), sql(strSQL, strUserID));

        // Status 0 on the user's only group makes a fresh login fail with TELSOFT-00016; status 1
        // lets it in again.
        admin.call("MemberBean", "changeGroupStatus", "STATUS", "0", "GROUP", row(strSecond));
        assertEquals("TELSOFT-00016", new TestClient().error("PermissionBean", "login", "strUserName", "MEMBER", "strPassword", "secret1"));
        admin.call("MemberBean", "changeGroupStatus", "STATUS", "1", "GROUP", row(strSecond));
        assertNull(new TestClient().login("MEMBER", "secret1").getException());

        // With the last membership removed, no row is left for the user.
        admin.call("MemberBean", "removeUserFromGroup", "GROUP_ID", strSecond, "USER", row(strUserID));
        assertEquals(0, sql(strSQL, strUserID).size());

        admin.call("MemberBean", "moveGroup", "PARENT_GROUP", strFirst, "GROUP", row(strSecond));
        // moveGroup sets the group's parent, read back as column 3 of its query row.
        assertEquals(strFirst, ((Vector) ((Vector) admin.call(GROUP, "query", "NAME", "SECOND_GROUP")).elementAt(0)).elementAt(3));
    }

    @Test
    public void queryListsTheMembersOfTheGroup() throws Exception {
        TestClient admin = admin();
        String strGroupID = insertGroup(admin, "LISTED_GROUP");
        String strFirst = admin.insertUser("LISTED_MEMBER1");
        String strSecond = admin.insertUser("LISTED_MEMBER2");
        admin.call("MemberBean", "copyUser", "NEW_GROUP", strGroupID, "USER", row(strFirst, strSecond));
        // Member rows are user ID, name and full name, in the order the users were given.
        assertEquals(row(row(strFirst, "LISTED_MEMBER1", "Full LISTED_MEMBER1"), row(strSecond, "LISTED_MEMBER2", "Full LISTED_MEMBER2")),
                admin.call("MemberBean", "query", "GROUP_ID", strGroupID));
        admin.call("MemberBean", "removeUserFromGroup", "GROUP_ID", strGroupID, "USER", row(strFirst));
        assertEquals(row(row(strSecond, "LISTED_MEMBER2", "Full LISTED_MEMBER2")), admin.call("MemberBean", "query", "GROUP_ID", strGroupID));
    }

    @Test
    public void changeUserStatusLocksAndUnlocks() throws Exception {
        TestClient admin = admin();
        String strUserID = admin.insertUser("STATUSED");
        admin.call("MemberBean", "changeUserStatus", "STATUS", "0", "USER", row(strUserID));
        // Status 0 on the user itself refuses the login with TELSOFT-00007, a different code from
        // the group case.
        assertEquals("TELSOFT-00007", new TestClient().error("PermissionBean", "login", "strUserName", "STATUSED", "strPassword", "secret1"));
        admin.call("MemberBean", "changeUserStatus", "STATUS", "1", "USER", row(strUserID));
        assertNull(new TestClient().login("STATUSED", "secret1").getException());
    }

    @Test
    public void thePasswordPoliciesAreAnswered() throws Exception {
        TestClient admin = admin();
        // Both policies come back as strings under these keys.
        assertEquals("90", admin.post("MemberBean", "getPassExpireDuration").getString("mstrPassDur"));
        assertEquals("6", admin.post("MemberBean", "getPasswordMinimumLength").getString("mstrPassLength"));
    }
}
