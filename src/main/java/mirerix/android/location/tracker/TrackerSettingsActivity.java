/*
 * Shows a settings screen for one tracker and turns each form submission into a command on an
 * ITracking object. The tracker's id, name, phone, type, IMEI and password arrive as intent
 * extras. Each submit handler reads the fields that onCreate fills, resolves a TRACKERS constant
 * from trackerType with valueOf, asks TRACKERS.getInstance for the ITracking and calls one
 * operation such as changePassword, makeAdmin, setRelay or setGeofence. A setting-type spinner
 * decides which RelativeLayout section is visible, and the list it offers depends on the tracker
 * type. Any MirerixException is shown through Dialogs.openError, and most successful commands
 * close the screen with finish.
 */
package mirerix.android.location.tracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;

import mirerix.MirerixException;
import mirerix.android.attendance.R;
import mirerix.android.location.tracker.ITracking.TRACKERS;

import welronia.visualization.Dialogs;

/**
 * The activity is itself the click listener only for the reset and format buttons. Every other
 * button gets its own anonymous listener in onCreate.
 */
public class TrackerSettingsActivity extends Activity implements OnClickListener{

	/**
	 * Keys of the intent extras read once in onCreate. A missing key leaves the matching tracker
	 * field null.
	 */
	private static final String PARAM_TRACKER_ID = "TRACKER_ID";
	private static final String PARAM_TRACKER_NAME = "TRACKER_NAME";
	private static final String PARAM_TRACKER_PASSWORD = "TRACKER_PASSWORD" ;
	private static final String PARAM_TRACKER_PHONE = "TRACKER_PHONE";
	private static final String PARAM_TRACKER_TYPE = "TRACKER_TYPE";
	private static final String PARAM_TRACKER_IMEI = "TRACKER_IMEI";


	private Bundle bundle;
	private String trackerId;
	private String trackerName;
	private String trackerPhone;
	private String trackerType;
	private String trackerImei;
	private String trackerPassword;
	/**
	 * Set by the new-password handler just before it calls changePassword, which reads it. The
	 * field must be assigned before that call.
	 */
	private String newTrackerPassword;
	/**
	 * Text of the current setting-type item, compared against the entries of
	 * array_tracker_settings_type.
	 */
	private String settingType;
	/**
	 * Unit label that getSemidiameter appends. The geofence radio group sets it from string
	 * resources, and so does the end of onCreate.
	 */
	private String unitGeofence = "";

	/**
	 * Geofence radius step per seek bar notch: 50 in meter mode and 0.5 in kilometer mode, so the
	 * radius is (progress + 1) * uparam.
	 */
	double uparam = 50;
	double dparam = 0;


	//Button and Spinner And Check boxes Object
	private Button btnSubmitPassowrd;
	private Button btnResumePassword;
	private Button btnSubmitAdmin;
	private Button btnCancelAdmin;
	private Button btnSubmitReset;
	private Button btnSubmitFormat;
	private Button btnRelayPow;
	private Button btnRelayAcc;
	private Button btnModeSubmit;
    private Button btnAddCentralNumber;
    private Button btnDeleteCentralNumber;
	private Button btnSubmitGeofnce;
	private Button btnCancelGeofnce;

	private Button btnTimeZone;


	private Spinner spTrackerSettingType;
	private Spinner spinnerAdminCountry;
	private Spinner spinnerCentralCountry;

	//Relative layout Object
	private RelativeLayout rlPassword;
	private RelativeLayout rlAdmin;
	private RelativeLayout rlReset;
	private RelativeLayout rlFormat;
	private RelativeLayout rlResetFormat;
	private RelativeLayout rlChangePasswrod;
	private RelativeLayout rls;
	private RelativeLayout rlrelayAll;
	private RelativeLayout rlrelay;
	private RelativeLayout rlMovementMode;
	private RelativeLayout rlCentralNumber;
	private RelativeLayout rlGeofence;
	private RelativeLayout rlTimeZone;

	//Edit Text Object
	private EditText edtOldPassword;
	private EditText edtTrackerPassword;
	private EditText edtNewPassword;
	private EditText edtAdminPhone;
	private EditText edtPIN;
	private EditText edtCentralNumTrackerPassword;
	private EditText edtCentralPhone;


	//Text View Object
	private TextView txtTrackerType;
	private TextView txtTrackerPhone;
	private TextView txtTrackerName;
	private TextView txtGeofence;
	private TextView txtAdminPlus;
	private TextView txtAdminCountryCode;
	private TextView txtCentralPlus;
	private TextView txtCentralCountryCode;

	//Check Box Object
	private CheckBox checkBoxShowOldPassword;
	private CheckBox checkBoxShowNewPassword;
	private CheckBox checkBoxResumePassword;
	private CheckBox checkboxShowPassword;
	private CheckBox checkBoxFormat;
	private CheckBox checkBoxAcc;
	private CheckBox checkboxCentralNumShowPassword;

	//Toggle Button Object
	private ToggleButton switchPow;
	private ToggleButton switchAcc;

	private RadioGroup rgMode,rgGeofence;
	private RadioButton rbTracking,rbVoice;

	private ImageButton ibtnVoice;

