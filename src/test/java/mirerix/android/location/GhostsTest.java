package mirerix.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import mirerix.android.Global;
import mirerix.android.Message;
import mirerix.android.QuickUtil;
import mirerix.android.attendance.R;
import mirerix.android.billing.InAppBillingActivity;
import mirerix.android.location.geofence.GeofenceUtils;
import mirerix.android.location.offline.MapsforgeViewerFragment;
import mirerix.android.location.offline.MapsforgeWidget;
import mirerix.android.location.tracker.FragmentTrackerList;
import mirerix.android.sms.SMSIntercepter;
import mirerix.android.widget.ListWidget;
import mirerix.apps.tracker.TrackerAppTest;
import mirerix.logic.BusinessLogic;
import mirerix.logic.sqlite.SqliteDevice;
import mirerix.logic.sqlite.SqliteMap;
import mirerix.util.MemoryTable;

@RunWith(RobolectricTestRunner.class)
public class GhostsTest {
	private static final String WATCHER = "+8801711000001", GHOST = "+8801711000002";
	private GhostMainActivity host;

	@Before
	public void setUp() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Global.initDatabase(Robolectric.buildActivity(Activity.class).get());
		host = Robolectric.buildActivity(GhostMainActivity.class).setup().get();
		Method m = Class.forName("mirerix.android.location.offline.OfflineMapsTest").getDeclaredMethod("mapFile");
		m.setAccessible(true);
		MapsforgeWidget.OUTPUT_DIR = Files.createTempDirectory("maps").toString();
		byte[] map = (byte[]) m.invoke(null);
		Files.write(new File(MapsforgeWidget.OUTPUT_DIR, "bangladesh.map").toPath(), map);
		ContentValues v = new ContentValues();
		for (String[] c : new String[][] { { "MapName", "Bangladesh" }, { "Filename", "bangladesh" }, { "Status", "A" },
				{ "Size", "" + map.length }, { "LeftLong", "88" }, { "RightLong", "92" }, { "TopLat", "26" }, { "BottomLat", "20" } })
			v.put(c[0], c[1]);
		new SqliteMap(host).merge("BD", v);
		user("g", "Gina", GHOST, "A");
		SMSIntercepter.setReceiver(new GhostMessageHandler(host));
		GeofenceUtils.ACTIVE.clear();
	}

	@After
	public void reset() {
		SMSIntercepter.setReceiver(null);
	}

	private void user(String id, String name, String phone, String status) throws Exception {
		ContentValues u = new ContentValues();
		u.put("FullName", name);
		u.put("Phone0", phone);
		u.put("Status", status);
		new BusinessLogic(host, Global.ConnectionKey).doUser(id, u, false, false, false);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ShadowSmsManager.TextSmsParams sent() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	private static Message sentMessage(String to, String type) throws Exception {
		assertEquals(to, sent().getDestinationAddress());
		Message m = new Message();
		m.setMessage(sent().getText());
		assertEquals(type, m.getType());
		return m;
	}

	private static String message(String type) throws Exception {
		Message m = new Message();
		m.setType(type);
		m.setProperty("UserId", "g");
		return m.getMessage();
	}

	/** Delivers text from a number as SMS_RECEIVED, in UCS-2 parts of up to 70 characters. */
	public static void receive(Context host, String from, String text) {
		List<Object> pdus = new ArrayList<Object>();
		for (int at = 0; at < text.length(); at += 70) {
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			String digits = from.substring(1) + (from.length() % 2 == 0 ? "F" : "");
			o.write(0);
			o.write(4);
			o.write(from.length() - 1);
			o.write(0x91);
			for (int i = 0; i < digits.length(); i += 2)
				o.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
			byte[] ud = text.substring(at, Math.min(text.length(), at + 70)).getBytes(StandardCharsets.UTF_16BE);
			o.write(new byte[] { 0, 8, 0x51, 0x10, 0x10, 0x21, 0, 0, 0, (byte) ud.length }, 0, 10);
			o.write(ud, 0, ud.length);
			pdus.add(o.toByteArray());
		}
		host.sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus.toArray()), null);
		idle();
	}

	private void fix(double lat) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(90.4);
		shadowOf((LocationManager) host.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		idle();
	}

	private List<String> ghosts() {
		ListView list = (ListView) host.getFragment(IGhostTab.Ghosts.getPosition()).getView().findViewById(R.id.listView_ghost);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			names.add(((GhostUserInfo) list.getItemAtPosition(i)).getName());
		return names;
	}

	/** Taps a drawer item of the pager, or a row of its Ghosts tab by name. */
	private void drawer(IDrawer item) {
		shadowOf((ListWidget) host.findViewById(R.id.listWidgetSlidingMenu)).performItemClick(item.getPosition());
		idle();
	}

	private void tapGhost(String name) {
		ListView list = (ListView) host.getFragment(IGhostTab.Ghosts.getPosition()).getView().findViewById(R.id.listView_ghost);
		shadowOf(list).performItemClick(ghosts().indexOf(name));
		idle();
	}

	private void approve() {
		host.getSharedPreferences(host.getPackageName() + "_preferences", 0).edit().putBoolean("ghostTrackingApproval", true).commit();
	}

	private static String info() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private MapsforgeWidget offlineMap() {
		host.select(IGhostTab.OffLineMap.getPosition());
		idle();
		return ((MapsforgeViewerFragment) host.getFragment(IGhostTab.OffLineMap.getPosition())).getWidget();
	}

	private static Dialog longTap(MapsforgeWidget w, String name) {
		for (Layer l : w.getLayerManager().getLayers())
			if (l instanceof TileRendererLayer)
				l.onLongPress(new LatLong(23.75, 90.39), new Point(0, 0), new Point(0, 0));
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edt_tagaddress)).setText(name);
		return d;
	}

	private static void tapAndConfirm(Marker m) {
		m.onTap(m.getLatLong(), new Point(0, 0), new Point(0, -1));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void thePagerShowsItsTabsInIGhostTabOrderAndItsMenuOffersTheUpgrade() {
		for (IGhostTab t : IGhostTab.values())
			assertEquals(host.getString(t.getString()), host.getActionBar().getTabAt(t.getPosition()).getText());
		assertTrue(host.getFragment(IGhostTab.Ghosts.getPosition()) instanceof FragmentGhostList);
		assertTrue(host.getFragment(IGhostTab.OffLineMap.getPosition()) instanceof MapsforgeViewerFragment);
		assertTrue(host.getFragment(IGhostTab.Trackers.getPosition()) instanceof FragmentTrackerList);

		host.onCreateOptionsMenu(new RoboMenu(host));
		assertNotNull(Global.MainMenu.getMenuItem("upgrade"));
		shadowOf(host).clickMenuItem(R.id.menuSettingUpgrade);
		assertEquals(InAppBillingActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theGhostsTabListsPeopleInEachMode() throws Exception {
		user("a", "Ada", "+8801711000003", "A");
		user("c", "Cy", "+8801711000004", "I");
		new GhostLogic(host).saveOptionalOn("g");
		new GhostLogic(host).saveOptionalOn("c");
		Message m = new Message();
		m.setProperty("UserId", "a");
		m.setProperty("FineLatitude", "23.7");
		m.setProperty("FineLongitude", "90.4");
		GhostLogic.isSavedGhostLocation(host, m);
		FragmentGhostList f = (FragmentGhostList) host.getFragment(IGhostTab.Ghosts.getPosition());
		f.getGhostList("", "all");
		assertEquals("[Ada, Gina]", ghosts().toString());
		f.getGhostList("tracking", "tracked");
		assertEquals("[Cy, Gina]", ghosts().toString());
		f.getGhostList(GhostMessageHandler.GHOST_TYPE_HAS_LOCATION, "seen");
		assertEquals("[Ada]", ghosts().toString());
	}

	@Test
	public void aGhostIsCreatedEditedAndDeletedInTheFormWhichWantsAPhone() throws Exception {
		UserCreationFormActivity a = Robolectric.buildActivity(UserCreationFormActivity.class).setup().get();
		((EditText) a.findViewById(R.id.edtFullName)).setText("Ada");
		a.findViewById(R.id.btnSave).performClick();
		assertEquals("Must enter Phone Number.", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		((EditText) a.findViewById(R.id.edtPhone)).setText("+8801711000003");
		a.findViewById(R.id.btnSave).performClick();
		assertTrue(a.isFinishing());
		String id = ((TextView) a.findViewById(R.id.txtViewUserId)).getText().toString();
		assertEquals("ADA", new DBHelper(host).getGhostFullName(id));

		Intent edit = new Intent().putExtra("USER_ID", id);
		a = Robolectric.buildActivity(UserCreationFormActivity.class, edit).setup().get();
		assertEquals("+8801711000003", ((EditText) a.findViewById(R.id.edtPhone)).getText().toString());
		((EditText) a.findViewById(R.id.edtFullName)).setText("Ada Byron");
		a.findViewById(R.id.btnSave).performClick();
		assertEquals("ADA BYRON", new DBHelper(host).getGhostFullName(id));
		assertEquals(2, new DBHelper(host).getActiveUsersDetails().rowCount());

		a = Robolectric.buildActivity(UserCreationFormActivity.class, edit).setup().get();
		a.findViewById(R.id.btnDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
		assertEquals(1, new DBHelper(host).getActiveUsersDetails().rowCount());
	}

	@Test
	public void ghostMessagesBetweenTwoNumbersGetTheirReplies() throws Exception {
		ShadowSmsManager.TextSmsParams before = sent();
		receive(host, WATCHER, message("SS"));
		assertSame(before, sent());
		approve();
		receive(host, WATCHER, message("SS"));
		receive(host, GHOST, sentMessage(WATCHER, "SSS").getMessage());
		assertEquals("Name: Gina\nTracking started...", info());
		assertEquals("[Gina]", ghosts().toString());

		fix(23.7);
		assertEquals("23.7", sentMessage(WATCHER, "RTL").getProperty("FineLatitude"));
		receive(host, WATCHER, message("CL"));
		receive(host, GHOST, sentMessage(WATCHER, "RCL").getMessage());
		assertEquals(1, new DBHelper(host).getTracks("g").rowCount());
		MarkerOptions online = ((FragmentGoogleMap) host.getFragment(IGhostTab.OnLineMap.getPosition())).getMap().getMarkers().get(0);
		assertEquals("Gina", online.getTitle());
		assertEquals(23.7, online.getPosition().latitude, 0);

		receive(host, WATCHER, message("SP"));
		receive(host, GHOST, sentMessage(WATCHER, "SPS").getMessage());
		assertEquals("Name: Gina\nTracking stoped...", info());
		assertEquals("[]", ghosts().toString());
		fix(23.9);
		sentMessage(WATCHER, "SPS");
		receive(host, WATCHER, message("SP"));
		sentMessage(WATCHER, "SPR");
		assertEquals(new LatLong(23.7, 90.4), offlineMap().getMarker("g").getLatLong());
	}

	@Test
	public void anSosTextPutsItsMarkerOnTheOfflineMap() throws Exception {
		receive(host, GHOST, "Help!\n`sos" + QuickUtil.toPositionString(23.75, 90.39));
		assertEquals(IGhostTab.OffLineMap.getPosition(), host.getPosition());
		LatLong at = ((MapsforgeViewerFragment) host.getFragment(IGhostTab.OffLineMap.getPosition())).getWidget().getMarker("sos-g").getLatLong();
		assertEquals(23.75, at.latitude, 1e-6);
		assertEquals(90.39, at.longitude, 1e-6);
	}

	@Test
	public void aLongTapOnTheOfflineMapTagsADestinationOrMarksAPlaceAndATapRemovesThem() throws Exception {
		user("me", "Me", WATCHER, "A");
		new SqliteDevice(host).setDevice("me", Global.APP_ID, new ContentValues(), true);
		GhostLogic logic = new GhostLogic(host);
		logic.savePreferences(host, host.getString(R.string.destag), true);
		MapsforgeWidget w = offlineMap();
		Dialog d = longTap(w, "Office");
		((Spinner) d.findViewById(R.id.spGhosts)).setSelection(0, false);
		idle();
		d.findViewById(R.id.btn_register).performClick();
		Message la = sentMessage(GHOST, "LA");
		assertEquals("Office", la.getProperty("MarkName"));
		String tag = la.getProperty("MarkId");
		assertEquals(new LatLong(23.75, 90.39), w.getMarker(tag).getLatLong());
		tapAndConfirm(w.getMarker(tag));
		assertNull(w.getMarker(tag));
		assertNull(new DBHelper(host).getActiveGeofencePoint());

		d = longTap(w, "Home");
		((Spinner) d.findViewById(R.id.spGhosts)).setSelection(1, false);
		idle();
		d.findViewById(R.id.btn_register).performClick();
		tag = new DBHelper(host).getActiveGeofencePoint().fetch(0)[0].toString();
		assertTrue(GeofenceUtils.ACTIVE.containsKey(tag));
		assertNotNull(w.getMarker(tag));
		tapAndConfirm(w.getMarker(tag));
		assertFalse(GeofenceUtils.ACTIVE.containsKey(tag));

		logic.savePreferences(host, host.getString(R.string.destag), false);
		logic.savePreferences(host, host.getString(R.string.markland), true);
		longTap(w, "Park").findViewById(R.id.btn_register).performClick();
		MemoryTable marks = new DBHelper(host).getActiveMarkLandPoint();
		tag = marks.fetch(0)[marks.getColumnIndex("MarkId")].toString();
		assertEquals("Park", new DBHelper(host).getMarkName(tag));
		tapAndConfirm(w.getMarker(tag));
		assertNull(w.getMarker(tag));
		assertNull(new DBHelper(host).getActiveMarkLandPoint());
	}

	@Test
	public void theDrawerListsItsItemsAndDestinationTaggingMakesALongTapOpenTheTagDialog() {
		host = TrackerAppTest.start();
		ListWidget list = (ListWidget) host.findViewById(R.id.listWidgetSlidingMenu);
		assertEquals(IDrawer.values().length, list.getCount());
		assertEquals(host.getString(R.string.menu_geofence), list.getListItems(true, true)[IDrawer.DestinationTagging.getPosition()].Value);
		drawer(IDrawer.DestinationTagging);
		assertEquals(IGhostTab.OffLineMap.getPosition(), host.getPosition());
		MapsforgeWidget w = ((MapsforgeViewerFragment) host.getFragment(IGhostTab.OffLineMap.getPosition())).getWidget();
		assertTrue(longTap(w, "Office").isShowing());
		assertFalse(new GhostLogic(host).getPreferences(host, host.getString(R.string.markland)));
	}

	@Test
	public void tappingAnActiveGhostAsksForItsLocationAndTheReplyMarksTheMaps() throws Exception {
		host = TrackerAppTest.start();
		approve();
		fix(23.7);
		tapGhost("Gina");
		assertEquals("g", sentMessage(GHOST, "CL").getProperty("UserId"));
		receive(host, WATCHER, sent().getText());
		receive(host, GHOST, sentMessage(WATCHER, "RCL").getMessage());
		assertEquals("Gina", ((FragmentGoogleMap) host.getFragment(IGhostTab.OnLineMap.getPosition())).getMap().getMarkers().get(0).getTitle());
		assertEquals(new LatLong(23.7, 90.4), offlineMap().getMarker("g").getLatLong());
	}

	@Test
	public void aNotTrackedGhostIsTappedToStartTrackingAndATrackedOneToStop() throws Exception {
		host = TrackerAppTest.start();
		approve();
		drawer(IDrawer.InActiveGhost);
		assertEquals("[Gina]", ghosts().toString());
		tapGhost("Gina");
		receive(host, WATCHER, sentMessage(GHOST, "SS").getMessage());
		receive(host, GHOST, sentMessage(WATCHER, "SSS").getMessage());
		drawer(IDrawer.InActiveGhost);
		assertEquals("[]", ghosts().toString());
		drawer(IDrawer.SpyMode);
		tapGhost("Gina");
		receive(host, WATCHER, sentMessage(GHOST, "SP").getMessage());
		receive(host, GHOST, sentMessage(WATCHER, "SPS").getMessage());
		assertEquals("Name: Gina\nTracking stoped...", info());
		assertEquals("[]", ghosts().toString());
	}

	@Test
	public void theBengaliMenuItemShowsThePagerInBengali() {
		host.onCreateOptionsMenu(new RoboMenu(host));
		shadowOf(host).clickMenuItem(R.id.item_language_bengali);
		idle();
		assertEquals("bn", Locale.getDefault().getLanguage());
		assertEquals("ঘোস্ট", ((TextView) host.getActionBar().getTabAt(IGhostTab.Ghosts.getPosition()).getCustomView()).getText());
		ListWidget drawer = (ListWidget) host.findViewById(R.id.listWidgetSlidingMenu);
		assertEquals("এসওএস", drawer.getListItems(true, true)[IDrawer.SOS.getPosition()].Value);
	}
}
