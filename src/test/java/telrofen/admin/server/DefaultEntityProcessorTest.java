/*
 * Drives GroupBean by its full class name through insert, query, update and delete, and checks
 * that calling a function the bean lacks returns the exception inside the response instead of
 * failing the client.
 */
package telrofen.admin.server;

import static org.junit.Assert.*;
import static telrofen.admin.server.TestClient.*;

import java.util.Vector;

import org.junit.Test;

public class DefaultEntityProcessorTest {
    private static final String GROUP = "telrofen.admin.server.GroupBean";

    @Test
    public void groupsAreServedFromTheirProperties() throws Exception {
        TestClient admin = admin();
        admin.call(GROUP, "insert", "NAME", "ENTITY_ONE", "DESCRIPTION", "One", "PARENT_ID", "1");
        // A null PARENT_ID is accepted on insert.
        admin.call(GROUP, "insert", "NAME", "ENTITY_TWO", "DESCRIPTION", "Two", "PARENT_ID", null);
        Vector vtGroups = (Vector) admin.call(GROUP, "query", "NAME", "ENTITY_%");
        assertEquals(2, vtGroups.size());
        String strOneID = (String) ((Vector) vtGroups.elementAt(0)).elementAt(0);
        // The test relies on ENTITY_ONE coming back first; its row is ID, name, description and
        // then "1" twice.
        assertEquals(row(strOneID, "ENTITY_ONE", "One", "1", "1"), vtGroups.elementAt(0));

        admin.call(GROUP, "update", "GROUP_ID", strOneID, "NAME", "ENTITY_ONE", "DESCRIPTION", "First");
        admin.call(GROUP, "delete", "GROUP_ID", ((Vector) vtGroups.elementAt(1)).elementAt(0));
        // The update changes only the description and the delete removes ENTITY_TWO, so one row
        // remains.
        assertEquals(row(row(strOneID, "ENTITY_ONE", "First", "1", "1")), admin.call(GROUP, "query", "NAME", "ENTITY_%"));
    }

    @Test
    public void aFunctionTheBeanLacksAnswersWithTheException() throws Exception {
        TestClient admin = admin();
        // The unknown function comes back as a NoSuchMethodException in the response, and an
        // ordinary query on the same bean still works right after.
        assertTrue(admin.post("SystemPolicyBean", "nothing").getException() instanceof NoSuchMethodException);
        assertEquals(5, ((Vector) admin.call("SystemPolicyBean", "query")).size());
    }
}
