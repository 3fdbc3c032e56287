package mirerix.android.location.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import mirerix.android.Global;
import mirerix.android.PagerTabActivity;
import mirerix.android.attendance.R;
import mirerix.android.location.DBHelper;
import mirerix.android.location.FragmentGoogleMap;
import mirerix.android.location.GhostMainActivity;
import mirerix.android.location.GhostsTest;
import mirerix.android.location.IGhostTab;
import mirerix.android.sms.SMSIntercepter;
import mirerix.apps.tracker.TrackerAppTest;
import mirerix.logic.sqlite.SqliteEntity;

@RunWith(RobolectricTestRunner.class)
public class TrackersTest {
	/** The pager as the app holds it: the online map and the tracker list at their IGhostTab positions. */
	public static class Host extends PagerTabActivity {
		public Host() {
			for (int i = 0; i <= IGhostTab.Trackers.getPosition(); i++)
				add("", i == IGhostTab.OnLineMap.getPosition() ? new FragmentGoogleMap()
						: i == IGhostTab.Trackers.getPosition() ? new FragmentTrackerList() : new Fragment());
		}
	}

	private static final String[] TYPES = { "GT02A", "BT106", "TK109", "BT02A", "BT02B", "BT100" };
	private Host host;
	private int inbox;

	@Before
	public void setUp() throws Exception {
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("bd");
		host = Robolectric.buildActivity(Host.class).setup().get();
		Global.initDatabase(host);
		SMSIntercepter.setReceiver(new TrackerMessageHandler(host));
		IntentFilter f = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		f.setPriority(0);
		host.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				inbox++;
			}
		}, f);
	}

	@After
	public void reset() {
		SMSIntercepter.setReceiver(null);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String imei(int t) {
		return "3550000000000" + (t + 1) + "1";
	}

	private static String phone(int t) {
		return "+88017110000" + t;
	}

	private static ShadowSmsManager.TextSmsParams sent() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	private static void text(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String error(Activity a, int id) {
		CharSequence e = ((EditText) a.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	private static void select(Activity a, int spinner, int position) {
		((Spinner) a.findViewById(spinner)).setSelection(position);
		idle();
	}

	private TrackerCreationActivity create(int t, String imei, String phone, String pin) {
		TrackerCreationActivity a = Robolectric.buildActivity(TrackerCreationActivity.class).setup().get();
		idle();
		select(a, R.id.spinnerTrackerType, t);
		text(a, R.id.edtIMEI, imei);
		text(a, R.id.edtName, TYPES[t]);
		text(a, R.id.edtPhone, phone.substring(4));
		text(a, R.id.edt_Password, t == 2 ? "1234" : "123456");
		text(a, R.id.edt_pin, pin);
		a.findViewById(R.id.btnSubmitData).performClick();
		return a;
	}

	private void seed() throws Exception {
		for (int t = 0; t < TYPES.length; t++) {
			ContentValues v = new ContentValues();
			v.put("EntityName", TYPES[t]);
			v.put("Phone0", phone(t));
			v.put("IMEI", imei(t));
			v.put("Type", TYPES[t]);
			v.put("Password", t == 2 ? "1234" : "123456");
			v.put("Optional", "SOFF");
			v.put("Status", "A");
			new SqliteEntity(host).merge("id" + t, v);
		}
		host.select(IGhostTab.Trackers.getPosition());
		idle();
	}

	/** Taps the tracker's row in the list, then the action at index which. */
	private void action(int t, int which) {
		ListView list = (ListView) host.getFragment(IGhostTab.Trackers.getPosition()).getView().findViewById(R.id.listView_ghost);
		for (int i = 0; i < list.getCount(); i++)
			if (((TrackerInfo) list.getItemAtPosition(i)).getName().equals(TYPES[t]))
				shadowOf(list).performItemClick(i);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		idle();
	}

	private void receive(String from, String text) {
		GhostsTest.receive(host, from, text);
	}

	@Test
	public void aTrackerOfEachTypeIsAddedOnlyWithItsImeiItsPinAndANewPhone() throws Exception {
		TrackerCreationActivity a = create(0, imei(0), phone(0), "000000");
		assertFalse(a.isFinishing());
		assertEquals(a.getString(R.string.tracker_relay_pin_error), error(a, R.id.edt_pin));
		for (int t = 0; t < TYPES.length; t++) {
			a = create(t, imei(t), phone(t), new TrackerLogic(host).getPinCode(imei(t)));
			assertTrue(TYPES[t], a.isFinishing());
			ContentValues v = new DBHelper(host).getTrackerDetails(host, phone(t));
			assertEquals(TYPES[t], v.getAsString("Type"));
			assertEquals(imei(t), v.getAsString("IMEI"));
		}

		a = create(3, "355000000000099", "+8801711000009", null);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.btnSubmitData).getVisibility());
		assertFalse(a.isFinishing());
		assertNull(new DBHelper(host).getEntityId("+8801711000009"));
		a = create(3, "355000000000042", phone(0), null);
		assertFalse(a.isFinishing());
		assertEquals(a.getString(R.string.tracker_creation_edittext_seterror_phone_two), error(a, R.id.edtPhone));
	}

	@Test
	public void thePagersMenuAddsASecondTracker() throws Exception {
		GhostMainActivity pager = TrackerAppTest.start();
		ContentValues v = new ContentValues();
		v.put("EntityName", "Car");
		v.put("Phone0", phone(0));
		v.put("Type", TYPES[0]);
		v.put("Status", "A");
		new SqliteEntity(pager).merge("car", v);
		shadowOf(pager).getNextStartedActivity();
		pager.onCreateOptionsMenu(new RoboMenu(pager));
		shadowOf(pager).clickMenuItem(R.id.add_tracker);
		assertEquals(TrackerCreationActivity.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
		assertTrue(create(3, imei(3), phone(3), null).isFinishing());
		assertEquals(2, new DBHelper(pager).getTrackerDetails().rowCount());
	}

	@Test
	public void aTrackerIsEditedAndDeletedFromTheList() throws Exception {
		seed();
		shadowOf((TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
		action(3, 1);
		TrackerCreationActivity a = Robolectric.buildActivity(TrackerCreationActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		idle();
		text(a, R.id.edtName, "Car");
		a.findViewById(R.id.btnSubmitData).performClick();
		assertTrue(a.isFinishing());
		assertEquals("Car", new DBHelper(host).getEachTrackerDetails("id3").fetch(0)[0]);
		assertEquals("id3", new DBHelper(host).getEntityId(phone(3)));

		action(2, 3);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(new DBHelper(host).getEntityId(phone(2)));
		assertEquals(TYPES.length - 1, new DBHelper(host).getTrackerDetails().rowCount());
	}

	@Test
	public void eachTypeIsAskedForItsPositionAndItsReplyLandsOnTheOnlineMap() throws Exception {
		String[] asks = { "where,123456#", "123456smslinkone", "6661234", "#smslink#123456#", "smslink123456", "#smslink#123456#" };
		String at = "maps.google.com/maps?q=";
		String[] replies = { "Lat:N23.7%d,Lon:E90.3,Course:0,Speed:0,DateTime:15-01-01",
				"http://" + at + "23.7%dN,90.3E\n\n\n\n\nimei:" + imei(1), "Lat:N23.7%d\rLong:E90.3\rSpeed:0",
				"http://" + at + "N23.7%d,E90.3 15-01-01 Speed:0.0 IMEI:" + imei(3),
				"http://" + at + "N23.7%d,E90.3\nSpeed:0km/h\nIMEI:" + imei(4),
				"http://" + at + "N23.7%d,E90.3 15-01-01 Speed:0.0 IMEI:" + imei(5) };
		seed();
		GoogleMap map = ((FragmentGoogleMap) host.getFragment(IGhostTab.OnLineMap.getPosition())).getMap();
		for (int t = 0; t < TYPES.length; t++) {
			host.select(IGhostTab.Trackers.getPosition());
			idle();
			action(t, 0);
			assertEquals(phone(t), sent().getDestinationAddress());
			assertEquals(asks[t], sent().getText());

			receive(phone(t), String.format(replies[t], t));
			assertEquals(TYPES[t], 1, new DBHelper(host).getTracks("id" + t).rowCount());
			MarkerOptions m = map.getMarkers().get(map.getMarkers().size() - 1);
			assertEquals(TYPES[t], m.getTitle());
			assertEquals(23.7 + t / 100.0, m.getPosition().latitude, 1e-9);
			assertEquals(IGhostTab.OnLineMap.getPosition(), host.getPosition());
		}
		receive(phone(4), "http://" + at + "S33.86,W151.2\nSpeed:0km/h\nIMEI:" + imei(4));
		MarkerOptions south = map.getMarkers().get(map.getMarkers().size() - 1);
		assertEquals(-33.86, south.getPosition().latitude, 1e-9);
		assertEquals(-151.2, south.getPosition().longitude, 1e-9);

		receive(phone(3), String.format(replies[3], 9).replace(imei(3), "355000000000099"));
		assertEquals(1, new DBHelper(host).getTracks("id3").rowCount());
		int delivered = inbox;
		receive(phone(3), "See you at 5");
		assertEquals(delivered + 1, inbox);
		assertEquals(1, new DBHelper(host).getTracks("id3").rowCount());
	}

	@Test
	public void settingsSendTheirCommandsAndTheRelayWantsThePin() throws Exception {
		seed();
		TrackerSettingsActivity s = settings(0);
		text(s, R.id.edtNewPassword, "654321");
		s.findViewById(R.id.btnSubmitPassword).performClick();
		assertEquals("#password#123456#654321#", sent().getText());
		assertEquals(phone(3), sent().getDestinationAddress());

		s = settings(1);
		text(s, R.id.edtAdminPhone, "1711999999");
		s.findViewById(R.id.btnSubmitAdmin).performClick();
		assertEquals("#admin#123456#+8801711999999#", sent().getText());

		s = settings(3);
		((ToggleButton) s.findViewById(R.id.switchPow)).setChecked(true);
		text(s, R.id.edt_PIN, "000000");
		s.findViewById(R.id.buttonRelayPowSubmit).performClick();
		assertEquals(s.getString(R.string.tracker_relay_pin_error), error(s, R.id.edt_PIN));
		assertEquals("#admin#123456#+8801711999999#", sent().getText());
		text(s, R.id.edt_PIN, new TrackerLogic(host).getPinCode(imei(3)));
		s.findViewById(R.id.buttonRelayPowSubmit).performClick();
		assertEquals("#supplyoil#123456#", sent().getText());
	}

	/** The BT02A tracker's settings from the list, at the section with index section. */
	private TrackerSettingsActivity settings(int section) {
		host.select(IGhostTab.Trackers.getPosition());
		idle();
		action(3, 2);
		TrackerSettingsActivity s = Robolectric.buildActivity(TrackerSettingsActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		idle();
		select(s, R.id.spinnerTrackerSettingType, section);
		return s;
	}
}
