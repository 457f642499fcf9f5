/*
 * Applies batch edits to users, groups and group membership, and reads two global password
 * settings for the client. Each edit method reads its parameters from request and opens mcnMain
 * with open(false). It binds the shared value once, binds each item's ID inside a loop over a
 * reused prepared statement, calls notifyAuthenticationChanged, then commits. Any exception
 * triggers a rollback and is rethrown, and statements and connection are closed in finally. The
 * two getters fill public fields that storeParameter copies into the response.
 */
package telrofen.admin.server;

import java.sql.PreparedStatement;
import java.util.Vector;

import telrofen.database.Database;

public class MemberBean extends AppEntityProcessor {
    /**
     * Password expiry duration as text; empty until getPassExpireDuration finds the property.
     */
    public String mstrPassDur = "";
    /**
     * Minimum password length as text; empty until getPasswordMinimumLength finds the property.
     */
    public String mstrPassLength = "";

    public void removeUserFromGroup() throws Exception {
        String strGroupID = request.getString("GROUP_ID");
        // USER is a vector of user ID strings. An empty vector deletes nothing but still notifies
        // and commits.
        Vector vtUser = request.getVector("USER");

        PreparedStatement stmt = null;
        try {
            open(false);

            String strSQL = "DELETE AM_GROUP_USER WHERE GROUP_ID = ? AND USER_ID=?";
            stmt = mcnMain.prepareStatement(strSQL);

            // The group ID is bound once outside the loop and only parameter 2 changes per user,
            // so every listed user is removed from the same group.
            stmt.setString(1, strGroupID);
            for (int iIndex = 0; iIndex < vtUser.size(); iIndex++) {
                String strUserID = (String) vtUser.elementAt(iIndex);
                stmt.setString(2, strUserID);
                stmt.executeUpdate();
            }

            // The notification runs on mcnMain before commit, so any work it does on that
            // connection commits or rolls back together with the deletes.
            AppAuthenticator.notifyAuthenticationChanged(mcnMain);

            mcnMain.commit();
        } catch (Exception e) {
            mcnMain.rollback();
            throw e;
        } finally {
            Database.closeObject(stmt);
            close();
        }
    }

    public void changeUserStatus() throws Exception {
        String strStatus = request.getString("STATUS");
        Vector vtUser = request.getVector("USER");

        PreparedStatement stmt = null;
        try {
            open(false);

            String strSQL = "UPDATE AM_USER SET STATUS=? WHERE USER_ID=?";
            stmt = mcnMain.prepareStatement(strSQL);

            // The same STATUS value is applied to every listed user.
            stmt.setString(1, strStatus);
            for (int iIndex = 0; iIndex < vtUser.size(); iIndex++) {
                String strUserID = (String) vtUser.elementAt(iIndex);
                stmt.setString(2, strUserID);
                stmt.executeUpdate();
            }

            AppAuthenticator.notifyAuthenticationChanged(mcnMain);

            mcnMain.commit();
        } catch (Exception e) {
            mcnMain.rollback();
            throw e;
        } finally {
            Database.closeObject(stmt);
            close();
        }
    }

    public void changePasswordStatus() throws Exception {
        String strStatus = request.getString("STATUS");
        Vector vtUser = request.getVector("USER");

        PreparedStatement stmt = null;
        try {
            open(false);

            String strSQL = "UPDATE AM_USER SET EXPIRE_STATUS=? WHERE USER_ID=?";
            stmt = mcnMain.prepareStatement(strSQL);

            // Sets EXPIRE_STATUS, not STATUS, to one value for every listed user.
            stmt.setString(1, strStatus);
            for (int iIndex = 0; iIndex < vtUser.size(); iIndex++) {
                String strUserID = (String) vtUser.elementAt(iIndex);
                stmt.setString(2, strUserID);
                stmt.executeUpdate();
            }

            AppAuthenticator.notifyAuthenticationChanged(mcnMain);

            mcnMain.commit();
        } catch (Exception e) {
            mcnMain.rollback();
            throw e;
        } finally {
            Database.closeObject(stmt);
            close();
        }
    }

    public void changeGroupStatus() throws Exception {
        String strStatus = request.getString("STATUS");
        Vector vtGroup = request.getVector("GROUP");

        PreparedStatement stmt = null;
        try {
            open(false);

            String strSQL = "UPDATE AM_GROUP SET STATUS=? WHERE GROUP_ID=?";
            stmt = mcnMain.prepareStatement(strSQL);

            // Every group in GROUP gets the same STATUS.
            stmt.setString(1, strStatus);
            for (int iIndex = 0; iIndex < vtGroup.size(); iIndex++) {
                String strGroupID = (String) vtGroup.elementAt(iIndex);
                stmt.setString(2, strGroupID);
                stmt.executeUpdate();
            }

            AppAuthenticator.notifyAuthenticationChanged(mcnMain);

            mcnMain.commit();
        } catch (Exception e) {
            mcnMain.rollback();
            throw e;
        } finally {
            Database.closeObject(stmt);
            close();
        }
    }

    public void moveGroup() throws Exception {
        String strParentGroup = request.getString("PARENT_GROUP");
        Vector vtGroup = request.getVector("GROUP");

        PreparedStatement stmt = null;
        try {
            open(false);

            String strSQL = "UPDATE AM_GROUP SET PARENT_ID=? WHERE GROUP_ID=?";
            stmt = mcnMain.prepareStatement(strSQL);

            // All listed groups are moved under PARENT_GROUP through one shared parameter.
            stmt.setString(1, strParentGroup);
            for (int iIndex = 0; iIndex < vtGroup.size(); iIndex++) {
                String strGroupID = (String) vtGroup.elementAt(iIndex);
                stmt.setString(2, strGroupID);
                stmt.executeUpdate();
            }

            AppAuthenticator.notifyAuthenticationChanged(mcnMain);

            mcnMain.commit();
        } catch (Exception e) {
            mcnMain.rollback();
            throw e;
        } finally {
            Database.closeObject(stmt);
            close();
        }
    }

