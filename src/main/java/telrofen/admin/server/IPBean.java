/*
 * Rewrites the ORD column of client address rows from the IP_LIST request vector in one
 * transaction. When log is set, it records each row's state before and after the update. After
 * committing, it signals an authentication change.
 */
package telrofen.admin.server;

import java.sql.PreparedStatement;
import java.util.Vector;

import telrofen.database.Database;
import telrofen.util.StringEscapeUtil;

public class IPBean extends AppEntityProcessor {
    public void updateOrder() throws Exception {
        PreparedStatement stmt = null;
        try {
            open(false);
            if (log != null)
                mstrLogID = log.logHeader(getModuleName(), server.sessionUserName, "I");

            String strSQL = "UPDATE AM_CLIENT_ADDR SET ORD=? WHERE ADDR_ID=?";
            stmt = mcnMain.prepareStatement(strSQL);

            Vector vtIP = request.getVector("IP_LIST");
            // Each IP_LIST row holds ADDR_ID at element 0 and the new ORD at element 1, both bound
            // as strings.
            for (int index = 0; index < vtIP.size(); index++) {
                Vector vtIPRow = (Vector) vtIP.elementAt(index);

                // Log object
                Vector vtChangeID = null;
                // The ID is escaped because it is spliced into the log's SQL condition text rather
                // than bound as a parameter.
                if (log != null)
                    vtChangeID = log.logBeforeUpdate(mstrLogID, "AM_CLIENT_ADDR",
                        "ADDR_ID='" + StringEscapeUtil.escapeSql(vtIPRow.elementAt(0).toString()) + "'");
                stmt.setString(1, vtIPRow.elementAt(1).toString());
                stmt.setString(2, vtIPRow.elementAt(0).toString());
                stmt.executeUpdate();
                if (log != null)
                    log.logAfterUpdate(vtChangeID);
            }
            stmt.close();

            mcnMain.commit();
            // Auto-commit is restored before the notification, so that call runs outside this
            // transaction.
            mcnMain.setAutoCommit(true);

            AppAuthenticator.notifyAuthenticationChanged(mcnMain);
        } finally {
            Database.closeObject(stmt);
            close();
        }
    }
}
