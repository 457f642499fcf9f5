/*
 * Manages the per-user list of allowed client addresses. Each user has one generated entry in
 * am_client_addr, whose name equals the user name ignoring case; am_addr_user links it to the
 * user, and am_addr_dtl holds its addresses. storeIPDetail rewrites that entry, removeIPDetail
 * deletes it, and loadIPDetail returns its addresses. All of them read through queryByUserID, and
 * the two writers raise an authentication-change notice before committing.
 */
package telrofen.admin.server;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import telrofen.database.Database;
import telrofen.util.StringEscapeUtil;
import telrofen.util.StringUtil;

public class UserBean extends AppEntityProcessor {

	public void removeIPDetail() throws Exception{
		String USER_ID = this.request.getString("USER_ID");
		
		
		
		try {
			this.open(false);
			String strSQL;
			
			
			// Finds the address entry linked to this user whose name matches the stored user name,
			// ignoring case.
			strSQL = 	" select addr.addr_id "+
						" from am_client_addr addr, "+
						"   am_user u, "+
						"   am_addr_user au "+
						" where au.user_id   = u.user_id "+
						" and   addr.addr_id = au.addr_id "+
						" and   upper(u.user_name) = upper(addr.name) "+
						" and   u.user_id = ?";
						
			Vector vt = queryByUserID(strSQL, USER_ID);
			
			if(vt.size() >0){
				// Only the first match's ID is used; any further matching entries are left
				// untouched.
				String addr_id = (String)(( Vector)vt.get(0)).get(0);
				
				// Dependent detail, user and group rows are deleted before the am_client_addr row
				// they reference.
				strSQL = " DELETE am_addr_dtl WHERE addr_id = " + addr_id;
				Database.executeUpdate(this.mcnMain,strSQL);
				
				strSQL = " DELETE am_addr_user WHERE addr_id = " + addr_id;
				Database.executeUpdate(this.mcnMain,strSQL);
				
				strSQL = " DELETE am_addr_group WHERE addr_id = " + addr_id;
				Database.executeUpdate(this.mcnMain,strSQL);
				
				strSQL = " DELETE am_client_addr WHERE addr_id = " + addr_id;
				Database.executeUpdate(this.mcnMain,strSQL);						
			}
			
			// The notice and commit run even when no entry was found and nothing was deleted.
			AppAuthenticator.notifyAuthenticationChanged(mcnMain);    
			
			this.mcnMain.commit();
			
		} finally {
			this.close();
		}		
		
	
	}

