/*
 * Reads people records from the People table through StubManager, using the key from construction
 * for every call. The id listing opens a query id, executes, fetches one XML reply and parses it
 * into a MemoryTable, then copies the first column of each row. The phone lookup uses
 * StubManager.fetchAll, with the user id quoted through escapeSql. merge and getColumnNames always
 * throw MirerixException.
 */
package mirerix.logic.mirerix;

import android.content.ContentValues;

import java.util.ArrayList;

import mirerix.MirerixException;
import mirerix.logic.IPeople;
import mirerix.service.util.StubManager;
import mirerix.util.MemoryTable;
import mirerix.xml.XMLParser;

public class MirerixPeople implements IPeople {

	private String key_ = null;
	public MirerixPeople(String key){
		key_ = key;
	}
	
	@Override
	public ArrayList<String> getAllUserId() throws MirerixException {
		ArrayList<String> arrayList_ = new ArrayList<String>();
		try {
			byte[] queryid = StubManager.connectQuery(key_);
			StubManager.getQueryStub()
					.doExecuteQuery(queryid,
								"SELECT UserId FROM People",
								Integer.MAX_VALUE);
			final String xml = StubManager.getQueryStub()
					.fetchNext(queryid, 0);
			MemoryTable mt = new MemoryTable(new XMLParser(xml));
			Object[] row = null;
			for (int i = 0; i < mt.rowCount(); i++) {
				row = mt.fetch(i);
				// A null cell is replaced by the literal text UserId, so the list has exactly one
				// entry per row.
				arrayList_.add(row[0] != null ? row[0]
							.toString() : "UserId");
			}
			return arrayList_;
		} catch (Exception e) {
			// Any failure, including connection or parsing, reaches the caller as MirerixException
			// with only the localized message.
			throw new MirerixException(e.getLocalizedMessage());
		}
	}

	@Override
	public void merge(String uid, ContentValues values)
			throws MirerixException {
		
		throw new MirerixException("THIS METHOD IS NOT IMPLEMENTED : merge");
	}

	@Override
	public String[] getColumnNames() throws MirerixException {
		throw new MirerixException("THIS METHOD IS NOT IMPLEMENTED : getColumnNames");
	}

	@Override
	public ArrayList<String> getUserIdFromPhoneNumber(String phone) {
		return null;
	}

	@Override
	public boolean hasUser(String userid) throws MirerixException {
		return false;
	}

	@Override
	public String getUserPhoneNumber(String userId) throws MirerixException {
		// escapeSql keeps a quote in the id from ending the literal; for example, ab'c becomes
		// ab''c.
		MemoryTable mt = StubManager.fetchAll(key_,
				"SELECT Phone0 FROM People WHERE UserId='"
						+ escapeSql(userId) + "'");
		// No matching row gives null. With several matches only the first row is used, and a null
		// Phone0 cell also gives null.
		if(mt.rowCount() == 0){
			return null;
		}
		Object[] row = mt.fetch(0);
		return row[0] != null ? row[0].toString() : null;
	}

	// Doubles single quotes so the value stays inside its SQL string literal.
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
