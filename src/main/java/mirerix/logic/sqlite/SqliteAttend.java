/*
 * Reads and writes attendance rows in the Attend table through the content resolver, building SQL
 * strings in which every value passes through quote. The check-in and check-out lookups each take
 * the newest row for a user, optionally within one event. For any event other than null or
 * "default" they first require an accepted registration through SqliteParticipant. isCheckedIn,
 * isCheckedOut and getLastTimeDiff combine those lookups, while search, getDetails and
 * getEventAttendance read rows and updateAttendance and merge write them.
 */
package mirerix.logic.sqlite;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;

import mirerix.MirerixException;
import mirerix.database.sqlite.SqliteResolver;
import mirerix.database.sqlite.SqliteUtil;
import mirerix.logic.IAttend;
import mirerix.logic.IParticipant;
import mirerix.util.Date;
import mirerix.util.MemoryTable;

/**
 * SQLite implementation of the interface IAttend
 * @see IAttend
 */

public class SqliteAttend implements IAttend
{
  /**
   * Kept so each timestamp lookup can build a SqliteParticipant for the registration check.
   */
  private Context context_;
  private ContentResolver cr_;
  
  public SqliteAttend(Context context)
  {
    context_ = context;
    cr_ = context.getContentResolver();
  }


  /**
   * Turns a value into a single-quoted SQL literal with embedded quotes doubled, so
   * quote("O'Neil") gives 'O''Neil'. A null argument becomes the text "null" through
   * String.valueOf and is quoted as the string 'null', not as SQL NULL.
   */
  private static String quote(String value)
  {
    return(DatabaseUtils.sqlEscapeString(String.valueOf(value)));
  }


