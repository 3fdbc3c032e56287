/*
 * Manages event records in the Event table. Static helpers work directly on a SqliteDatabase to
 * seed a default event and fill in missing EventIndex values, while instance methods go through a
 * content resolver to merge, query and soft-delete events. EventIndex also forms the event part of
 * participant serials: generateEventParticipantSerial joins index and participant serial with a
 * '0' separator and '#' markers, and splitSerialNumber and getParticipantWithSerial split them
 * back apart to find the event. deleteEvent never removes rows; it changes the status through
 * setStatus and merge. Most methods wrap failures in MirerixException, keeping only the message.
 */
package mirerix.logic.sqlite;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;

import java.util.ArrayList;

import mirerix.MirerixException;
import mirerix.android.QuickUtil;
import mirerix.database.sqlite.SqliteDatabase;
import mirerix.database.sqlite.SqliteResolver;
import mirerix.database.sqlite.SqliteTable;
import mirerix.database.sqlite.SqliteUtil;
import mirerix.logic.IEvent;
import mirerix.logic.LogicUtils;
import mirerix.util.Date;
import mirerix.util.MemoryTable;

import welronia.visualization.Dialogs;

/**
 * Implementation of {@link IEvent} interface for SQLite
 */
public class SqliteEvent implements IEvent {
    /**
     * Set by the constructor; the static helpers do not use it and take a SqliteDatabase instead.
     */
    private ContentResolver _cr;

    /**
     * Escapes and single-quotes the value for inlining into SQL; a null argument becomes the
     * quoted text 'null'.
     */
    private static String quote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    public static final void createDefaultEvent(SqliteDatabase _db) throws MirerixException {
        // DEFAULT EVENT.
        SqliteTable table = (SqliteTable) _db.getTables().get(IEvent.TABLE_NAME);
        // Does nothing when the database has no Event table or when the table already holds any
        // row, so repeated calls insert at most one default event.
        if (table != null) {
            int eventcnt = SqliteUtil.getRowCount(table, null);
            if (eventcnt == 0) {
                ContentValues values = new ContentValues();
                Date enddate = new Date();
                // The default event runs from today to one year from today.
                enddate.addYears(1);
                values.put(Columns.EventId.name(), "default");
                values.put(Columns.Name.name(), "DEFAULT EVENT");
                values.put(Columns.CreateDate.name(), new Date().toStringDate());
                values.put(Columns.UpdateDate.name(), new Date().toStringDate());
                // Index 1 is taken because the table was empty, so no other event holds it yet.
                values.put(Columns.EventIndex.name(), 1);
                values.put(Columns.StartDate.name(), new Date().toStringDate());
                values.put(Columns.EndDate.name(), enddate.toStringDate());
                values.put(Columns.Note.name(), "Default event for version compatibility.");
                values.put(Columns.Status.name(), Constants.Status_ACTIVE.toString());
                try {
                    SqliteUtil.merge(table, values);
                } catch (Exception e) {
                    throw new MirerixException(e.getLocalizedMessage());
                }
            }
        }
    }

    public static final void createDevaultEventIndex(Context context, SqliteDatabase _db) throws MirerixException {
        try {
            MemoryTable mt = SqliteUtil.fetchAll(_db,
                    "SELECT EventID FROM " + IEvent.TABLE_NAME + " WHERE EventIndex IS NULL");
            // Numbering continues from the total row count, which includes the unindexed rows
            // themselves. For example, 5 rows with 2 NULL indexes receive 6 and 7, so new values
            // cannot clash with indexes 1 to 5.
            int eventIndex = SqliteUtil.getRowCount((SqliteTable) _db.getTables().get(IEvent.TABLE_NAME), null);
            for (int i = 0; i < mt.rowCount(); i++) {
                String eventid = (String) mt.fetch(i)[0];
                ContentValues values = new ContentValues();
                values.put(Columns.EventIndex.name(), ++eventIndex);
                // Each update is issued as raw SQL on the underlying database, one statement per
                // unindexed row.
                _db.getRawDb().execSQL("UPDATE EVENT SET EVENTINDEX = " + eventIndex + " WHERE EVENTID=" + quote(eventid));
            }
        } catch (Exception e) {
            throw new MirerixException(e.getLocalizedMessage());
        }
    }

    public static final String generateEventParticipantSerial(
            String eventIndex,
            String participantSerial
    ) {
        // The '0' separator is what splitSerialNumber looks for. Index "12" with participant
        // serial "345" gives "#120345#".
        return "#" + eventIndex + "0" + participantSerial + "#";
    }

