/*
 * Manages Participant rows, the participants of events, through the content resolver, joining
 * People for names and contact details and Event for event fields. merge keys writes by EventId,
 * and updateStatus builds on it; the getters run escaped SQL through SqliteResolver and return
 * MemoryTable or ContentValues. getParticipantSerial and getParticipantWithSerial also go through
 * a SqliteEvent made from the stored Context, to read an event's EventIndex or to find the EventId
 * for an index.
 */
package mirerix.logic.sqlite;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;

import mirerix.MirerixException;
import mirerix.database.sqlite.SqliteResolver;
import mirerix.database.sqlite.SqliteUtil;
import mirerix.logic.IEvent;
import mirerix.logic.IParticipant;
import mirerix.logic.LogicUtils;
import mirerix.util.MemoryTable;

/**
 * 
 * SQLite Implementation of Participant APIs.
 */
public class SqliteParticipant implements IParticipant
{

	private ContentResolver cr_;
    /**
     * Kept besides the resolver because SqliteEvent is built from a Context.
     */
    private Context context_;

	public SqliteParticipant(Context context)
	{
		cr_ = context.getContentResolver();
        context_ = context;
	}

	public void merge(String eventId, final ContentValues values)
			throws MirerixException
	{
		// The eventId argument overwrites any EventId already in values, so callers need not set
		// it.
		values.put(Columns.EventId.name(), eventId);
		SqliteResolver.merge(SqliteResolver.URI, cr_, "Participant",
				values);
	}

	public final void updateStatus(String eventId, String userid, String status)
			throws MirerixException
	{
		try
		{
			// Builds a row holding only Status, EventId and UserId and merges it; merge then sets
			// EventId again with the same value.
			ContentValues values = new ContentValues();
			values.put("Status", status);
			values.put(Columns.EventId.name(), eventId);
			values.put(Columns.UserId.name(), userid);
			merge(eventId, values);
		}
		catch (MirerixException ex)
		{
			throw new MirerixException(ex.getLocalizedMessage());
		}
	}

	/**
	 * Get participants. Returns null if the event has no participants.
	 * 
	 * @param eventid
	 * @return participants
	 * @throws MirerixException
	 */
	public MemoryTable getParticipants(String eventid)
			throws MirerixException
	{

		try
		{
			// The inner join on UserId leaves out participants with no People row.
			String sql = "SELECT Participant.UserId, Participant.EventId, Participant.Serial, "
					+ "Participant.Status, Participant.CardNo, Participant.RegDate, Participant.Message, Participant.Note, "
					+ "People.FullName, People.CreateDate, People.Email0, People.Phone0 "
					+ "FROM Participant, People WHERE EventId="
					+ DatabaseUtils.sqlEscapeString(eventid)
					+ " "
					+ "AND Participant.UserId=People.UserId";

			MemoryTable st = SqliteResolver.fetchAll(SqliteResolver.URI, cr_,
					sql);
			if (st.rowCount() == 0)
			{
				st = null;
			}
			
			return st;
		}
		catch (MirerixException e)
		{
			throw new MirerixException(e.getLocalizedMessage());
		}
	}

	/**
	 * Get participants of the specified event that are not rejected. Returns
	 * null if there are none.
	 * 
	 * @param eventid
	 * @throws MirerixException
	 */
	public MemoryTable getRegisteredParticipants(String eventid)
			throws MirerixException
	{

		try
		{
			// Uses the same join as getParticipants but selects fewer columns and keeps any status
			// except rejected.
			String sql = "SELECT Participant.UserId, Participant.EventId, Participant.Serial, "
					+ "Participant.Status, Participant.RegDate, Participant.Note, "
					+ "People.FullName, People.CreateDate, People.Email0, People.Phone0 "
					+ "FROM Participant, People WHERE EventId="
					+ DatabaseUtils.sqlEscapeString(eventid)
					+ " "
					+ "AND Participant.UserId = People.UserId "
					+ "AND Participant.Status <> '"
					+ Constants.Status_REJECTED + "'";

			MemoryTable st = SqliteResolver.fetchAll(SqliteResolver.URI, cr_,
					sql);
			if (st.rowCount() == 0)
			{
				st = null;
			}

			return st;
		}
		catch (MirerixException e)
		{
			throw new MirerixException(e.getLocalizedMessage());
		}
	}

	public void delete(String eventid, String userid)
			throws MirerixException
	{
		try
		{
			// Removes only the rows that match both EventId and UserId.
			String sql = "DELETE FROM Participant WHERE "
					+ Columns.EventId.name() + "=" + DatabaseUtils.sqlEscapeString(eventid) + " AND "
					+ Columns.UserId.name() + "=" + DatabaseUtils.sqlEscapeString(userid);
			SqliteResolver.execSql(SqliteResolver.URI, cr_, sql);

		}
		catch (MirerixException e)
		{
			throw new MirerixException(e.getLocalizedMessage());
		}
	}

