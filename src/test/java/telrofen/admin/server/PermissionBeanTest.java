/*
 * Tests login and the other PermissionBean functions against the seeded data and against users
 * made for each test. Users from newUser log in with secret2 and those from insertUser with
 * secret1. Tests that change a system policy restore it in finally, because every later test
 * shares the policies.
 */
package telrofen.admin.server;

import static org.junit.Assert.*;
import static telrofen.admin.server.TestClient.*;

import java.util.Vector;

import org.junit.Test;

import telrofen.transport.Packet;
import telrofen.util.Cache;

public class PermissionBeanTest {
    /**
     * Arguments for the policy update; index 3 holds the value list, so the finally block below
     * can set it to 0 and send the same array again.
     */
    private static final Object[] STRONG = { "mvtName", row("REQUIRE_STRONG_PASSWORD"), "mvtValue", row("1") };

    @Test
    public void loginAnswersThePermissionsOfTheUsersGroups() throws Exception {
        Packet response = new TestClient().login("ADMIN", "admin");
        assertNull(response.getException());
        Vector vtPermission = response.getVector("vtPermission");
        // five seeded modules with the four rights each
        assertEquals(20, vtPermission.size());
        // A permission row is module ID, module name and right; the first one is right D on module
        // 2.
        assertEquals(row("2", "telrofen.admin.client.form.FormSystemPolicy", "D"), vtPermission.elementAt(0));
    }

    @Test
    public void queryPermissionDataGivesTheRowsOfTheUsersGroups() throws Exception {
        TestClient user = newUser("PERMITTED");
        // A new user belongs to no group, so it sees no permission rows until it is copied into
        // group 1.
        assertEquals(0, ((Vector) user.call("PermissionBean", "queryPermissionData")).size());
        nextSecond();
        admin().call("MemberBean", "copyUser", "NEW_GROUP", "1", "USER", row(user.mstrUserID));
        Vector vtRows = (Vector) user.call("PermissionBean", "queryPermissionData");
        assertEquals(20, vtRows.size());
        assertTrue(vtRows.contains(row("4", "telrofen.admin.client.form.FormSessionViewer", "S")));
    }

    @Test
    public void wrongPasswordsLockTheUser() throws Exception {
        TestClient user = new TestClient();
        admin().insertUser("LOCKED");
        // Five wrong passwords each fail with TELSOFT-00006; after that even the right password
        // gets TELSOFT-00007. The name is given in lower case and still matches LOCKED.
        for (int iIndex = 0; iIndex < 5; iIndex++)
            assertEquals("TELSOFT-00006", user.error("PermissionBean", "login", "strUserName", "locked", "strPassword", "wrong"));
        assertEquals("TELSOFT-00007", user.error("PermissionBean", "login", "strUserName", "locked", "strPassword", "secret1"));
    }

    @Test
    public void theAddressListDecidesTheLogin() throws Exception {
        TestClient admin = admin();
        String strUserID = admin.insertUser("ADDRESSED");
        nextSecond();
        // A single address other than the client's refuses the login with TELSOFT-00008; adding
        // the loopback address lets it through.
        admin.call("UserBean", "storeIPDetail", "USER_ID", strUserID, "USER_NAME", "ADDRESSED", "IP_DETAIL", row(row("10.0.0.1")));
        TestClient user = new TestClient();
        assertEquals("TELSOFT-00008", user.error("PermissionBean", "login", "strUserName", "ADDRESSED", "strPassword", "secret1"));
        nextSecond();
        admin.call("UserBean", "storeIPDetail", "USER_ID", strUserID, "USER_NAME", "ADDRESSED", "IP_DETAIL", row(row("10.0.0.1"), row("127.0.0.1")));
        assertNull(user.login("ADDRESSED", "secret1").getException());
    }

    @Test
    public void aScheduleOutsideThePresentTimeRefusesTheLogin() throws Exception {
        String strUserID = admin().insertUser("SCHEDULED");
        // A schedule from 00:00 to 00:00 with no day set, which the test expects to leave out the
        // present time, so the login fails with SME-00013.
        sql("INSERT INTO AM_SCHEDULE(USER_ID,DAY_OF_WEEK,START_TIME,END_TIME) VALUES(?,NULL,'00:00','00:00')", strUserID);
        assertEquals("SME-00013", new TestClient().error("PermissionBean", "login", "strUserName", "SCHEDULED", "strPassword", "secret1"));
    }