	/**
	 * Its progress drives the geofence radius, and progress 0 maps to one full step, not to zero.
	 */
	private SeekBar sbGeofence;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mirerix_tracker_settings_layout);

		// Fetched once here and captured by the setting-type listener for selectDefaultCountry.
		// The two country spinner listeners fetch their own instance on each selection.
		CountryHandler mCountryHandler = CountryHandler.getInstance(TrackerSettingsActivity.this);

		// The tracker fields are copied from the extras once, and every handler below uses them
		// unchanged.
		bundle = getIntent().getExtras();
		trackerId = bundle.getString(PARAM_TRACKER_ID);
		trackerName = bundle.getString(PARAM_TRACKER_NAME);
		trackerPhone = bundle.getString(PARAM_TRACKER_PHONE);
		trackerType = bundle.getString(PARAM_TRACKER_TYPE);
		trackerImei =  bundle.getString(PARAM_TRACKER_IMEI);
		trackerPassword = bundle.getString(PARAM_TRACKER_PASSWORD);


		btnSubmitPassowrd = (Button)findViewById(R.id.btnSubmitPassword);
		btnResumePassword = (Button)findViewById(R.id.btnResumePassword);
		btnSubmitAdmin = (Button)findViewById(R.id.btnSubmitAdmin);
		btnCancelAdmin = (Button)findViewById(R.id.btnCancelAdmin);
		btnSubmitReset = (Button)findViewById(R.id.btnSubmitReset);
		btnSubmitFormat = (Button)findViewById(R.id.btnSubmitFormat);
		btnRelayPow = (Button)findViewById(R.id.buttonRelayPowSubmit);
		btnRelayAcc = (Button)findViewById(R.id.btnRelayAccSubmit);
		btnModeSubmit=(Button)findViewById(R.id.btnModeSubmit);
		btnAddCentralNumber =(Button) findViewById(R.id.btnAddCentralNumber);
		btnDeleteCentralNumber = (Button)findViewById(R.id.btnDeleteCentralNumber);
		btnSubmitGeofnce = (Button)findViewById(R.id.btnSubmitGeofnce);
		btnCancelGeofnce = (Button)findViewById(R.id.btnCancelGeofence);
		
		btnTimeZone = (Button)findViewById(R.id.btnTimeZone);

		spTrackerSettingType =(Spinner)findViewById(R.id.spinnerTrackerSettingType);
		spinnerAdminCountry = (Spinner)findViewById(R.id.spinnerAdminCountry);
		spinnerCentralCountry = (Spinner)findViewById(R.id.spinnerCentralCountry);

		rlPassword = (RelativeLayout)findViewById(R.id.relativeLayoutPassword);
		rlAdmin = (RelativeLayout)findViewById(R.id.relativeLayoutAdmin);
		rlReset = (RelativeLayout)findViewById(R.id.relativeLayoutReset);
		rlFormat = (RelativeLayout)findViewById(R.id.relativeLayoutFormat);
		rlResetFormat = (RelativeLayout)findViewById(R.id.relativeLayoutResetFormat);
		rlChangePasswrod = (RelativeLayout)findViewById(R.id.relativeLayoutChangePassword);
		rls = (RelativeLayout)findViewById(R.id.relativeLayouts);
		rlrelayAll = (RelativeLayout)findViewById(R.id.relativeLayoutRelay);
		rlrelay = (RelativeLayout)findViewById(R.id.rlRelay);
		rlMovementMode = (RelativeLayout)findViewById(R.id.relativeLayoutMovementMode);
		rlCentralNumber = (RelativeLayout)findViewById(R.id.relativeLayoutCentralNumber);
		rlGeofence = (RelativeLayout)findViewById(R.id.relativeLayoutGeofence);
		rlTimeZone = (RelativeLayout)findViewById(R.id.rlTimeZone);

		edtOldPassword = (EditText)findViewById(R.id.edtOldPassword);
		edtTrackerPassword = (EditText)findViewById(R.id.edtTrackerPassword);
		edtNewPassword = (EditText)findViewById(R.id.edtNewPassword);
		edtAdminPhone = (EditText)findViewById(R.id.edtAdminPhone);
		edtPIN = (EditText)findViewById(R.id.edt_PIN);
		edtCentralNumTrackerPassword = (EditText)findViewById(R.id.edtCentralNumTrackerPassword);
		edtCentralPhone = (EditText)findViewById(R.id.edtCentralPhone);
		

		txtTrackerType = (TextView)findViewById(R.id.txtViewTrackerType);
		txtTrackerPhone = (TextView)findViewById(R.id.txtViewTrackerPhone);
		txtTrackerName = (TextView)findViewById(R.id.txtViewTrackerName);
		txtGeofence = (TextView)findViewById(R.id.tvGeofence);
		
		txtAdminPlus = (TextView)findViewById(R.id.txtAdminPlus);
		txtAdminCountryCode = (TextView)findViewById(R.id.txtAdminCountryCode);
		txtCentralPlus = (TextView)findViewById(R.id.txtCentralPlus);
		txtCentralCountryCode = (TextView)findViewById(R.id.txtCentralCountryCode);
		


		String trackerName_ = getResources().getString(R.string.tracker_setting_textview_trackername);
		String trackerPhone_ = getResources().getString(R.string.tracker_setting_textview_phone);

		// The type label keeps the text the layout gave it and appends a space and the type. The
		// name and phone labels start from string resources instead.
		String trackerType_ = txtTrackerType.getText().toString().trim();
		txtTrackerType.setText((new StringBuilder(trackerType_).append(" ").append(trackerType)).toString());
		txtTrackerName.setText((new StringBuilder(trackerName_).append(" ").append(trackerName)).toString());
		txtTrackerPhone.setText((new StringBuilder(trackerPhone_).append(" ").append(trackerPhone)).toString());

		checkBoxShowOldPassword = (CheckBox)findViewById(R.id.checkboxShowOldPassword);
		checkBoxShowNewPassword = (CheckBox)findViewById(R.id.checkboxShowNewPassword);
		checkBoxResumePassword = (CheckBox)findViewById(R.id.checkBoxResumePassword);
		checkboxShowPassword = (CheckBox)findViewById(R.id.checkboxShowPassword);
		checkBoxFormat = (CheckBox)findViewById(R.id.checkBoxFormat);
		checkBoxAcc = (CheckBox)findViewById(R.id.checkBoxAcc);	
		checkboxCentralNumShowPassword = (CheckBox)findViewById(R.id.checkboxCentralNumShowPassword);

		switchPow = (ToggleButton)findViewById(R.id.switchPow);
		switchAcc = (ToggleButton)findViewById(R.id.switchAcc);

		rgMode=(RadioGroup)findViewById(R.id.radioGroupMode);
		rgGeofence=(RadioGroup)findViewById(R.id.rgGeofence);

		rbTracking = (RadioButton)findViewById(R.id.rbTracking);
		rbVoice = (RadioButton)findViewById(R.id.rbVoice);

		ibtnVoice = (ImageButton)findViewById(R.id.ibtnVoiceSurveillance);
		
		sbGeofence = (SeekBar)findViewById(R.id.seekBarGeofence);

		btnSubmitPassowrd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					newTrackerPassword = edtNewPassword.getText().toString().trim();
					// trim never returns null, so only the empty test can fire here, and an entry
					// of spaces alone counts as empty.
					if (newTrackerPassword == null || newTrackerPassword.length() == 0) {

						String errortwo = getResources().getString(R.string.tracker_setting_edittext_seterror_two);
						edtNewPassword.setError(errortwo);
						edtNewPassword.requestFocus();
						return;

					}
					// The length rule depends on the type: TK109 needs exactly 4 characters and
					// every other type exactly 6. A 5-character entry is rejected for both, with a
					// field error and focus.
					if(!trackerType.equals(TRACKERS.TK109.value)){

						if (newTrackerPassword.length() != 6 ) {
							String errorone = getResources().getString(R.string.tracker_setting_edittext_seterror_one);
							edtNewPassword.setError(errorone);
							edtNewPassword.requestFocus();
							return;
						}

						changePassword();

					}
					else{ 

						if (newTrackerPassword.length() != 4 ) {
							String errorone = getResources().getString(R.string.tracker_setting_edittext_seterror_four_digit);
							edtNewPassword.setError(errorone);
							edtNewPassword.requestFocus();
							return;
						}

						changePassword();
					}
				}
				catch(MirerixException e) {
					Dialogs.openError(TrackerSettingsActivity.this, e.getLocalizedMessage());
				}

				// The screen closes after a MirerixException as well as after success. Only the
				// validation returns above keep it open.
				finish();
			}
		});

		// Only BT02A sends the resume command, and other types just get a toast. finish runs in
		// every case, after the toast and after an error dialog too.
		btnResumePassword.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				try{
					if(trackerType.equals(TRACKERS.BT02A.value)){
						TRACKERS tt = TRACKERS.valueOf(trackerType);
						ITracking tracing = TRACKERS.getInstance(TrackerSettingsActivity.this, tt);
							tracing.resumePassword(trackerPhone, trackerId, trackerPassword);
					}
					else{
						Toast.makeText(TrackerSettingsActivity.this, trackerType+" not support this feature", Toast.LENGTH_LONG).show();
					}
				}
				catch(MirerixException e) {
					Dialogs.openError(TrackerSettingsActivity.this, e.getLocalizedMessage());
				}
				finish();
			}
		});

		btnSubmitAdmin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					String plus = txtAdminPlus.getText().toString().trim();
					String dialPrefix = txtAdminCountryCode.getText().toString().trim();
					String phone = edtAdminPhone.getText().toString().trim();
					// The number sent joins the plus label, the dial prefix of the selected
					// country and the typed digits with no separators, so "+", "880" and "1711"
					// give "+8801711". The empty test looks only at the typed part, so a prefix on
					// its own does not pass.
					String adminPhone = new StringBuilder(plus).append(dialPrefix).append(phone).toString();

					if (phone == null || phone.length() == 0) {
						String erroradminphone = getResources().getString(R.string.tracker_setting_edittext_seterror_adminphone_one);
						edtAdminPhone.setError(erroradminphone);
						edtAdminPhone.requestFocus();
						return;
					}
					// Enum.valueOf matches constant names, while the checks elsewhere compare
					// against .value. trackerType must equal a TRACKERS constant name. Otherwise
					// this throws IllegalArgumentException, which the MirerixException catch does
					// not handle.
					TRACKERS tt = TRACKERS.valueOf(trackerType);

					// getInstance picks the ITracking for the resolved constant. Each click builds
					// a fresh instance, and no handler keeps one.
					ITracking tracing = TRACKERS.getInstance(TrackerSettingsActivity.this, tt);

					// The arguments go in the order phone, password, admin number. If the call
					// throws, finish is skipped and the screen stays open behind the error dialog.
					tracing.makeAdmin(trackerPhone, trackerPassword, adminPhone);

					finish();
				}

				catch(MirerixException e) {
					Dialogs.openError(TrackerSettingsActivity.this, e.getLocalizedMessage());
				}		
			}
		});
		// Builds the number and checks it the same way as the add-admin handler, but has its own
		// error text and calls deleteAdmin.
		btnCancelAdmin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try{

					String plus = txtAdminPlus.getText().toString().trim();
					String dialPrefix = txtAdminCountryCode.getText().toString().trim();		
					String phone = edtAdminPhone.getText().toString().trim();
					String adminPhone = new StringBuilder(plus).append(dialPrefix).append(phone).toString();

					if (phone == null || phone.length() == 0) {
						String errorcancel = getResources().getString(R.string.tracker_setting_edittext_seterror_adminphone_two);
						edtAdminPhone.setError(errorcancel);
						edtAdminPhone.requestFocus();

						return;
					}

					final TRACKERS tt = TRACKERS.valueOf(trackerType);

					ITracking tracing = TRACKERS.getInstance(TrackerSettingsActivity.this, tt);

					tracing.deleteAdmin(trackerPhone, trackerPassword, adminPhone);
					finish();
				}

				catch(MirerixException e) {
					Dialogs.openError(TrackerSettingsActivity.this, e.getLocalizedMessage());
				}

			}
		});
		
		// Builds the central number like the admin number, from the central country prefix and the
		// central phone field. It then sends setCentralNumber and closes on success.
		btnAddCentralNumber.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					String plus = txtCentralPlus.getText().toString().trim();
					String dialPrefix = txtCentralCountryCode.getText().toString().trim();
					String phone = edtCentralPhone.getText().toString().trim();
					String newCentralNumber = new StringBuilder(plus).append(dialPrefix).append(phone).toString();
					
					
					
					if (phone == null || phone.length() == 0) {
						String erroradminphone = getResources().getString(R.string.tracker_setting_edittext_seterror_add_center_number);
						edtCentralPhone.setError(erroradminphone);
						edtCentralPhone.requestFocus();
						return;
					}
					
					TRACKERS trackers = TRACKERS.valueOf(trackerType);
					
					ITracking tracing = TRACKERS.getInstance(TrackerSettingsActivity.this, trackers);
					
					tracing.setCentralNumber(trackerPhone, trackerPassword, newCentralNumber);
					
					finish();
				}
				catch(MirerixException e) {
					Dialogs.openError(TrackerSettingsActivity.this, e.getLocalizedMessage());
				}

			}
		});
		
		// Mirrors the add handler with its own error text, but sends deleteCentralNumber with the
		// assembled number.
		btnDeleteCentralNumber.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					String plus = txtCentralPlus.getText().toString().trim();
					String dialPrefix = txtCentralCountryCode.getText().toString().trim();
					String phone = edtCentralPhone.getText().toString().trim();
					String centralNumber = new StringBuilder(plus).append(dialPrefix).append(phone).toString();

					if (phone == null || phone.length() == 0) {
						String errorcancel = getResources().getString(R.string.tracker_setting_edittext_seterror_delete_center_number);
						edtCentralPhone.setError(errorcancel);
						edtCentralPhone.requestFocus();
						return;
					}
					
					TRACKERS trackers = TRACKERS.valueOf(trackerType);
					
					ITracking tracing = TRACKERS.getInstance(TrackerSettingsActivity.this, trackers);
					
					tracing.deleteCentralNumber(trackerPhone, trackerPassword, centralNumber);
					finish();
				}

				catch(MirerixException e) {
					Dialogs.openError(TrackerSettingsActivity.this, e.getLocalizedMessage());
				}
			}
		});
		
		// Turns the geofence on with the radius from GetDevSemidiameter in the unit selected right
		// now. finish is not called here, so the screen stays open afterwards.
		btnSubmitGeofnce.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					TRACKERS tracker = TRACKERS.valueOf(trackerType);
					ITracking tracing = TRACKERS.getInstance(TrackerSettingsActivity.this, tracker);
					
					tracing.setGeofence(trackerPhone, trackerPassword, true, GetDevSemidiameter());
				}
				catch(MirerixException e) {
					Dialogs.openError(TrackerSettingsActivity.this, e.getLocalizedMessage());
				}
			}
		});
		// Sends the same radius with the enable flag false.
		btnCancelGeofnce.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			try{
				TRACKERS tracker = TRACKERS.valueOf(trackerType);
				
				ITracking tracing = TRACKERS.getInstance(TrackerSettingsActivity.this, tracker);
				
				tracing.setGeofence(trackerPhone, trackerPassword, false, GetDevSemidiameter());
			}
			catch(MirerixException e) {
				Dialogs.openError(TrackerSettingsActivity.this, e.getLocalizedMessage());
			}
			}
		});

		// Reset and format both go to this activity's onClick, which tells them apart by view id.
		btnSubmitReset.setOnClickListener(this);
		btnSubmitFormat.setOnClickListener(this);
		btnRelayPow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				try{
					String PIN = edtPIN.getText().toString().trim(); 
					// After the PIN is verified, the power switch picks the relay code: 1 when it
					// is on, 2 when it is off, with the flag false in both cases. If the first
					// branch fails only on the switch, isVerifiedPin runs a second time with a new
					// TrackerLogic.
					if(new TrackerLogic(TrackerSettingsActivity.this).isVerifiedPin(PIN, trackerPhone) && switchPow.isChecked()){
						TRACKERS tracker = TRACKERS.valueOf(trackerType);
						ITracking tracing = TRACKERS.getInstance(TrackerSettingsActivity.this, tracker);
						
						tracing.setRelay(trackerPhone, trackerPassword, false, 1);
						finish();
					}
					else if(new TrackerLogic(TrackerSettingsActivity.this).isVerifiedPin(PIN, trackerPhone) && !switchPow.isChecked()){
						TRACKERS tracker = TRACKERS.valueOf(trackerType);
						ITracking tracing = TRACKERS.getInstance(TrackerSettingsActivity.this, tracker);
						tracing.setRelay(trackerPhone, trackerPassword, false, 2);
						finish();
					}
					else {
						// A wrong PIN only marks the PIN field and leaves the screen open.
						String nmsg = TrackerSettingsActivity.this.getResources().getString(R.string.tracker_relay_pin_error);
						edtPIN.setError(nmsg);
					}
				}
				catch(MirerixException e) {
					Dialogs.openError(TrackerSettingsActivity.this, e.getLocalizedMessage());
				}
			}
		});

		btnRelayAcc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					// The PIN is checked first, as for the power relay. The ACC relay is sent only
					// for BT02A and BT02B: code 3 when the switch is on, code 4 when it is off.
					// Other types only get a message that the feature is not supported.
					String PIN = edtPIN.getText().toString().trim();
					if(!new TrackerLogic(TrackerSettingsActivity.this).isVerifiedPin(PIN, trackerPhone)){
						String nmsg = TrackerSettingsActivity.this.getResources().getString(R.string.tracker_relay_pin_error);
						edtPIN.setError(nmsg);
						return;
					}
					if(switchAcc.isChecked() &&
							(trackerType.equals(TRACKERS.BT02A.value) || trackerType.equals(TRACKERS.BT02B.value))){
						TRACKERS tracker = TRACKERS.valueOf(trackerType);
					ITracking tracing = TRACKERS.getInstance(TrackerSettingsActivity.this, tracker);
					
					tracing.setRelay(trackerPhone, trackerPassword, false, 3);
					finish();
					}
					else if(!switchAcc.isChecked() &&
							(trackerType.equals(TRACKERS.BT02A.value) || trackerType.equals(TRACKERS.BT02B.value))){
						TRACKERS tracker = TRACKERS.valueOf(trackerType);
						ITracking tracing = TRACKERS.getInstance(TrackerSettingsActivity.this, tracker);
						
						tracing.setRelay(trackerPhone, trackerPassword, false, 4);
						finish();
					}
					else{
						Toast.makeText(TrackerSettingsActivity.this, trackerType+" not support this feature", Toast.LENGTH_LONG).show();
					}
				} catch (MirerixException e) {
					Dialogs.openError(TrackerSettingsActivity.this, e.getLocalizedMessage());
				}
			}
		});
		
		btnTimeZone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					
					// Only BT02A, BT02B and BT100 send setTimeZone, and other types do nothing.
					// The screen stays open either way.
					if(trackerType.equals(TRACKERS.BT02A.value) ||
							trackerType.equals(TRACKERS.BT02B.value) ||
							trackerType.equals(TRACKERS.BT100.value)){
						
						TRACKERS trackers = TRACKERS.valueOf(trackerType);
						ITracking tracking = TRACKERS.getInstance(TrackerSettingsActivity.this, trackers);
						
						tracking.setTimeZone(trackerPhone, trackerPassword);
					}
				} catch (MirerixException e) {
					Dialogs.openError(TrackerSettingsActivity.this, e.getLocalizedMessage());
				}
				
			}
		});

		// One adapter over the country name list backs both country spinners. So position i means
		// the same country in each spinner and in CountryHandler.getCountryByPosition.
		ArrayList<String> countries = mCountryHandler.getCountryNameList();
		ArrayAdapter adapterCountry = new ArrayAdapter(TrackerSettingsActivity.this, 
				android.R.layout.simple_spinner_item, countries);

		spinnerAdminCountry.setAdapter(adapterCountry);
		spinnerAdminCountry.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				CountryHandler mCountryHandler = CountryHandler.getInstance(TrackerSettingsActivity.this);
				Country country = mCountryHandler.getCountryByPosition(position);
				// Shows the selected prefix, then applies the 880 rule to what is already typed.
				// Switching to an 880 country therefore strips a leading 0 from the existing
				// entry.
				txtAdminCountryCode.setText(country.mDialPrefix);

				String phone = edtAdminPhone.getText().toString().trim();
				setBDPhone(country.mDialPrefix, phone, edtAdminPhone);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		
		spinnerCentralCountry.setAdapter(adapterCountry);
		spinnerCentralCountry.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Same steps as the admin country listener, but applied to the central-number
				// prefix label and phone field.
				CountryHandler mCountryHandler = CountryHandler.getInstance(TrackerSettingsActivity.this);
				Country country = mCountryHandler.getCountryByPosition(position);
				txtCentralCountryCode.setText(country.mDialPrefix);
				
				String phone = edtCentralPhone.getText().toString().trim();
				setBDPhone(country.mDialPrefix, phone, edtCentralPhone);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		

		// The setting list depends on the type: TK109, BT02A and BT02B have their own arrays, and
		// BT100 reuses the BT02A array. Any other type leaves the adapter null.
		ArrayAdapter<CharSequence> adapterTypes = null;

		if (trackerType.equals(TRACKERS.TK109.value)){
			adapterTypes = ArrayAdapter.createFromResource(this,
					R.array.array_tracker_settings_type_tk109,
					android.R.layout.simple_spinner_dropdown_item);                                                         

		}
		else if(trackerType.equals(TRACKERS.BT02A.value)){
			adapterTypes = ArrayAdapter.createFromResource(this,
					R.array.array_tracker_settings_type_BT02A,
					android.R.layout.simple_spinner_dropdown_item);  
				
		}
		else if(trackerType.equals(TRACKERS.BT02B.value)){
			adapterTypes = ArrayAdapter.createFromResource(this,
					R.array.array_tracker_settings_type_BT02B,
					android.R.layout.simple_spinner_dropdown_item);  
		}
		else if(trackerType.equals(TRACKERS.BT100.value)){
			adapterTypes = ArrayAdapter.createFromResource(this,
					R.array.array_tracker_settings_type_BT02A,
					android.R.layout.simple_spinner_dropdown_item);
		}


		final ArrayAdapter<CharSequence> adapter = adapterTypes;

		spTrackerSettingType.setAdapter(adapter);

		spTrackerSettingType.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Items are matched by text against the generic array_tracker_settings_type, not
				// by position. An item whose text equals settingType_[3] opens the relay section
				// wherever it sits in a type-specific array.
				settingType = adapter.getItem(position).toString();
				String[] settingType_ = getResources().getStringArray(R.array.array_tracker_settings_type);

				// Each branch hides the other sections and shows one. An item that matches no
				// index leaves the section layout as it was, with rls visible.
				rls.setVisibility(View.VISIBLE);
				if (settingType.equals(settingType_[0])) {
					rlAdmin.setVisibility(View.GONE);
					rlResetFormat.setVisibility(View.GONE);
					rlrelayAll.setVisibility(View.GONE);
					rlMovementMode.setVisibility(View.GONE);
					rlCentralNumber.setVisibility(View.GONE);
					rlGeofence.setVisibility(View.GONE);
					rls.setVisibility(View.VISIBLE);
					rlPassword.setVisibility(View.VISIBLE);
					// The known password is filled in as the old password, so the user only types
					// the new one.
					edtOldPassword.setText(trackerPassword);
				} else if (settingType.equals(settingType_[1])) {
					rlPassword.setVisibility(View.GONE);
					rlResetFormat.setVisibility(View.GONE);
					rlrelayAll.setVisibility(View.GONE);
					rlMovementMode.setVisibility(View.GONE);
					rlCentralNumber.setVisibility(View.GONE);
					rlGeofence.setVisibility(View.GONE);
					rls.setVisibility(View.VISIBLE);
					rlAdmin.setVisibility(View.VISIBLE);
					edtTrackerPassword.setText(trackerPassword);
					// When the admin spinner's position changes, its listener fills the admin dial
					// prefix label for the SIM country.
					selectDefaultCountry(mCountryHandler,spinnerAdminCountry);
					
								
					}
				else if (settingType.equals(settingType_[2]) &&
						(trackerType.equals(TRACKERS.BT100.value) || 
						 trackerType.equals(TRACKERS.BT02A.value) || 
						 trackerType.equals(TRACKERS.TK109.value) || 
						 trackerType.equals(TRACKERS.BT02B.value))) {
					// Reached only when the item is the reset/format entry and the type is one of
					// the four listed. For any other type, this item falls through to the later
					// checks.
					rlAdmin.setVisibility(View.GONE);
					rlPassword.setVisibility(View.GONE);
					rlrelayAll.setVisibility(View.GONE);
					rlMovementMode.setVisibility(View.GONE);
					rlCentralNumber.setVisibility(View.GONE);
					rlGeofence.setVisibility(View.GONE);
					rls.setVisibility(View.VISIBLE);
					rlResetFormat.setVisibility(View.VISIBLE);
					rlReset.setVisibility(View.VISIBLE);
					rlFormat.setVisibility(View.VISIBLE);
				} else if (settingType.equals(settingType_[3])) {
					rlAdmin.setVisibility(View.GONE);
					rlPassword.setVisibility(View.GONE);
					rlResetFormat.setVisibility(View.GONE);
					rlMovementMode.setVisibility(View.GONE);
					rlCentralNumber.setVisibility(View.GONE);
					rlGeofence.setVisibility(View.GONE);
					rls.setVisibility(View.VISIBLE);
					rlrelayAll.setVisibility(View.VISIBLE);
					// Unchecking ACC each time this section opens puts the relay block back in its
					// locked state. This goes through the checkbox listener when the box was
					// checked.
					checkBoxAcc.setChecked(false);
				} 
				else if (settingType.equals(settingType_[4])) {
					rlAdmin.setVisibility(View.GONE);
					rlResetFormat.setVisibility(View.GONE);
					rlrelayAll.setVisibility(View.GONE);
					rlPassword.setVisibility(View.GONE);
					rlCentralNumber.setVisibility(View.GONE);
					rlGeofence.setVisibility(View.GONE);
					rls.setVisibility(View.VISIBLE);
					rlMovementMode.setVisibility(View.VISIBLE);
				} 
				else if(settingType.equals(settingType_[5])){
					rlAdmin.setVisibility(View.GONE);
					rlResetFormat.setVisibility(View.GONE);
					rlrelayAll.setVisibility(View.GONE);
					rlPassword.setVisibility(View.GONE);
					rlMovementMode.setVisibility(View.GONE);
					rlGeofence.setVisibility(View.GONE);
					rls.setVisibility(View.VISIBLE);
					rlCentralNumber.setVisibility(View.VISIBLE);
					// Prefills the known password and picks the SIM country as the default for the
					// central number.
					edtCentralNumTrackerPassword.setText(trackerPassword);
					selectDefaultCountry(mCountryHandler, spinnerCentralCountry);
					
					}
				else if(settingType.equals(settingType_[6])){
					rlAdmin.setVisibility(View.GONE);
					rlResetFormat.setVisibility(View.GONE);
					rlrelayAll.setVisibility(View.GONE);
					rlPassword.setVisibility(View.GONE);
					rlMovementMode.setVisibility(View.GONE);
					rlCentralNumber.setVisibility(View.GONE);
					rls.setVisibility(View.VISIBLE);
					rlGeofence.setVisibility(View.VISIBLE);
					
				}
				// Decided by type on every selection, whichever section is chosen: the time zone
				// row shows only for BT100 and BT02A.
				if(trackerType.equals(TRACKERS.BT100.value) ||
						trackerType.equals(TRACKERS.BT02A.value)){
					rlTimeZone.setVisibility(View.VISIBLE);
				}
				else{
					rlTimeZone.setVisibility(View.GONE);
				}

			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		checkBoxShowOldPassword.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// PasswordTransformationMethod masks the characters and
				// HideReturnsTransformationMethod shows them, so the box works as a show-password
				// switch.
				if(!isChecked){
					edtOldPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				else{
					edtOldPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());	
				}

			}
		});

		// Same masking switch, applied to the new-password field.
		checkBoxShowNewPassword.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(!isChecked){
					edtNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				else{
					edtNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());	
				}

			}
		});

		// Checked enables the resume button and hides the change-password block, so only one of
		// the two password actions is offered at a time.
		checkBoxResumePassword.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(!isChecked){
					btnResumePassword.setEnabled(false);
					rlChangePasswrod.setVisibility(View.VISIBLE);	
				}
				else{	
					btnResumePassword.setEnabled(true);
					rlChangePasswrod.setVisibility(View.GONE);
				}

			}
		});

		

		// Same masking switch, applied to the admin section's tracker password.
		checkboxShowPassword.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(!isChecked){
					edtTrackerPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				else{
					edtTrackerPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());	
				}	
			}
		});
		// Checked enables format and hides the reset block, the same pattern as the
		// resume-password checkbox.
		checkBoxFormat.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(!isChecked){
					btnSubmitFormat.setEnabled(false);
					rlReset.setVisibility(View.VISIBLE);	
				}
				else{
					btnSubmitFormat.setEnabled(true);
					rlReset.setVisibility(View.GONE);
				}

			}
		});

		// Checked hides rlrelay and enables both the ACC switch and the ACC button. Unchecked
		// reverses all three.
		checkBoxAcc.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					rlrelay.setVisibility(View.GONE);
					btnRelayAcc.setEnabled(true);
					switchAcc.setEnabled(true);
				}
				else{
					rlrelay.setVisibility(View.VISIBLE);
					btnRelayAcc.setEnabled(false);
					switchAcc.setEnabled(false);
				}
			}
		});

		// The two switches only report their state in a toast. The relay handlers read isChecked
		// when their button is pressed.
		switchPow.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					Toast.makeText(TrackerSettingsActivity.this, "Power Switch On", Toast.LENGTH_LONG).show();
				}else {
					Toast.makeText(TrackerSettingsActivity.this, "Power Switch OFF", Toast.LENGTH_LONG).show();
				}
			}
		});

		switchAcc.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					Toast.makeText(TrackerSettingsActivity.this, "Acc Switch On", Toast.LENGTH_LONG).show();
				}else {
					Toast.makeText(TrackerSettingsActivity.this, "Acc Switch OFF", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		// Same masking switch, applied to the central-number section's tracker password.
		checkboxCentralNumShowPassword.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isChecked){
					edtCentralNumTrackerPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				else{
					edtCentralNumTrackerPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());	
				}

			}
		});



		btnModeSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
				
					// The mode strings passed to setMovementMode: the tracking radio sends
					// "tracker" and the voice radio sends "monitor".
					String MONITOR = "monitor";
					String TRACKING = "tracker";



					// getCheckedRadioButtonId returns -1 when nothing is checked. Then neither
					// branch sends a mode, and finish still closes the screen.
					int radioButtonId = rgMode.getCheckedRadioButtonId();


					TRACKERS tracker = TRACKERS.valueOf(trackerType);
					ITracking tracing = TRACKERS.getInstance(TrackerSettingsActivity.this, tracker);
					
					if(radioButtonId == rbTracking.getId()){

						tracing.setMovementMode(trackerPhone, trackerPassword, TRACKING);
						
					}
					else if(radioButtonId == rbVoice.getId()){

						tracing.setMovementMode(trackerPhone, trackerPassword, MONITOR);
						

					}
					finish();
				} catch (MirerixException e) {
					Dialogs.openError(TrackerSettingsActivity.this, e.getLocalizedMessage());
				}

			}
		});

		ibtnVoice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// ACTION_CALL dials the tracker phone directly, which Android allows only when the
				// app holds the CALL_PHONE permission. The screen closes right after the call
				// starts.
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + trackerPhone)));
				finish();
			}
		});

		rgGeofence.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// Meters give a step of 50 and kilometers a step of 0.5. At progress 3 the label
				// shows 200.0 with the meter unit, or 2.0 with the kilometer unit, and it is
				// refreshed at once.
				if(checkedId==R.id.rbtnMeters)
				{
					uparam = 50;
					dparam = 50;
					unitGeofence = getResources().getString(R.string.tracker_geofence_unit_meter);
					
				}
				else if(checkedId==R.id.rbtnKilometers)
				{
					dparam = 500;
					uparam = 0.5;
					unitGeofence = getResources().getString(R.string.tracker_geofence_unit_kilometer);
					
				}
				
				txtGeofence.setText(getSemidiameter());
				
			}
		});

		sbGeofence.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The label is updated only when the drag ends, not at each progress step.
				txtGeofence.setText(getSemidiameter());
				
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
			}
		});

		// The unit is set before check, so the label is right even if meters was already checked
		// and the radio listener does not run. When the listener does run, it sets uparam to 50.
		unitGeofence = getResources().getString(R.string.tracker_geofence_unit_meter);
		rgGeofence.check(R.id.rbtnMeters);
		// Both branches set the same text, built from the current step and unit.
		if(rgGeofence.getCheckedRadioButtonId()==R.id.rbtnMeters){
			txtGeofence.setText(getSemidiameter());
		}
		else if(rgGeofence.getCheckedRadioButtonId()==R.id.rbtnKilometers){
			txtGeofence.setText(getSemidiameter());
		}
		
		// Every edit runs the 880 rule again. When it strips a 0, setText fires this watcher
		// again, so "00171" becomes "0171" and then "171".
		edtAdminPhone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String phone = edtAdminPhone.getText().toString().trim();
				String mDialPrefix = txtAdminCountryCode.getText().toString().trim();
				setBDPhone(mDialPrefix, phone, edtAdminPhone);	
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		edtCentralPhone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String phone = edtCentralPhone.getText().toString().trim();
				String mDialPrefix = txtCentralCountryCode.getText().toString().trim();
				setBDPhone(mDialPrefix, phone, edtCentralPhone);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});

		// The settings container starts hidden, and each setting-type selection shows it. The ACC
		// controls are disabled here directly because setChecked(false) on a box that is already
		// unchecked does not run its listener.
		rls.setVisibility(View.GONE);
		btnRelayAcc.setEnabled(false);
		switchAcc.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		try{
	        	// The constant is resolved once for both buttons, before the view id is checked.
	        	TRACKERS tracker = TRACKERS.valueOf(trackerType);
	        	
	        	if(v.getId() == R.id.btnSubmitReset){
	        	ITracking tracing = TRACKERS.getInstance(TrackerSettingsActivity.this, tracker);
				tracing.resetTracker(trackerPhone, trackerPassword);
	        	finish();
	        	}
	        	else if(v.getId() == R.id.btnSubmitFormat){
	        		ITracking tracing = TRACKERS.getInstance(TrackerSettingsActivity.this, tracker);
					tracing.formatTracker(trackerPhone, trackerPassword);
					finish();
	        	}
	        	
	        } catch (MirerixException e) {
	        	Dialogs.openError(TrackerSettingsActivity.this, e.getLocalizedMessage());
	        }
	}
	
	/**
	 * Every exception, including a bad tracker type from valueOf, is rethrown as MirerixException.
	 * The caller's catch can then show it.
	 */
	private void changePassword() throws MirerixException{
		try{
		TRACKERS tt = TRACKERS.valueOf(trackerType);

		ITracking tracing = TRACKERS.getInstance(this, tt);
		
		// The id comes before the phone here, while resumePassword takes the phone first and then
		// the id.
		tracing.changePassword(trackerId, trackerPhone, trackerPassword, newTrackerPassword);
		}
		catch(Exception e){
			throw new MirerixException(e.getLocalizedMessage());
		}
	}
	
	
	
	public void setDataInfoForm(Bundle bundle){
	    

	}
	
	private String getSemidiameter()
	 {
		 
		 // The label is (progress + 1) * uparam followed by the unit. Because of the +1, progress
		 // 0 in meter mode shows 50.0, not zero.
		 return new StringBuilder().
				 	append((sbGeofence.getProgress()+1)*uparam).
				 	append(" ").
				 	append(unitGeofence).
				 	toString();
	 }
	 
	 private double GetDevSemidiameter()
	 {
		 // The same number without the label. Its unit follows the radio selection, so the value
		 // sent is a multiple of 50 in meters or of 0.5 in kilometers.
		 return (sbGeofence.getProgress()+1)*uparam;
	 }
	
	// Drops the leading trunk zero from numbers entered with the 880 dial prefix
	private void setBDPhone(String mDialPrefix,String phone,EditText editText) {
		
		// Only the 880 prefix is handled, and each call removes at most one leading 0. A changed
		// setText then runs the text watchers again.
		if(mDialPrefix.equals("880")){
			if(phone.startsWith("0")){
				editText.setText(phone.substring(1, phone.length()));
			}
		}
	}
	
	private void selectDefaultCountry(CountryHandler countryHandler,Spinner spinner) {
		// getSimCountryIso gives the SIM's ISO country code, matched without regard to case
		// against the handler's ISO array, which is in spinner order. The loop does not stop at a
		// match, so the last matching index wins, and with no match the spinner keeps its
		// selection.
		TelephonyManager telManager = 
				(TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		String defCountryIso = telManager.getSimCountryIso();
		String[] countriesIso = countryHandler.getmCountryIsoAsArray();

		for(int i = 0; i < countriesIso.length; i++){
			String string = countriesIso[i];
			if(string.equalsIgnoreCase(defCountryIso)){
				spinner.setSelection(i);
			} 
	    }
	}
}
