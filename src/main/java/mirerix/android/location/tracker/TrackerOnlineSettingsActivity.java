/*
 * Lets the user send one configuration command to a tracker, after a PIN check. onCreate reads the
 * tracker's id, name, phone, type, IMEI and password from the launching intent's extras and shows
 * them. A PIN verified by TrackerLogic against the IMEI swaps the setup panel for the settings
 * panel. The two spinner listeners write the shared fields category and interval, and the submit
 * handler reads them. Submit maps the category to one ITracking call on the instance for the
 * tracker type, then closes the screen.
 */
package mirerix.android.location.tracker;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import mirerix.MirerixException;
import mirerix.android.attendance.R;

import welronia.visualization.Dialogs;

public class TrackerOnlineSettingsActivity extends Activity {

	/**
	 * Keys of the extras expected on the launching intent; onCreate reads all six.
	 */
	private static final String PARAM_ID = "TRACKER_ID";
	private static final String PARAM_NAME = "TRACKER_NAME";
	private static final String PARAM_PHONE = "TRACKER_PHONE";
	private static final String PARAM_TYPE = "TRACKER_TYPE";
	private static final String PARAM_IMEI = "TRACKER_IMEI";
	private static final String PARAM_PASSWORD = "TRACKER_PASSWORD";

	/**
	 * Text of the selected item of the category spinner, compared at submit time with the entries
	 * of array_tracker_online_settings.
	 */
	private String category;
	/**
	 * Address and port passed unchanged to setIpPort when the first category is submitted.
	 */
	private static final String IP = "203.0.113.10";
	private static final String PORT = "7002";

	private String trackerName;
	private String trackerPhone;
	private String trackerImei;
	private String trackerType;
	private String trackerId;
	private String trackerPassword;
	/**
	 * Message picked once in onCreate from the phone's prefix, and sent when the second category
	 * is submitted.
	 */
	private String apnmsg;

	private TextView txtTrackerType;
	private TextView txtTrackerPhone;
	private TextView txtTrackerName;

	private TextView txtTime;

	private EditText edtIMEI;
	private EditText edtPIN;
	private EditText edtPW;

	private Button btnSubmitVerify, btnSubmitData;

	private RelativeLayout relOnlineTracking, relSettings, relSetup;

	private CheckBox cbShowPwd;

	private Spinner spinnerCategory, spinTimeInterval;