    public static final String[] splitSerialNumber(
            String serialNumber
    ) {
        String[] ss = null;
        if (serialNumber != null) {
            // Strips every '#' and '*' and surrounding spaces before looking for the separator.
            serialNumber = serialNumber.replaceAll("[\\#\\*]", "").trim();
            // The split is at the last '0' not followed by another '0', within the first half: the
            // participant serial starts at the index, so it is never the shorter part. "#120345#"
            // gives {"12","345"} and "#10010#" gives {"10","10"}.
            int n = serialNumber.indexOf("0");
            for (int i = n; i >= 0 && 2 * i < serialNumber.length(); i = serialNumber.indexOf("0", i + 1))
                if (i + 1 == serialNumber.length() || serialNumber.charAt(i + 1) != '0') n = i;
            // A serial with no '0' at all returns null.
            if (n >= 0) {
                String eventIndex = serialNumber.substring(0, n);
                String participantSerial = serialNumber.substring(n + 1);
                ss = new String[]{eventIndex, participantSerial};
            }
        }
        return ss;
    }

	/********************************************************************************
	 * Opens to the sqlite event table through the given context.
	 * @param context - Application Context required to get the Context Resolver.
	 ********************************************************************************/
	public SqliteEvent(Context context) {
		this._cr = context.getContentResolver();
	}

    @Override
    public void merge(String eventId, ContentValues values) throws MirerixException {
        // Overwrites any EventId already in the caller's values, so the id argument decides which
        // row is merged.
        values.put(IEvent.Columns.EventId.name(), eventId);
        SqliteResolver.merge(SqliteResolver.URI, _cr, IEvent.TABLE_NAME, values);
    }
    /*******************************************************************************************
	 * Fetch all Event Name
	 ********************************************************************************************/
	public final ArrayList<String> getAllEventName() throws MirerixException{
		ArrayList<String> allEvent = new ArrayList<String>();
		try {
			MemoryTable mt = SqliteResolver.fetchAll(
					SqliteResolver.URI, 
					_cr, 
					"SELECT Name FROM Event");
			for(int i = 0; i < mt.rowCount(); i++){
				Object[] row = mt.fetch(i);
				// A NULL Name becomes an empty string, through QuickUtil.toString with "" as the
				// fallback, so the list keeps one entry per event row.
				String eventName = QuickUtil.toString(row[mt.getColumnIndex("Name")],"");
				allEvent.add(eventName);
			}
		}catch(Exception e){
			throw new MirerixException(e.getLocalizedMessage());
		}
		return allEvent;
	}

	public final ArrayList<String> getAllUserId() throws MirerixException {
		ArrayList<String> arrayList_ = new ArrayList<String>();
		try {
			// Reads the People table rather than Event. A NULL UserId makes toString throw, and
			// that surfaces as a MirerixException.
			MemoryTable mt = SqliteResolver.fetchAll(
					SqliteResolver.URI,
					_cr, 
					"SELECT UserId FROM People"
			);
			for(int i = 0; i < mt.rowCount(); i++) {
                arrayList_.add(mt.fetch(i)[0].toString());
			}
		} catch (Exception e){
			throw new MirerixException(e.getLocalizedMessage());
		}
		return arrayList_;
	}

	public final String getEventIdContainSerial(String serialNumber) throws MirerixException {
		Integer.parseInt(serialNumber);
		String eventId = null;
		try{
			MemoryTable mt = SqliteResolver.fetchAll(
					SqliteResolver.URI, 
					_cr, 
					"SELECT EventId, EventIndex FROM Event WHERE Status='" + Constants.Status_ACTIVE + "'");
			if (mt.rowCount() != 0){
				Object[] row = mt.fetch(0);
				eventId = QuickUtil.toString(row[mt.getColumnIndex("EventId")],"");
				String SerialStart = QuickUtil.toString(row[mt.getColumnIndex("EventIndex")], "");
				Integer.parseInt(SerialStart);
			}
		} catch (Exception e){
			throw new MirerixException(e.getLocalizedMessage());
		}
		return eventId;
	}

	public final String getStartSerial(String eventId) throws MirerixException {
		String startSerial;
		try{
			MemoryTable mt = SqliteResolver.fetchAll(
					SqliteResolver.URI, 
					_cr, 
					"SELECT EventIndex FROM Event WHERE EventId=" + 
					quote(eventId));
			// Returns the event's EventIndex as text; a NULL value makes toString throw, and that
			// is rethrown as a MirerixException.
			startSerial = mt.fetch(0)[0].toString();
		} catch (Exception e){
			throw new MirerixException(e.getLocalizedMessage());
		}
		return startSerial;
	}