  @Override
  public final String getCheckOutTimestamp(String user_Id_, String eventid, String cin) throws MirerixException
  {
    String s = null;
    // Without a check-in time there is no row to match, so null is returned before any query runs.
    if (cin == null)
      return (s);
    
    try 
      {
       String sql = "SELECT CheckOut FROM Attend WHERE UserId = " + quote(user_Id_) + " AND CheckIn=" + quote(cin);
       // The event filter is added only when an event is given, so a null event matches that
       // check-in across all events.
       if (eventid != null)
         sql += " AND EventId=" + quote(eventid);
       MemoryTable mt = SqliteResolver.fetchAll(SqliteResolver.URI, cr_, sql);
       if (mt == null || mt.rowCount() == 0)
         return (s);
       
       // Only the first matching row is read; its CheckOut may be null, which callers take to mean
       // the user is still checked in.
       String checkout = (String) mt.fetch(0)[0];
       if(checkout != null)
         s = checkout.toString();
      } 
    catch (Exception e) 
    {
      throw (new MirerixException(e.getLocalizedMessage()));
    }
    return (s);
  }

  
  @Override
  public final boolean isCheckedIn(String userid, String eventid) throws MirerixException
  {   
    // look up the check-out belonging to the last check-in
    String cin = getLastCheckInTimestamp(userid, eventid);
    String cout = getCheckOutTimestamp(userid, eventid, cin);
    // This is also false when there is no check-in at all.
    return(cin != null && cout == null);
  }
  
  
  @Override
  public final boolean isCheckedOut(String userid, String eventid, String checkInTimestamp) throws MirerixException
  {
    // A null check-in timestamp yields null here, so the answer is false.
    String co = getCheckOutTimestamp(userid, eventid, checkInTimestamp);
    return(co != null);
  } 
  
  
  @Override
  public final String getLastCheckInTimestamp(String user_Id_, String eventid)  throws MirerixException
  {   
    String s = null;
    // Registration is enforced only for a real event: a null event id or "default" skips it, and a
    // participant who is not accepted gets an exception rather than a null timestamp.
    SqliteParticipant p = new SqliteParticipant(context_);
    if(eventid != null && eventid.equals("default") == false)
     {
        boolean registered = p.isParticipantRegistered(user_Id_, eventid, IParticipant.Constants.Status_ACCEPTED.toString());
        if(registered == false)
          {
            throw(new MirerixException("Participant is not registered."));
          } 
     }
   
    String myQuery = "SELECT CheckIn FROM Attend WHERE UserId = " + quote(user_Id_) + " ";
    if (eventid != null)
       myQuery += " AND EventId=" + quote(eventid);
    // Descending order puts the newest check-in in row 0; the sort is on the stored text, so
    // timestamps must order chronologically as strings.
    myQuery += " ORDER BY CheckIn DESC";
    MemoryTable mt = SqliteResolver.fetchAll(SqliteResolver.URI, cr_, myQuery);
    if (mt == null || mt.rowCount() == 0)
      return (s);
    
    Object[] row = mt.fetch(0);
    // Empty text or the literal "null" is treated the same as a missing value.
    if (row[0] == null || row[0].toString().length() == 0 || row[0].toString().equalsIgnoreCase("null"))
      return (s);
    s = row[0].toString();
    
    return (s);
  }
  
  
  @Override
  public final int getLastTimeDiff(String userid, String eventid) throws MirerixException
  {
    int i = -1;
    Date Start;

    String cin = getLastCheckInTimestamp(userid, eventid);
    String cout = getLastCheckOutTimestamp(userid, eventid);
    Date current = new Date();
    // Returns -1 when neither a check-in nor a check-out exists; when only one is present, that
    // one is the start.
    if(cin == null && cout == null)
      return(i);
    else if(cin == null)
        Start = new Date(cout);
    else if (cout == null)
        Start = new Date(cin);
    else
      {
        Date c1 = new Date(cin);
        Date c2 = new Date(cout);
        // With both present, the check-in is chosen when c1.difference(c2) is positive, and the
        // check-out otherwise.
        if(c1.difference(c2) > 0)
          Start = c1;
        else
          Start = c2;
      }
    // convert to seconds before narrowing to int
    i = (int) ((current.millis() - Start.millis()) / 1000);
    // For example, 90500 ms elapsed gives 90, because the integer division truncates.
    return(i);
  }
  
  
  @Override
  public final String getLastCheckOutTimestamp(String user_Id_, String eventid)  throws MirerixException
  {   
    String s = null;
    SqliteParticipant p = new SqliteParticipant(context_);
    if(eventid != null && eventid.equals("default") == false)
     {
        boolean registered = p.isParticipantRegistered(user_Id_, eventid, IParticipant.Constants.Status_ACCEPTED.toString());
        if(registered == false)
          {
            throw(new MirerixException("Participant is not registered."));
          } 
     }
    
    String myQuery = "SELECT CheckOut FROM Attend WHERE UserId = " + quote(user_Id_) + " ";
    if (eventid != null)
       myQuery += " AND EventId=" + quote(eventid);
    // SQLite sorts NULL below every value, so in descending order rows that have a check-out come
    // first, and a null in row 0 means none was recorded.
    myQuery += " ORDER BY CheckOut DESC";
    MemoryTable mt = SqliteResolver.fetchAll(SqliteResolver.URI, cr_, myQuery);
    if (mt == null || mt.rowCount() == 0)
      return (s);
    
    Object[] row = mt.fetch(0);
    if (row[0] == null || row[0].toString().length() == 0 || row[0].toString().equalsIgnoreCase("null"))
      return (s);
    s = row[0].toString();
    
    return (s);
  }
  
 
  public String getCodeFromAttendTable(String id_)
    {
      String s = null;

      // Any failure, including a null Code in the first row, is only printed, and the method then
      // returns null.
      try
         {        
            String myQuery = "SELECT Code FROM Attend WHERE UserId=" + quote(id_);
            MemoryTable mt = SqliteResolver.fetchAll(SqliteResolver.URI, cr_, myQuery);
            if(mt == null || mt.rowCount() == 0)
              {
                return(s);
              }
            s = mt.fetch(0)[0].toString();
         } 
      catch (Exception e)
         {
            e.printStackTrace();
         }
      return(s);
   }
  
    
  @Override
  public void merge(String uid, String eventid, ContentValues values)throws MirerixException
  {
    // The key columns are written into the caller's ContentValues before the merge, overriding any
    // UserId or EventId it already held.
    values.put(Columns.UserId.name(), uid);
    values.put(Columns.EventId.name(), eventid);
    SqliteResolver.merge(SqliteResolver.URI, cr_, "Attend", values);
  }
  

