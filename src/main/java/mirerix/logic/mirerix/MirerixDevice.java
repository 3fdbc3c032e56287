/*
 * Tracks app installations per user in the remote Device table through StubManager, using the key
 * given at construction. setDevice merges a row marked installed or not. getDevice, hasEntry and
 * isInstalled query rows back by user and app id, and the last two look only at rows with
 * IsInstalled set to T. Each read parses the first fetched XML page into a MemoryTable, and
 * failures become MirerixException with the original message.
 */
package mirerix.logic.mirerix;

import android.content.ContentValues;

import mirerix.MirerixException;
import mirerix.database.sqlite.SqliteUtil;
import mirerix.logic.IDevice;
import mirerix.service.util.StubManager;
import mirerix.util.Date;
import mirerix.util.MemoryTable;
import mirerix.xml.XMLParser;

public class MirerixDevice implements IDevice {
 
  private String key_ = null;
  
  public MirerixDevice(String key){
    key_ = key;
  }
  
  @Override
   public ContentValues[] getDevice(String userid, String appid) throws MirerixException {
      ContentValues[] values = null;
    try
    {
      byte[] queryid = StubManager.connectQuery( key_ );
      String sql = "SELECT * FROM Device WHERE UserId='" + sqlText(userid) + "' AND AppId='" + sqlText(appid) + "'";
      // A null userid drops the user filter, so every device row for the app is returned.
      if(userid == null) sql = "SELECT * FROM Device WHERE AppId='" + sqlText(appid) + "'";
       StubManager.getQueryStub().doExecuteQuery(queryid,
                 sql,
                Integer.MAX_VALUE);
      String xml = StubManager.getQueryStub().fetchNext(queryid, 0);
      MemoryTable mt = new MemoryTable(new XMLParser(xml));
      values = SqliteUtil.toContentValues( mt );
      // Returns null rather than an empty array when no device matches.
      return (values==null || values.length==0)? null: values;
    } catch( Exception e ) { throw new MirerixException( e.getLocalizedMessage() ); }
  }

  /**
   * Doubles single quotes so ids stay inside their SQL literals; a null input returns null.
   */
  private static String sqlText(String value) {
    return value == null ? null : value.replace("'", "''");
  }

  @Override
  public void setDevice(String userid, String appid, ContentValues values,
      boolean installed) throws MirerixException {
   
      try
      {
         // The caller's ContentValues are filled in place with the key fields, the installed flag
         // as T or F and a creation time. The caller therefore sees these added entries after the
         // call.
         values.put("UserId", userid);
         values.put("AppId", appid);
         values.put("IsInstalled", installed?"T":"F");
         values.put("CreateDate", new Date().toString());
         byte[] queryid = StubManager.connectQuery( key_ );
         MemoryTable mt = SqliteUtil.toMemoryTable("Device", values);
         StubManager.getQueryStub().doMerge( queryid, mt.toXML() );  
      } catch( Exception e ) { throw new MirerixException( e.getLocalizedMessage() ); }
    
  } 

  @Override
  public int hasEntry(String userid, String appid, String serial)
      throws MirerixException {
      try
      {
         byte[] queryid = StubManager.connectQuery( key_ );
         StubManager.getQueryStub().doExecuteQuery(queryid, "SELECT count(*) FROM Device WHERE UserId='" + sqlText(userid) + "' AND AppId='" + sqlText(appid) + "' AND IsInstalled='T' AND Serial='" + sqlText(serial) + "'", Integer.MAX_VALUE);
         String xml = StubManager.getQueryStub().fetchNext(queryid, 0);
         MemoryTable mt = new MemoryTable(new XMLParser(xml));
         // count(*) always returns one row, so its first cell holds the number of installed rows
         // matching user, app and serial; for example, no match gives 0.
         int n = Integer.parseInt(mt.fetch(0)[0].toString());
         return n;
      } catch( Exception e ) { throw new MirerixException( e.getLocalizedMessage() ); }
  }
  
  
  @Override
  public String isInstalled(String userid, String appid) throws MirerixException{
    try
    {
      String serial = null;
      byte[] queryid = StubManager.connectQuery( key_ );
      StubManager.getQueryStub().doExecuteQuery(queryid,
                "SELECT Serial FROM Device WHERE UserId='" + sqlText(userid) + "' AND AppId='" + sqlText(appid) + "' AND IsInstalled='T'", Integer.MAX_VALUE);
      
      String xml = StubManager.getQueryStub().fetchNext(queryid, 0);
       MemoryTable mt = new MemoryTable(new XMLParser(xml));
       // Two cases are told apart: null when no installed row exists, and an empty string when one
       // exists but its Serial is null.
       if(mt==null || mt.rowCount()==0) return serial;
       serial = (String) mt.fetch(0)[0];
       return serial==null?"":serial;
    } catch( Exception e ) { throw new MirerixException( e.getLocalizedMessage() ); }
  }

}
