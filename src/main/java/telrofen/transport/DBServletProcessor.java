package telrofen.transport;

import java.sql.Connection;

import telrofen.database.Database;
import telrofen.util.AuthenticateInterface;
import telrofen.util.LogInterface;

/**
 * Base of every bean: what the request processor hands in, and the bean's database connection.
 */
public abstract class DBServletProcessor {
    protected ServletServer server;
    protected Packet request;
    protected Packet response;
    protected AuthenticateInterface authenticator;
    protected LogInterface log;
    protected Connection mcnMain;

    public abstract void open() throws Exception;

    public void open(boolean bAutoCommit) throws Exception {
        open();
        mcnMain.setAutoCommit(bAutoCommit);
    }

    public void close() {
        Database.closeObject(mcnMain);
    }

    // Called before and after the function, to take fields from the request and put them in the
    // response.
    protected void loadParameter() {
    }

    protected void storeParameter() {
    }
}
