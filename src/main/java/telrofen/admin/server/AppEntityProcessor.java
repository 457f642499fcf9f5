/*
 * Base class for entity beans here: the constructor wires an AppAuthenticator, a DataHistoryUtil
 * log and a new response packet, and open() gets a connection and passes it, with the client
 * address, to both.
 */
package telrofen.admin.server;

import telrofen.transport.DBEntityServletProcessor;
import telrofen.transport.TransportFactory;
import telrofen.util.AppException;

public abstract class AppEntityProcessor extends DBEntityServletProcessor {
  	protected AppEntityProcessor() {
  	    authenticator = new AppAuthenticator();
  	    log = new DataHistoryUtil();
  	    response = TransportFactory.createPacket();
  	}

  	public void open() throws Exception {		
		// While the session marks the password as expired, only changePassword may open a
		// connection; any other call fails with SME-10003.
		if (server.session.getAttribute("PasswordExpired") != null && !request.getFunctionName().equals("changePassword"))
			throw new AppException("SME-10003");      						
  	    mcnMain = AppServer.getConnection();  	   
  	    ((AppAuthenticator) authenticator).setConnection(mcnMain);
  	    ((DataHistoryUtil) log).setConnection(mcnMain);
  	    ((DataHistoryUtil) log).setIPAddress(server.httpRequest.getRemoteAddr());
	}

	public void checkConfigurationChange() throws Exception {
		AppAuthenticator.checkConfigurationChange(mcnMain);
	}
}