  @Override
  public MemoryTable search(String userid, String eventid, String dateFrom, String dateTo) throws MirerixException
  {
    String sql;

    sql =  "SELECT * FROM Attend WHERE UserId = " + quote(userid) + " AND EventId=" + quote(eventid);

    // Date bounds are normalized through Date's text form and compared against CheckIn as strings.
    // Both bounds are inclusive, and either may be null to leave that side open.
    if(dateFrom != null)
      {
        String s = new Date(dateFrom).toString();
        sql += " AND CheckIn >= " + quote(s);
      }

    if(dateTo != null)
      {
        String s = new Date(dateTo).toString();
        sql += " AND CheckIn <= " + quote(s) + " ";
      }
    sql += " ORDER BY CheckIn ASC";

    MemoryTable mt = SqliteResolver.fetchAll(SqliteResolver.URI, cr_, sql);
    return(mt);
  }
  
  
  @Override
  public void updateAttendance(String userid, String eventid, String oldCheckIn, String newCheckIn, String newCheckOut)  throws MirerixException
  {
    String sql = "UPDATE Attend SET ";
    
    // The row is found by its old check-in time; when both new values are given, only CheckIn is
    // changed.
    if(newCheckIn != null)
      sql+=  "CheckIn = " + quote(newCheckIn) + " WHERE UserId=" + quote(userid) + " AND EventId=" + quote(eventid) + " AND CheckIn=" + quote(oldCheckIn);
    else if(newCheckOut != null)
      sql+= "CheckOut = " + quote(newCheckOut) + " WHERE UserId=" + quote(userid) + " AND EventId=" + quote(eventid) + " AND CheckIn=" + quote(oldCheckIn);

    SqliteResolver.execSql(SqliteResolver.URI, cr_, sql);
  }  
  
  
  @Override
  public ContentValues getDetails(String userid, String eventid, String checkIn) throws MirerixException
  {
    String sql =  "SELECT * FROM Attend WHERE UserId = " + quote(userid) + " AND EventId=" + quote(eventid) + " AND CheckIn = " + quote(checkIn);
    MemoryTable mt = SqliteResolver.fetchAll(SqliteResolver.URI, cr_, sql);
    // A missing row or a null first column yields null instead of an empty result.
    if(mt == null || mt.rowCount() == 0 || mt.fetch(0)[0] == null)
      return(null);
    ContentValues values[] = SqliteUtil.toContentValues(mt);
    return(values[0]);
  }


  @Override
  public MemoryTable getEventAttendance(String eventid, String startDate, String endDate) throws MirerixException
  {
    String sql;
    Date dt;
    MemoryTable mt;
    
    // The join keeps only attendance rows whose user exists in People and whose event exists in
    // Event, ordered by user and then check-in so each person's visits are grouped together.
    sql =  "SELECT " +
           "Attend.UserId, Attend.CheckIn, Attend.CheckOut, Attend.NoteIn, Attend.NoteOut, " +
           "People.FullName, People.CreateDate, People.Phone0, People.Email0, " +
           "Event.EventId, Event.EventIndex, Event.Name " +
           "FROM Attend, Event, People " +
           "WHERE People.UserId = Attend.UserId AND Attend.EventId=Event.EventId AND Attend.EventId = " +
           quote(eventid);
    if(startDate != null)
      {
        dt = new Date(startDate);
        sql += " AND Attend.CheckIn >= " + quote(dt.toString());
      }
    if(endDate != null)
    { 
      dt = new Date(endDate);
      sql += " AND Attend.CheckIn <= " + quote(dt.toString());
    }
    sql+= " ORDER BY Attend.UserId, Attend.CheckIn";
    
    mt = SqliteResolver.fetchAll(SqliteResolver.URI, cr_, sql);
    if(mt == null || mt.rowCount() == 0 || mt.fetch(0)[0] == null)
      return(null);
    
    return(mt);
  }
      
} // end of class
