package mirerix.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;

import mirerix.android.AndroidDevice;
import mirerix.android.Global;
import mirerix.android.attendance.EventActivity;
import mirerix.android.attendance.R;
import mirerix.android.sms.SMSIntercepter;
import mirerix.apps.tracker.TrackerAppTest;
import mirerix.logic.BusinessLogic;
import mirerix.logic.sqlite.SqliteAttend;
import mirerix.logic.sqlite.SqliteEvent;
import mirerix.logic.sqlite.SqliteParticipant;
import mirerix.util.Date;

@RunWith(RobolectricTestRunner.class)
public class EventScreensTest {
	private static final String ADA = "+15550100123";
	private Activity boot;
	private BusinessLogic logic;

	@Before
	public void setUp() throws Exception {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		boot = Robolectric.buildActivity(Activity.class).setup().get();
		Global.initDatabase(boot);
		logic = new BusinessLogic(boot, Global.ConnectionKey);
		user("ada", "Ada Lovelace", ADA);
		user("bob", "Bob Smith", "+15550100456");
		ContentValues e = new ContentValues();
		e.put("Name", "GALA");
		e.put("StartDate", "2099-01-01 09:00:00");
		e.put("EndDate", "2099-01-01 18:00:00");
		e.put("Status", "A");
		logic.doEvent("gala", e, false, false);
	}

