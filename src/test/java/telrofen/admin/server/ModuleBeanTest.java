/*
 * Tests the module bean against the seeded menu, where ID 1 is the folder and 2 to 6 are the
 * modules under it.
 */
package telrofen.admin.server;

import static org.junit.Assert.*;
import static telrofen.admin.server.TestClient.*;

import java.util.Vector;

import org.junit.Test;

public class ModuleBeanTest {
    @Test
    public void updateRenamesAModuleAndQueryListsTheFolderLast() throws Exception {
        TestClient admin = admin();
        // Renames module 2; the finally block restores its seeded name so later tests that look up
        // FormSystemPolicy still find it.
        admin.call("ModuleBean", "update", "OBJECT_ID", "2", "NAME", "Renamed", "DESCRIPTION", "Renamed module");
        try {
            Vector vtObjects = (Vector) admin.call("ModuleBean", "query");
            for (int iIndex = 0; iIndex < vtObjects.size(); iIndex++) {
                Vector vtObject = (Vector) vtObjects.elementAt(iIndex);
                if (vtObject.elementAt(0).equals("2"))
                    assertEquals(row("Renamed", "Renamed module"), row(vtObject.elementAt(2), vtObject.elementAt(3)));
            }
            // The folder, ID 1, comes after all the modules.
            assertEquals("1", ((Vector) vtObjects.lastElement()).elementAt(0));
        } finally {
            admin.call("ModuleBean", "update", "OBJECT_ID", "2", "NAME", "telrofen.admin.client.form.FormSystemPolicy", "DESCRIPTION", "System policies");
        }
    }

    @Test
    public void updateStructureOrdersTheModulesUnderTheFolder() throws Exception {
        TestClient admin = admin();
        nextSecond();
        // The OBJECT list gives the new order under parent 1, here reversed so 6 comes first and 2
        // last.
        admin.call("ModuleBean", "updateStructure", "PARENT_ID", "1", "OBJECT", row("6", "5", "4", "3", "2"));
        Vector vtFolder = (Vector) ((Vector) admin.call("PermissionBean", "queryMenuData")).elementAt(0);
        // Column 3 of the first menu entry holds its modules in the stored order.
        Vector vtModules = (Vector) vtFolder.elementAt(3);
        assertEquals("6", ((Vector) vtModules.elementAt(0)).elementAt(0));
        assertEquals("2", ((Vector) vtModules.elementAt(4)).elementAt(0));
    }
}
