/*
 * Screen for creating, editing and deleting one user record (photo and contact fields included)
 * through BusinessLogic. onCreate reads the intent extras, binds the views, then calls refresh(),
 * which fills the form from stored details or shows a new id when none exist. Button taps go to
 * onClick, and camera, gallery and contact-picker results come back through onActivityResult,
 * which fill the photo and form fields. Saving runs writeOrUpdate, which checks the fields in
 * order, builds one ContentValues row and hands it to doUser. An admin record is then also passed
 * to makeAdmin.
 */
package mirerix.android.attendance;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import mirerix.MirerixException;
import mirerix.android.AndroidDevice;
import mirerix.android.Global;
import mirerix.android.QuickUtil;
import mirerix.android.Trial;
import mirerix.android.widget.ImageViewWidget;
import mirerix.constant.Countries;
import mirerix.logic.BusinessLogic;
import mirerix.logic.IPeople;
import mirerix.logic.IUsers;
import mirerix.logic.sqlite.SqliteUser;
import mirerix.util.Check;
import mirerix.util.Util;
import mirerix.visualization.AbstractActivity;

import welronia.visualization.Dialogs;

public class UserCreationActivity extends AbstractActivity implements View.OnClickListener {
	/**
	 * Stored as the PeopleIndex column on every save.
	 */
	public static final String INDEX = "0";
	public static final String EXTRA_HEADER = "header";
	public static final String EXTRA_ADMIN = "admin";
	/**
	 * Read with a default of true, so a caller that omits it and gives no user id gets a freshly
	 * generated id.
	 */
	public static final String EXTRA_REGISTER = "register";
	/**
	 * Id of the record to edit; when absent, refresh() finds no details and the form acts as a
	 * new-user form.
	 */
	public static final String EXTRA_USERID = "User_ID";
	/**
	 * Passed through unchanged as the third argument of doUser when saving.
	 */
	public static final String EXTRA_SMS = "sms";

	public EditText edtFullName;
	public EditText edtEmail;
	public EditText edtPhone;
	public EditText edtAddress;	
	
	private Button saveData;
	private ImageViewWidget userPhoto;
	private Button takePhoto;
	private Button loadPhoto;
	private Button rotatePhoto;

	/**
	 * Labels for an adapter built in findViewById(); the saved status itself comes from the status
	 * field, not from this array.
	 */
	private String[] items = { "Active", "Inactive", "Pending" };
	private ArrayAdapter<String> adapter;
	/**
	 * Defaults to active for new users; refresh() replaces it with the stored status, and
	 * writeOrUpdate writes it back unchanged.
	 */
	public String status = IUsers.Constants.Status_ACTIVE.toString();
	private AutoCompleteTextView edtCountry;

	private Button deleteData;
	public static boolean checkButton_ = true;
	/**
	 * Request codes; onActivityResult switches on them to tell camera, gallery and contact-picker
	 * results apart.
	 */
	private static final int CAPTURE_PHOTO_ = 100;
	private static final int CONTACT_PICK = 300;
	private static final int LOAD_IMAGE_ = 200;

	private EditText edtUserId;
	private ImageView imageViewContact_;
	private CheckBox chkAdminMode_;
	/**
	 * Starts from the admin extra in findViewById(); refresh() overwrites it from the stored
	 * AdminMode column when a record exists.
	 */
	private boolean admin_;

	private boolean sms_ = false;
	private boolean register_ = false;
	private String userid_ = null;
	/**
	 * Decoded photos whose width or height is above this are scaled by QuickUtil.getResizedBitmap
	 * before display.
	 */
	public static final int BITMAP_MAX_EDGE = 256;
	