	public ContentValues getParticipantInfo(String eventid,
			String uesrid) throws MirerixException
	{

		try
		{
			// Joins the participant with its People and Event rows. Event.Note is aliased
			// Event_Note so that it does not share a key with Participant.Note when the row
			// becomes ContentValues.
			String sql =

			"SELECT "
					+ "Participant.UserId, "
					+ "People.FullName, "
					+ "Participant.EventId, "
					+ "Participant.Serial, "
					+ "Participant.Status, "
					+ "Participant.RegDate, "
					+ "Participant.Note, "
					+

					"Event.EventId, "
					+ "Event.Name, "
					+ "Event.EventIndex, "
					+ "Event.CreateDate, "
					+ "Event.StartDate, "
					+ "Event.EndDate, "
					+ "Event.Deadline, "
					+ "Event.Note as Event_Note "

					+ "FROM Participant, People, Event "
					+ "WHERE "
					+ "Participant.EventId="
					+ DatabaseUtils.sqlEscapeString(eventid)
					+ " "
					+ "AND Participant.UserId = People.UserId "
					+ "AND Participant.EventId = Event.EventId " + "AND Participant.UserId = " + DatabaseUtils.sqlEscapeString(uesrid) + " "
					+ "";

			MemoryTable mt = SqliteResolver.fetchAll(SqliteResolver.URI, cr_,
					sql);
			// Only the first row is returned; null means the participant, the person or the event
			// is missing.
			return mt.rowCount() == 0 ? null : SqliteUtil.toContentValues(mt)[0];
		}
		catch (MirerixException e)
		{
			throw new MirerixException(e.getLocalizedMessage());
		}
	}

	/**
	 * Returns the participant's stored serial if there is one. Otherwise it gives the event's
	 * highest serial plus one, or the event's EventIndex when the event has no participants yet.
	 * Example: serials 7 and 8 give 9 to a new user, and an event with EventIndex 100 and no
	 * participants gives 100. The value is only computed here, not stored.
	 */
	public String getParticipantSerial(String eventid, String userid)
			throws MirerixException
	{

		try
		{
            // The event detail is read up front, even when the participant already has a serial.
            IEvent logic = new SqliteEvent(context_);
            ContentValues values = logic.getEventDetail(eventid);
            int startingSerial = values.getAsInteger(IEvent.Columns.EventIndex.name());

			String serial = null;
			String sql = "SELECT Participant.Serial " + "FROM Participant "
					+ "WHERE Participant.EventId=" + DatabaseUtils.sqlEscapeString(eventid) + " "
					+ "AND Participant.UserId = " + DatabaseUtils.sqlEscapeString(userid);
			MemoryTable mt = SqliteResolver.fetchAll(SqliteResolver.URI, cr_,
					sql);
			if (mt.rowCount() != 0)
			{
				serial = (String) mt.fetch(0)[mt
						.getColumnIndex(Columns.Serial.name())];
			}
			else
			{
				sql = "SELECT Participant.Serial " + "FROM Participant "
						+ "WHERE EventId=" + DatabaseUtils.sqlEscapeString(eventid) + " "
						+ "ORDER BY Participant.Serial DESC";
				mt = SqliteResolver.fetchAll(SqliteResolver.URI, cr_, sql);
				if (mt.rowCount() != 0)
				{
					serial = (String) mt.fetch(0)[mt
							.getColumnIndex(Columns.Serial.name())];
					int n = Integer.parseInt(serial);
					serial = (n + 1) + "";
				}
				else
				{
					serial = startingSerial + "";
				}
			}

			return serial;
		}
		catch (MirerixException e)
		{
			throw new MirerixException(e.getLocalizedMessage());
		}
	}

