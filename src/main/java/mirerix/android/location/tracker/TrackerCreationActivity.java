/*
 * Lets the user enter a new tracker or edit an existing one: name, IMEI, password, an optional
 * PIN, the tracker type, and a phone built from "+", a country dial prefix and a local number.
 * onCreate wires the views and listeners, and the submit button is shown only when
 * TrackerLogic.hasImei on imeiAr returns the type selected in the spinner. When the intent carries
 * extras, the screen prefills the fields, locks type, IMEI and phone, and skips the
 * duplicate-phone check. On submit the fields are checked in a fixed order, then saveTrackerInfo
 * merges a row through SqliteEntity and the activity finishes. The listeners share tType,
 * trackerId, extras and imeiAr.
 */
package mirerix.android.location.tracker;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import mirerix.MirerixException;
import mirerix.android.INI;
import mirerix.android.attendance.R;
import mirerix.android.location.DBHelper;
import mirerix.android.location.GhostLogic;
import mirerix.logic.IEntity;
import mirerix.logic.sqlite.SqliteEntity;
import mirerix.util.Date;
import mirerix.util.Util;

import welronia.visualization.Dialogs;

public class TrackerCreationActivity extends Activity {

	/**
	 * Non-null means edit mode; the country listener, the duplicate-phone checks and the field
	 * locking all branch on it.
	 */
	private Bundle extras;

	/**
	 * Set only from the extras, so it stays null for a new tracker and saveTrackerInfo then
	 * generates a key.
	 */
	private String trackerId = null;

	private Button btnSubmit;
	private EditText  edtIMEI,edtName,edtPhone, edtPassword,edtPin;
	private Spinner spinnerTracker,spinnerCountry = null;

	/**
	 * Written to the EntityIndex column of every row that saveTrackerInfo saves.
	 */
	public final static String INDEX = "0";

	private DBHelper dbHelper;

	private static final String PARAM_TRACKER_ID = "TRACKER_ID";
	private static final String PARAM_TRACKER_IMEI = "TRACKER_IMEI";
	private static final String PARAM_TRACKER_PASSWORD = "TRACKER_PASSWORD";
	private static final String PARAM_TRACKER_NAME = "TRACKER_NAME";
	private static final String PARAM_TRACKER_PHONE = "TRACKER_PHONE";
	private static final String PARAM_TRACKER_TYPE = "TRACKER_TYPE";
	static String DialogboxTitle;
	/**
	 * Label of the selected type spinner item; null until the spinner reports its first selection.
	 */
	private String tType;

