/*
 * Registers the running app build in the remote App table and reads it back. Rows are keyed by the
 * shared app id plus the version and build strings taken from Android resources. setApp first
 * counts matching rows and merges a new row only when none exist, so repeated calls for the same
 * build add nothing. getApp runs the same filter and returns the first match. Both go through
 * StubManager with the key given at construction, and getValue supplies every resource-based
 * field.
 */
package mirerix.logic.mirerix;

import android.content.ContentValues;
import android.content.Context;

import mirerix.MirerixException;
import mirerix.android.Global;
import mirerix.android.attendance.R;
import mirerix.database.sqlite.SqliteUtil;
import mirerix.logic.IApp;
import mirerix.service.util.StubManager;
import mirerix.util.Date;
import mirerix.util.MemoryTable;

public class MirerixApp  implements IApp {
  private String key_ = null;
  private Context context_ = null;

  public MirerixApp(Context context , String key) { key_ = key; context_= context;}
  
  @Override
  public void setApp() throws MirerixException {
    try {
       // Counts App rows with this id, version and build; any match means the build is already
       // stored.
       int n = StubManager.getRowCount( 
           key_, 
           "App", 
           "AppId='"+Global.APP_ID+"' AND AppVersion='"+getValue(R.string.app_version)+"' AND AppBuild='"+getValue(R.string.app_build)+"'"
           );
      if(n>0) return;
      
      ContentValues values = new ContentValues();
      values.put("AppId",Global.APP_ID);
      values.put("AppVersion",getValue(R.string.app_version));
      values.put("AppBuild",getValue(R.string.app_build));
      values.put("AppName",Global.APP_ID);
      values.put("AppDate",getValue(R.string.app_date));
      values.put("DeveloperName",getValue(R.string.developer_name));
      values.put("CompanyName",getValue(R.string.company_name));
      values.put("ContactPhone1",getValue(R.string.contact_phone1));
      values.put("ContactPhone2",getValue(R.string.contact_phone2));
      values.put("Address0",getValue(R.string.address0));
      values.put("Address1",getValue(R.string.address1));
      values.put("City",getValue(R.string.city));
      values.put("State",getValue(R.string.state));
      values.put("PostalCode",getValue(R.string.postal_code));
      values.put("Country",getValue(R.string.country));
      values.put("Email",getValue(R.string.developer_name));
      // Checksum holds the current time in whole seconds, e.g. 12345678 ms becomes 12345.
      values.put("Checksum",Long.valueOf(new Date().millis()/1000L));
      
      // The row becomes an XML MemoryTable named App and is merged over a fresh query connection.
      // Any failure, including in the count above, is rethrown as MirerixException carrying only
      // the message.
      byte[] queryid = StubManager.connectQuery(key_);
      MemoryTable mt = SqliteUtil.toMemoryTable("App", values);
      StubManager.getQueryStub().doMerge(queryid, mt.toXML());
    } catch (Exception e) { throw new MirerixException( e.getLocalizedMessage()); }

  }

  private String getValue(int id) {
    String value = context_.getResources().getString(id);
    // Resource-based fields are never null, since a null string becomes empty.
    if(value==null) value="";
    return value;
  }

  @Override
  public ContentValues getApp() throws MirerixException {
    MemoryTable mt = StubManager.fetchAll( 
        key_, 
        "SELECT * FROM App WHERE AppId='"+Global.APP_ID+"' AND AppVersion='"+getValue(R.string.app_version)+"' AND AppBuild='"+getValue(R.string.app_build)+"'"
        );
    ContentValues[] values = SqliteUtil.toContentValues(mt);
    // Returns null when no row matches, otherwise only the first row's values.
    return (values==null || values.length==0)? null:values[0];
  }

  @Override
  public void setAppData(String data) throws MirerixException {

  }

}