	/**
	 * Entry of array_tracker_online_time_interval matching the chosen interval item, passed as
	 * both interval arguments of setOnLineTracking. It stays 0 until an item matches.
	 */
	int interval;

	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mirerix_tracker_online_settings);

		bundle = this.getIntent().getExtras();

		trackerId = bundle.getString(PARAM_ID);
		trackerName = bundle.getString(PARAM_NAME);
		trackerPhone = bundle.getString(PARAM_PHONE);
		trackerType = bundle.getString(PARAM_TYPE);
		trackerImei = bundle.getString(PARAM_IMEI);
		trackerPassword = bundle.getString(PARAM_PASSWORD);

		// Must run after the extras are read, because it needs trackerPhone.
		apnmsg = getApnMsg(trackerPhone);

		txtTrackerType = (TextView) this.findViewById(R.id.txtViewTrackerType);
		txtTrackerPhone = (TextView) this
				.findViewById(R.id.txtViewTrackerPhone);
		txtTrackerName = (TextView) this.findViewById(R.id.txtViewTrackerName);

		txtTime = (TextView) this.findViewById(R.id.txtTime);

		edtIMEI = (EditText) this.findViewById(R.id.edtIMEI);
		edtPIN = (EditText) this.findViewById(R.id.edtPIN);
		edtPW = (EditText) this.findViewById(R.id.edtPassword);

		btnSubmitVerify = (Button) this.findViewById(R.id.btnSubmit);
		btnSubmitData = (Button) this.findViewById(R.id.btnSubmitData);

		spinnerCategory = (Spinner) this.findViewById(R.id.spinnerCategory);
		spinTimeInterval = (Spinner) this.findViewById(R.id.spinTimeInterval);

		cbShowPwd = (CheckBox) this.findViewById(R.id.cbShowPwd);

		relOnlineTracking = (RelativeLayout) this
				.findViewById(R.id.relOnlineTracking);
		relSettings = (RelativeLayout) this.findViewById(R.id.relOnlineSettings);
		relSetup = (RelativeLayout) this.findViewById(R.id.relativeLayoutSetup);

		String trackerNameLabel = this.getResources().getString(
				R.string.tracker_setting_textview_trackername);
		String trackerPhoneLabel = this.getResources().getString(
				R.string.tracker_setting_textview_phone);
		String trackerTypeLabel = this.getResources().getString(
				R.string.tracker_setting_textview_trackertype);

		txtTrackerName.setText(trackerNameLabel + " " + this.trackerName);
		txtTrackerPhone.setText(trackerPhoneLabel + " " + this.trackerPhone);
		txtTrackerType.setText(trackerTypeLabel + " " + this.trackerType);

		// The submit handler sends trackerPassword from the extras, not the text of this field, so
		// edits here do not change what is sent.
		edtPW.setText(this.trackerPassword);
		edtIMEI.setText(this.trackerImei);

		cbShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// Unchecked masks the password; checked shows it as plain text.
				if (!isChecked)
					edtPW.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				else
					edtPW.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());

			}
		});

		final ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(this, R.array.array_tracker_online_settings,
						android.R.layout.simple_spinner_dropdown_item);
		spinnerCategory.setAdapter(adapter);

		spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Only the third entry (index 2) shows relOnlineTracking, the interval panel. For
				// example, picking entry 0 hides it, so interval keeps its last value.
				category = adapter.getItem(position).toString();
				String[]settingTypes = getResources().getStringArray(R.array.array_tracker_online_settings);
				if (!category.equals(settingTypes[2])) {
					relOnlineTracking.setVisibility(View.GONE);
				} else
					relOnlineTracking.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		final ArrayAdapter<CharSequence> adapter_ti = ArrayAdapter
				.createFromResource(this,
						R.array.array_tracker_online_tracking_catagory,
						android.R.layout.simple_spinner_dropdown_item);
		spinTimeInterval.setAdapter(adapter_ti);

		spinTimeInterval
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						String timeInterval = adapter_ti.getItem(position)
								.toString();

						String[] intervalCategory = getResources()
								.getStringArray(
										R.array.array_tracker_online_tracking_catagory);
						String[] time = getResources().getStringArray(
								R.array.array_tracker_online_time);
						int[] intervalTime = getResources().getIntArray(
								R.array.array_tracker_online_time_interval);

						// Compares the selected text with the first four categories; a match at
						// index i sets interval to intervalTime[i] and shows time[i]. For example,
						// the second item gives intervalTime[1]. An item past the fourth leaves
						// both unchanged.
						if (timeInterval.equals(intervalCategory[0])) {
							interval = intervalTime[0];
							txtTime.setText(time[0]);
						} else if (timeInterval.equals(intervalCategory[1])) {
							interval = intervalTime[1];
							txtTime.setText(time[1]);
						} else if (timeInterval.equals(intervalCategory[2])) {
							interval = intervalTime[2];
							txtTime.setText(time[2]);
						} else if (timeInterval.equals(intervalCategory[3])) {
							interval = intervalTime[3];
							txtTime.setText(time[3]);
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		btnSubmitVerify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					String pin = edtPIN.getText().toString().trim();

					// A PIN that is empty or only whitespace shows the error and moves focus,
					// without calling TrackerLogic.
					if (pin.length() == 0) {
						String error_msg = getResources().getString(
								R.string.tracker_relay_pin_error);
						edtPIN.setError(error_msg);
						edtPIN.requestFocus();
					} else {

						TrackerLogic logic = new TrackerLogic(
								TrackerOnlineSettingsActivity.this);
						// When the PIN is verified, the settings panel replaces the setup panel. A
						// false result changes nothing on screen, and any exception opens an error
						// dialog.
						if (logic.isVerifiedOnlinePin(pin, trackerImei)) {
							relSettings.setVisibility(View.VISIBLE);
							relSetup.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Dialogs.openError(TrackerOnlineSettingsActivity.this, e.getLocalizedMessage());
				}
			}
		});

		btnSubmitData.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// valueOf needs trackerType to be the exact name of a TRACKERS constant.
					ITracking.TRACKERS tracker = ITracking.TRACKERS
							.valueOf(trackerType);
					ITracking tracking = ITracking.TRACKERS.getInstance(
							TrackerOnlineSettingsActivity.this, tracker);

					String[] categories = getResources().getStringArray(
							R.array.array_tracker_online_settings);

					// The order of array_tracker_online_settings decides the command: 0 sets IP
					// and port, 1 sets the APN, 2 starts online tracking with interval, 3 resets
					// GPRS with 0. A category matching none of these sends nothing, and the screen
					// still finishes.
					if (category.equals(categories[0])) {
						tracking.setIpPort(trackerPhone, trackerPassword, IP,
								PORT);
					} else if (category.equals(categories[1])) {
						tracking.setApn(trackerPhone, trackerPassword, apnmsg);
					} else if (category.equals(categories[2])) {
						tracking.setOnLineTracking(trackerPhone,
								trackerPassword, interval, interval);
					} else if (category.equals(categories[3])) {
						tracking.setResetGPRS(trackerPhone, trackerPassword, 0);
					}

					// The screen closes only when no MirerixException was thrown. On error it stays
					// open behind the dialog.
					finish();

				} catch (MirerixException e) {
					Dialogs.openError(TrackerOnlineSettingsActivity.this, e.getLocalizedMessage());
				}

			}
		});

	}

	/**
	 * Checks the phone number against the first five operator prefixes in array order; the first
	 * prefix that matches picks the message at the same index, and no match gives "". For example,
	 * a number starting with operators[1] but not operators[0] gets messages[1].
	 */
	public String getApnMsg(String phoneNumber) {
		String msg = "";
		String[] operators, messages;

		operators = getResources().getStringArray(
				R.array.array_tracker_operator_code);

		messages = getResources().getStringArray(
				R.array.array_tracker_operator_apn_msg);

		msg = (phoneNumber.startsWith(operators[0])) ? messages[0]
				: (phoneNumber.startsWith(operators[1])) ? messages[1]
						: (phoneNumber.startsWith(operators[2])) ? messages[2]
								: (phoneNumber.startsWith(operators[3])) ? messages[3]
										: (phoneNumber.startsWith(operators[4])) ? messages[4]
												: "";

		return msg;
	}

}