	@After
	public void reset() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
		AndroidDevice._IsTelSupported = AndroidDevice._IsTelEnabled = false;
		SMSIntercepter.setReceiver(null);
	}

	private void user(String id, String name, String phone) throws Exception {
		ContentValues u = new ContentValues();
		u.put("FullName", name);
		u.put("Phone0", phone);
		u.put("Status", "A");
		logic.doUser(id, u, false, false, false);
	}

	private void join(String user, String status) throws Exception {
		ContentValues p = new ContentValues();
		p.put("UserId", user);
		p.put("Serial", "2");
		p.put("Status", status);
		new SqliteParticipant(boot).merge("gala", p);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	private static void tap(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
	}

	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static View row(ListView l, int i) {
		return l.getChildAt(i - l.getFirstVisiblePosition());
	}

	private EventActivity open(String eventid, int tab) {
		Intent i = new Intent(boot, EventActivity.class);
		if (eventid != null) i.putExtra("eventid", eventid);
		EventActivity a = Robolectric.buildActivity(EventActivity.class, i).setup().get();
		a.getActionBar().setSelectedNavigationItem(tab);
		idle();
		return a;
	}

	private static ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	@Test
	public void eventIsCreatedThenEditedButNotWithoutAName() throws Exception {
		EventActivity a = open(null, 1);
		View v = a.getFragment(1).getView();
		tap(v.findViewById(R.id.ivwEditEvent));
		String id = ((TextView) v.findViewById(R.id.edtEventId)).getText().toString();
		v.findViewById(R.id.btnSave).performClick();
		assertEquals("Must enter Event Name", message());
		assertNull(new SqliteEvent(a).getEventDetail(id));

		((EditText) v.findViewById(R.id.edtEventName)).setText("Board meeting");
		v.findViewById(R.id.checkBoxEndDate).performClick();
		v.findViewById(R.id.btnSave).performClick();
		idle();
		assertEquals("BOARD MEETING", new SqliteEvent(a).getEventDetail(id).getAsString("Name"));

		((EditText) v.findViewById(R.id.edtEventName)).setText("Board lunch");
		((EditText) v.findViewById(R.id.edtEventNote)).setText("Moved to noon");
		v.findViewById(R.id.btnSave).performClick();
		ContentValues e = new SqliteEvent(a).getEventDetail(id);
		assertEquals("BOARD LUNCH", e.getAsString("Name"));
		assertEquals("Moved to noon", e.getAsString("Note"));
	}

	@Test
	public void checkedUsersAreInvitedAndToldBySms() throws Exception {
		AndroidDevice._IsTelSupported = AndroidDevice._IsTelEnabled = true;
		EventActivity a = open(null, 0);
		View list = a.getFragment(0).getView();
		ListView events = (ListView) list.findViewById(R.id.listWidgetActiveUsers);
		events.performItemClick(row(events, 0), 0, 0);
		tap(list.findViewById(R.id.btnHistory));
		assertEquals("This event cannot be deleted. It is a system defined event.", message());
		events.performItemClick(row(events, 1), 1, 0);
		tap(list.findViewById(R.id.imageViewWidgetParticipants));
		assertEquals(2, a.getPosition());

		View v = a.getFragment(2).getView();
		v.findViewById(R.id.checkBoxNotEnrolled).performClick();
		idle();
		tap(v.findViewById(R.id.btnCheck));
		assertTrue(message().endsWith("You have checked none."));
		ListView users = (ListView) v.findViewById(R.id.listWidgetUsers);
		row(users, 0).findViewById(R.id.checkBoxCheck).performClick();
		tap(v.findViewById(R.id.btnCheck));
		assertEquals("IN", new SqliteParticipant(a).getParticipantInfo("gala", "ada").getAsString("Status"));
		assertNull(new SqliteParticipant(a).getParticipantInfo("gala", "bob"));

		v.findViewById(R.id.checkBoxEnrolled).performClick();
		idle();
		tap(v.findViewById(R.id.ImageViewWidgetSMS));
		ok();
		assertEquals(ADA, sms().getLastSentTextMessageParams().getDestinationAddress());
		assertTrue(sms().getLastSentTextMessageParams().getText().endsWith("#202#"));

		users.getOnItemLongClickListener().onItemLongClick(users, row(users, 0), 0, 0);
		View status = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		((Spinner) status.findViewById(R.id.spinnerEventStatus)).setSelection(2);
		((EditText) status.findViewById(R.id.editTextNote)).setText("Travelling");
		ok();
		ContentValues p = new SqliteParticipant(a).getParticipantInfo("gala", "ada");
		assertEquals("RE", p.getAsString("Status"));
		assertEquals("Travelling", p.getAsString("Note"));
	}

	@Test
	public void reportListsTheAttendance() throws Exception {
		join("ada", "OK");
		join("bob", "IN");
		ContentValues v = new ContentValues();
		v.put("CheckIn", "2024-03-04 09:00:00");
		v.put("CheckOut", "2024-03-04 17:30:00");
		new SqliteAttend(boot).merge("ada", "gala", v);
		EventActivity a = open("gala", 3);
		WebView w = (WebView) a.getFragment(3).getView().findViewById(R.id.webViewPreview);
		String html = shadowOf(w).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<td><i>gala</i></td>"));
		assertTrue(html, html.contains("<td>End Date</td><td>" + new Date("2099-01-01 18:00:00").toFormatedDate(true, true, false)));
		assertTrue(html, html.contains("<td align=\"center\">1</td><td align=\"center\">1</td>"));
		assertTrue(html, html.contains("Ada Lovelace</strong>") && html.contains("8:30") && html.contains("PRESENT"));

		user("cy", "Cy Young", "+15550100789");
		join("cy", "OK");
		a = open("gala", 3);
		html = shadowOf((WebView) a.getFragment(3).getView().findViewById(R.id.webViewPreview)).getLastLoadDataWithBaseURL().data;
		assertEquals(html, 1, html.split("ABSENT").length - 1);
		assertTrue(html, html.contains("<s>Cy Young</s>"));
	}

	@Test
	public void aSerialTextedBackToThePagerRegistersTheParticipantOnce() throws Exception {
		join("ada", "IN");
		TrackerAppTest.start();
		// SMS-DELIVER from +15550100123 saying "#202#"
		String hex = "00040B915155100021F30000421030120000000523194C3602";
		byte[] pdu = new byte[hex.length() / 2];
		for (int i = 0; i < pdu.length; i++) pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu });
		boot.sendOrderedBroadcast(sms, null);
		idle();
		assertEquals("OK", new SqliteParticipant(boot).getParticipantInfo("gala", "ada").getAsString("Status"));
		assertEquals(ADA, sms().getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("Ada Lovelace, you are registered for event 'GALA'. Thank You.", sms().getLastSentTextMessageParams().getText());

		boot.sendOrderedBroadcast(sms, null);
		idle();
		assertEquals("Ada Lovelace, you are already registered for 'GALA'.", sms().getLastSentTextMessageParams().getText());
	}
}