	public final String getEndSerial(String eventId) throws MirerixException {
		return null;
	}

	public final String getEventAdmin(String eventName, String createDate) throws MirerixException {
		String eventAdmin;
		try{
			// The event is identified by the pair of Name and CreateDate, and only the first
			// matching row's Admin is returned.
			MemoryTable mt = SqliteResolver.fetchAll(
					SqliteResolver.URI, 
					_cr, 
					"SELECT Admin FROM Event WHERE Name=" + 
					quote(eventName) + " AND CreateDate=" + quote(createDate));
			eventAdmin = mt.fetch(0)[0].toString();
		} catch (Exception e){
			throw new MirerixException(e.getLocalizedMessage());
		}
		return eventAdmin;
	}


	public final boolean isAlreadyParticipant(String eventId, String userId) throws MirerixException {
		Object[] row;
		boolean userExist = false;
		try{
			MemoryTable mt = SqliteResolver.fetchAll(
					SqliteResolver.URI, 
					_cr, 
					"SELECT Serial FROM Participant WHERE EventId=" + quote(eventId) + " AND UserId=" + quote(userId));
			row = mt.fetch(0);
			if (row != null){
				userExist = true;
			}
		} catch (Exception e){
			throw new MirerixException(e.getLocalizedMessage());
		}
		return userExist;
	}

	public final String getDeadLine(String eventId) throws MirerixException {
		String dateDeadLine;
		try{
			MemoryTable mt = SqliteResolver.fetchAll(
					SqliteResolver.URI, 
					_cr, 
					"SELECT Deadline FROM Event WHERE EventId=" + 
					quote(eventId));
			// Returns the Deadline text as stored; a NULL deadline makes toString throw and
			// surfaces as a MirerixException.
			dateDeadLine = mt.fetch(0)[0].toString();
		} catch (Exception e){
			throw new MirerixException(e.getLocalizedMessage());
		}
		return dateDeadLine;
	}

	public final boolean isSerialInvalid(String eventId, String serial) throws MirerixException {
		boolean invalidSerial = false;
		try{
			MemoryTable mt = SqliteResolver.fetchAll(
					SqliteResolver.URI, 
					_cr, 
					"SELECT EventIndex FROM Event WHERE EventId=" + 
					quote(eventId));
			String serialStart = mt.fetch(0)[0].toString();
			String serialEnd = mt.fetch(0)[1].toString();
			int serialStart_ = Integer.parseInt(serialStart);
			int serialEnd_ = Integer.parseInt(serialEnd);
			int serial_ = Integer.parseInt(serial);
			if (serial_ > serialEnd_ || serial_ < serialStart_){
				invalidSerial = true;
			} else {
				invalidSerial = false;
			}
		} catch (Exception e){
			throw new MirerixException(e.getLocalizedMessage());
		}
		return invalidSerial;
	}

	public final boolean isValidSerialRange(int startSerial) throws MirerixException {
		boolean invalidSerial = true;
		try{
			MemoryTable mt = SqliteResolver.fetchAll(
					SqliteResolver.URI, 
					_cr, 
					"SELECT EventIndex FROM Event");
			for (int i = 0; i < mt.rowCount(); i++){
				String serialStart = mt.fetch(i)[0].toString();
				String serialEnd = mt.fetch(i)[1].toString();
				int serialStart_ = Integer.parseInt(serialStart);
				int serialEnd_ = Integer.parseInt(serialEnd);
				if (startSerial >= serialStart_ && startSerial <= serialEnd_){
					invalidSerial = false;
					break;
				}
			}
		} catch (Exception err){
			throw new MirerixException(err.getLocalizedMessage());
		}
		return invalidSerial;
	}

	public final MemoryTable getAllEventDetails() throws MirerixException {
		try{
			String myQuery = "SELECT  EventId, Name, Status FROM Event";
			MemoryTable mt = SqliteResolver.fetchAll( SqliteResolver.URI, _cr, myQuery );
			int rowCount = mt.rowCount();
			// An empty table becomes null, so callers test for null rather than for zero rows.
			if ( rowCount == 0 ) mt = null;
			return mt;
		} catch (Exception e) {
			throw new MirerixException(e.getLocalizedMessage());
		}
	}
	
