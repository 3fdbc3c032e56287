/*
 * Answers attendance questions for a user by running SQL over the Attend table through
 * StubManager, using the key given at construction for each fresh query connection. Each query
 * method follows one path: connect, execute, fetch the first XML page, parse it into a MemoryTable
 * and read row zero. Any failure is wrapped in MirerixException with the original message. User
 * ids pass through sqlText before being embedded in quoted SQL literals. An open attendance is a
 * row whose CheckOut is NULL, and a finished one is found by matching the date of CheckOut against
 * today.
 */
package mirerix.logic.mirerix;

import android.content.ContentValues;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mirerix.MirerixException;
import mirerix.logic.IAttend;
import mirerix.service.util.StubManager;
import mirerix.util.MemoryTable;
import mirerix.xml.XMLParser;

public class MirerixAttend implements IAttend {
  private String key_ = null;
  public MirerixAttend(String key) { key_ = key; }  

  @Override
  public void updateAttendance(String userid, String eventid, String oldCheckIn,
      String newCheckIn, String newCheckOut) throws MirerixException {
  }

  @Override
  public MemoryTable search(String userid, String eventid, String dateFrom,
      String dateTo) throws MirerixException {
    return null;
  }

  @Override
  public ContentValues getDetails(String userid, String eventid, String checkIn)
  throws MirerixException { return null; }

  @Override
  public MemoryTable getEventAttendance(String eventid, String startDate,
      String endDate) throws MirerixException {
    return null;
  }

  @Override
  public String getLastCheckOutTimestamp( String user_Id_, String eventid) throws MirerixException {
     return null;
   }

  @Override
  public boolean isCheckedIn( String checkId_, String eventid) throws MirerixException {
     // max over the user's rows without a CheckOut yields the latest open check-in. As an
     // aggregate, it returns one row even when nothing matches, and that row holds a null value.
     try {    

       byte[] queryid = StubManager.connectQuery( key_ );
      StubManager.getQueryStub().
       doExecuteQuery(
          queryid, 
          "SELECT max(CheckIn) FROM Attend WHERE UserId = '"+sqlText(checkId_)+"' AND CheckOut IS NULL", 
          1
          ); 
      String xml = StubManager.getQueryStub().fetchNext(queryid, 0);
      MemoryTable   mt = new MemoryTable( new XMLParser( xml ) );
      if( mt==null || mt.rowCount()==0 ) return false;
      Object row[] = mt.fetch(0);
      // A null, an empty string or the text null (case ignored) all mean no open check-in. Any
      // other value, such as a timestamp, means the user is checked in.
      return(row[0]==null    || row[0].toString().length()==0 || row[0].toString().equalsIgnoreCase("null"))? false:true;
    } catch( Exception e ) { throw new MirerixException( e.getLocalizedMessage() );  }
   }

  /**
   * Doubles each single quote so the value stays inside a quoted SQL literal, e.g. O'Neil becomes
   * O''Neil. A null input returns null, which string concatenation writes as the text null.
   */
  private static String sqlText(String value) {
    return value == null ? null : value.replace("'", "''");
  }

  @Override
  public int getLastTimeDiff(String userid, String eventid) throws MirerixException {
    return 0;
  }

  @Override
  public String getLastCheckInTimestamp(String user_Id_, String date) throws MirerixException {
    try {
      byte[] queryid = StubManager.connectQuery( key_ );
      StubManager.getQueryStub().
      doExecuteQuery(
            queryid, 
            "SELECT CheckIn FROM Attend WHERE UserId = '"+ sqlText(user_Id_) +"' ORDER BY CheckIn DESC", 
            1
            );
      String xml = StubManager.getQueryStub().fetchNext(queryid, 0);
      MemoryTable   mt = new MemoryTable( new XMLParser( xml ) );
      // Only one row is fetched; rows are ordered newest first, so it is the latest CheckIn.
      return mt.rowCount()>0? (String) mt.fetch(0)[0] : null;
    } catch( Exception e ) { throw new MirerixException( e.getLocalizedMessage() ); }

  }

  @Override
  public boolean isCheckedOut(String checkId_, String eventid, String checkInTimestamp)throws MirerixException {
    try{
      // Today's date is formatted as yyyy-MM-dd with Locale.US so it can match the output of
      // date(CheckOut). For example, a check-out at 17:30 today matches, while one from yesterday
      // does not.
      byte[] queryid = StubManager.connectQuery(key_);
      StubManager.getQueryStub().
      doExecuteQuery(
          queryid, 
          "SELECT CheckOut FROM Attend WHERE UserId='"+sqlText(checkId_)+"' and date(CheckOut)='"+new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())+"'", 
          1
          );
      String xml = StubManager.getQueryStub().fetchNext( queryid, 0 );
      MemoryTable mt = new MemoryTable( new XMLParser( xml ) );
      // Any check-out row dated today counts as checked out; the CheckOut value itself is not
      // read.
      return mt.rowCount()>0;                       
    }catch( Exception e ) { throw new MirerixException( e.getLocalizedMessage() ); }
  } 

  @Override
  public String getCheckOutTimestamp(String user_Id_, String date,
        String cin) throws MirerixException {
      try {
        byte[] queryid = StubManager.connectQuery( key_ );
        StubManager.getQueryStub().
         doExecuteQuery(
            queryid, 
            "SELECT CheckOut FROM Attend WHERE UserId = '"+ sqlText(user_Id_) +"'", 
            1
            ); 
         String xml = StubManager.getQueryStub().fetchNext(queryid, 0);
        MemoryTable   mt = new MemoryTable( new XMLParser( xml ) );
        // Returns the CheckOut of the first row fetched, which can be null for a row still open.
        // It also returns null when the user has no rows. The query sets no order on the rows.
        return mt.rowCount()>0? (String) mt.fetch(0)[0] : null;
      } catch( Exception e ) { throw new MirerixException( e.getLocalizedMessage() ); }
    }

  @Override
  public void merge(String uid, String eventid,ContentValues values)
      throws MirerixException {

  }
}
