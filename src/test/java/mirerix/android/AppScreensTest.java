package mirerix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import mirerix.android.attendance.AttendanceHistoryActivity;
import mirerix.android.attendance.R;
import mirerix.android.attendance.UserCreationActivity;
import mirerix.android.billing.InAppBillingActivity;
import mirerix.android.widget.PasswordWidget;
import mirerix.logic.BusinessLogic;
import mirerix.logic.IApp;
import mirerix.logic.sqlite.SqliteApp;
import mirerix.logic.sqlite.SqliteAttend;
import mirerix.logic.sqlite.SqliteUser;
import stubs.billing.StoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {
	private Activity activity;
	private MenuAction menu;

	@Before
	public void setUp() throws Exception {
		reset();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Global.initDatabase(activity);
		assertNotNull(Global.Database);
		PopupMenu popup = new PopupMenu(activity, new View(activity));
		activity.getMenuInflater().inflate(R.menu.activity_main, popup.getMenu());
		menu = new MenuAction(activity, popup.getMenu());
	}

	@After
	public void reset() throws Exception {
		Global.RELEASE = false;
		Trial.PRO_VERSION = Trial.ENT_VERSION = false;
		Global.AppSettings = new Global.Settings();
		Global.MainMenu = null;
		Global.APP_TITLE_ID = 0;
		paid(false);
	}

	private static void paid(boolean yes) throws Exception {
		Field f = StoreStandIn.class.getDeclaredField("paid_");
		f.setAccessible(true);
		f.setBoolean(null, yes);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private String password(int item, String text) {
		assertTrue(menu.doAction(activity, item));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((PasswordWidget) shadowOf(d).getView()).setText(text);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return ShadowAlertDialog.getLatestAlertDialog() == d ? null : latestMessage();
	}

	@Test
	public void userCreationSavesAUserAndRefusesABadEmail() throws Exception {
		UserCreationActivity a = Robolectric.buildActivity(UserCreationActivity.class).setup().get();
		String id = ((EditText) a.findViewById(R.id.edtUserId)).getText().toString();
		((EditText) a.findViewById(R.id.edtFullName)).setText("Ada Lovelace");
		((EditText) a.findViewById(R.id.edtPhone)).setText("+8801700000000");
		((EditText) a.findViewById(R.id.edtEmail)).setText("not-an-email");
		a.findViewById(R.id.btnSave).performClick();
		assertTrue(latestMessage().contains("not-an-email"));
		assertFalse(a.isFinishing());
		assertNull(new SqliteUser(a).getUserDetails(id));

		((EditText) a.findViewById(R.id.edtEmail)).setText("ada@example.com");
		a.findViewById(R.id.btnSave).performClick();
		assertTrue(a.isFinishing());
		ContentValues v = new SqliteUser(a).getUserDetails(id);
		assertEquals("Ada Lovelace", v.getAsString("FullName"));
		assertEquals("ada@example.com", v.getAsString("Email0"));
	}

	@Test
	public void historyShowsOneUsersDaysAndExportsCsv() throws Exception {
		ContentValues u = new ContentValues();
		u.put("FullName", "Ada Lovelace");
		u.put("Phone0", "+8801700000000");
		new BusinessLogic(activity, Global.ConnectionKey).doUser("ada", u, false, false, false);
		String[][] days = { { "2024-03-04 09:00:00", "2024-03-04 17:30:00" }, { "2024-03-05 10:00:00", "2024-03-05 12:00:00" } };
		for (String[] d : days) {
			ContentValues v = new ContentValues();
			v.put("CheckIn", d[0]);
			v.put("CheckOut", d[1]);
			v.put("EntryType", "O");
			new SqliteAttend(activity).merge("ada", "default", v);
		}
		Global.APP_TITLE_ID = R.string.app_name;
		Intent i = new Intent(activity, AttendanceHistoryActivity.class).putExtra("userid", "ada").putExtra("eventid", "default");
		AttendanceHistoryActivity h = Robolectric.buildActivity(AttendanceHistoryActivity.class, i).setup().get();
		idle();
		assertEquals("Total Days: 2", ((TextView) h.findViewById(R.id.textViewDayCount)).getText().toString());
		assertEquals("Total Hours: 10.5 (10:30)", ((TextView) h.findViewById(R.id.textViewHourCount)).getText().toString());
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			h = Robolectric.buildActivity(AttendanceHistoryActivity.class, i).setup().get();
			idle();
			assertEquals("Total Hours: 10.5 (10:30)", ((TextView) h.findViewById(R.id.textViewHourCount)).getText().toString());
		} finally {
			Locale.setDefault(locale);
		}

		h.findViewById(R.id.imageButtonSdcard).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		File csv = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ATTENDANCE.csv");
		String text = new String(Files.readAllBytes(csv.toPath()));
		assertTrue(text, text.contains("2024-03-04") && text.contains("2024-03-05") && text.contains("8:30"));
	}

	@Test
	public void lockAndUnlockWithAPassword() {
		assertEquals("Blank password! Device will not be locked.", password(R.id.menuSettingLock, ""));
		assertFalse(Global.AppSettings.Locked);

		assertNull(password(R.id.menuSettingLock, "1234"));
		assertTrue(Global.AppSettings.Locked);
		assertEquals("1234", activity.getSharedPreferences(Global.APP_SETTINGS, 0).getString("Password", null));
		assertTrue(menu.getMenu().findItem(R.id.menuSettingUnlock).isVisible());

		assertEquals("Password did not match.", password(R.id.menuSettingUnlock, "9999"));
		assertTrue(Global.AppSettings.Locked);
		assertNull(password(R.id.menuSettingUnlock, "1234"));
		assertFalse(Global.AppSettings.Locked);
	}

	@Test
	public void upgradeOpensBillingAndTheStoreStandInLeavesTrial() throws Exception {
		assertTrue(menu.doAction(activity, R.id.menuSettingUpgrade));
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(InAppBillingActivity.class.getName(), i.getComponent().getClassName());
		InAppBillingActivity b = Robolectric.buildActivity(InAppBillingActivity.class, i).setup().get();
		View buyPro = ((ViewGroup) ((ViewGroup) b.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		buyPro.performClick();
		assertEquals("The purchase was not completed.", latestMessage());
		assertEquals(IApp.Constants.AppData_TRIAL_VERSION, new SqliteApp(activity).isUpgrade());
		assertFalse(Trial.PRO_VERSION);
		assertFalse(b.isFinishing());

		paid(true);
		buyPro.performClick();
		assertEquals(IApp.Constants.AppData_PRO_VERSION, new SqliteApp(activity).isUpgrade());
		assertTrue(Trial.PRO_VERSION);
		assertTrue(b.isFinishing());
		assertFalse(menu.doAction(activity, R.id.menuSettingUpgrade));
		assertEquals("You are already running PROFESSIONAL version.", latestMessage());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void trialChecksGateOnlyAReleaseTrial() throws Exception {
		Global.MainMenu = menu;
		Global.RELEASE = true;
		assertFalse(Trial.checkNonTrialVersion(activity));
		assertEquals(InAppBillingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		Trial.checkUserLimitRestriction(activity, Global.ConnectionKey);
		assertEquals(InAppBillingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		Trial.PRO_VERSION = true;
		assertTrue(Trial.checkNonTrialVersion(activity));
		Trial.PRO_VERSION = false;
		Global.RELEASE = false;
		assertTrue(Trial.checkNonTrialVersion(activity));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
