/*
 * Checks that a SystemPolicyBean update shows in its query and is enforced on another user's
 * password change, then restores the old values.
 */
package telrofen.admin.server;

import static org.junit.Assert.*;
import static telrofen.admin.server.TestClient.*;

import java.util.Vector;

import org.junit.Test;

public class SystemPolicyBeanTest {
    @Test
    public void updateReachesTheQueryAndTheCachedPolicy() throws Exception {
        TestClient admin = admin();
        TestClient user = newUser("POLICED");
        // Changes clear the caches only in a different second from the previous change, so each
        // update first waits for the next second.
        nextSecond();
        admin.call("SystemPolicyBean", "update", "mvtName", row("MINIMUM_PASSWORD_LENGTH", "PASSWORD_EXPIRE_DURATION"), "mvtValue", row("12", "30"));
        try {
            Vector vtRows = (Vector) admin.call("SystemPolicyBean", "query");
            assertTrue(vtRows.contains(row("MINIMUM_PASSWORD_LENGTH", "12")));
            assertTrue(vtRows.contains(row("PASSWORD_EXPIRE_DURATION", "30")));
            // The new password "secret3" has seven characters, under the new minimum of 12, so the
            // change is expected to be refused with SME-10013.
            assertEquals("SME-10013", user.error("PermissionBean", "changePassword", "OldPassword", "secret2", "NewPassword", "secret3", "RealPassword", "secret3"));
        } finally {
            // The restore runs in finally, so later tests sharing the server get 6 and 90 even
            // when an assertion fails.
            nextSecond();
            admin.call("SystemPolicyBean", "update", "mvtName", row("MINIMUM_PASSWORD_LENGTH", "PASSWORD_EXPIRE_DURATION"), "mvtValue", row("6", "90"));
        }
    }
}