	/**
	 * Find the active or completed events the specified user is accepted or
	 * invited to, together with the default event.
	 * 
	 * @param userid
	 * @throws MirerixException
	 */
	public MemoryTable getEventsForUser(String userid)
			throws MirerixException
	{

		try
		{
			MemoryTable st = null;
			// DISTINCT drops duplicate joined rows. Participant.Status is aliased
			// Participant_Status so that it stays apart from Event.Status in the result.
			String sql =

			"SELECT DISTINCT "
					+ "Event.EventId, "
					+ "Event.Name, "
					+ "Event.CreateDate, "
					+ "Event.Note, "
					+ "Event.SkipCheckOut, "
					+ "Event.Deadline, "
					+ "Event.EventIndex, "
					+ "Event.StartDate, "
					+ "Event.EndDate, "
					+ "Event.CreatedBy, "
					+ "Event.Status, "
					+ "Participant.UserId, "
					+ "Participant.RegDate, "
					+ "Participant.Serial, "
					+ "Participant.Message, "
					+ "Participant.Status AS Participant_Status, "
					+ "Participant.Note "

					+ "FROM Participant, Event " + "WHERE "
					+ "Participant.UserId=" + DatabaseUtils.sqlEscapeString(userid) + " "
					+ "AND Participant.EventId = Event.EventId "
					+ "AND Event.Status IN ('"
					+ IEvent.Constants.Status_COMPLETED 
					+ "', '" + IEvent.Constants.Status_ACTIVE + "') "
					+ "AND Participant.Status IN ('"
					+ IParticipant.Constants.Status_ACCEPTED + "','"
					+ Constants.Status_INVITED + "')";

			st = SqliteResolver.fetchAll(SqliteResolver.URI, cr_, sql);

			// Add the default event
			sql = "SELECT * FROM Event WHERE EventId = 'default'";

            MemoryTable st2 = SqliteResolver.fetchAll(SqliteResolver.URI, cr_,
					sql);

			if(st == null)
			{
				st = st2;
			}
			else
			{
				// Row 0 of the default-event result is read by column names and inserted into st
				// under the same names.
				Object[] row =st2.fetch(st2.getColumnNames(), 0);
				st.insert(st2.getColumnNames(), row);
			}

			if (st == null)
			{
				st = null;
			}
			else if (st.rowCount() == 0)
			{
				;
			}
			else
			{
				// Non-empty results go through LogicUtils.filterEvents with these flags; an empty
				// table is returned unfiltered.
				boolean includeFirst = true;
				st = LogicUtils.filterEvents(st, includeFirst, true, false,
						true, false);
			}

			return st;
		}
		catch (MirerixException e)
		{
			throw new MirerixException(e.getLocalizedMessage());
		}
	}


	/**
	 * For the event id 'default' it returns true for anyone without querying, and a null eventid
	 * gives false. Otherwise it counts the Participant rows with that event, that user and exactly
	 * that status, and returns true when the count is above zero.
	 */
	public boolean isParticipantRegistered(String userid, Object eventid, String status)
			throws MirerixException
	{
		boolean b = false;
		if (eventid != null)
		{
			if (eventid.equals("default")) {
				return true;
			}

			// eventid is an Object, so it is turned into a String before escaping.
			String sql = "SELECT count(*) FROM Participant WHERE EventId="+DatabaseUtils.sqlEscapeString(String.valueOf(eventid))+" " +
						"AND UserId="+DatabaseUtils.sqlEscapeString(userid)+" " +
						"AND Status="+DatabaseUtils.sqlEscapeString(status);

			MemoryTable mt = SqliteResolver.fetchAll(SqliteResolver.URI, cr_, sql);
			if(mt != null && mt.rowCount()>0)
			{
				Object o = mt.fetch(0)[0];
				int n = (Integer)o;
				if(n>0)
				{
					b = true;
				}
			}
		}

		return b;
	}


	/**
	 * Resolves a combined serial number. SqliteEvent.splitSerialNumber gives the event index and
	 * the participant serial, the index is mapped to an EventId, and the UserId holding that
	 * serial in that event is looked up. It returns the getParticipantInfo record, or null when no
	 * participant has the serial. A null split, a blank serial part or an unknown index throws
	 * MirerixException.
	 */
	public ContentValues getParticipantWithSerial(String serialNumber)
				throws MirerixException
			{

				String eventId;
		String userId;
		String result[] = SqliteEvent.splitSerialNumber(serialNumber);

		if (result == null)
			throw new MirerixException("@EVENT.TAG=Event tag not found.");
		SqliteEvent sqliteEvent = new SqliteEvent(context_);

		String eventIndex = result[0];
		String partSerialNum = result[1];
		if (partSerialNum == null || partSerialNum.length() == 0) {
			throw new MirerixException("@SERIAL.BLANK=Serial number cannot be blank.");
		}

		// A non-numeric index throws NumberFormatException rather than MirerixException.
		int _eventIndex = Integer.parseInt(eventIndex);
		eventId = sqliteEvent.getEventIdFromIndex(_eventIndex);

		//invalid index
		if(eventId == null)
		{
			throw new MirerixException("@SERIAL.INVALID=Invalid serial number " + serialNumber);

		}

		String myQuery = "SELECT UserId FROM Participant WHERE EventId = " + DatabaseUtils.sqlEscapeString(eventId) +
								" AND Serial = " + DatabaseUtils.sqlEscapeString(partSerialNum);

		MemoryTable response = SqliteResolver.fetchAll(SqliteResolver.URI,cr_,myQuery);

		//get all the participant detail

		ContentValues partDetails = null;
		if (response != null && response.rowCount() != 0) {
			partDetails = new ContentValues();
			Object[] row = response.fetch(0);
			userId = (String) row[0];
			partDetails = getParticipantInfo(eventId, userId);
		}

		return partDetails;
			}


}
