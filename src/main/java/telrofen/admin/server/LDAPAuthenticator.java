/*
 * AppAuthenticator variant whose verifyPassword first calls checkLDAPServer, an empty hook, then
 * defers to the inherited check. changePassword always throws, and validatePassword accepts any
 * password.
 */
package telrofen.admin.server;

public class LDAPAuthenticator extends AppAuthenticator {
    public void changePassword(String strUserName, String strOldPassword, String strNewPassword)
            throws Exception {
        throw new Exception("No implementation");
    }

    public String verifyPassword(String strUserName, String strPassword) throws Exception {
        checkLDAPServer(strUserName, strPassword);
        return super.verifyPassword(strUserName, strPassword);
    }

    // Check LDAP
    public void checkLDAPServer(String strUserName, String strPassword) {
        // Do nothing
    }

    public void validatePassword(String strRealPassword) throws Exception {
    }
}