	/* (non-Javadoc)
	 * @see mirerix.logic.IEvent#getEventDetail(java.lang.String)
	 */
	@Override
	public final ContentValues getEventDetail(String eventId) throws MirerixException {
		try
		{ 
			String sql = "SELECT * FROM Event WHERE EventId = " + quote(eventId);
			MemoryTable mt = SqliteResolver.fetchAll( SqliteResolver.URI, _cr, sql );
			// Only the first row is returned, and null when the event does not exist.
			ContentValues[] values = SqliteUtil.toContentValues(mt);
			if ( values == null || values.length == 0 ) {
				return null;
			} else {
				return values[0];
			}
		} catch ( MirerixException e ) {
			throw new MirerixException(e.getLocalizedMessage());
		}
	} // end getEventDetail

	/* (non-Javadoc)
	 * @see mirerix.logic.IEvent#deleteEvent(android.content.Context, java.lang.String, java.lang.String)
	 */
	@Override
	public void deleteEvent(final Context context, final String eventid_, String prompt) throws MirerixException { 
		try {
			// Looking the event up first means an unknown id shows an error dialog instead of
			// setting a status.
			ContentValues values = getEventDetail( eventid_ );
			if ( values == null ) {
				Dialogs.openError( context, "Must provide the event ID to delete." );
			} else {
				// The deletion runs inside onAction. With a prompt, it happens only if the dialog
				// calls onAction, and the return value of true is passed back to the dialog.
				Dialogs dialog = new Dialogs( context ) {
					@Override
					public boolean onAction() {
						try {
							SqliteEvent.this.setStatus( eventid_, Constants.Status_DELETED );
						} catch ( MirerixException e ) {
							// onAction cannot throw MirerixException, so errors are shown in a
							// dialog here.
							Dialogs.openError( context, e.getLocalizedMessage() );
						}
						return true;
					}
				};
				// without a prompt, delete without asking.
				if ( prompt != null && prompt.trim().length() > 0 ) {
					dialog.open( "Delete", prompt, "Delete", null, "Cancel", null );
				} else {
					dialog.onAction();
				}
			}
		} catch ( MirerixException e ) {
			throw new MirerixException(e.getLocalizedMessage());
		}
	} // end deleteEvent

	/* (non-Javadoc)
	 * @see mirerix.logic.IEvent#setStatus(java.lang.String, mirerix.logic.IEvent.Constants)
	 */
	@Override
	public void setStatus(String eventId, Constants status) throws MirerixException {
		ContentValues values = new ContentValues();
		values.put( IEvent.Columns.EventId.name(), eventId );
		// Only EventId and Status are put into the values, so the merge writes only those two
		// columns.
		values.put( IEvent.Columns.Status.name(), status.toString() );
        merge(eventId, values);
	} // end setStatus

	public final ArrayList<String> getActiveEventId() throws MirerixException {
		ArrayList<String> arrayList_ = new ArrayList<String>();
		try{
			// Status is matched against the literal 'A', and the ids come back sorted by EventId.
			String myQuery = "SELECT EventId FROM Event WHERE Status = 'A' ORDER BY EventId";
			MemoryTable mt = SqliteResolver.fetchAll( SqliteResolver.URI, _cr, myQuery );
			for( int i=0; i<mt.rowCount(); i++ ) {
                arrayList_.add(mt.fetch(i)[0].toString());
			}
		} catch ( Exception e ) {
			throw new MirerixException( e.getLocalizedMessage() );
		}
		return arrayList_;
	}  // end getActiveEventId

	/* (non-Javadoc)
	 * @see mirerix.logic.IEvent#getEventList(boolean, boolean, boolean, boolean, boolean)
	 */
	@Override
    public MemoryTable getEventList(boolean past, boolean active, boolean deleted, boolean completed, boolean canceled) throws MirerixException {
		// Every event is fetched, ordered by StartDate. The choice of which statuses and dates to
		// keep is left entirely to LogicUtils.filterEvents.
		String sql = "SELECT Name, EventId, CreateDate, Note, Deadline, EventIndex, StartDate, EndDate, CreatedBy, Status "
				+ "FROM Event "
				+ "ORDER BY StartDate";
        MemoryTable mt = SqliteResolver.fetchAll( SqliteResolver.URI, _cr, sql );
		return LogicUtils.filterEvents( mt, past, active, deleted, completed, canceled );
	} // end getEventList

