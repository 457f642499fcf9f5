/*
 * Wires the non-entity processor the same way as AppEntityProcessor: an AppAuthenticator, a
 * DataHistoryUtil log and a response packet, with open() sharing its connection and client
 * address.
 */
package telrofen.admin.server;

import telrofen.transport.DBServletProcessor;
import telrofen.transport.TransportFactory;
import telrofen.util.AppException;

public class AppProcessor extends DBServletProcessor {
  	public AppProcessor() {
  	    authenticator = new AppAuthenticator();
  	    log = new DataHistoryUtil();
  	    response = TransportFactory.createPacket();
  	}

  	public void open() throws Exception {  	   			
		// A session with an expired password can reach only changePassword; anything else fails
		// with SME-10003.
		if (server.session.getAttribute("PasswordExpired") != null && !request.getFunctionName().equals("changePassword")) {
			throw new AppException("SME-10003");      						
		}
						
  	    mcnMain = AppServer.getConnection();  	   
  	    ((AppAuthenticator) authenticator).setConnection(mcnMain);
  	    ((DataHistoryUtil) log).setConnection(mcnMain);
  	    ((DataHistoryUtil) log).setIPAddress(server.httpRequest.getRemoteAddr());  	    
	}  
}
