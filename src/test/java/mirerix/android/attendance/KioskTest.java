package mirerix.android.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import mirerix.android.Global;
import mirerix.android.card.CardActivity;
import mirerix.android.card.CardCreationFragment;
import mirerix.android.card.NfcProgramActivity;
import mirerix.android.sms.SMSIntercepter;
import mirerix.logic.BusinessLogic;
import mirerix.logic.IAttend;
import mirerix.util.Date;

@RunWith(RobolectricTestRunner.class)
public class KioskTest {
	private static final byte[] ID = { 0x04, 0x1A, 0x2B };
	private static final String CARD = "268843";
	private Activity activity;
	private BusinessLogic bl;
	private IAttend at;
	private NdefMessage written;

	@Before
	public void setUp() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(true);
		Global.initDatabase(activity);
		bl = new BusinessLogic(activity, null);
		at = bl.getAttend(false);
	}

	@After
	public void reset() {
		Global.AppSettings = new Global.Settings();
		Global.MainMenu = null;
		SMSIntercepter.setReceiver(null);
	}

	private void user() throws Exception {
		ContentValues u = new ContentValues();
		u.put("FullName", "Ada Lovelace");
		u.put("Phone0", "+8801700000000");
		u.put("Status", "A");
		bl.doUser("ada", u, false, false, false);
	}

	private void card(String no) throws Exception {
		ContentValues c = new ContentValues();
		c.put("CardNo", no);
		c.put("TagNo", no);
		c.put("ExpireDate", "2099-01-01");
		c.put("Status", "A");
		bl.doCard("ada", c, false, false, false);
	}

	private Intent tap(String action, byte[] id) {
		Bundle ndef = new Bundle();
		ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 512);
		ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
		INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[] { INfcTag.class }, (p, m, a) -> {
			if (m.getName().equals("ndefWrite"))
				written = (NdefMessage) a[1];
			return m.getReturnType() == boolean.class ? Boolean.TRUE : m.getReturnType() == int.class ? (Object) 0 : null;
		});
		Tag tag = new Tag(id, new int[] { TagTechnology.NDEF }, new Bundle[] { ndef }, 0, 0, service);
		tag.setConnectedTechnology(TagTechnology.NDEF);
		return new Intent(action).putExtra(NfcAdapter.EXTRA_TAG, tag);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String title() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private void backdate(String user) throws Exception {
		String cin = at.getLastCheckInTimestamp(user, "default");
		Date earlier = new Date(cin);
		earlier.addMinutes(-2);
		at.updateAttendance(user, "default", cin, earlier.toString(), null);
	}

	private CardActivity cards(Intent i) {
		CardActivity c = Robolectric.buildActivity(CardActivity.class, i).setup().get();
		idle();
		return c;
	}

	private void register(CardActivity c) {
		c.findViewById(R.id.btnCardRegister).performClick();
		Intent req = shadowOf(c).getNextStartedActivityForResult().intent;
		ActivityController<NfcProgramActivity> r = Robolectric.buildActivity(NfcProgramActivity.class, req).setup();
		r.newIntent(tap(NfcAdapter.ACTION_NDEF_DISCOVERED, ID));
		assertTrue(r.get().isFinishing());
		shadowOf(c).receiveResult(req, shadowOf(r.get()).getResultCode(), shadowOf(r.get()).getResultIntent());
	}

	@Test
	public void startWithoutUsersOpensAdminRegistration() {
		Activity a = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(UserCreationActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra("admin", false));
	}

	@Test
	public void kioskChecksACardInThenOutAndRefusesAnUnknownCard() throws Exception {
		user();
		card(CARD);
		ActivityController<NfcAttendanceActivity> k = Robolectric.buildActivity(NfcAttendanceActivity.class).setup();
		assertSame(k.get(), shadowOf(NfcAdapter.getDefaultAdapter(activity)).getEnabledActivity());
		k.newIntent(tap(NfcAdapter.ACTION_NDEF_DISCOVERED, ID));
		assertEquals("Checked In", title());
		String cin = at.getLastCheckInTimestamp("ada", "default");
		assertFalse(at.isCheckedOut("ada", "default", cin));

		backdate("ada");
		k.newIntent(tap(NfcAdapter.ACTION_NDEF_DISCOVERED, ID));
		assertEquals("Checked Out", title());
		assertTrue(at.isCheckedOut("ada", "default", at.getLastCheckInTimestamp("ada", "default")));

		k.newIntent(tap(NfcAdapter.ACTION_NDEF_DISCOVERED, new byte[] { 0x04, 0x00, 0x01 }));
		assertEquals("The card is not registered for any user.", title());
	}

	@Test
	public void manualCheckInAndOutWithANote() throws Exception {
		user();
		Intent i = new Intent(activity, AttendanceCheckActivity.class).putExtra("eventid", "default");
		AttendanceCheckActivity a = Robolectric.buildActivity(AttendanceCheckActivity.class, i).setup().get();
		idle();
		a.findViewById(R.id.btnCheck).performClick();
		assertEquals("Please select a user from the list first.", message());

		ListView list = (ListView) a.findViewById(R.id.listViewActiveUsers);
		list.performItemClick(list.getChildAt(0), 0, 0);
		EditText note = (EditText) a.findViewById(R.id.edtMessage);
		note.setText("bus late");
		a.findViewById(R.id.btnCheck).performClick();
		assertEquals("Checked In", title());
		String cin = at.getLastCheckInTimestamp("ada", "default");
		assertEquals("bus late", at.getDetails("ada", "default", cin).getAsString("NoteIn"));
		assertEquals("CheckOut", ((TextView) a.findViewById(R.id.btnCheck)).getText().toString());

		backdate("ada");
		note.setText("left early");
		a.findViewById(R.id.btnCheck).performClick();
		assertEquals("Checked Out", title());
		cin = at.getLastCheckInTimestamp("ada", "default");
		assertEquals("left early", at.getDetails("ada", "default", cin).getAsString("NoteOut"));
	}

	@Test
	public void cardRegisteredToAUserWithThePickedExpiry() throws Exception {
		user();
		CardActivity c = cards(new Intent());
		register(c);
		assertEquals(CARD, ((TextView) c.findViewById(R.id.textViewCardNo)).getText().toString());
		Date exp = new Date();
		exp.addYears(2);
		c.findViewById(R.id.textViewExpireDate).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(exp.getMonth() - 1, d.getDatePicker().getMonth());
		d.updateDate(2030, 0, 15);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		c.findViewById(R.id.btnCardSave).performClick();
		assertEquals("ada", bl.getCard(false).getUserOfCard(CARD));
		assertEquals("2030-1-15", bl.getCard(false).getDataForEditCard(CARD).getAsString("ExpireDate"));

		register(c);
		assertTrue(message().contains("is already in use"));
	}

	@Test
	public void tagProgrammedWithItsNumberAfterItIsRead() throws Exception {
		user();
		CardActivity c = cards(new Intent());
		register(c);
		c.findViewById(R.id.btnCardProgram).performClick();
		Intent i = shadowOf(c).getNextStartedActivity();
		assertTrue(i.getStringExtra("content").contains("$TAG$"));

		ActivityController<NfcProgramActivity> p = Robolectric.buildActivity(NfcProgramActivity.class, i).setup();
		p.get().findViewById(R.id.btnProgram).performClick();
		// with tech lists the platform would hand any tag over as TECH_DISCOVERED, never TAG_DISCOVERED
		assertNull(shadowOf(NfcAdapter.getDefaultAdapter(activity)).getTechLists());
		assertEquals(NfcAdapter.ACTION_TAG_DISCOVERED, shadowOf(NfcAdapter.getDefaultAdapter(activity)).getFilters()[0].getAction(0));
		p.newIntent(tap(NfcAdapter.ACTION_TAG_DISCOVERED, ID));
		assertEquals("You must read the tag first before write.", message());
		assertNull(written);

		p.newIntent(tap(NfcAdapter.ACTION_TECH_DISCOVERED, ID));
		p.newIntent(tap(NfcAdapter.ACTION_TAG_DISCOVERED, ID));
		String text = new String(written.getRecords()[0].getPayload());
		assertEquals("text/plain", new String(written.getRecords()[0].getType()));
		assertTrue(text, text.contains("tn=0x041a2b") && !text.contains("$TAG$"));
	}

	@Test
	public void cardNoExtraSelectsThatCardOnceTheListIsLoaded() throws Exception {
		user();
		card("111");
		card("222");
		Intent i = new Intent().putExtra("CardNo", "222");
		ListView list = (ListView) cards(i).findViewById(R.id.listViewCardNo);
		assertEquals("222", list.getSelectedItem());

		FragmentActivity f = Robolectric.buildActivity(FragmentActivity.class, i).setup().get();
		f.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CardCreationFragment()).commitNow();
		idle();
		assertEquals("222", ((Spinner) f.findViewById(R.id.spinnerCardNo)).getSelectedItem());
		assertEquals("222", ((TextView) f.findViewById(R.id.editTextTagNo)).getText().toString());
		((CompoundButton) f.findViewById(R.id.btnNewCard)).setChecked(true);
		f.findViewById(R.id.btnCardProgram).performClick();
		assertTrue(message().endsWith("Save this card first."));
	}
}
