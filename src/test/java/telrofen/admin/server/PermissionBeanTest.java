package telrofen.admin.server;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

import telrofen.transport.Packet;

public class PermissionBeanTest {
    @Test
    public void loginAnswersThePermissionsOfTheUsersGroups() throws Exception {
        Packet response = new TestClient().login("ADMIN", "admin");
        assertNull(response.getException());
        Vector vtPermission = response.getVector("vtPermission");
        // five seeded modules with the four rights each
        assertEquals(20, vtPermission.size());
        assertEquals(TestClient.row("2", "telrofen.admin.client.form.FormSystemPolicy", "D"), vtPermission.elementAt(0));
    }
}
