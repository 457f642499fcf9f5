/*
 * Calls AppServer's static helpers directly, with no client: building a tree from rows carrying
 * levels, checking a user's right on a module, and verifying passwords through two authenticators
 * on one shared connection.
 */
package telrofen.admin.server;

import static org.junit.Assert.*;
import static telrofen.admin.server.TestClient.*;

import java.sql.Connection;
import java.util.Vector;

import org.junit.Test;

import telrofen.util.AppException;

public class AppServerTest {
    /**
     * Rows of name, level and type; each level-2 row belongs to the nearest level-1 row above it,
     * so B and C go under A and E under D.
     */
    private static Vector levels() {
        return row(row("A", "1", "G"), row("B", "2", "M"), row("C", "2", "M"), row("D", "1", "M"), row("E", "2", "M"));
    }

    @Test
    public void organizeTreeHangsChildrenUnderTheirRows() throws Exception {
        Vector vtTree = AppServer.organizeTree(levels(), 1, 1);
        assertEquals(row(row("A", "G", row(row("B", "M", row()), row("C", "M", row()))), row("D", "M", row(row("E", "M", row())))), vtTree);
        // typed: only rows of a type in the group get children
        vtTree = AppServer.organizeTree(levels(), 1, 1, "G", 2);
        // With "G" and 2, only A, of type G, gets a child list; D is of type M, so it gets none
        // and E is left out, and the children carry no list of their own.
        assertEquals(row(row("A", "G", row(row("B", "M"), row("C", "M"))), row("D", "M")), vtTree);
    }

    @Test
    public void checkPrivilegeFollowsTheGrantedRights() throws Exception {
        AppServer.checkPrivilege("ADMIN", "telrofen.admin.client.form.FormParameter", "I");
        try {
            AppServer.checkPrivilege("ADMIN", "telrofen.admin.client.form.FormParameter", "X");
            fail();
        } catch (AppException e) {
            assertEquals("TELSOFT-00009", e.getReason());
        }
    }

    @Test
    public void theAuthenticatorsVerifyAgainstTheUserTable() throws Exception {
        Connection cn = AppServer.getConnection();
        try {
            LDAPAuthenticator ldap = new LDAPAuthenticator();
            ldap.setConnection(cn);
            // The LDAP authenticator answers user ID "1" for the admin credentials, but its
            // password change throws "No implementation".
            assertEquals("1", ldap.verifyPassword("ADMIN", "admin"));
            try {
                ldap.changePassword("ADMIN", "admin", "changed");
                fail();
            } catch (Exception e) {
                assertEquals("No implementation", e.getMessage());
            }
            // The factory's authenticator accepts the lower-case name "admin" and answers the same
            // ID.
            AppAuthenticator authenticator = (AppAuthenticator) new DefaultAuthenticatorFactory().createAuthenticator();
            authenticator.setConnection(cn);
            assertEquals("1", authenticator.verifyPassword("admin", "admin"));
        } finally {
            // Closed in finally so a failed assertion does not leave the connection open.
            cn.close();
        }
    }
}
