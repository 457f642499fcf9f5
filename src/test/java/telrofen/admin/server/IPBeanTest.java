/*
 * Tests the address-rule bean: rules are made by storing an IP list for new users, then
 * updateOrder renumbers them, and the new order shows both in the query and in the action log.
 * Both tests pick out their own rules by name, because earlier tests leave other rules in the
 * table.
 */
package telrofen.admin.server;

import static org.junit.Assert.*;
import static telrofen.admin.server.TestClient.*;

import java.util.Vector;

import org.junit.Test;

public class IPBeanTest {
    /**
     * ADDR_IDs of the rules named LISTED*, in the order that IPBean.query answers them.
     */
    private static Vector listed(TestClient admin) throws Exception {
        Vector vtListed = new Vector();
        Vector vtRules = (Vector) admin.call("IPBean", "query");
        for (int iIndex = 0; iIndex < vtRules.size(); iIndex++) {
            Vector vtRule = (Vector) vtRules.elementAt(iIndex);
            // Column 1 of a rule row is its name, the user name given when the address was stored.
            if (vtRule.elementAt(1).toString().startsWith("LISTED"))
                vtListed.addElement(vtRule.elementAt(0));
        }
        return vtListed;
    }

    @Test
    public void queryAnswersTheRulesInTheUpdatedOrder() throws Exception {
        TestClient admin = admin();
        for (String strName : new String[] { "LISTED1", "LISTED2" })
            admin.call("UserBean", "storeIPDetail", "USER_ID", admin.insertUser(strName), "USER_NAME", strName, "IP_DETAIL", row(row("10.0.0.8")));
        Vector vtBefore = listed(admin);
        assertEquals(2, vtBefore.size());
        // Giving the second rule order 100 and the first 101 swaps them, so the query answers them
        // in reverse.
        admin.call("IPBean", "updateOrder", "IP_LIST", row(row(vtBefore.elementAt(1), "100"), row(vtBefore.elementAt(0), "101")));
        assertEquals(row(vtBefore.elementAt(1), vtBefore.elementAt(0)), listed(admin));
    }

    @Test
    public void updateOrderIsLoggedWithTheOldAndNewOrder() throws Exception {
        TestClient admin = admin();
        Vector vtOrder = new Vector();
        for (String strName : new String[] { "ORDERED1", "ORDERED2" }) {
            String strUserID = admin.insertUser(strName);
            admin.call("UserBean", "storeIPDetail", "USER_ID", strUserID, "USER_NAME", strName, "IP_DETAIL", row(row("10.0.0.9")));
            String strAddrID = (String) ((Vector) sql("SELECT ADDR_ID FROM AM_CLIENT_ADDR WHERE NAME=?", strName).elementAt(0)).elementAt(0);
            // The two rules get order values 7 and 8.
            vtOrder.addElement(row(strAddrID, String.valueOf(7 + vtOrder.size())));
        }
        admin.call("IPBean", "updateOrder", "IP_LIST", vtOrder);

        Vector vtLogs = (Vector) admin.call("ActionLogViewerBean", "query", "FROM_DATE", "", "TO_DATE", "", "USER", "", "RIGHT", "", "OBJECT", "telrofen.admin.server.IPBean");
        // The test takes the first row as the log of this update.
        String strLogID = (String) ((Vector) vtLogs.elementAt(0)).elementAt(6);
        Vector vtChanges = (Vector) admin.call("ActionLogViewerBean", "queryTableChange", "mstrLogID", strLogID);
        // One table change is logged for each rule in the list.
        assertEquals(2, vtChanges.size());
        String strChangeID = (String) ((Vector) vtChanges.elementAt(1)).elementAt(3);
        // The second rule's ORD goes from 0 to 8, so a newly stored rule has order 0.
        assertEquals(row(row("ORD", "0", "8")), admin.call("ActionLogViewerBean", "queryColumnChange", "strChangeID", strChangeID));
    }
}