	/* (non-Javadoc)
	 * @see mirerix.logic.IEvent#hasEvent(java.lang.String)
	 */
	@Override
	public boolean hasEvent(String eventid) throws MirerixException
	{
		try
		{ 
			String myQuery = "SELECT  EventId FROM Event WHERE EventId = " + quote(eventid);
		    MemoryTable mt = SqliteResolver.fetchAll( SqliteResolver.URI, _cr, myQuery );
			// True when at least one row carries this EventId.
			return ( mt != null && mt.rowCount() > 0 );
		} catch (Exception e) {
			throw new MirerixException(e.getLocalizedMessage());
		}
	}

	/* (non-Javadoc)
	 * @see mirerix.logic.IEvent#getNextSerial()
	 */
	@Override
	public int getNextSerial() throws MirerixException
	{
		int serial = 0;
		try
		{ 
			MemoryTable mt = SqliteResolver.fetchAll( 
					SqliteResolver.URI, 
					_cr, 
					"SELECT MAX(EventIndex) FROM Event" 
			);
			// On an empty table MAX returns a single NULL row, so serial stays 0 and the method
			// returns 1. With indexes 1 to 4 it returns 5.
			if ( mt != null && mt.rowCount() > 0 && mt.fetch(0)[0] != null ) {
				String value = mt.fetch(0)[0].toString();
				serial = Integer.parseInt(value);
			}
		} catch (Exception e){
			throw new MirerixException(e.getLocalizedMessage());
		}
		return ++serial;
	}

	/* (non-Javadoc)
	 * @see mirerix.logic.IEvent#isExpired(java.lang.String)
	 */
	@Override
	public boolean isExpired(String eventid) throws MirerixException
	{
		// A null id counts as expired without querying.
		if ( eventid == null ) {
			return true;
		} else {
			try
			{ 
				String sql = "SELECT EventId, StartDate, EndDate, Status FROM Event WHERE EventId = " + quote(eventid);
				MemoryTable mt = SqliteResolver.fetchAll( SqliteResolver.URI, _cr, sql );
				if ( mt == null ) {
					return false;
				} else {
					Object[] obj = mt.fetch(0);
					String date = (String)obj[mt.getColumnIndex(IEvent.Columns.EndDate.name())];
					String status = (String)obj[mt.getColumnIndex(IEvent.Columns.Status.name())];
					// Only active events can expire; any other status, or a NULL status, gives
					// false.
					if ( status != null && status.equals(IEvent.Constants.Status_ACTIVE.toString()) ) {
						Date nowdate 	   = new Date();
						Date tomorrow 	   = new Date();
						tomorrow.addDays(1);
						// A NULL EndDate falls back to tomorrow, so an active event without an end
						// date is never reported as expired.
						Date enddate 	   = (date != null) ? new Date(date) : tomorrow;
						// Expired only when now is strictly after the end date.
						return ((nowdate.millis() - enddate.millis()) > 0);
					} else {
						return false;
					}
				}
			} catch (Exception e) {
				throw new MirerixException(e.getLocalizedMessage());
			}
		} // end if
	}

	/* (non-Javadoc)
	 * @see mirerix.logic.IEvent#getStatus(java.lang.String)
	 */
	@Override
	public final String getStatus(String eventId) throws MirerixException {
		try {
			String myQuery = "SELECT Status FROM Event WHERE EventId=" + quote(eventId);
			MemoryTable mt = SqliteResolver.fetchAll(SqliteResolver.URI, _cr, myQuery);
			return (mt == null || mt.rowCount() == 0) ? null : (String) mt.fetch(0)[0];
		} catch (Exception e) {
			throw new MirerixException(e.getLocalizedMessage());
		}
	}

