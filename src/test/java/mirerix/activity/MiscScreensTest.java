package mirerix.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import mirerix.android.Global;
import mirerix.android.MenuAction;
import mirerix.android.attendance.R;
import mirerix.android.widget.ListWidget;
import mirerix.logic.BusinessLogic;
import mirerix.visualization.AbstractActivity;

@RunWith(RobolectricTestRunner.class)
public class MiscScreensTest {
	private Activity activity;
	private MenuAction menu;

	public static class SupportHost extends FragmentAsActivity {
		protected Object getFragment() {
			return new android.support.v4.app.Fragment();
		}
	}

	@Before
	public void setUp() throws Exception {
		reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Global.initDatabase(activity);
		PopupMenu popup = new PopupMenu(activity, new View(activity));
		activity.getMenuInflater().inflate(R.menu.activity_main, popup.getMenu());
		menu = new MenuAction(activity, popup.getMenu());
		BusinessLogic bl = new BusinessLogic(activity, null);
		for (String id : new String[] { "Ada", "Bob" }) {
			ContentValues u = new ContentValues();
			u.put("FullName", id);
			u.put("Phone0", "555" + id);
			u.put("Status", "A");
			bl.doUser(id, u, false, false, false);
		}
	}

	@After
	public void reset() {
		Global.APP_ID = "soalibapps";
		Global.APP_TITLE_ID = 0;
	}

	private <T extends Activity> T open(int item, Class<T> c) {
		assertTrue(menu.doAction(activity, item));
		return Robolectric.buildActivity(c, shadowOf(activity).getNextStartedActivity()).setup().get();
	}

	private static String html(Activity a) {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((WebView) a.findViewById(R.id.dataViewWidget1)).getLastLoadDataWithBaseURL().data;
	}

	private static String latest() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage();
	}

	@Test
	public void topStaysTheLiveActivityWhenTheOlderOneEndsFirst() {
		org.robolectric.android.controller.ActivityController<AbstractActivity> first = Robolectric.buildActivity(AbstractActivity.class).create();
		org.robolectric.android.controller.ActivityController<AbstractActivity> second = Robolectric.buildActivity(AbstractActivity.class).create();
		first.destroy();
		assertSame(second.get(), AbstractActivity.getTop());
		second.destroy();
	}

	@Test
	public void sosGoesToTheCheckedUsersWithThePosition() {
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		String provider = lm.getBestProvider(new Criteria(), false);
		Location loc = new Location(provider);
		loc.setLatitude(23.8103);
		loc.setLongitude(90.4125);
		shadowOf(lm).setLastKnownLocation(provider, loc);
		SOSActivity a = Robolectric.buildActivity(SOSActivity.class).setup().get();
		for (ListWidget.ListItem i : ((ListWidget) a.findViewById(R.id.listWidgetActiveUsers)).getListItems(true, true))
			i.Checked = i.Info.equals("Ada");
		((EditText) a.findViewById(R.id.edtSOSText)).setText("HELP!");
		a.findViewById(R.id.ivwSOS).performClick();
		ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("555Ada", sms.getDestinationAddress());
		assertTrue(sms.getText().startsWith("HELP!\n" + SOSActivity.SOS));
		assertArrayEquals(new double[] { 23.8103, 90.4125 }, SOSActivity.parseSOS(sms.getText()), 1e-6);
		assertEquals("Information: OK: Ada\n", latest());
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());

		shadowOf(lm).setLastKnownLocation(provider, null);
		a.findViewById(R.id.ivwSOS).performClick();
		assertEquals(a.getString(R.string.msg_sos_gps_off), ShadowToast.getTextOfLatestToast());
		assertEquals("HELP!\n", shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}

	@Test
	public void settingsAreSavedAndCallTheirCallback() {
		activity.getSharedPreferences("mirerix.android.attendance.AttendanceSettingsFragment", 0).edit()
				.putString("port", "8080").putString("pin", "TRUE").putString("gone", "x").commit();
		Activity a = open(R.id.menuSettingPreference, mirerix.android.attendance.AttendanceSettingsActivity.class);
		PreferenceFragment f = (PreferenceFragment) a.getFragmentManager().findFragmentById(android.R.id.content);
		EditTextPreference port = (EditTextPreference) f.findPreference("port");
		assertEquals("8080", port.getText());
		assertTrue(((CheckBoxPreference) f.findPreference("pin")).isChecked());
		assertEquals("Server port ", port.getSummary());

		port.setText("9090");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("9090", PreferenceManager.getDefaultSharedPreferences(a).getString("port", null));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void upgradeShowsTheLogoOfTheAppIdOrAnError() {
		Global.APP_TITLE_ID = R.string.app_name;
		Global.APP_ID = "launcher";
		UpgradeActivity a = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Tracker [TRIAL]", ((TextView) a.findViewById(R.id.textViewApplicationName)).getText().toString());
		assertNotNull(((android.widget.ImageView) a.findViewById(R.id.imageViewApplicationLogo)).getDrawable());

		Global.APP_ID = "none";
		a = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
		assertTrue(latest().startsWith("Error: "));
		assertEquals("", ((TextView) a.findViewById(R.id.textViewApplicationName)).getText().toString());
	}

	@Test
	public void dataWidgetShowsTheChosenTable() throws Exception {
		ContentValues u = new ContentValues();
		u.put("FullName", "Cy <cy@example.com>");
		u.put("Phone0", "555Cy");
		new BusinessLogic(activity, null).doUser("Cy", u, false, false, false);
		DataWidgetActivity a = open(R.id.menuTestItem1, DataWidgetActivity.class);
		Spinner s = (Spinner) a.findViewById(R.id.spinnerUserid);
		for (int i = 0; i < s.getCount(); i++)
			if ("People".equals(s.getItemAtPosition(i))) s.setSelection(i);
		String h = html(a);
		assertTrue(h, h.contains("Table Name: <strong>People</strong>") && h.contains("555Bob"));
		assertTrue(h, h.contains("<td>Cy &lt;cy@example.com&gt;</td>"));
	}

	@Test
	public void dataSearchFindsTextRunsSqlAndReportsABadQuery() {
		DataSearchWidgetActivity a = open(R.id.menuTestItem2, DataSearchWidgetActivity.class);
		TextView q = (TextView) a.findViewById(R.id.edtPassword);
		q.setText("bob");
		a.findViewById(R.id.btnNewCard).performClick();
		String found = html(a);
		assertTrue(found, found.contains("<td>555Bob</td>") && !found.contains("Ada"));

		q.setText("SELECT FullName FROM People WHERE UserId = 'Bob'");
		a.findViewById(R.id.button2).performClick();
		String h = html(a);
		assertTrue(h, h.contains("<td>Bob</td>") && !h.contains("Ada"));

		q.setText("SELECT FROM");
		a.findViewById(R.id.button2).performClick();
		assertTrue(latest().startsWith("Error: "));
	}

	@Test
	public void webLoginOpensTheAccountPage() {
		assertTrue(menu.doAction(activity, R.id.item_mirerix_web));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.findViewById(R.id.buttonLogin).performClick();
		assertEquals("https://portal.example/index.php/account/?tmpl=component",
				shadowOf((WebView) d.findViewById(R.id.webViewWebInterface)).getLastLoadedUrl());
	}

	@Test
	public void supportFragmentIsPlacedInTheContent() {
		SupportHost h = Robolectric.buildActivity(SupportHost.class).setup().get();
		assertNotNull(h.getSupportFragmentManager().findFragmentById(android.R.id.content));
	}
}
