/*
 * Lists events from a remote query service reached through StubManager, using the key given at
 * construction. Only getEventList contacts the service: it builds a status filter from its flags,
 * opens a query id, runs one SQL statement on it, fetches one XML reply and parses that reply into
 * a MemoryTable. The other members return constant results without calling the service and without
 * reading the key.
 */
package mirerix.logic.mirerix;

import android.content.ContentValues;
import android.content.Context;

import mirerix.MirerixException;
import mirerix.logic.IEvent;
import mirerix.service.util.StubManager;
import mirerix.util.MemoryTable;
import mirerix.xml.XMLParser;

public class MirerixEvent implements IEvent {

	/**
	 * Key passed to StubManager.connectQuery to open each query; the constructor sets it once and
	 * nothing changes it afterwards.
	 */
	private String key_ = null;

	public MirerixEvent(String key){
		key_ = key;
	}
	
	@Override
	public void merge(String eventId, ContentValues values)
			throws MirerixException {
	}

	@Override
	public boolean hasEvent(String eventid) throws MirerixException {
		return false;
	}

	@Override
	public void deleteEvent(Context context, String eventid, String prompt)
			throws MirerixException {
	}

	@Override
	public MemoryTable getEventList(boolean past,
			boolean active, boolean deleted,
			boolean completed, boolean canceled)
			throws MirerixException {
		// Only the past, active and deleted flags shape the filter; completed and canceled are not
		// read. Any failure is rethrown as MirerixException carrying just the localized message.
		try {
			// A new query id is opened on every call; doExecuteQuery and then fetchNext must
			// receive this same id, in that order.
			byte[] queryid = StubManager.connectQuery(key_);
			
			String sql = "SELECT Name, EventId, CreateDate, Note, Deadline, SerialStart, SerialEnd, StartDate, EndDate, CreatedBy, Status FROM Event WHERE ";
			// Each set flag adds one Status test, and a joiner goes in only when where already
			// holds a test. With only past set, the clause is just the completed-status test with
			// no leading joiner. With active and deleted set, it is the active test, the joiner,
			// then the deleted test.
			String where = "";
			if(active){
				where += "Status = '"+Constants.Status_ACTIVE+"'";
			}
			
			if(past && where.length() > 0){
				where += " || ";
			}
			
			if(past){
				where += "Status = '"+Constants.Status_COMPLETED+"'";
			}
			
			if(deleted && where.length() > 0){
				where += " || ";
			}
			
			if(deleted){
				where += "Status = '"+Constants.Status_DELETED+"'";
			}
			
			// With no flag set, where is empty, so 1 = 0 takes its place: the statement stays
			// valid and returns no rows. Rows are ordered by StartDate.
			sql += (where.length() > 0 ? where : "1 = 0") +" ORDER BY StartDate";
			
			StubManager.getQueryStub().doExecuteQuery(queryid, sql, Integer.MAX_VALUE);
			// fetchNext is called only once, with index 0, so the table is built from that single
			// XML reply.
			final String xml = StubManager.getQueryStub().fetchNext(queryid, 0);
			MemoryTable mt = new MemoryTable(new XMLParser(xml));
			return mt;
		} catch (Exception e) {
			throw new MirerixException(e.getLocalizedMessage());
		}
	}

	@Override
	public int getNextSerial() throws MirerixException {
		return 0;
	}

	@Override
	public double getEventFee(String eventId) throws MirerixException {
		return 0;
	}

	@Override
	public boolean isExpired(String eventid) throws MirerixException {
		return false;
	}

	@Override
	public boolean isBeyondDeadline(String eventid, String date)
			throws MirerixException {
		return false;
	}

	@Override
	public String getStatus(String eventid) throws MirerixException {
		return null;
	}

	@Override
	public void setStatus(String eventId, Constants status)
			throws MirerixException {
	}

	@Override
	public ContentValues getEventDetail(String eventid) throws MirerixException {
		return null;
	}

	@Override
	public MemoryTable findEventsOnDate(String date) throws MirerixException {
	return null;
	}

	@Override
	public boolean isCheckOutRequired(String eventid) throws MirerixException {
		return false;
	}

	@Override
	public String getEventIdFromIndex(int index) throws MirerixException {
		return null;
	}

	@Override
	public String getParticipantWithSerial(String serial)
			throws MirerixException {
		return null;
	}

}
