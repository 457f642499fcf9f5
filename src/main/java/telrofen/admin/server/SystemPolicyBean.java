/*
 * Edits the name/value rows of AM_GLOBAL_PROPERTY. loadParameter reads the parallel vectors
 * mvtName and mvtValue from the request, using empty vectors when absent. onUpdate upserts each
 * pair with audit logging and then raises one configuration-change notice. storeParameter echoes
 * both vectors back. Insert and delete do nothing; all writes go through onUpdate.
 */
package telrofen.admin.server;

import java.sql.PreparedStatement;
import java.util.Vector;

import telrofen.database.Database;
import telrofen.util.StringEscapeUtil;
import telrofen.util.StringUtil;

public class SystemPolicyBean extends AppEntityProcessor {

  public Vector mvtName;

  public Vector mvtValue;

  public void onInsert() throws Exception {
  }

  public Vector onQuery() throws Exception {
    return Database.executeQuery(mcnMain,
        "SELECT * FROM AM_GLOBAL_PROPERTY");
  }

  public void onUpdate() throws Exception {

    // Only as many pairs as the shorter vector are processed: with 3 names and 2 values, 2 rows
    // are written and the third name is ignored.
    int iCount = this.mvtName.size();
    if (iCount > this.mvtValue.size())
      iCount = this.mvtValue.size();

    for (int iIndex = 0; iIndex < iCount; iIndex++) {

      // Null names or values become empty strings before they are written.
      String strName = StringUtil.nvl(this.mvtName.elementAt(iIndex),
          "");
      String strValue = StringUtil.nvl(this.mvtValue
          .elementAt(iIndex), "");

      // The before-image is logged with a filter on the escaped name, and the returned change IDs
      // let logAfterUpdate pair it with the after-image.
      Vector vtChangeID = this.log.logBeforeUpdate(this.mstrLogID,
          "AM_GLOBAL_PROPERTY", "NAME='"
              + StringEscapeUtil.escapeSql(strName) + "'");

      String strSQL = "UPDATE AM_GLOBAL_PROPERTY SET VALUE=? "
          + "WHERE NAME=?";

      PreparedStatement stmt = mcnMain.prepareStatement(strSQL);

      int iReturn;
      try {
        stmt.setString(1, strValue);
        stmt.setString(2, strName);

        iReturn = stmt.executeUpdate();
      } finally {
        Database.closeObject(stmt);
      }

      this.log.logAfterUpdate(vtChangeID);

      // No existing row was updated, so insert the property
      if (iReturn <= 0) {
        strSQL = "INSERT INTO AM_GLOBAL_PROPERTY("
            + "NAME,VALUE) VALUES(" + "?,?)";

        stmt = mcnMain.prepareStatement(strSQL);

        try {
          stmt.setString(1, strName);
          stmt.setString(2, strValue);

          stmt.executeUpdate();
        } finally {
          Database.closeObject(stmt);
        }

        this.log.logAfterInsert(this.mstrLogID,
            "AM_GLOBAL_PROPERTY", "NAME='"
                + StringEscapeUtil.escapeSql(strName) + "'");
      }
    }
    
    // Raised once after all pairs are written, not once per property.
    AppAuthenticator.notifyConfigurationChanged(mcnMain);    
  }

  public void onDelete() throws Exception {
  }

  public void loadParameter() {

    super.loadParameter();

    this.mvtName = this.request.getVector("mvtName");
    if (this.mvtName == null)
      this.mvtName = new Vector();

    this.mvtValue = this.request.getVector("mvtValue");
    if (this.mvtValue == null)
      this.mvtValue = new Vector();
  }

  public void storeParameter() {

    super.storeParameter();

    this.response.setVector("mvtName", this.mvtName);

    this.response.setVector("mvtValue", this.mvtValue);
  }

  public String getModuleName() {
    return "telrofen.admin.client.form.FormSystemPolicy";
  }
}
