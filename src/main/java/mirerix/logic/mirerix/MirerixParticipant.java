/*
 * Implements IParticipant around a key kept from construction. Every method shown returns null or
 * false, or returns without doing anything. None of them reads the key or calls StubManager.
 */
package mirerix.logic.mirerix;

import android.content.ContentValues;

import mirerix.MirerixException;
import mirerix.logic.IParticipant;
import mirerix.util.MemoryTable;

public class MirerixParticipant implements IParticipant {

	/**
	 * Package-private key that the constructor sets once; no method in this class reads it.
	 */
	String key_;
	public MirerixParticipant(String key) {
		key_=key;
	}

	@Override
	public void merge(String eventId, ContentValues values)
			throws MirerixException {
	}

	@Override
	public MemoryTable getParticipants(String eventid) throws MirerixException {
		return null;
	}

	@Override
	public MemoryTable getRegisteredParticipants(String eventid)
			throws MirerixException {
		return null;
	}

	@Override
	public void delete(String eventid, String userid) throws MirerixException {
	}

	@Override
	public ContentValues getParticipantInfo(String eventid, String uesrid)
			throws MirerixException {
		return null;
	}

	@Override
	public String getParticipantSerial(String eventid, String userid)
			throws MirerixException {
		return null;
	}

	@Override
	public MemoryTable getEventsForUser(String userid) throws MirerixException {
		return null;
	}

	@Override
	public boolean isParticipantRegistered(String userid, Object eventid,
			String status) throws MirerixException {
		return false;
	}

	@Override
	public ContentValues getParticipantWithSerial(String serial)
			throws MirerixException {
		return null;
	}

	@Override
	public void updateStatus(String eventId, String userid, String status)
			throws MirerixException {
	}

}
