package mirerix.apps.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.gms.maps.model.MarkerOptions;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import mirerix.android.Global;
import mirerix.android.QuickUtil;
import mirerix.android.billing.InAppBillingActivity;
import mirerix.android.location.DBHelper;
import mirerix.android.location.FragmentGoogleMap;
import mirerix.android.location.GhostMainActivity;
import mirerix.android.location.GhostsTest;
import mirerix.android.location.IGhostTab;
import mirerix.android.location.UserCreationFormActivity;
import mirerix.android.sms.SMSIntercepter;
import mirerix.logic.IApp;
import mirerix.logic.sqlite.SqliteApp;
import mirerix.logic.sqlite.SqliteEntity;

/** The app as its launcher starts it: splash, database, main pager, registration and SMS. */
@RunWith(RobolectricTestRunner.class)
public class TrackerAppTest {
	private static final String ADMIN = "+8801711000001", TRACKER = "+8801711000009";

	@After
	public void reset() {
		SMSIntercepter.setReceiver(null);
	}

	/** Launches the launcher, lets the splash hand over, and returns the main pager it starts. */
	public static GhostMainActivity start() {
		TrackerActivity splash = Robolectric.buildActivity(TrackerActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(GhostMainActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(GhostMainActivity.class, next).setup().get();
	}

	@Test
	public void startsIntoThePagerRegistersThisDeviceAndRoutesEachSmsToItsHandler() throws Exception {
		GhostMainActivity pager = start();
		assertEquals("tracker", new SqliteApp(pager).getApp().getAsString("AppId"));
		ActionBar bar = pager.getActionBar();
		assertEquals(IGhostTab.values().length, bar.getTabCount());
		for (IGhostTab tab : IGhostTab.values())
			assertEquals(pager.getString(tab.getString()), bar.getTabAt(tab.getPosition()).getText());

		Intent register = shadowOf(pager).getNextStartedActivity();
		assertEquals(UserCreationFormActivity.class.getName(), register.getComponent().getClassName());
		UserCreationFormActivity form = Robolectric.buildActivity(UserCreationFormActivity.class, register).setup().get();
		((EditText) form.findViewById(R.id.edtFullName)).setText("Ada");
		((EditText) form.findViewById(R.id.edtPhone)).setText(ADMIN);
		form.findViewById(R.id.btnSave).performClick();
		String admin = new DBHelper(pager).getAdminUserId();
		assertNotNull(admin);
		assertEquals("ADA", new DBHelper(pager).getGhostFullName(admin));

		ContentValues v = new ContentValues();
		v.put("EntityName", "Car");
		v.put("Phone0", TRACKER);
		v.put("Type", "BT02A");
		v.put("IMEI", "355000000000041");
		v.put("Status", "A");
		new SqliteEntity(pager).merge("car", v);
		GhostsTest.receive(pager, TRACKER, "http://maps.google.com/maps?q=N23.71,E90.3 15-01-01 Speed:0.0 IMEI:355000000000041");
		assertEquals(1, new DBHelper(pager).getTracks("car").rowCount());
		assertEquals(IGhostTab.OnLineMap.getPosition(), pager.getPosition());

		GhostsTest.receive(pager, ADMIN, "Help!\n`sos" + QuickUtil.toPositionString(23.75, 90.39));
		assertEquals(IGhostTab.OffLineMap.getPosition(), pager.getPosition());
		List<MarkerOptions> marks = ((FragmentGoogleMap) pager.getFragment(IGhostTab.OnLineMap.getPosition())).getGoogleMap().getMarkers();
		assertEquals("SOS Location", marks.get(marks.size() - 1).getTitle());
		assertEquals(23.75, marks.get(marks.size() - 1).getPosition().latitude, 1e-6);
	}

	@Test
	public void theUpgradeMenuOpensTheStoreAndTheAppStaysTrial() throws Exception {
		GhostMainActivity pager = start();
		shadowOf(pager).getNextStartedActivity();
		pager.onCreateOptionsMenu(new RoboMenu(pager));
		shadowOf(pager).clickMenuItem(R.id.menuSettingUpgrade);
		assertEquals(InAppBillingActivity.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
		assertEquals(IApp.Constants.AppData_TRIAL_VERSION, new SqliteApp(pager).isUpgrade());
	}
}
