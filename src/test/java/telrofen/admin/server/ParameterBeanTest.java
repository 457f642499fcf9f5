/*
 * Takes two parameters through insert, a name-filtered query, update and delete, checking the rows
 * after each step.
 */
package telrofen.admin.server;

import static org.junit.Assert.*;
import static telrofen.admin.server.TestClient.*;

import java.util.Vector;

import org.junit.Test;

public class ParameterBeanTest {
    private static Vector query(TestClient admin, String strName) throws Exception {
        // Only the name filter is set; "SMTP_" finds both inserted names, so it is not an exact
        // match.
        return (Vector) admin.call("ParameterBean", "query", "PAR_TYPE", "", "PAR_NAME", strName, "PAR_VALUE", "", "DESCRIPTION", "");
    }

    @Test
    public void parametersAreInsertedFoundUpdatedAndDeleted() throws Exception {
        TestClient admin = admin();
        admin.call("ParameterBean", "insert", "PAR_TYPE", "MAIL", "PAR_NAME", "SMTP_HOST", "PAR_VALUE", "mail", "DESCRIPTION", "Host");
        admin.call("ParameterBean", "insert", "PAR_TYPE", "MAIL", "PAR_NAME", "SMTP_PORT", "PAR_VALUE", "25", "DESCRIPTION", "Port");
        assertEquals(row(row("MAIL", "SMTP_HOST", "mail", "Host"), row("MAIL", "SMTP_PORT", "25", "Port")), query(admin, "SMTP_"));

        // The empty DESCRIPTION leaves "Port" in place, as the query below shows.
        admin.call("ParameterBean", "update", "PAR_TYPE", "MAIL", "PAR_NAME", "SMTP_PORT", "PAR_VALUE", "587", "DESCRIPTION", "");
        // Delete names the parameter by its type and name.
        admin.call("ParameterBean", "delete", "PAR_TYPE", "MAIL", "PAR_NAME", "SMTP_HOST");
        assertEquals(row(row("MAIL", "SMTP_PORT", "587", "Port")), query(admin, "SMTP_"));
    }
}