    @Test
    public void anExpiredPasswordAllowsOnlyChangePassword() throws Exception {
        TestClient user = newUser("EXPIRED");
        nextSecond();
        // Status 0 marks the password expired: login succeeds but answers PasswordExpired, other
        // calls fail with SME-10003, and changing the password lifts the block.
        admin().call("MemberBean", "changePasswordStatus", "STATUS", "0", "USER", row(user.mstrUserID));
        assertNotNull(user.login("EXPIRED", "secret2").getString("PasswordExpired"));
        assertEquals("SME-10003", user.error("SystemPolicyBean", "query"));
        user.call("PermissionBean", "changePassword", "OldPassword", "secret2", "NewPassword", "secret3", "RealPassword", "secret3");
        assertEquals(5, ((Vector) user.call("SystemPolicyBean", "query")).size());
    }

    @Test
    public void theMenuIsAnsweredWhenAConfigurationCheckIsDue() throws Exception {
        TestClient admin = admin();
        // A check interval of 0 makes the configuration check due on this call; the field is
        // static and shared, so the saved value is put back in finally.
        long lCheckInterval = Cache.CHECK_INTERVAL;
        Cache.CHECK_INTERVAL = 0;
        try {
            Vector vtFolder = (Vector) ((Vector) admin.call("PermissionBean", "queryMenuData")).elementAt(0);
            // The first menu entry is folder 1, ADMINISTRATION, of type G, with its five modules
            // of type M in column 3.
            assertEquals(row("1", "ADMINISTRATION", "G"), new Vector(vtFolder.subList(0, 3)));
            Vector vtModules = (Vector) vtFolder.elementAt(3);
            assertEquals(5, vtModules.size());
            assertEquals("M", ((Vector) vtModules.elementAt(0)).elementAt(2));
        } finally {
            Cache.CHECK_INTERVAL = lCheckInterval;
        }
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        TestClient user = newUser("LEAVING");
        user.call("PermissionBean", "logout");
        // Column 1 of a session row is the user name.
        for (Object objRow : (Vector) admin().call("SessionMonitorBean", "query"))
            assertNotEquals("LEAVING", ((Vector) objRow).elementAt(1));
    }

    @Test
    public void changePasswordFollowsThePolicy() throws Exception {
        TestClient admin = admin();
        TestClient user = newUser("CHANGING");
        nextSecond();
        admin.call("SystemPolicyBean", "update", STRONG);
        try {
            // Under the strong-password policy, x with an empty RealPassword gives SME-10012,
            // reusing the old password gives SME-10014 and the five-letter "short" gives
            // SME-10013; secret3 is accepted, after which the old password no longer logs in.
            assertEquals("SME-10012", user.error("PermissionBean", "changePassword", "OldPassword", "secret2", "NewPassword", "x", "RealPassword", ""));
            assertEquals("SME-10014", user.error("PermissionBean", "changePassword", "OldPassword", "secret2", "NewPassword", "secret2", "RealPassword", "secret2"));
            assertEquals("SME-10013", user.error("PermissionBean", "changePassword", "OldPassword", "secret2", "NewPassword", "short", "RealPassword", "short"));
            user.call("PermissionBean", "changePassword", "OldPassword", "secret2", "NewPassword", "secret3", "RealPassword", "secret3");
            assertEquals("TELSOFT-00006", user.error("PermissionBean", "login", "strUserName", "CHANGING", "strPassword", "secret2"));
            assertNull(user.login("CHANGING", "secret3").getException());
        } finally {
            nextSecond();
            STRONG[3] = row("0");
            admin.call("SystemPolicyBean", "update", STRONG);
        }
    }

    @Test
    public void theSessionLimitRefusesOrEndsTheOtherSession() throws Exception {
        TestClient admin = admin();
        newUser("LIMITED");
        nextSecond();
        admin.call("SystemPolicyBean", "update", "mvtName", row("MAX_OPEN_SESSION_USER"), "mvtValue", row("1"));
        try {
            TestClient second = new TestClient();
            // With a limit of one session the second login is refused with SME-00024, while
            // ForceLogin TRUE lets it in and leaves exactly one LIMITED session, so the earlier
            // one is ended.
            assertEquals("SME-00024", second.error("PermissionBean", "login", "strUserName", "LIMITED", "strPassword", "secret2"));
            assertNull(second.post("PermissionBean", "login", "strUserName", "LIMITED", "strPassword", "secret2", "ForceLogin", "TRUE").getException());
            int iCount = 0;
            for (Object objRow : (Vector) admin.call("SessionMonitorBean", "query"))
                iCount += "LIMITED".equals(((Vector) objRow).elementAt(1)) ? 1 : 0;
            assertEquals(1, iCount);
        } finally {
            nextSecond();
            // Writes back 0 as the limit.
            admin.call("SystemPolicyBean", "update", "mvtName", row("MAX_OPEN_SESSION_USER"), "mvtValue", row("0"));
        }
    }
}
