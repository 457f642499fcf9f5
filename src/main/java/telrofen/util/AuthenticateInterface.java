/*
 * The login checks that beans rely on: checking and changing passwords, limits by IP address and
 * time of day, and rights per module.
 */
package telrofen.util;

import java.net.InetAddress;
import java.util.Vector;

/*
    Interface for authenticator classes
*/
public interface AuthenticateInterface {

    /**
     * Returns the user ID, which checkIP, checkAccessTime and queryPermissionData take as their
     * argument.
     */
    public String verifyPassword(String strUserName, String strPassword) throws Exception;

    public void changePassword(String strUserName, String strOldPassword, String strNewPassword) throws Exception;

    public void validatePassword(String strRealPassword) throws Exception;

    public boolean isPasswordExpired(String strUserID) throws Exception;

    public void checkIP(InetAddress address, String strUserID) throws Exception;

    public boolean checkAccessTime(String strUserID) throws Exception;

    public Vector queryPermissionData(String strUserID) throws Exception;

    public void checkPrivilege(String strUserName, String strModuleName, String strRight) throws Exception;
}
