package telrofen.util;

import java.util.Vector;

/*
    Interface for Log Class
*/
public interface LogInterface {
    
    /**
     * Every method declares Exception, so callers must catch or rethrow any checked exception an
     * implementation throws.
     */
    public String logHeader( String table, String nota, String operacao ) throws Exception;

    /**
     * The Vector is raw, so this interface does not fix its element type and callers must cast.
     */
    public Vector logBeforeUpdate( String table, String column, String user ) throws Exception;

    public void logAfterUpdate( Vector changes ) throws Exception;

    public void logAfterInsert( String table, String column, String user ) throws Exception;

    public void logBeforeDelete( String table, String column, String user ) throws Exception;

    public void logColumnChange( String table, String column, String oldValue, String newValue ) throws Exception;

    public String logTableChange( String table, String column, String oldValue, String newValue ) throws Exception;

    public void logModuleAccess( String table, String column, String user ) throws Exception;

}