	/* (non-Javadoc)
	 * @see mirerix.logic.IEvent#findEventsOnDate(java.lang.String)
	 */
	@Override
    public MemoryTable findEventsOnDate(String date) throws MirerixException {
		try {
			// Only the active flag is passed, so the list holds what filterEvents returns for
			// active events.
			MemoryTable mt = getEventList(false, true, false, false, false);
			if ( mt == null ) {
				return null;
			} else if ( mt.rowCount() == 0 ) {
				return null;
			} else {
				Date currentDate = new Date(date);
				for ( int i=0; i<mt.rowCount(); i++ )
				{
					Object[] row = mt.fetch(i);
					String eventid = (String)row[ mt.getColumnIndex(IEvent.Columns.EventId.name()) ];
					// The default event is never removed, so it stays in the result whatever its
					// dates.
					if ( eventid.equalsIgnoreCase("default") ) continue;
					String sd	   = (String)row[ mt.getColumnIndex(IEvent.Columns.StartDate.name()) ];
					String ed	   = (String)row[ mt.getColumnIndex(IEvent.Columns.EndDate.name()) ];
					// An event without an EndDate uses its StartDate as its end.
					Date endDate   = new Date(sd);
					if ( ed != null ) {
						endDate    = new Date(ed);
					}
					// Events whose end is at or before the given date are dropped, and i is
					// stepped back so that the row moved into slot i is still checked. For
					// example, with a date of the 10th, an event ending on the 10th is removed and
					// one ending on the 11th stays.
					if ( currentDate.millis() >= endDate.millis() ) {
						mt.delete(i);
						i--;
					} // end if
				} // end for
				return mt;
			} // end if
		} catch (Exception e) {
			throw new MirerixException(e.getLocalizedMessage());
		}
	} // end findEventsOnDate

	/* (non-Javadoc)
	 * @see mirerix.logic.IEvent#isCheckOutRequired(java.lang.String)
	 */
	@Override
	public boolean isCheckOutRequired(String eventid) throws MirerixException {
		// Checkout is required unless SkipCheckout holds exactly the text of Status_TRUE; a
		// missing row or a NULL value keeps the default of true.
		boolean required = true;
		try {
			String myQuery = "SELECT SkipCheckout FROM Event WHERE EventId = " + quote(eventid);
			MemoryTable mt = SqliteResolver.fetchAll( SqliteResolver.URI, _cr, myQuery );
			if ( mt != null && mt.rowCount() != 0 ) {
				String skipCheckout = (String)mt.fetch(0)[0];
				if ( skipCheckout != null && skipCheckout.equals(IEvent.Constants.Status_TRUE.toString()) ) {
					required = false;
				}
			}
		} catch ( Exception e ) {
			throw new MirerixException( e.getLocalizedMessage() );
		}
		return required;
	}

	@Override
	public String getEventIdFromIndex(int index) throws MirerixException {
		try {
			// The index is compared as a quoted text literal, and the first matching EventId is
			// returned, or null.
			String myQuery = "SELECT EventId FROM Event WHERE EventIndex = '" + index + "'";
			MemoryTable mt = SqliteResolver.fetchAll(SqliteResolver.URI, _cr, myQuery);
			return (mt == null || mt.rowCount() == 0) ? null : (String) mt.fetch(0)[0];
		} catch (Exception e) {
			throw new MirerixException( e.getLocalizedMessage() );
		}
	}

	/* (non-Javadoc)
	 * @see mirerix.logic.IEvent#getParticipantWithSerial(java.lang.String)
	 */
	@Override
	public String getParticipantWithSerial(String serialNumber) throws MirerixException {
		try {
			String eventId = null;
			// A serial with no '0' cannot be split, so null is returned without querying.
			int n = serialNumber.indexOf("0");
			if ( n >= 0 ) {
				String[] ss = splitSerialNumber(serialNumber);
				String eventIndex = ss[0];
				// Looks up the event whose EventIndex equals the part before the separator and
				// returns its EventId, not a participant. For example, "#120345#" searches for
				// EventIndex '12'.
				String myQuery = "SELECT EventId FROM Event WHERE EventIndex = " + quote(eventIndex);
				MemoryTable mt = SqliteResolver.fetchAll(SqliteResolver.URI, _cr, myQuery);
				eventId = (mt == null || mt.rowCount() == 0) ? null : (String) mt.fetch(0)[0];
			}
			return eventId;
		} catch (Exception e) {
			throw new MirerixException( e.getLocalizedMessage() );
		}
	}

	@Override
	public boolean isBeyondDeadline(String eventid, String date) throws MirerixException {
		boolean exceeded = false;
		ContentValues values = getEventDetail(eventid);
		// No deadline means the event is never past it.
		String deadline = values.getAsString(Columns.Deadline.name());
		if ( deadline != null ) {
			Date dl = new Date(deadline);
			Date today   = new Date();
			if ( date != null ) {
				// A given date replaces today as the day being checked.
				today = new Date(date);
			}
			// Past the deadline only when that day is strictly after it; a date exactly at the
			// deadline does not count.
			if ( (today.millis() - dl.millis()) > 0 ) {
				exceeded = true;
			}
		}
		return exceeded;
	}

	@Override
	public double getEventFee(String eventId) throws MirerixException {
		return 0;
	}

}
