/*
 * Reorders AM_OBJECT rows under one parent in a logged transaction, then notifies of an
 * authentication change. loadParameter and storeParameter copy an object's fields between request
 * and response.
 */
package telrofen.admin.server;

import java.sql.PreparedStatement;
import java.util.Vector;

import telrofen.database.Database;
import telrofen.util.StringUtil;

public class ModuleBean extends AppEntityProcessor {
    // ------------------------------- Instance variables ------------------------------
    String NAME = "";
    String DESCRIPTION = "";
    String OBJECT_ID = "";

    // ------------------------------- Instance methods ------------------------------
    public void updateStructure() throws Exception {
        PreparedStatement stmt = null;
        try {
            open(false);
            // The log header is written with the U code before any row is updated.
            mstrLogID = log.logHeader(getModuleName(), server.sessionUserName, "U");

            String strSQL = "UPDATE AM_OBJECT SET PARENT_ID=?,ORD=? WHERE OBJECT_ID=?";
            stmt = mcnMain.prepareStatement(strSQL);

            stmt.setString(1, request.getString("PARENT_ID"));
            Vector vtChildID = request.getVector("OBJECT");

            // ORD follows list position starting at 0: OBJECT [a,b,c] gets ORD 0, 1 and 2, all
            // under the same PARENT_ID. Null entries are bound as empty strings.
            for (int iIndex = 0; iIndex < vtChildID.size(); iIndex++) {
                stmt.setInt(2, iIndex);
                stmt.setString(3, StringUtil.nvl(vtChildID.elementAt(iIndex), ""));
                stmt.executeUpdate();
            }

            // Notified on mcnMain before commit. There is no catch, so on failure only the finally
            // block runs.
            AppAuthenticator.notifyAuthenticationChanged(mcnMain);
            mcnMain.commit();
        } finally {
            Database.closeObject(stmt);
            close();
        }
    }

    // Store/return parameters
    public void loadParameter() {
        super.loadParameter();

        // Missing request values become empty strings, so the fields are never null after loading.
        OBJECT_ID = StringUtil.nvl(request.getString("OBJECT_ID"), "");
        NAME = StringUtil.nvl(request.getString("NAME"), "");
        DESCRIPTION = StringUtil.nvl(request.getString("DESCRIPTION"), "");
    }

    public void storeParameter() {
        super.storeParameter();

        // OBJECT_ID is read from the request but not sent back.
        response.setString("NAME", NAME);
        response.setString("DESCRIPTION", DESCRIPTION);
    }
}