	private BusinessLogic account_ = null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mirerix_user_creation_activity);

		account_ = new BusinessLogic(this, Global.ConnectionKey);
		
		sms_ = getIntent().getBooleanExtra(EXTRA_SMS, false);
		register_ = getIntent().getBooleanExtra(EXTRA_REGISTER, true);
		userid_ = getIntent().getStringExtra(EXTRA_USERID);

		imageViewContact_ = (ImageView)findViewById(R.id.imageButtonOpenContacts);
		// Opens the contact picker on the press itself rather than on release; returning false
		// leaves the touch unconsumed so normal view handling still happens.
		imageViewContact_.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getAction();
				switch (action){
				case MotionEvent.ACTION_DOWN:
					QuickUtil.getContact(UserCreationActivity.this, CONTACT_PICK);
					break;
				}

				return false;
			}
		});

		// Only a registration with no supplied id gets a generated one; an edit keeps the caller's
		// id.
		if (userid_ == null && register_)
			userid_ = generateUserId();

		// Must run before the adapter line and refresh(), since both use the view fields this call
		// assigns.
		findViewById();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, Countries.getNames());
		edtCountry.setAdapter(adapter);
			
		String header = getIntent().getStringExtra(EXTRA_HEADER);
		setHeader(header);

		// A lookup failure shows an error but leaves the activity open with an empty form.
		try {
			refresh();
		} catch (MirerixException e) {
			Dialogs.openError(this, e.getLocalizedMessage());
		}
	
		saveData.setOnClickListener(this);
		takePhoto.setOnClickListener(this);
		loadPhoto.setOnClickListener(this);
		rotatePhoto.setOnClickListener(this);
		deleteData.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		try {
			int id = v.getId();
			if (id == R.id.btnSave) {
				/**
				 * Enforces the trial limit on the number of users.
				 */
				Trial.checkUserLimitRestriction(this, Global.ConnectionKey);
				// The screen closes only when validation and saving succeed; otherwise the error
				// dialog stays over the form.
				if(writeOrUpdate())
					finish();
			} else if (id == R.id.btnDelete) {
				if(userid_ != null) {
					// The delete runs in doInBackground and records any failure in msg;
					// onPostExecute then shows that message or closes the screen.
					AsyncTask task = new AsyncTask(){
						String msg = null;
						@Override
						protected void onPostExecute(Object result) {
							if(msg != null)
								Dialogs.openError(UserCreationActivity.this, msg);
							else
								finish();
							super.onPostExecute(result);
						}
		
						@Override
						protected Object doInBackground(Object... params) {
							try {
								account_.getUser(false).delete(userid_);
							} catch (Exception e) {
								msg = "Failed to delete user. " + e.getLocalizedMessage();
							}
							return null;
						}
						
					};
					// The task is handed to the confirmation dialog instead of being executed
					// here.
					Dialogs.openConfirmation(this, "Are you sure you want to delete user: " + userid_, task);
				} 
			} else if (id == R.id.btnLoadImage) {
				// The picked image URI comes back under LOAD_IMAGE_ and is resolved to a file path
				// in onActivityResult.
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, LOAD_IMAGE_);
			} else if (id == R.id.btnTakePhoto) {
				Intent intent_ = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				
				// up to 5 attempts to create the output media file
				for(int i = 5; i > 0; i--) {
					fileuri_ = QuickUtil.getOutputMediaFileUri(QuickUtil.MEDIA_TYPE_IMAGE);
					if(fileuri_ != null) break;
				}
				
				if(fileuri_ == null) {
					Dialogs.openInfo(this, "Could not create media file. Please try again.");
					return;
				}
				
				// The "output" key is the MediaStore output extra, asking the camera app to write
				// the full image to fileuri_.
				intent_.putExtra("output", fileuri_);
				
				setResult(CAPTURE_PHOTO_, intent_);
				
				startActivityForResult(intent_, CAPTURE_PHOTO_);
			} else if (id == R.id.btnRotatePhoto) {
				// Each tap turns the photo a quarter turn; four taps bring it back to its start.
				if(userPhoto.getDrawable() != null)
					userPhoto.rotate(90.0F);
				else
					Dialogs.openInfo(this, "There are no photo to rotate.");
			}
		} catch (MirerixException e) {
			Dialogs.openInfo(this, e.getLocalizedMessage());
		}
	}

	private Uri fileuri_ = null;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		Bitmap bm;
		
		switch (requestCode){
		case CAPTURE_PHOTO_ :
			// A null intent, or one without extras, means the image went to fileuri_. Otherwise the
			// bitmap comes from the "data" extra of the result.
			if(intent == null || intent.getExtras() == null) {
				try {
					bm = BitmapFactory.decodeFile(fileuri_.getPath());
					if(bm != null) {
						// Either edge over the limit triggers a resize: 1024x768 and 200x300 are
						// both scaled, while 256x256 is shown as decoded.
						if(bm.getHeight() > BITMAP_MAX_EDGE || bm.getWidth() > BITMAP_MAX_EDGE)
							bm = QuickUtil.getResizedBitmap(bm, BITMAP_MAX_EDGE);
						userPhoto.setImageBitmap(bm);
					}
				} catch (Exception e){
					Dialogs.openError(this, "Failed to capture photo. " + e.getLocalizedMessage());
				}
			}
			else {
				Bundle b = intent.getExtras();
				// The outer test already ensured extras exist, so this info branch is a fallback.
				if(b == null) {
					Dialogs.openInfo(this, "No photo imported.");
				}
				else {					
					// The camera puts its bitmap under the "data" key when it did not write to a
					// file.
					bm = (Bitmap)b.get("data");
					if(bm != null) {
						if(bm.getHeight() > BITMAP_MAX_EDGE || bm.getWidth() > BITMAP_MAX_EDGE)
							bm = QuickUtil.getResizedBitmap(bm, BITMAP_MAX_EDGE);
						userPhoto.setImageBitmap(bm);
					}
				}
			}

			break;
		case LOAD_IMAGE_:
			if(intent != null) {
				try {
					Uri selectedImage = intent.getData();
					String[] filePathColumn = {MediaStore.Images.Media.DATA};

					// Asks the media provider for the picked image's file path through the DATA
					// column; the bitmap is then decoded from that path.
					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					
					String filePath;
					try {
						cursor.moveToFirst();

						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						filePath = cursor.getString(columnIndex);
					} finally {
						// Closing in finally frees the cursor even when the column read throws.
						cursor.close();
					}

					if(filePath != null) {
						bm = BitmapFactory.decodeFile(filePath);
						if(bm != null) {
							if(bm.getHeight() > BITMAP_MAX_EDGE || bm.getWidth() > BITMAP_MAX_EDGE)
								bm = QuickUtil.getResizedBitmap(bm, BITMAP_MAX_EDGE);
							userPhoto.setImageBitmap(bm);
						}
					}					
				} catch (Exception e){
					Dialogs.openError(this, e.getLocalizedMessage());
				}
			}
			break;
		case CONTACT_PICK:
			 // A cancelled pick returns no OK result and leaves the form untouched.
			 if (resultCode == RESULT_OK) {
				 	ContentResolver cr = getContentResolver();
			        Uri contactData = intent.getData();
			        Cursor c =  cr.query(contactData, null, null, null, null);
			        
			        // Only the first row is read; its id keys the phone, email and address lookups
			        // below.
			        if (c.moveToFirst()) {
			            String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			            edtFullName.setText(name);
			            
			            String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
					    String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					    
					    // HAS_PHONE_NUMBER is read as text and parsed; a value such as "1" runs
					    // the phone query, "0" skips it.
					    if (Integer.parseInt(hasPhone) > 0) {
		
					        // Query the phone numbers of the contact
					         Cursor pCur = cr.query(
					               ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					               null,
					               ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
					               new String[]{id}, null);
					         
					        // Fills edtPhone directly for one number or opens a chooser for
					        // several.
					        getPhoneNumber(pCur);
					       
					       pCur.close();
					    }
		
					    // Query and loop for every email of the contact
					    Cursor pCur = cr.query(
					             ContactsContract.CommonDataKinds.Email.CONTENT_URI,
					             null,
					             ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
					             new String[]{id}, null);
		
					   getEmail(pCur);
		
					   pCur.close();
		
		
					    // Query and loop for every address of the contact
					    pCur = cr.query(
					              ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
					              null,
					              ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ?",
					              new String[]{id}, null);
		
					    getAddress(pCur);
		
					    pCur.close();
			        }
			        c.close();
			 }
			break;
		}
	}
	
	/**
	 * Binds every view field and sets the first enabled states from the admin extra; refresh() may
	 * change those states after it.
	 */
	private void findViewById() 
	{
		edtUserId = (EditText) findViewById(R.id.edtUserId);
		edtFullName = (EditText) findViewById(R.id.edtFullName);
		edtEmail = (EditText) findViewById(R.id.edtEmail);
		edtPhone = (EditText) findViewById(R.id.edtPhone);
		edtAddress = (EditText) findViewById(R.id.edtAddress);
		
		edtCity = (EditText) findViewById(R.id.edtCity);
		edtState = (EditText) findViewById(R.id.edtState);
		edtPostalCode = (EditText) findViewById(R.id.edtPostalCode);
		edtCountry = (AutoCompleteTextView) findViewById(R.id.edtCountry);
		
		userPhoto = (ImageViewWidget) findViewById(R.id.imageUserPhoto);
		takePhoto = (Button) findViewById(R.id.btnTakePhoto);
		loadPhoto = (Button) findViewById(R.id.btnLoadImage);
		rotatePhoto = (Button) findViewById(R.id.btnRotatePhoto);

		saveData = (Button) findViewById(R.id.btnSave);

		deleteData = (Button) findViewById(R.id.btnDelete);
		// Delete starts disabled and is re-enabled only in the non-admin branch below or by
		// refresh().
		deleteData.setEnabled(false);
		
		edtUserId.setEnabled(false);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		chkAdminMode_ = (CheckBox)findViewById(R.id.checkBoxAdmin);
		admin_ = getIntent().getBooleanExtra(EXTRA_ADMIN, false);
		// An admin form lets the user id be typed and pre-fills the device phone number; a
		// non-admin form locks the id and allows delete.
		if(admin_) {
			edtUserId.setEnabled(true);
			edtPhone.setText(AndroidDevice._PhoneNumber);
			deleteData.setEnabled(false);
		}
		else {
			edtUserId.setEnabled(false);		
			deleteData.setEnabled(true);
		}
		
		chkAdminMode_.setChecked(admin_);
		
		ImageView help = (ImageView)this.findViewById(R.id.imageViewHelp);
		help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				Dialogs.openInfo(UserCreationActivity.this, "For first use of this App in a new device would require an admin " +
						"account. This have to be done only once per device/install.");
			}
		});
	}

	private void refresh() throws MirerixException {
		// A null result means no stored user has this id, so the form stays in new-user mode
		// showing only the id.
		ContentValues values = account_.getUser(false).getUserDetails(userid_);
		
		if(values == null) {
			deleteData.setEnabled(false);
			edtUserId.setText(userid_);
		}
		else {
			status = values.getAsString(IUsers.Columns.Status.name());
			String eam_ = values.getAsString(IUsers.Columns.AdminMode.name());
			// Any non-null AdminMode other than "0" counts as admin, which matches writeOrUpdate
			// storing the user id for admins and "0" otherwise.
			if(eam_ != null && !eam_.equals("0")) {
				chkAdminMode_.setChecked(true);
				admin_ = true;
			}
			else {
				chkAdminMode_.setChecked(false);
				admin_ = false;
			}
			
			// Admin records cannot be deleted from this screen.
			deleteData.setEnabled(!admin_);

			edtUserId.setText(values.getAsString(IUsers.Columns.UserId.name()));
			edtFullName.setText(values.getAsString(IPeople.Columns.FullName.name()));
			edtEmail.setText(values.getAsString(IPeople.Columns.Email0.name()));
			edtPhone.setText(values.getAsString(IPeople.Columns.Phone0.name()));
			edtAddress.setText(values.getAsString(IPeople.Columns.Address0.name()));
			edtCity.setText(values.getAsString(IPeople.Columns.City.name()));
			edtState.setText(values.getAsString(IPeople.Columns.State.name()));
			edtPostalCode.setText(values.getAsString(IPeople.Columns.PostalCode.name()));
			edtCountry.setText(values.getAsString(IPeople.Columns.Country.name()));
							
			byte[] imageInByte_ = values.getAsByteArray(IPeople.Columns.Photo.name());
			// Records without a stored photo keep whatever the photo view already holds.
			if(imageInByte_ != null) {
				ByteArrayInputStream imageStream = new ByteArrayInputStream(imageInByte_);
				Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
				userPhoto.setImageBitmap(bitmap);
			}
			
			// An existing record's id stays locked so edits cannot move the data to a new key.
			edtUserId.setEnabled(false);
			
			String createDate = values.getAsString(IPeople.Columns.CreateDate.name());
			String updateDate = values.getAsString(IUsers.Columns.UpdateDate.name());
			
			TextView createInfo = (TextView)this.findViewById(R.id.textViewCreateDate);
			TextView updateInfo = (TextView)this.findViewById(R.id.textViewLastUpdated);
			
			// Each date label is set only when its column is present, so a missing date leaves the
			// layout text as is.
			if(createDate != null)
				createInfo.setText("Created on: " + createDate);
			if(updateDate != null)
				updateInfo.setText("Last updated on: " + updateDate);
		}
	}

	/**
	 * Returns true only after doUser completes without throwing; each failed check shows a dialog
	 * and returns false so the caller keeps the form open.
	 */
	public boolean writeOrUpdate() {		
		// The id is read back from the field rather than kept from onCreate, because admin forms
		// let it be edited.
		userid_ =  edtUserId.getText().toString().trim();
		if (userid_ == null || userid_.trim().length() == 0) {
			Dialogs.openError(this, "Must enter Short Name");
			return false;
		}
		userid_ = Util.toCompactString(userid_);
		
		String name = edtFullName.getText().toString().trim();
		// Checks run in a fixed order (id, name, phone, email, email format), so only the first
		// problem is reported per tap.
		if (name.trim().length() == 0) {
			Dialogs.openError(this, "Must enter Full Name");
			return false;
		}

		String phone = edtPhone.getText().toString().trim();
		if (phone.trim().length() == 0) {
			Dialogs.openError(this, "Must enter Phone number");
			return false;
		}
		
		String email = edtEmail.getText().toString().trim();
		
		// The email is compacted before the empty check, so the check applies to the compacted
		// value.
		email = Util.toCompactString(email);
		
		if (email.trim().length() == 0) {
			Dialogs.openError(this, "Must enter Email address");
			return false;
		}

		try {
			Check.checkEmail(email);
		} catch (MirerixException e) {
			Dialogs.openError(this, e.getLocalizedMessage());
			return false;
		}
		
		String address = edtAddress.getText().toString().trim();
		String city = edtCity.getText().toString().trim();
		String state = edtState.getText().toString().trim();
		String postalCode = edtPostalCode.getText().toString().trim();
		String country = edtCountry.getText().toString().trim();

		try {
			ContentValues data = new ContentValues();
			
			// The current photo is saved as PNG bytes; the Photo column is written on every save.
			byte[] imageInByte_ = userPhoto.getRawImage(Bitmap.CompressFormat.PNG);
						
			data.put(IPeople.Columns.Photo.name(), imageInByte_);
			data.put(IPeople.Columns.PeopleIndex.name(), INDEX);
			data.put(IPeople.Columns.FullName.name(), name);
			data.put(IPeople.Columns.Email0.name(), email);
			data.put(IPeople.Columns.Phone0.name(), phone);
			data.put(IPeople.Columns.Address0.name(), address);
			data.put(IPeople.Columns.City.name(), city);
			data.put(IPeople.Columns.State.name(), state);
			data.put(IPeople.Columns.PostalCode.name(), postalCode);
			data.put(IPeople.Columns.Country.name(), country);
			data.put(IUsers.Columns.Status.name(), status);
			// The same phone number fills both the people Phone0 column and the user AdminPhone
			// column.
			data.put(IUsers.Columns.AdminPhone.name(), phone);
			// The user id itself marks an admin record and "0" a normal one; refresh() reads the
			// column back the same way.
			if(admin_)
				data.put(IUsers.Columns.AdminMode.name(), userid_);
			else
				data.put(IUsers.Columns.AdminMode.name(), "0");
			
			account_.doUser(userid_, data, sms_, false, false);

			// Runs only after doUser succeeds, since a throw there skips straight to the catch.
			if(admin_) {
				makeAdmin(userid_);
			}
			
			return true;
		} catch (Exception exception) {
			Dialogs.openError(this, exception.getLocalizedMessage());
		}
		
		return false;
	}
	
	public void showContactInformation(boolean boo) {
		LinearLayout ll = (LinearLayout)findViewById(R.id.linlayContactInfo);
		// true shows the contact-info block; false removes it from the layout entirely, so it
		// takes no space.
		ll.setVisibility(boo ? View.VISIBLE : View.GONE);
	}

	public void showFinalization(boolean boo) {
		LinearLayout ll = (LinearLayout)findViewById(R.id.linlayFinalization);
		// Same visibility rule as showContactInformation, applied to the finalization block.
		ll.setVisibility(boo ? View.VISIBLE : View.GONE);
	}
	
	public void setHeader(String header) {
		// A null header keeps the layout's default header text.
		if(header != null) {
			TextView tv = (TextView)findViewById(R.id.textViewHeaderText);
			tv.setText(header);
		}
	}
	
	private EditText edtCity;
	private EditText edtState;
	private EditText edtPostalCode;
	
	public void makeAdmin(String userid_) {
		try {
			// Failures are shown as an error but not passed back, so writeOrUpdate still returns
			// true after a failed promotion.
			new SqliteUser(this).makeAdmin(userid_, true, true);
		} catch (MirerixException e) {
			Dialogs.openError(this, e.getLocalizedMessage());
		}
	}
	
	private String generateUserId() {
		// Produces the id shown in the locked id field for new registrations.
		return Util.generateTimeSerialKey(9);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restores the PNG bytes stored under "photo" by onSaveInstanceState, so a picked or
		// captured photo survives recreation such as rotation.
		byte[] data = savedInstanceState.getByteArray("photo");
		if(userPhoto!=null)
			userPhoto.setImage(data);
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		// Skips the key when no image is loaded, so onRestoreInstanceState then reads a missing
		// entry.
		if(userPhoto.getBytes() != null)
			outState.putByteArray("photo", userPhoto.getRawImage(Bitmap.CompressFormat.PNG));
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Collects every phone number of the contact: none leaves edtPhone unchanged, one fills it
	 * directly, several open a chooser.
	 */
	private void getPhoneNumber(Cursor pCur) {
		ArrayList<String> phs = new ArrayList<String>();
		while (pCur.moveToNext()) 
		{
			String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			phs.add(phoneNo);
		}
		pCur.close();
		
		if(phs.size() > 1) {
			// A one-element array lets the anonymous task write the chosen index, which a captured
			// local could not receive.
			final int[] index =  new int[1];
			AsyncTask action = new AsyncTask() {
				@Override
				protected void onPostExecute(Object result) {
					edtPhone.setText(phs.get(index[0]));
					super.onPostExecute(result);
				}
				@Override
				protected Object doInBackground(Object... params) {
					// doInBackground stores the position passed in params[0]; onPostExecute then
					// uses it to fill the field on the UI thread.
					index[0] = (Integer)params[0];
					return null;
				}
			};
			
			QuickUtil.openFloatingList(this, "Select Phone Number to Use", phs.toArray(new String[0]), 0, action);
		}
		else if(phs.size() == 1)
			edtPhone.setText(phs.get(0));
	}
	
	/**
	 * Same zero, one or many handling as getPhoneNumber, filling edtEmail.
	 */
	private void getEmail(Cursor pCur) {
		ArrayList<String> emails = new ArrayList<String>();
		while (pCur.moveToNext()) 
		{
			String email = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
			emails.add(email);
		}
		
		if(emails.size() > 1) {
			final int[] index =  new int[1];
			AsyncTask action = new AsyncTask() {
				@Override
				protected void onPostExecute(Object result) {
					edtEmail.setText(emails.get(index[0]));
					super.onPostExecute(result);
				}
				@Override
				protected Object doInBackground(Object... params) {
					index[0] = (Integer)params[0];
					return null;
				}
			};
			
			QuickUtil.openFloatingList(this, "Select Email to Use", emails.toArray(new String[0]), 0, action);
		}
		else if(emails.size() == 1)
			edtEmail.setText(emails.get(0));
	}
	
	/**
	 * Keeps the separate parts of each address in addressValues and a one-line label in addresses
	 * at the same position, so the chosen label's index picks its parts.
	 */
	private void getAddress(Cursor pCur) {
		ArrayList<ContentValues> addressValues = new ArrayList<ContentValues>();
		ArrayList<String> addresses = new ArrayList<String>();
		while (pCur.moveToNext()) 
		{			
			ContentValues value = new ContentValues();
			
			String street = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
			String city = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
			String state = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
			String postal = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
			String country = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
			
			value.put("street", street);
			value.put("city", city);
			value.put("state", state);
			value.put("postal", postal);
			value.put("country", country);
			
			// Parts are joined with commas in fixed order, skipping nulls: street "1 Main St",
			// city null, state "CA" gives "1 Main St, CA".
			String address = "";
			if(street != null)
				address+=street;
			if(city != null)
				address+=", " + city;
			if(state != null)
				address+=", " + state;
			if(postal != null)
				address+=", " + postal;
			if(country != null)
				address+=", " + country;
			
			// A row whose five parts are all null yields an empty label and is dropped from both
			// lists.
			if(address.length() > 0) {
				addressValues.add(value);
				addresses.add(address);
			}
		}
		
		if(addresses.size() > 1) {
			final int[] index =  new int[1];
			AsyncTask action = new AsyncTask() {
				@Override
				protected void onPostExecute(Object result) {					
					// Only non-null parts overwrite form fields, so a missing city keeps what
					// edtCity already holds.
					ContentValues values = addressValues.get(index[0]);
					
					String v = values.getAsString("street");
					if(v != null)
						edtAddress.setText(v);
					
					v = values.getAsString("city");
					if(v != null)
						edtCity.setText(v);
					
					v = values.getAsString("state");
					if(v != null)
						edtState.setText(v);
					
					v = values.getAsString("postal");
					if(v != null)
						edtPostalCode.setText(v);
					
					v = values.getAsString("country");
					if(v != null)
						edtCountry.setText(v);
					
					super.onPostExecute(result);
				}
				@Override
				protected Object doInBackground(Object... params) {
					index[0] = (Integer)params[0];
					return null;
				}
			};
			
			QuickUtil.openFloatingList(this, "Select Address to Use", addresses.toArray(new String[0]), 0, action);
		}
		else if(addresses.size() == 1)
		{
			// With a single address no chooser opens; its non-null parts are copied straight into
			// the fields.
			ContentValues values = addressValues.get(0);
			
			String v = values.getAsString("street");
			if(v != null)
				edtAddress.setText(v);
			
			v = values.getAsString("city");
			if(v != null)
				edtCity.setText(v);
			
			v = values.getAsString("state");
			if(v != null)
				edtState.setText(v);
			
			v = values.getAsString("postal");
			if(v != null)
				edtPostalCode.setText(v);
			
			v = values.getAsString("country");
			if(v != null)
				edtCountry.setText(v);
		}
	}
}