    public void moveUser() throws Exception {
        String strNewGroup = request.getString("NEW_GROUP");
        String strOldGroup = request.getString("OLD_GROUP");
        Vector vtUser = request.getVector("USER");

        PreparedStatement stmtUpdate = null;
        PreparedStatement stmtDelete = null;

        try {
            open(false);

            String strSQL = "UPDATE AM_GROUP_USER SET GROUP_ID=? WHERE GROUP_ID=? AND USER_ID=?";
            stmtUpdate = mcnMain.prepareStatement(strSQL);
            // Both statements keep their fixed parameters across iterations; only the user ID is
            // rebound for each user.
            stmtUpdate.setString(1, strNewGroup);
            stmtUpdate.setString(2, strOldGroup);
            strSQL = "DELETE AM_GROUP_USER WHERE GROUP_ID=? AND USER_ID=?";
            stmtDelete = mcnMain.prepareStatement(strSQL);
            stmtDelete.setString(1, strNewGroup);

            // In case that some users already in the new group, we need to delete them
            // before updating the new user into database
            for (int iIndex = 0; iIndex < vtUser.size(); iIndex++) {
                // Example: user U in groups G1 and G2 is moved from G1 to G2. The delete removes
                // (G2,U), then the update turns (G1,U) into (G2,U), leaving a single row.
                String strUserID = (String) vtUser.elementAt(iIndex);

                stmtDelete.setString(2, strUserID);
                stmtDelete.executeUpdate();

                stmtUpdate.setString(3, strUserID);
                stmtUpdate.executeUpdate();
            }

            AppAuthenticator.notifyAuthenticationChanged(mcnMain);

            mcnMain.commit();
        } catch (Exception e) {
            mcnMain.rollback();
            throw e;
        } finally {
            Database.closeObject(stmtUpdate);
            Database.closeObject(stmtDelete);
            close();
        }
    }

    public void copyUser() throws Exception {
        String strNewGroup = request.getString("NEW_GROUP");
        Vector vtUser = request.getVector("USER");

        PreparedStatement stmtUpdate = null;
        PreparedStatement stmtDelete = null;

        try {
            open(false);

            String strSQL = "INSERT INTO AM_GROUP_USER(GROUP_ID,USER_ID) VALUES(?,?)";
            // stmtUpdate holds an INSERT here, with NEW_GROUP bound once as its first parameter.
            stmtUpdate = mcnMain.prepareStatement(strSQL);
            stmtUpdate.setString(1, strNewGroup);

            strSQL = "DELETE AM_GROUP_USER WHERE GROUP_ID=? AND USER_ID=?";
            stmtDelete = mcnMain.prepareStatement(strSQL);
            stmtDelete.setString(1, strNewGroup);

            // In case that some users already in the new group, we need to delete them
            // before updating the new user into database
            for (int iIndex = 0; iIndex < vtUser.size(); iIndex++) {
                // Deleting first means a user who is already in NEW_GROUP ends with one membership
                // row rather than a duplicate. Memberships in other groups are left as they were.
                String strUserID = (String) vtUser.elementAt(iIndex);
                stmtDelete.setString(2, strUserID);
                stmtDelete.executeUpdate();
                stmtUpdate.setString(2, strUserID);
                stmtUpdate.executeUpdate();
            }

            AppAuthenticator.notifyAuthenticationChanged(mcnMain);

            mcnMain.commit();
        } catch (Exception e) {
            mcnMain.rollback();
            throw e;
        } finally {
            Database.closeObject(stmtUpdate);
            Database.closeObject(stmtDelete);
            close();
        }
    }

    public void getPassExpireDuration() throws Exception {
        try {
            open(false);

            // Only the first column of the first row is used. If no row matches, mstrPassDur keeps
            // its previous value.
            Vector vtTemp = Database.executeQuery(mcnMain, "SELECT VALUE FROM AM_GLOBAL_PROPERTY" +
                    " WHERE NAME='PASSWORD_EXPIRE_DURATION'");
            if (vtTemp.size() > 0)
                mstrPassDur = ((Vector) vtTemp.elementAt(0)).elementAt(0).toString();

        } catch (Exception e) {
            // Errors are rolled back and not rethrown, so a failed read leaves the field unchanged
            // and the caller sees no exception.
            mcnMain.rollback();
        } finally {
            close();
        }
    }

    public void getPasswordMinimumLength() throws Exception {
        try {
            open(false);

            // Same pattern for MINIMUM_PASSWORD_LENGTH: the first value found, or mstrPassLength
            // is left as it was.
            Vector vtTemp = Database.executeQuery(mcnMain, "SELECT VALUE FROM AM_GLOBAL_PROPERTY" +
                    " WHERE NAME='MINIMUM_PASSWORD_LENGTH'");
            if (vtTemp.size() > 0)
                mstrPassLength = ((Vector) vtTemp.elementAt(0)).elementAt(0).toString();

        } catch (Exception e) {
            mcnMain.rollback();
        } finally {
            close();
        }
    }

    protected void storeParameter() {
        super.storeParameter();

        // The values sent are whatever the fields hold when this runs: empty strings unless one of
        // the two getters ran on this instance first.
        response.setString("mstrPassDur", mstrPassDur);
        response.setString("mstrPassLength", mstrPassLength);
    }
}