	/**
	 * Loaded once in onCreate; it stays null if loading throws.
	 */
	private INI imeiAr;
	private TextView txtCountryCode;
	private TextView txtPlus;
	private CheckBox cbShowPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mirerix_tracker_creation_layout);

		extras = getIntent().getExtras();
		dbHelper=new DBHelper(this);
		
		// A load failure opens an error dialog but does not stop onCreate, so the screen is still
		// built.
		try {
			imeiAr = TrackerLogic.getImeiDb();
		} catch (MirerixException e1) {
			e1.printStackTrace();
			Dialogs.openError(TrackerCreationActivity.this, e1.getLocalizedMessage());
		}

		txtPlus =(TextView)this.findViewById(R.id.txtPlus);
		txtCountryCode =(TextView)this.findViewById(R.id.txtCountryCode);
		edtIMEI = (EditText)this.findViewById(R.id.edtIMEI);
		edtName = (EditText)this.findViewById(R.id.edtName);
		edtPhone = (EditText)this.findViewById(R.id.edtPhone);
		edtPassword = (EditText)this.findViewById(R.id.edt_Password);
		edtPin = (EditText)this.findViewById(R.id.edt_pin);
		spinnerTracker = (Spinner)this.findViewById(R.id.spinnerTrackerType);
		spinnerCountry = (Spinner)this.findViewById(R.id.spinnerCountry);
		cbShowPwd = (CheckBox)this.findViewById(R.id.cbShowPwd);
		btnSubmit=(Button)this.findViewById(R.id.btnSubmitData);

		final ArrayAdapter<CharSequence>adapter = ArrayAdapter.createFromResource(
				this, R.array.array_tracker_type,
				android.R.layout.simple_spinner_dropdown_item);
		spinnerTracker.setAdapter(adapter);
		spinnerTracker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				// The label is stored in tType and then compared with the type found for the typed
				// IMEI; only an equal result reveals and enables submit.
				tType = adapter.getItem(pos).toString();
				String trackerType_ = null;
				String imei =  edtIMEI.getText().toString().trim();
				trackerType_ = TrackerLogic.hasImei(imeiAr,imei);
				if(tType.equals(trackerType_)){
					edtIMEI.setError(null);
					edtIMEI.setBackgroundResource(R.drawable.style_border_green_color);
					btnSubmit.setVisibility(View.VISIBLE);
					btnSubmit.setEnabled(true);
				}else{
					btnSubmit.setVisibility(View.INVISIBLE);
				}
				// The PIN field is shown for GT02A alone; submit then requires a PIN and checks it
				// against the one stored for the IMEI.
				if(tType.equals(ITracking.TRACKERS.GT02A.value)){
					edtPin.setVisibility(View.VISIBLE);
				}else{
					edtPin.setVisibility(View.GONE);
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		final CountryHandler countryHandler = CountryHandler.getInstance(this);
		ArrayList<String> countries = countryHandler.getCountryNameList();
		final ArrayAdapter<String> adapterCountry = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, countries);
		spinnerCountry.setAdapter(adapterCountry);
		spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// In edit mode a country selection is ignored, so the prefix parsed from the
				// stored phone is not overwritten.
				if(extras!=null)
					return;
				CountryHandler countryHandler = CountryHandler.getInstance(TrackerCreationActivity.this);
				Country country = countryHandler.getCountryByPosition(pos);
				txtCountryCode.setText(country.mDialPrefix);
				String phone = edtPhone.getText().toString().trim();
				// With prefix "880" and number "01712", setBDPhone rewrites the field to "1712".
				setBDPhone(country.mDialPrefix, phone, edtPhone);

			}
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Preselects the country whose ISO code matches the SIM's code. The loop does not break,
		// so the last match wins; with no match the spinner keeps its default item.
		String defCountryIso = tm.getSimCountryIso();
		int i = 0;
		String[] countriesIso = countryHandler.getmCountryIsoAsArray();
		for (String countryIso : countriesIso) {
			if (countryIso.equalsIgnoreCase(defCountryIso)) {
				spinnerCountry.setSelection(i);
			}
			i++;
		}

		// Edit mode: type, IMEI and phone are read-only and submit is shown at once, because the
		// IMEI watcher may not have run.
		if(extras!=null){
			spinnerTracker.setEnabled(false);
			edtIMEI.setEnabled(false);
			edtPhone.setEnabled(false);
			btnSubmit.setVisibility(View.VISIBLE);
			btnSubmit.setEnabled(true);

			String trackerId = extras.getString(PARAM_TRACKER_ID);
			String imei = extras.getString(PARAM_TRACKER_IMEI);
			String password = extras.getString(PARAM_TRACKER_PASSWORD);
			String name = extras.getString(PARAM_TRACKER_NAME);
			String phone = extras.getString(PARAM_TRACKER_PHONE);
			String type = extras.getString(PARAM_TRACKER_TYPE);			
			

			if(trackerId!= null)	
				this.trackerId = trackerId;
			
			if(imei != null)		
				edtIMEI.setText(imei);
			
			if(name != null)	
				edtName.setText(name);
			
			if(password != null)	
				edtPassword.setText(password);
			
			if(phone != null){	
				// Stored phone is "+" + dial prefix + number
				String[] mDialPrefixList=countryHandler.getmDialprefixList();
				for (String mDialPrefix : mDialPrefixList) {
					if (phone.startsWith(mDialPrefix,1)) {
						txtCountryCode.setText(mDialPrefix);
						String rPhone = phone.substring(mDialPrefix.length()+1, phone.length());
						edtPhone.setText(rPhone);
						setBDPhone(mDialPrefix,phone,edtPhone);
					}
				}
			}
			if(type!=null){	
				// Maps the stored type to a spinner position, which relies on array_tracker_type
				// being ordered GT02A, BT106, TK109, BT02A, BT02B, BT100. The selection then fires
				// the type listener, which sets tType.
				if(type.equals(ITracking.TRACKERS.GT02A.toString())){
					spinnerTracker.setSelection(0);
				}
				else if(type.equals(ITracking.TRACKERS.BT106.toString())){
					spinnerTracker.setSelection(1);
				}
				else if(type.equals(ITracking.TRACKERS.TK109.toString())){
					spinnerTracker.setSelection(2);
				}else if(type.equals(ITracking.TRACKERS.BT02A.toString())){
					spinnerTracker.setSelection(3);
				}
				else if(type.equals(ITracking.TRACKERS.BT02B.toString())){
					spinnerTracker.setSelection(4);
				}else if(type.equals(ITracking.TRACKERS.BT100.toString())){
					spinnerTracker.setSelection(5);
				}
			}
		}

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Checks run in order and only the first failure is shown: name, IMEI, password,
				// PIN for GT02A, phone, the type's password length, the duplicate phone, the PIN
				// value, and finally the IMEI type match.
				try{

					String trackerid = trackerId;
					String imei = edtIMEI.getText().toString().trim();
					String name = edtName.getText().toString().trim();
					String dialPrefix =  txtCountryCode.getText().toString().trim();
					String plus =  txtPlus.getText().toString().trim();
					String phone = edtPhone.getText().toString().trim();
					// For example "+" + "880" + "1712345678" gives "+8801712345678", the same
					// format that edit mode parses back.
					String trackerPhone = plus+dialPrefix+phone;
					String trackerPin = edtPin.getText().toString().trim();
					String password = edtPassword.getText().toString().trim();
					String type = tType;

					if(name.length()==0){
						String errorName= getResources().getString(R.string.tracker_creation_edittext_seterror_name);
						edtName.setError(errorName);
						edtName.requestFocus();
					}else if(imei.length()==0){
						String errorImei = getResources().getString(R.string.tracker_creation_edittext_seterror_imei);
						edtIMEI.setError(errorImei);
						edtIMEI.setBackgroundResource(R.drawable.style_border_red_color);
						edtIMEI.requestFocus();
					}else if(password.length()==0){
						String errorPassword = getResources().getString(R.string.tracker_creation_edittext_seterror_password);
						edtPassword.setError(errorPassword);
						edtPassword.requestFocus();
					}else if(tType.equals(ITracking.TRACKERS.GT02A.toString())&&trackerPin.length()==0){
						String nmsg = getResources().getString(R.string.tracker_relay_pin_error);
						edtPin.setError(nmsg);
						edtPin.requestFocus();
					}
					else if(phone.length()==0){
						String errorPhone = getResources().getString(R.string.tracker_creation_edittext_seterror_phone);
						edtPhone.setError(errorPhone);
						edtPhone.requestFocus();
					}else if((tType.equals(ITracking.TRACKERS.BT100.toString())||(tType.equals(ITracking.TRACKERS.BT02A.toString()))||(tType.equals(ITracking.TRACKERS.BT02B.toString()))||tType.equals(ITracking.TRACKERS.GT02A.toString())||tType.equals(ITracking.TRACKERS.BT106.toString())) && (password.length()<6)){
						String errorPasswordOne = getResources().getString(R.string.tracker_setting_edittext_seterror_one);
						edtPassword.setError(errorPasswordOne);
						edtPassword.requestFocus();
					}else if(tType.equals(ITracking.TRACKERS.TK109.toString())&& (password.length()<4 || password.length()>4)){
						String errorPasssword = getResources().
								getString(R.string.tracker_setting_edittext_seterror_four_digit);
						edtPassword.setError(errorPasssword);
						edtPassword.requestFocus();
					}else{
						boolean ckboolean = new TrackerLogic(TrackerCreationActivity.this).isExistPhone(trackerPhone, dbHelper);					
						// A phone that already exists blocks only a new tracker; in edit mode the
						// tracker's own number would always be found.
						if(ckboolean && extras==null){	
							String errorPhone = getResources().getString(R.string.tracker_creation_edittext_seterror_phone_two);
							edtPhone.setError(errorPhone);
							edtPhone.requestFocus();
						}else if(tType.equals(ITracking.TRACKERS.GT02A.toString()) && ((isValidPin(TrackerCreationActivity.this, imei, trackerPin)) == false)){
							String nmsg = getResources().getString(R.string.tracker_relay_pin_error);
							edtPin.setError(nmsg);
							edtPin.requestFocus();
						}else{

							String trackerType_ = null;
							trackerType_ = TrackerLogic.hasImei(imeiAr,imei);

							// If the IMEI's type does not match the selected type, nothing is
							// saved and no message is shown.
							if(tType.equals(trackerType_)){

								// The PIN is checked but is not passed to saveTrackerInfo; a null
								// trackerid makes it generate a new key.
								saveTrackerInfo(type, name, trackerPhone, trackerid, imei, password, TrackerCreationActivity.this);
								finish();
							}

						}
					}
				}catch(Exception e){
					e.printStackTrace();
					Dialogs.openError(TrackerCreationActivity.this, e.getLocalizedMessage());

				}
			}
		});

		// Checked shows the password in plain text; unchecked masks it again.
		cbShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isChecked){
					edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}else{
					edtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
			}
		});

		edtIMEI.addTextChangedListener(imeiTextWatcher);
		edtPassword.addTextChangedListener(passwordTextWatcher);

		edtPhone.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// When setBDPhone strips a leading zero, its setText runs the watchers again, so
				// with prefix 880 repeated leading zeros are removed one by one.
				String phone = edtPhone.getText().toString().trim();
				String mDialPrefix=txtCountryCode.getText().toString().trim();				
				setBDPhone(mDialPrefix,phone,edtPhone);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Gives early warning of a duplicate phone for new trackers; exceptions here are only
			// printed.
			public void afterTextChanged(Editable s) {

				try{
					String plus =  txtPlus.getText().toString().trim();
					String dialPrefix =  txtCountryCode.getText().toString().trim();
					String phone = edtPhone.getText().toString().trim();
					String trackerPhone = plus+dialPrefix+phone;
					boolean ckboolean = new TrackerLogic(TrackerCreationActivity.this).isExistPhone(trackerPhone, dbHelper);					
					if(ckboolean && extras==null){		
						String errorPhone = getResources().getString(R.string.tracker_creation_edittext_seterror_phone_two);
						edtPhone.setError(errorPhone);
						edtPhone.requestFocus();
					}

				}catch(Exception e){
					e.printStackTrace();

				}

			}
		});
	}

	/**
	 * Builds one ContentValues row and merges it under entityid, so an existing id is updated and
	 * a new one is created with a key from Util.generateKey(9, false). Every save marks the row
	 * active, sets Optional to service off and stamps CreateDate with the current date's toString.
	 * A MirerixException is rethrown unchanged to the submit handler.
	 */
	public void saveTrackerInfo(String trackerType, String Name, String Phone, String id, String imei, String password,Context context)throws MirerixException {
		try{
			String entityid = (id != null)?id:Util.generateKey(9, false);

			ContentValues cvalues = new ContentValues();
			cvalues.put(IEntity.Columns.EntityIndex.name(), INDEX);
			cvalues.put(IEntity.Columns.IMEI.name(), imei);
			cvalues.put(IEntity.Columns.Password.name(), password);
			cvalues.put(IEntity.Columns.EntityName.name(), Name);
			cvalues.put(IEntity.Columns.Phone0.name(), Phone);
			cvalues.put(IEntity.Columns.CreateDate.name(), new Date().toString());
			cvalues.put(IEntity.Columns.Optional.name(), IEntity.Constants.Optional_SERVICEOFF.toString());
			cvalues.put(IEntity.Columns.Type.name(), trackerType);
			cvalues.put(IEntity.Columns.Status.name(), IEntity.Constants.Status_ACTIVE.toString());
			SqliteEntity sqliteEntity = new SqliteEntity( context);
			sqliteEntity.merge(entityid, cvalues);
		}catch(MirerixException e){
			throw e;
		}
	}

	/**
	 * Repeats the IMEI-to-type match after every edit: a match shows submit with a green border,
	 * and a mismatch hides submit and marks the field red.
	 */
	private TextWatcher imeiTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		public void afterTextChanged(Editable s) {
			String trackerType_ = null;
			String imei =  edtIMEI.getText().toString().trim();
			if(imei!=null){
				try {
					trackerType_ = TrackerLogic.hasImei(imeiAr,imei);
					// Runs against tType as set by the type spinner, so changing the IMEI and
					// changing the type both re-evaluate the same match.
					if(tType.equals(trackerType_)){
						edtIMEI.setError(null);
						edtIMEI.setBackgroundResource(R.drawable.style_border_green_color);
						btnSubmit.setVisibility(View.VISIBLE);
						btnSubmit.setEnabled(true);
					}else{
						btnSubmit.setVisibility(View.INVISIBLE);
						edtIMEI.setBackgroundResource(R.drawable.style_border_red_color);
						String errorImei = getResources().getString(R.string.tracker_creation_edittext_seterror_imei);
						edtIMEI.setError(errorImei);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				String errorImei = getResources().getString(R.string.tracker_creation_edittext_seterror_invalidimei);
				btnSubmit.setVisibility(View.INVISIBLE);
				edtIMEI.setError(errorImei);
				edtIMEI.setBackgroundResource(R.drawable.style_border_red_color);
				edtIMEI.requestFocus();
			}
		}
	};

	/**
	 * Gives live feedback using the same length rules as submit, but it only sets an error and
	 * does not hide the button.
	 */
	private TextWatcher passwordTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		public void afterTextChanged(Editable s) {

			String password =  edtPassword.getText().toString().trim();
			if(password!=null){
				// The check waits until a type has been selected, because the rules depend on it.
				if(tType!=null){
					if((tType.equals(ITracking.TRACKERS.GT02A.toString())||tType.equals(ITracking.TRACKERS.BT106.toString())||(tType.equals(ITracking.TRACKERS.BT100.toString()))||(tType.equals(ITracking.TRACKERS.BT02A.toString()))||(tType.equals(ITracking.TRACKERS.BT02B.toString())))&&(password.length()<6)){
						String errorPasssword = getResources().
								getString(R.string.tracker_setting_edittext_seterror_one);
						edtPassword.setError(errorPasssword);
						edtPassword.requestFocus();
					}else if(tType.equals(ITracking.TRACKERS.TK109.toString())&& (password.length()<4 || password.length()>4)){
						String errorPasssword = getResources().
								getString(R.string.tracker_setting_edittext_seterror_four_digit);
						edtPassword.setError(errorPasssword);
						edtPassword.requestFocus();
					}
				}
			}
		}
	};



	
	// Drops the leading zero of a number entered with dial prefix 880
	private void setBDPhone(String mDialPrefix,String phone,EditText editText) {
		
		// Only prefix "880" is affected: "01712" becomes "1712", and other prefixes pass through
		// unchanged.
		if(mDialPrefix.equals ("880") && phone.startsWith("0")){
			editText.setText(phone.substring(1, phone.length()));
		}
	}

	final public String BACK_PRESSED ="BACKPRESSED";

	@Override
	public void onBackPressed() {
		// After the default back handling, a true BACK_PRESSED preference is saved through
		// GhostLogic when FragmentTrackerList.isExistEntity returns false.
		super.onBackPressed();
		try {
			boolean ckboolean = FragmentTrackerList.isExistEntity(new DBHelper(this));
			if(ckboolean==false){					
				new GhostLogic(this).savePreferences(this, BACK_PRESSED,true);
			}
		} catch (Exception e) {
			Dialogs.openError(TrackerCreationActivity.this, e.getLocalizedMessage());
		}
	}

	/**
	 * Returns true only when the entered PIN equals, by String.equals, the PIN stored for the
	 * IMEI; a null stored PIN gives false.
	 */
	private boolean isValidPin(Context context, String imei,String pin) {
		boolean checkboolean =	false;
		String conPin = new TrackerLogic(context).getPinCode(imei);
		if(pin.equals(conPin)){
			checkboolean =	true;
		}
		return checkboolean;		
	}
}