	public void storeIPDetail() throws Exception {
		String USER_ID = this.request.getString("USER_ID");
		Vector IP_DETAIL = this.request.getVector("IP_DETAIL");
		String USER_NAME = this.request.getString("USER_NAME");
		PreparedStatement stmt = null;

		String addr_id;
		
		try {
			this.open(false);
			String strSQL;
			
			
			// Here the match uses the USER_NAME sent in the request, not the name stored in
			// am_user.
			strSQL = 	" select addr.addr_id "+
						" from am_client_addr addr, "+
						"   am_user u, "+
						"   am_addr_user au "+
						" where au.user_id   = u.user_id "+
						" and   addr.addr_id = au.addr_id "+
						" and   upper('"+(USER_NAME == null ? null : StringEscapeUtil.escapeSql(USER_NAME))+"') = upper(addr.name) " +						
						" and   u.user_id = ?";
						
			Vector vt = queryByUserID(strSQL, USER_ID);
			
			strSQL = "SELECT USER_NAME FROM AM_USER WHERE USER_ID = ?";
			Vector vtUserName = queryByUserID(strSQL, USER_ID);
			// If no am_user row has this ID, get(0) throws before anything is written.
			String user_name = (String)(( Vector)vtUserName.get(0)).get(0);
		
		
			
			if(vt.size() >0){
				// An existing entry is cleared and recreated under the same ID; only a user
				// without one takes a new ID from AM_ADDR_SEQ.
				addr_id = (String)(( Vector)vt.get(0)).get(0);
				
				strSQL = " DELETE am_addr_dtl WHERE addr_id = " + addr_id;
				Database.executeUpdate(this.mcnMain,strSQL);
				
				strSQL = " DELETE am_addr_user WHERE addr_id = " + addr_id;
				Database.executeUpdate(this.mcnMain,strSQL);
				
				strSQL = " DELETE am_addr_group WHERE addr_id = " + addr_id;
				Database.executeUpdate(this.mcnMain,strSQL);
				
				strSQL = " DELETE am_client_addr WHERE addr_id = " + addr_id;
				Database.executeUpdate(this.mcnMain,strSQL);						
				
			}else{
				
				addr_id = Database.getSequenceValue(mcnMain,"AM_ADDR_SEQ");
				
			}

		
			// The stored name is upper-cased, so the upper() comparisons in the lookups match it
			// later.
			user_name = user_name.toUpperCase();
			String escapedUserName = StringEscapeUtil.escapeSql(user_name);
			
			strSQL = " INSERT INTO am_client_addr (ADDR_ID,NAME,DESCRIPTION,GRANT_TYPE,STATUS,ORD) "+
					" VALUES ('"+addr_id+"','"+escapedUserName+"',' (auto generated for user "+escapedUserName+")',0,1,0) ";

			Database.executeUpdate(this.mcnMain,strSQL);
				
			strSQL = " INSERT INTO am_addr_user (ADDR_ID,USER_ID,GRANT_TYPE)"+
					" VALUES ('"+addr_id+"',?,1)";

			PreparedStatement stmtUser = this.mcnMain.prepareStatement(strSQL);
			try {
				stmtUser.setString(1, USER_ID);
				stmtUser.executeUpdate();
			} finally {
				Database.closeObject(stmtUser);
			}
				
			// Each IP_DETAIL row is a vector whose first element is the address. Null or blank
			// addresses are skipped, and the others are stored trimmed.
			if(IP_DETAIL.size() >0 ){			
												
					strSQL = " INSERT INTO AM_ADDR_DTL (ADDR_ID,ADDRESS) VALUES ('"+addr_id+"',?)";
					// One prepared statement is reused for every address; the finally block closes
					// it even if an insert fails partway.
					stmt = this.mcnMain.prepareStatement(strSQL);
					
					for(int i = 0 ; i<IP_DETAIL.size();i++){
						Vector vtRow = (Vector)IP_DETAIL.get(i);
						String addr = StringUtil.nvl(vtRow.get(0),"").trim();
						if(addr.length() > 0){
							stmt.setString(1,addr);				
							stmt.executeUpdate();			
						}	
					}
					
			}
			
			
			AppAuthenticator.notifyAuthenticationChanged(mcnMain);
			this.mcnMain.commit();
			
		} finally {

			Database.closeObject(stmt);
			
			this.close();
		}

	}	
	

	public void loadIPDetail() throws Exception {
		String USER_ID = this.request.getString("USER_ID");
		
		try {
			this.open(false);
			String strSQL;
			
			
			// Same join as removeIPDetail, extended to the detail rows. Each result row is a
			// one-element vector, the same shape storeIPDetail reads from IP_DETAIL.
			strSQL = 	" select adtl.address "+
						" from am_client_addr addr, "+
						"   am_user u, "+
						"   am_addr_dtl adtl, "+
						"   am_addr_user au "+
						" where adtl.addr_id = addr.addr_id "+		
						" and   au.user_id   = u.user_id "+
						" and   addr.addr_id = au.addr_id "+
						" and   upper(u.user_name) = upper(addr.name) "+						
						" and   u.user_id = ?";

			Vector vt = queryByUserID(strSQL, USER_ID);
			
			this.response.setVector("IP_DETAIL",vt);
			
			
		} finally {
			this.close();
		}		
		
	
	}	

	/**
	 * Binds the user ID to the statement's single placeholder and returns every row as a vector of
	 * column strings in column order. Returns an empty vector when nothing matches. The statement
	 * is closed even if reading fails.
	 */
	private Vector queryByUserID(String strSQL, String strUserID) throws Exception {
		PreparedStatement stmt = this.mcnMain.prepareStatement(strSQL);
		try {
			stmt.setString(1, strUserID);
			ResultSet rs = stmt.executeQuery();
			int iColumnCount = rs.getMetaData().getColumnCount();
			Vector vtReturn = new Vector();
			while (rs.next()) {
				Vector vtRow = new Vector();
				for (int i = 1; i <= iColumnCount; i++) {
					vtRow.addElement(rs.getString(i));
				}
				vtReturn.addElement(vtRow);
			}
			rs.close();
			return vtReturn;
		} finally {
			Database.closeObject(stmt);
		}
	}

	/**
	 * The session user's ID and name are put into the request before the inherited loading runs,
	 * so they are present when it does.
	 */
	protected void loadParameter() {    
	  this.request.setString("SESSION_USER_ID", server.sessionUserID);
      this.request.setString("SESSION_USER_NAME", server.sessionUserName);
      
      super.loadParameter();
    }
	

}
