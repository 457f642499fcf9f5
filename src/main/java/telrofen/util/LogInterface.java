/*
 * Declares logging operations, each of which may throw any Exception; logHeader returns a String,
 * and most other methods take a strLogID string.
 */
package telrofen.util;

import java.util.Vector;

/*
    Interface for Log Class
*/
public interface LogInterface {
    
    public String logHeader( String strModuleName, String strUserName, String strActionType ) throws Exception;

    /**
     * Returns a Vector, the type logAfterUpdate accepts, so its result can be passed there after
     * the update.
     */
    public Vector logBeforeUpdate( String strLogID, String strTableName, String strCondition ) throws Exception;

    public void logAfterUpdate( Vector vtChanges ) throws Exception;

    public void logAfterInsert( String strLogID, String strTableName, String strCondition ) throws Exception;

    public void logBeforeDelete( String strLogID, String strTableName, String strCondition ) throws Exception;

    public void logColumnChange( String strChangeID, String strColumnName, String strOldValue, String strNewValue ) throws Exception;

    /**
     * Returns a String, which a caller can pass to logColumnChange as strChangeID.
     */
    public String logTableChange( String strLogID, String strTableName, String strRowID, String strActionType ) throws Exception;

    public void logModuleAccess( String strObjectID, String strUserID, String strClientAddress ) throws Exception;

}
