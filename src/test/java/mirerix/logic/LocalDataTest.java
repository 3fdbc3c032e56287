package mirerix.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.ContentValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mirerix.MirerixException;
import mirerix.android.Global;
import mirerix.logic.sqlite.SqliteEvent;
import mirerix.logic.sqlite.SqliteParticipant;
import mirerix.logic.sqlite.SqliteUser;
import mirerix.util.Date;

/** Local CRUD through BusinessLogic and the Sqlite* classes over the provider and the shipped schema. */
@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {
	private Activity activity;
	private BusinessLogic bl;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Global.Database = null;
		Global.initDatabase(activity);
		assertNotNull(Global.Database);
		bl = new BusinessLogic(activity, null);
		addUser("u1", "Ada");
	}

	private void addUser(String id, String name) throws MirerixException {
		ContentValues d = new ContentValues();
		d.put("FullName", name);
		d.put("Phone0", " 555" + id + " ");
		d.put("Status", "A");
		bl.doUser(id, d, false, false, false);
	}

	/** An event named Meet, with the user accepted as its participant. */
	private void addParticipant(String eventId, String userId) throws MirerixException {
		ContentValues d = new ContentValues();
		d.put("Name", "Meet");
		d.put("Status", "A");
		bl.doEvent(eventId, d, false, false);
		d = new ContentValues();
		d.put("UserId", userId);
		d.put("Status", "OK");
		bl.doParticipant(eventId, d, false, false);
	}

	@Test
	public void userWithPeopleDetailsCrud() throws Exception {
		ContentValues u = bl.getUser(false).getUserDetails("u1");
		assertEquals("Ada", u.getAsString("FullName"));
		assertEquals("555u1", u.getAsString("Phone0"));
		assertEquals("A", u.getAsString("Status"));
		String created = u.getAsString("CreateDate");
		assertNotNull(created);

		ContentValues d = new ContentValues();
		d.put("FullName", "Ada L");
		d.put("CreateDate", "1999-01-01");
		bl.doUser("u1", d, false, false, false);
		d = new ContentValues();
		d.put("Email0", "ada@example.org");
		bl.doPeople("u1", d, false, false, false);
		u = bl.getUser(false).getUserDetails("u1");
		assertEquals("Ada L", u.getAsString("FullName"));
		assertEquals("ada@example.org", u.getAsString("Email0"));
		assertEquals("555u1", u.getAsString("Phone0"));
		assertEquals(created, u.getAsString("CreateDate"));
		assertNotNull(u.getAsString("UpdateDate"));

		new SqliteUser(activity).delete("u1");
		assertEquals("D", bl.getUser(false).getStatusById("u1"));
		assertFalse(bl.getActiveUserList(false).contains("u1"));

		try {
			bl.doUser("u9", new ContentValues(), false, false, false);
			fail();
		} catch (MirerixException e) {
			assertTrue(e.getMessage().contains("No phone number"));
		}
		assertNull(bl.getUser(false).getStatusById("u9"));
		assertFalse(bl.isUserActive("u9", false));
	}

	@Test
	public void serialsSplitBackIntoIndexAndParticipantWhenEitherHasZeros() {
		for (String[] parts : new String[][] { { "12", "345" }, { "10", "10" }, { "101", "105" }, { "100", "1000" } })
			assertArrayEquals(parts, SqliteEvent.splitSerialNumber(SqliteEvent.generateEventParticipantSerial(parts[0], parts[1])));
	}

	@Test
	public void eventAndParticipantCrudKeepsSiblingRowsOnCompositeKeyMerge() throws Exception {
		ContentValues d = new ContentValues();
		d.put("Name", "Meet");
		d.put("Status", "A");
		bl.doEvent("e1", d, false, false);
		SqliteEvent ev = new SqliteEvent(activity);
		assertEquals("Meet", ev.getEventDetail("e1").getAsString("Name"));
		assertEquals(2, (int) ev.getEventDetail("e1").getAsInteger("EventIndex"));
		assertEquals("2", ev.getStartSerial("e1"));
		d = new ContentValues();
		d.put("Name", "Meet 2");
		d.put("Status", "A");
		bl.doEvent("e1", d, false, false);
		assertEquals("Meet 2", ev.getEventDetail("e1").getAsString("Name"));
		assertEquals(2, (int) ev.getEventDetail("e1").getAsInteger("EventIndex"));

		addUser("u2", "Bob");
		SqliteParticipant sp = new SqliteParticipant(activity);
		for (String uid : new String[] {"u1", "u2"}) {
			d = new ContentValues();
			d.put("UserId", uid);
			d.put("Serial", sp.getParticipantSerial("e1", uid));
			d.put("Status", "IN");
			bl.doParticipant("e1", d, false, false);
		}
		sp.updateStatus("e1", "u1", "OK");
		assertTrue(sp.isParticipantRegistered("u1", "e1", "OK"));
		assertTrue(sp.isParticipantRegistered("u2", "e1", "IN"));
		assertEquals(2, sp.getParticipants("e1").rowCount());

		sp.delete("e1", "u2");
		assertNull(sp.getParticipantInfo("e1", "u2"));
		assertEquals(1, sp.getParticipants("e1").rowCount());
		ev.deleteEvent(activity, "e1", null);
		assertEquals("D", ev.getStatus("e1"));
	}

	@Test
	public void cardCreatedThenAskedInactiveStaysInactiveThenDeleted() throws Exception {
		ContentValues d = new ContentValues();
		d.put("CardNo", "C1");
		d.put("TagNo", "T1");
		d.put("ExpireDate", "2099-01-01");
		d.put("Status", "A");
		bl.doCard("u1", d, false, false, false);
		ICard card = bl.getCard(false);
		assertEquals("u1", card.getUserOfCard("C1"));
		assertEquals("T1", card.getDataForEditCard("C1").getAsString("TagNo"));

		d = new ContentValues();
		d.put("CardNo", "C1");
		d.put("Status", "I");
		bl.doCard("u1", d, false, false, false);
		assertEquals("I", card.getDataForEditCard("C1").getAsString("Status"));
		assertNull(card.getUserOfCard("C1"));

		card.deleteCard("C1");
		assertEquals("D", card.getDataForEditCard("C1").getAsString("Status"));
	}

	@Test
	public void attendanceChecksOutTheSameEventsCheckInAfterTheOneMinuteGuard() throws Exception {
		assertTrue(bl.checkAttendance("u1", null, "default", "in"));
		IAttend at = bl.getAttend(false);
		String cin = at.getLastCheckInTimestamp("u1", "default");
		assertNotNull(cin);
		assertFalse(at.isCheckedOut("u1", "default", cin));
		try {
			bl.checkAttendance("u1", null, "default", "again");
			fail();
		} catch (MirerixException e) {
			assertTrue(e.getMessage().contains("1 minute"));
		}

		Date earlier = new Date(cin);
		earlier.addMinutes(-2);
		at.updateAttendance("u1", "default", cin, earlier.toString(), null);
		addParticipant("e1", "u1");
		assertTrue(bl.checkAttendance("u1", null, "e1", "in elsewhere"));
		assertFalse(bl.checkAttendance("u1", null, "default", "out"));
		assertTrue(at.isCheckedOut("u1", "default", earlier.toString()));
		assertEquals("O", at.getDetails("u1", "default", earlier.toString()).getAsString("EntryType"));
	}

	@Test
	public void cardCheckInWithoutUserIdFindsTheOwnerBeforeTheRegistrationCheck() throws Exception {
		addParticipant("e1", "u1");
		ContentValues d = new ContentValues();
		d.put("CardNo", "C1");
		d.put("Status", "A");
		bl.doCard("u1", d, false, false, false);
		assertTrue(bl.checkAttendance(null, "C1", "e1", "by card"));
		assertNotNull(bl.getAttend(false).getLastCheckInTimestamp("u1", "e1"));
		try {
			bl.checkAttendance(null, "C2", "e1", "unknown card");
			fail();
		} catch (MirerixException e) {
			assertTrue(e.getMessage().contains("not registered for any user"));
		}
	}
}
