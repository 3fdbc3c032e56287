/*
 * Shows a form for creating or editing a user record: full name, up to three phones and three
 * emails, a postal address, a status and an admin mode. onCreate reads the intent extras and binds
 * the views and listeners through findViewById. When a user id is supplied, it also fills the form
 * from BusinessLogic through setUserDetailsIntoForm. Save runs writeOrUpdate, which checks the
 * required fields, builds ContentValues for account_.doUser, optionally calls makeAdmin, and then
 * closes the activity. Import opens a contact picker, and onActivityResult fills the form from the
 * Contacts provider. The status and adminId_ fields are set by the spinner and checkbox listeners
 * and read only when saving.
 */
package mirerix.android.location;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import mirerix.android.AndroidDevice;
import mirerix.android.Global;
import mirerix.android.QuickUtil;
import mirerix.android.attendance.R;
import mirerix.constant.Countries;
import mirerix.database.sqlite.SqliteResolver;
import mirerix.logic.BusinessLogic;
import mirerix.logic.IPeople;
import mirerix.logic.IUsers;
import mirerix.logic.sqlite.SqliteDevice;
import mirerix.util.Util;

import welronia.visualization.Dialogs;

public class UserCreationFormActivity extends Activity implements OnItemSelectedListener, OnClickListener,
        OnCheckedChangeListener {
    public static final String INDEX = "0";
    /**
     * Intent extra keys read in onCreate and findViewById; callers must use these exact strings.
     */
    private static final String EXTRA_USERID = "USER_ID";
    private static final String EXTRA_REGISTER = "register";
    private static final String EXTRA_ADMIN = "admin";
    private static final String EXTRA_SMS = "sms";
    private static final String EXTRA_HEADER = "header";
    /**
     * Spinner labels. onCreate fills them from string resources before findViewById builds the
     * status adapter over this same array. onItemSelected maps position 0 to active and position 1
     * to inactive.
     */
    private String[] items = new String[2];
    private ArrayAdapter<String> adapter;
    private Spinner userStatus;
    private CheckBox chkAdminMode_;
    private Button saveData;
    private Button btnDelete;
    private Button btnImport;
    private EditText edtFullName;
    private EditText edtEmail;
    private EditText edtEmail1;
    private EditText edtEmail2;
    private ImageView ivEmail1Remove;
    private ImageView ivEmail2Remove;
    private LinearLayout llEmail1;
    private LinearLayout llEmail2;
    private EditText edtPhone;
    private EditText edtPhone1;
    private EditText edtPhone2;
    private LinearLayout llPhone1;
    private LinearLayout llPhone2;
    private ImageView ivPhone1Remove;
    private ImageView ivPhone2Remove;
    private Button btnNewPhone;
    private Button btnNewEmail;
    private EditText edtAddress;
    private EditText edtCity;
    private EditText edtPostalCode;
    private AutoCompleteTextView edtCountry;
    private TextView txtViewUserId;
    /**
     * Holds the IUsers active or inactive constant chosen in onItemSelected, which writeOrUpdate
     * saves to the Status column. It stays null until the spinner reports a selection.
     */
    public String status;
    public String createDate_;

    /**
     * Admin mode read from the stored user in setUserDetailsIntoForm. onCheckedChanged reuses it
     * as adminId_ when it is neither null nor "0", so an existing admin keeps its id when the box
     * is checked.
     */
    public String eam_;

    /**
     * Value saved to the AdminMode column. "0" means not an admin; any other value is the admin id
     * set by onCheckedChanged.
     */
    public String adminId_ = "0";
    public String acctno_ = "";
    public String acctyp_ = "";

    /**
     * Taken from the sms extra (false by default) and passed unchanged to account_.doUser on save.
     */
    private boolean sms_ = false;
    /**
     * Taken from the register extra. When true, the admin checkbox defaults to checked (if no
     * admin extra is given), and writeOrUpdate calls makeAdmin after saving.
     */
    private boolean register_ = false;

    /**
     * Created in onCreate with Global.ConnectionKey; used to load, save and delete users.
     */
    private BusinessLogic account_ = null;
    private DBHelper dbHelper;

    /**
     * Id of the user being edited, from the USER_ID extra. It is null for a new user, in which
     * case writeOrUpdate takes the id from txtViewUserId.
     */
    private String userid_ = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the steps below matters. items must be filled before findViewById builds
        // the spinner adapter. userid_ and register_ must be set before findViewById reads them
        // for the delete check and the admin default. Views must exist before
        // setUserDetailsIntoForm fills them. Any exception is shown in an error dialog.
        super.onCreate(savedInstanceState);

        try {
            items[0] = getString(R.string.spinner_item_one);
            items[1] = getString(R.string.spinner_item_two);

            setContentView(R.layout.mirerix_ghost_people_create);

            userid_ = getIntent().getStringExtra(EXTRA_USERID);
            account_ = new BusinessLogic(this, Global.ConnectionKey);
            sms_ = getIntent().getBooleanExtra(EXTRA_SMS, false);
            register_ = getIntent().getBooleanExtra(EXTRA_REGISTER, false);

            findViewById();

            // This local adapter feeds country autocomplete; the field named adapter belongs to
            // the status spinner.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_dropdown_item_1line, Countries.getNames());
            edtCountry.setAdapter(adapter);

            String header = getIntent().getStringExtra(EXTRA_HEADER);
            setHeader(header);

            // The listener is attached only after findViewById has set the initial checked state,
            // so that setChecked call does not reach it; findViewById calls onCheckedChanged
            // directly instead.
            chkAdminMode_.setOnCheckedChangeListener(this);

            setUserDetailsIntoForm(userid_);

            saveData.setOnClickListener(this);
            btnDelete.setOnClickListener(this);
        } catch (Exception e) {
            Dialogs.openError(this, e.getLocalizedMessage());
        }
    }

    /**
     * Dispatches on the clicked view id for save, delete and import. Exceptions from any branch,
     * including those rethrown by writeOrUpdate, are shown in an info dialog.
     */
    public void onClick(View v) {
        try {
            int id = v.getId();
            if (id == R.id.btnSave) {
                writeOrUpdate();
            } else if (id == R.id.btnDelete) {
                // With no user id (a new user) the delete click does nothing; findViewById also
                // leaves the button disabled in that case.
                if (userid_ != null) {
                    // Delete runs off the UI thread. doInBackground keeps any failure message in
                    // msg. onPostExecute, back on the UI thread, shows the message or closes the
                    // activity on success. The task is handed to Dialogs.openConfirmation rather
                    // than executed here.
                    AsyncTask task = new AsyncTask() {
                        String msg = null;

                        @Override
                        protected void onPostExecute(Object result) {
                            if (msg != null) {
                                Dialogs.openError(UserCreationFormActivity.this, msg);
                            } else {
                                finish();
                            }
                            super.onPostExecute(result);
                        }

                        @Override
                        protected Object doInBackground(Object... params) {
                            try {
                                account_.getUser(false).delete(userid_);
                            } catch (Exception e) {
                                msg = e.getLocalizedMessage();
                            }
                            return null;
                        }
                    };

                    // The stored name for this id is shown in the confirmation text.
                    String ghost_name = dbHelper.getGhostFullName(userid_);
                    Dialogs.openConfirmation(this, "Are you sure you want to delete user: " + ghost_name, task);
                }
            } else if (id == R.id.btnImport) {
                // CONTACT_PICK is the request code that onActivityResult matches to handle the
                // picked contact.
                QuickUtil.getContact(this, CONTACT_PICK);
            }
        } catch (Exception e) {
            Dialogs.openInfo(this, e.getLocalizedMessage());
        }
    }

    /**
     * Binds every view and installs the listeners that reveal and hide the extra phone and email
     * rows. It also sets up the status spinner and the default admin state, and enables delete
     * only for a stored user. It must run after userid_ and register_ are read, because both are
     * used here.
     */
    private void findViewById() throws Exception {
        try {
            // dbHelper exists only after this line runs; onClick, writeOrUpdate and the delete
            // check below depend on it.
            dbHelper = new DBHelper(this);

            txtViewUserId = (TextView) findViewById(R.id.txtViewUserId);
            txtViewUserId.setEnabled(false);
            txtViewUserId.setFocusable(false);
            // For an edit, setUserDetailsIntoForm later overwrites this text with the stored id.
            // writeOrUpdate reads it only when userid_ is empty.
            txtViewUserId.setText(Util.generateKey(9, false)); //Generate a new user id
            edtFullName = (EditText) findViewById(R.id.edtFullName);

            //Phone
            edtPhone = (EditText) findViewById(R.id.edtPhone);
            llPhone1 = (LinearLayout) findViewById(R.id.llPhone1);
            // The extra phone rows start hidden; btnNewPhone reveals them one at a time.
            llPhone1.setVisibility(View.GONE);
            ivPhone1Remove = (ImageView) findViewById(R.id.ivPhone1Remove);
            llPhone2 = (LinearLayout) findViewById(R.id.llPhone2);
            llPhone2.setVisibility(View.GONE);
            ivPhone2Remove = (ImageView) findViewById(R.id.ivPhone2Remove);

            edtPhone1 = (EditText) findViewById(R.id.edtPhone1);
            edtPhone2 = (EditText) findViewById(R.id.edtPhone2);

            //Email
            edtEmail = (EditText) findViewById(R.id.edtEmail);
            edtEmail1 = (EditText) findViewById(R.id.edtEmail1);
            edtEmail2 = (EditText) findViewById(R.id.edtEmail2);

            btnNewPhone = (Button) findViewById(R.id.btnNewPhone);
            llEmail1 = (LinearLayout) findViewById(R.id.llEmail1);
            llEmail1.setVisibility(View.GONE);
            llEmail2 = (LinearLayout) findViewById(R.id.llEmail2);
            llEmail2.setVisibility(View.GONE);
            ivEmail1Remove = (ImageView) findViewById(R.id.ivEmail1Remove);
            ivEmail2Remove = (ImageView) findViewById(R.id.ivEmail2Remove);
            btnNewEmail = (Button) findViewById(R.id.btnNewEmail);

            // Watches the first phone. When it becomes empty, the add button is hidden and the
            // second row stays hidden unless already shown. When it has text and the second row is
            // hidden, the add button appears so a second number can be added.
            edtPhone.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String number = edtPhone.getText().toString();

                    if (number == null || number.equals("")) {
                        if (llPhone1.getVisibility() != View.VISIBLE) {
                            llPhone1.setVisibility(View.GONE);
                            edtPhone1.setVisibility(View.GONE);
                            ivPhone1Remove.setVisibility(View.GONE);
                        }
                        btnNewPhone.setVisibility(View.GONE);
                    } else {
                        if (llPhone1.getVisibility() != View.VISIBLE)
                            btnNewPhone.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

            });

            // Same rule one level down: text in the second phone offers the third row while that
            // row is hidden. Both watchers drive the same btnNewPhone, so whichever fires last
            // decides its visibility.
            edtPhone1.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String number = edtPhone1.getText().toString();

                    if (number == null || number.equals("")) {
                        if (llPhone2.getVisibility() != View.VISIBLE) {
                            llPhone2.setVisibility(View.GONE);
                            edtPhone2.setVisibility(View.GONE);
                            ivPhone2Remove.setVisibility(View.GONE);
                        }
                        btnNewPhone.setVisibility(View.GONE);
                    } else {
                        if (llPhone2.getVisibility() != View.VISIBLE)
                            btnNewPhone.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

            });

            // Reveals the first hidden extra row (second row before third) and clears it so no
            // stale text appears. It then hides the button until the new field's watcher sees
            // input. When both rows are visible, a click does nothing.
            btnNewPhone.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (llPhone1.getVisibility() != View.VISIBLE) {
                        //Show the second phone field
                        llPhone1.setVisibility(View.VISIBLE);
                        edtPhone1.setText("");
                        edtPhone1.setVisibility(View.VISIBLE);
                        ivPhone1Remove.setVisibility(View.VISIBLE);

                        btnNewPhone.setVisibility(View.GONE);
                    } else if (llPhone2.getVisibility() != View.VISIBLE) {
                        //Show the third phone field
                        llPhone2.setVisibility(View.VISIBLE);
                        edtPhone2.setText("");
                        edtPhone2.setVisibility(View.VISIBLE);
                        ivPhone2Remove.setVisibility(View.VISIBLE);

                        btnNewPhone.setVisibility(View.GONE);
                    }
                }
            });

            // Hiding the row clears edtPhone1. writeOrUpdate reads the field whatever its
            // visibility.
            ivPhone1Remove.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (edtPhone.getText().toString() != null || !edtPhone.getText().toString().equals("")) {
                        // Clearing the field fires edtPhone1's watcher, which hides btnNewPhone.
                        // The button is shown again a few lines below, so the row can be reopened.
                        edtPhone1.setText("");
                        llPhone1.setVisibility(View.GONE);
                        edtPhone1.setVisibility(View.GONE);
                        btnNewPhone.setVisibility(View.VISIBLE);
                        ivPhone1Remove.setVisibility(View.GONE);
                    }
                }
            });

            // Hides the third phone row and clears it, so an empty value is what gets saved for
            // it.
            ivPhone2Remove.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (edtPhone1.getText().toString() != null || !edtPhone1.getText().toString().equals("")) {
                        // Clearing the field fires edtPhone2's watcher, which changes no
                        // visibility; the add button is then shown so the third row can be
                        // reopened.
                        edtPhone2.setText("");
                        llPhone2.setVisibility(View.GONE);
                        edtPhone2.setVisibility(View.GONE);
                        btnNewPhone.setVisibility(View.VISIBLE);
                        ivPhone2Remove.setVisibility(View.GONE);
                    }
                }
            });

            // The email watchers, add button and remove buttons follow the same rules as the phone
            // ones, using btnNewEmail and the email rows.
            edtEmail.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String email = edtEmail.getText().toString();

                    if (email == null || email.equals("")) {
                        if (llEmail1.getVisibility() != View.VISIBLE) {
                            llEmail1.setVisibility(View.GONE);
                            edtEmail1.setVisibility(View.GONE);
                            ivEmail1Remove.setVisibility(View.GONE);
                        }
                        btnNewEmail.setVisibility(View.GONE);
                    } else {
                        if (llEmail1.getVisibility() != View.VISIBLE)
                            btnNewEmail.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            edtEmail1.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String email = edtEmail1.getText().toString();

                    if (email == null || email.equals("")) {
                        if (llEmail2.getVisibility() != View.VISIBLE) {
                            llEmail2.setVisibility(View.GONE);
                            edtEmail2.setVisibility(View.GONE);
                            ivEmail2Remove.setVisibility(View.GONE);
                        }
                        btnNewEmail.setVisibility(View.GONE);
                    } else {
                        if (llEmail2.getVisibility() != View.VISIBLE)
                            btnNewEmail.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

            });

            // Opens the second email row before the third, clearing the revealed field, and hides
            // the add button until the watcher sees input.
            btnNewEmail.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (llEmail1.getVisibility() != View.VISIBLE) {
                        //Show the second email field
                        llEmail1.setVisibility(View.VISIBLE);
                        edtEmail1.setText("");
                        edtEmail1.setVisibility(View.VISIBLE);
                        ivEmail1Remove.setVisibility(View.VISIBLE);

                        btnNewEmail.setVisibility(View.GONE);
                    } else if (llEmail2.getVisibility() != View.VISIBLE) {
                        //Show the third email field
                        llEmail2.setVisibility(View.VISIBLE);
                        edtEmail2.setText("");
                        edtEmail2.setVisibility(View.VISIBLE);
                        ivEmail2Remove.setVisibility(View.VISIBLE);

                        btnNewEmail.setVisibility(View.GONE);
                    }
                }
            });

            // Hiding the row clears edtEmail1, so its text is not saved.
            ivEmail1Remove.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (edtEmail.getText().toString() != null || !edtEmail.getText().toString().equals("")) {
                        // Clearing the field fires edtEmail1's watcher, which hides btnNewEmail
                        // before the button is shown again below.
                        edtEmail1.setText("");
                        llEmail1.setVisibility(View.GONE);
                        edtEmail1.setVisibility(View.GONE);
                        btnNewEmail.setVisibility(View.VISIBLE);
                        ivEmail1Remove.setVisibility(View.GONE);
                    }
                }
            });

            ivEmail2Remove.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (edtEmail1.getText().toString() != null || !edtEmail1.getText().toString().equals("")) {
                        edtEmail2.setText("");
                        llEmail2.setVisibility(View.GONE);
                        edtEmail2.setVisibility(View.GONE);
                        btnNewEmail.setVisibility(View.VISIBLE);
                        ivEmail2Remove.setVisibility(View.GONE);
                    }
                }
            });

            btnImport = (Button) findViewById(R.id.btnImport);
            // Import clicks are routed through the activity's own onClick.
            btnImport.setOnClickListener(this);

            edtAddress = (EditText) findViewById(R.id.edtAddress);
            edtCity = (EditText) findViewById(R.id.edtCity);
            edtPostalCode = (EditText) findViewById(R.id.edtPostalCode);
            edtCountry = (AutoCompleteTextView) findViewById(R.id.edtCountry);

            userStatus = (Spinner) findViewById(R.id.spinnerStatus);

            userStatus.setOnItemSelectedListener(this);
            // The adapter wraps items, which onCreate has already filled from string resources.
            adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
            adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            userStatus.setAdapter(adapter);

            chkAdminMode_ = (CheckBox) findViewById(R.id.checkBoxAdmin);

            // Without an explicit admin extra, the checkbox defaults to the register flag. Status
            // can be edited only while the user is not an admin.
            boolean admin = getIntent().getBooleanExtra(EXTRA_ADMIN, register_);

            chkAdminMode_.setChecked(admin);
            userStatus.setEnabled(!admin);
            // Called directly because the checkbox listener is not attached yet. With eam_ still
            // null, checking gives a newly generated adminId_, and unchecking gives "0".
            this.onCheckedChanged(null, admin);

            saveData = (Button) findViewById(R.id.btnSave);
            btnDelete = (Button) findViewById(R.id.btnDelete);

            //Help Button
            ImageView help = (ImageView) findViewById(R.id.imageViewHelpPA);
            help.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    String info = getString(R.string.help_user_create_help);
                    Dialogs.openInfo(UserCreationFormActivity.this, info);
                }
            });

            // Delete is enabled only when editing a user that dbHelper finds stored. New users
            // cannot be deleted from this screen.
            if (userid_ != null && dbHelper.isGhostExist(userid_)) {
                btnDelete.setEnabled(true);
            } else {
                btnDelete.setEnabled(false);
            }
        } catch (Exception e) {
            // Rethrown with only the message, which onCreate's handler shows in a dialog.
            throw new Exception(e.getLocalizedMessage());
        }
    }

    /**
     * Maps the spinner position to the IUsers status constant that writeOrUpdate saves: 0 to
     * active, 1 to inactive. Both positions overwrite the raw label assigned first. Android also
     * calls this on the spinner's first layout and after setSelection during loading, so status is
     * normally set before any save.
     */
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        try {
            status = items[position];

            if (position == 0) {
                status = IUsers.Constants.Status_ACTIVE.toString();
                saveData.setEnabled(true);
            } else if (position == 1) {
                status = IUsers.Constants.Status_INACTIVE.toString();
                saveData.setEnabled(true);
            }
        } catch (Exception e) {
            Dialogs.openError(this, e.getLocalizedMessage());
        }
    }

    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * Computes adminId_ from the checkbox state. When checked, it keeps eam_ if that is a real id,
     * otherwise it uses a new Util.generateKey(8, false). When unchecked, it resets to "0". For
     * example, a stored eam_ of "0" plus a checked box gives a new key, while an existing admin's
     * eam_ is reused. buttonView is ignored, so callers may pass null.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try {
            if (isChecked) {
                if (eam_ != null && !eam_.equals("0")) {
                    adminId_ = eam_;
                } else {
                    adminId_ = Util.generateKey(8, false);
                }
            } else {
                adminId_ = "0";
            }
        } catch (Exception e) {
            Dialogs.openError(this, e.getLocalizedMessage());
        }
    }

    /**
     * SetUserDetailsIntoForm method sets user details into 
     * the form using userId, this is used to update user 
     * details.
     * @throws Exception 
     */
    private void setUserDetailsIntoForm(final String userid) throws Exception {
        try {
            if (userid != null) {
                //Get user details using userId
                ContentValues values = account_.getUser(false).getUserDetails(userid);

                if (values != null) {
                    String eStatus = values.getAsString(IUsers.Columns.Status.name());
                    // eam_ must be set before onCheckedChanged runs below, so that an existing
                    // admin keeps its id.
                    eam_ = values.getAsString(IUsers.Columns.AdminMode.name());

                    //Refer value to fields
                    txtViewUserId.setText(values.getAsString(IUsers.Columns.UserId.name()));
                    edtFullName.setText(values.getAsString(IPeople.Columns.FullName.name()));
                    edtEmail.setText(values.getAsString(IPeople.Columns.Email0.name()));
                    edtPhone.setText(values.getAsString(IPeople.Columns.Phone0.name()));
                    edtAddress.setText(values.getAsString(IPeople.Columns.Address0.name()));
                    edtCity.setText(values.getAsString(IPeople.Columns.City.name()));
                    edtPostalCode.setText(values.getAsString(IPeople.Columns.PostalCode.name()));
                    edtCountry.setText(values.getAsString(IPeople.Columns.Country.name()));

                    txtViewUserId.setEnabled(false);

                    // setSelection fires onItemSelected, which sets status to the matching
                    // constant. A status that matches neither constant leaves the spinner where it
                    // was. A null status or admin mode throws here, and the exception reaches
                    // onCreate's handler.
                    if (eStatus.equals(IUsers.Constants.Status_ACTIVE.toString())) {
                        userStatus.setSelection(0);
                    } else if (eStatus.equals(IUsers.Constants.Status_INACTIVE.toString())) {
                        userStatus.setSelection(1);
                    }

                    //Admin mode "0" means the user is not an admin
                    if (eam_.equals("0")) {
                        chkAdminMode_.setChecked(false);
                        userStatus.setEnabled(true);
                    } else {
                        chkAdminMode_.setChecked(true);
                        // The listener is not attached yet during onCreate, so the handler is
                        // called directly to load adminId_ from eam_.
                        onCheckedChanged(chkAdminMode_, true);
                        userStatus.setEnabled(false);
                    }

                    String createDate = values.getAsString(IPeople.Columns.CreateDate.name());
                    String updateDate = values.getAsString(IUsers.Columns.UpdateDate.name());

                    TextView createInfo = (TextView) findViewById(R.id.textViewCreateDate);
                    TextView updateInfo = (TextView) findViewById(R.id.textViewLastUpdated);

                    if (createDate != null)
                        createInfo.setText("Created on: " + createDate);
                    if (updateDate != null)
                        updateInfo.setText("Last updated on: " + updateDate);

                    String _phone1 = values.getAsString(IPeople.Columns.Phone1.name());

                    // An extra row is shown only when its stored value is non-empty. Setting the
                    // text then fires the watcher, which sees the third row still hidden and shows
                    // btnNewPhone.
                    if (_phone1 != null && !_phone1.equals("")) {
                        llPhone1.setVisibility(View.VISIBLE);
                        edtPhone1.setVisibility(View.VISIBLE);
                        ivPhone1Remove.setVisibility(View.VISIBLE);
                        edtPhone1.setText(_phone1);
                    }

                    String _phone2 = values.getAsString(IPeople.Columns.Phone2.name());

                    if (_phone2 != null && !_phone2.equals("")) {
                        llPhone2.setVisibility(View.VISIBLE);
                        edtPhone2.setVisibility(View.VISIBLE);
                        ivPhone2Remove.setVisibility(View.VISIBLE);
                        edtPhone2.setText(_phone2);

                        // With all three phones filled there is no row left to add, so the button
                        // that earlier setText calls may have shown is hidden last.
                        btnNewPhone.setVisibility(View.GONE);
                    }

                    String _email1 = values.getAsString(IPeople.Columns.Email1.name());

                    // The email rows are restored the same way as the phone rows, with the watcher
                    // showing btnNewEmail after the second email is set.
                    if (_email1 != null && !_email1.equals("")) {
                        llEmail1.setVisibility(View.VISIBLE);
                        edtEmail1.setVisibility(View.VISIBLE);
                        ivEmail1Remove.setVisibility(View.VISIBLE);
                        edtEmail1.setText(_email1);
                    }

                    String _email2 = values.getAsString(IPeople.Columns.Email2.name());

                    if (_email2 != null && !_email2.equals("")) {
                        llEmail2.setVisibility(View.VISIBLE);
                        edtEmail2.setVisibility(View.VISIBLE);
                        ivEmail2Remove.setVisibility(View.VISIBLE);
                        edtEmail2.setText(_email2);

                        // With all three emails filled, the add button is hidden after the earlier
                        // setText calls.
                        btnNewEmail.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            throw new Exception(e.getLocalizedMessage());
        }
    }

    /**
     * Validates and saves the form. The required fields are the user id, the full name and the
     * first phone. A missing one shows a toast and leaves the activity open with nothing saved. On
     * success the values go to account_.doUser, makeAdmin runs if register_ is set, and the
     * activity closes.
     */
    public void writeOrUpdate() throws Exception {
        try {
            // For a new user the id comes from txtViewUserId, which holds the generated key. Once
            // set, userid_ is reused on later saves from this screen.
            if (userid_ == null || userid_.trim().length() == 0) {
                userid_ = txtViewUserId.getText().toString().trim();
            }

            if (userid_ == null || userid_.trim().length() == 0) {
                Dialogs.openError(this, "Must enter Short Name");
            }

            //Read user input
            String name = edtFullName.getText().toString().trim().toUpperCase();
            String email = edtEmail.getText().toString().trim();
            String email1 = edtEmail1.getText().toString().trim();
            String email2 = edtEmail2.getText().toString().trim();

            String phone = edtPhone.getText().toString().trim();
            String phone1 = edtPhone1.getText().toString().trim();
            String phone2 = edtPhone2.getText().toString().trim();

            String address = edtAddress.getText().toString().trim();
            String city = edtCity.getText().toString().trim();
            String postalCode = edtPostalCode.getText().toString().trim();
            String country = edtCountry.getText().toString().trim();

            // These checks run in order and only the first failure is reported; for example, a
            // blank name and a blank phone show only the name message.
            if (userid_.equals("")) {
                Toast.makeText(this, "Must enter user id.", Toast.LENGTH_LONG).show();
            } else if (name.equals("")) {
                Toast.makeText(this, "Must enter Full Name.", Toast.LENGTH_LONG).show();
            } else if (phone.equals("")) {
                Toast.makeText(this, "Must enter Phone Number.", Toast.LENGTH_LONG).show();
            } else {
                //Content values that will be passed to the database library.
                ContentValues data = new ContentValues();
                data.put(IPeople.Columns.PeopleIndex.name(), "0");
                data.put(IPeople.Columns.FullName.name(), name);
                data.put(IPeople.Columns.Email0.name(), email);
                data.put(IPeople.Columns.Email1.name(), email1);
                data.put(IPeople.Columns.Email2.name(), email2);
                data.put(IPeople.Columns.Phone0.name(), phone);
                data.put(IPeople.Columns.Phone1.name(), phone1);
                data.put(IPeople.Columns.Phone2.name(), phone2);
                data.put(IPeople.Columns.Address0.name(), address);
                data.put(IPeople.Columns.City.name(), city);
                data.put(IPeople.Columns.PostalCode.name(), postalCode);
                data.put(IPeople.Columns.Country.name(), country);
                // status comes from onItemSelected and adminId_ from onCheckedChanged; neither is
                // read from the widgets at save time.
                data.put(IUsers.Columns.Status.name(), status);
                data.put(IUsers.Columns.AdminPhone.name(), AndroidDevice._PhoneNumber);
                data.put(IUsers.Columns.AdminMode.name(), adminId_);
                // The Optional service-off value is added only for a user that dbHelper does not
                // find stored, so an update sends no Optional column.
                if (!dbHelper.isGhostExist(userid_)) {
                    data.put(IUsers.Columns.Optional.name(), IUsers.Constants.Optional_SERVICEOFF.toString());
                }
                account_.doUser(userid_, data, sms_, false, false);

                // makeAdmin runs only after doUser returns, using the same id. An exception from
                // either is rethrown to onClick before finish is reached.
                if (register_) {
                    makeAdmin(userid_);
                }

                //Close this activity
                finish();
            }
        } catch (Exception e) {
            throw new Exception(e.getLocalizedMessage());
        }
    }

    /**
     * ShowContactInformation method manages the LinearLayout 
     * linlayContactInfo that contains contact fields.
     *
     * @param show
     * @throws Exception
     */
    public void showContactInformation(boolean show) throws Exception {
        try {
            LinearLayout ll = (LinearLayout) findViewById(R.id.linlayContactInfo);
            ll.setVisibility((show) ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            throw new Exception(e.getLocalizedMessage());
        }
    }

    /**
     * Shows or hides the linlayFinalization section, using the same visibility toggle as
     * showContactInformation.
     */
    public void showFinalization(boolean show) throws Exception {
        try {
            LinearLayout ll = (LinearLayout) findViewById(R.id.linlayFinalization);
            ll.setVisibility((show) ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            throw new Exception(e.getLocalizedMessage());
        }
    }

    /**
     * A null header leaves the layout's own header text in place.
     */
    public void setHeader(String header) {
        if (header != null) {
            TextView tv = (TextView) findViewById(R.id.textViewHeaderText);
            tv.setText(header);
        }
    }

    /**
     * Records this device for the given user through SqliteDevice, inside a begin and commit pair
     * on SqliteResolver.URI. If setDevice throws, commit is skipped and the error is rethrown with
     * its message only. The parameter shadows the field of the same name.
     */
    public void makeAdmin(String userid_) throws Exception {
        try {
            ContentResolver cr_ = getContentResolver();

            SqliteResolver.begin(SqliteResolver.URI, cr_);

            SqliteDevice sd = new SqliteDevice(this);
            sd.setDevice(userid_, Global.APP_ID, AndroidDevice.DeviceSpec, true);

            SqliteResolver.commit(SqliteResolver.URI, cr_);
        } catch (Exception e) {
            throw new Exception(e.getLocalizedMessage());
        }
    }

    /**
     * Resets every contact field and hides the extra phone and email rows and both add buttons, so
     * a contact import starts from an empty form. The user id, status spinner and admin checkbox
     * are left unchanged. Clearing the texts also fires the watchers, which hide the add buttons
     * as well.
     */
    public void clearForm() {
        edtFullName.setText("");
        edtPhone.setText("");
        edtPhone1.setText("");
        edtPhone1.setVisibility(View.GONE);
        llPhone1.setVisibility(View.GONE);
        ivPhone1Remove.setVisibility(View.GONE);
        edtPhone2.setText("");
        llPhone2.setVisibility(View.GONE);
        ivPhone2Remove.setVisibility(View.GONE);
        edtEmail.setText("");
        edtEmail1.setText("");
        llEmail1.setVisibility(View.GONE);
        ivEmail1Remove.setVisibility(View.GONE);
        edtEmail2.setText("");
        llEmail2.setVisibility(View.GONE);
        ivEmail2Remove.setVisibility(View.GONE);
        edtAddress.setText("");
        edtCity.setText("");
        edtPostalCode.setText("");
        edtCountry.setText("");

        btnNewPhone.setVisibility(View.GONE);
        btnNewEmail.setVisibility(View.GONE);
    }

    /**
     * Request code passed to QuickUtil.getContact and matched in onActivityResult.
     */
    private static final int CONTACT_PICK = 300; // to pick contact

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case CONTACT_PICK:
            if (resultCode == RESULT_OK) {
                clearForm();

                ContentResolver cr = getContentResolver();
                Uri contactData = data.getData();
                // If the picked contact has no row, moveToFirst fails and the form stays cleared.
                Cursor c = cr.query(contactData, null, null, null, null);
                if (c.moveToFirst()) {

                    String name = c.getString(c.getColumnIndex(Contacts.DISPLAY_NAME));
                    edtFullName.setText(name);
                    String id = c.getString(c.getColumnIndex(Contacts._ID));

                    String hasNumber = c.getString(c.getColumnIndex(Contacts.HAS_PHONE_NUMBER));

                    // HAS_PHONE_NUMBER arrives as a string such as "1" and is parsed before
                    // comparing. Phones are queried only when it is above zero; emails and
                    // addresses are always queried.
                    if (Integer.parseInt(hasNumber) > 0) {

                        Cursor pCur = cr.query(Phone.CONTENT_URI, null,
                                Phone.CONTACT_ID + " = ?", new String[] { id }, null);
                        getPhoneNumber(pCur);
                        pCur.close();
                    }

                    // Each lookup filters on the contact's id through a bound ? argument rather
                    // than by string concatenation.
                    Cursor pCur = cr.query(Email.CONTENT_URI, null,
                            Email.CONTACT_ID + " = ?", new String[] { id }, null);
                    getEmail(pCur);
                    pCur.close();

                    pCur = cr.query(StructuredPostal.CONTENT_URI, null,
                            StructuredPostal.CONTACT_ID + " = ?", new String[] { id }, null);
                    getAddress(pCur);
                    pCur.close();
                }
                c.close();
            }
            break;

        default:
            break;
        }
    }

    /**
     * Collects every number on the cursor. A single number fills edtPhone directly. Several open a
     * floating list; the chosen index arrives as params[0], is stored by doInBackground, and is
     * applied by onPostExecute on the UI thread. With no numbers, edtPhone keeps the empty text
     * from clearForm. Only the first phone field is ever filled.
     */
    private void getPhoneNumber(Cursor pCur) {
        final ArrayList<String> phs = new ArrayList<String>();

        while (pCur.moveToNext()) {
            String phoneNo = pCur.getString(pCur.getColumnIndex(Phone.NUMBER));
            phs.add(phoneNo);
        }

        pCur.close();

        if (phs.size() > 1) {
            // A one-element array lets the anonymous task write the selected index while the
            // captured variable stays final.
            final int[] index = new int[1];
            AsyncTask action = new AsyncTask() {

                @Override
                protected void onPostExecute(Object result) {
                    edtPhone.setText(phs.get(index[0]));
                    super.onPostExecute(result);
                }

                @Override
                protected Object doInBackground(Object... params) {
                    index[0] = (Integer) params[0];
                    return null;
                }
            };

            QuickUtil.openFloatingList(this, "Select Phone Number to Use", phs.toArray(new String[0]), 0, action);
        } else if (phs.size() == 1) {
            edtPhone.setText(phs.get(0));
        }
    }

    /**
     * Same selection flow as getPhoneNumber, applied to email addresses and filling only edtEmail.
     * The caller closes the cursor.
     */
    private void getEmail(Cursor pCur) {
        final ArrayList<String> emails = new ArrayList<String>();

        while (pCur.moveToNext()) {
            String email = pCur.getString(pCur.getColumnIndex(Email.ADDRESS));
            emails.add(email);
        }

        if (emails.size() > 1) {
            final int[] index = new int[1];
            AsyncTask action = new AsyncTask() {

                @Override
                protected void onPostExecute(Object result) {
                    edtEmail.setText(emails.get(index[0]));
                    super.onPostExecute(result);
                }

                @Override
                protected Object doInBackground(Object... params) {
                    index[0] = (Integer) params[0];
                    return null;
                }
            };

            QuickUtil.openFloatingList(this, "Select Email to Use", emails.toArray(new String[0]), 0, action);
        } else if (emails.size() == 1) {
            edtEmail.setText(emails.get(0));
        }
    }

    /**
     * Builds one display string per postal row by appending each non-null part after ", ". For
     * example, street "S", city null, country "C" gives "S, C", while a missing street with city
     * "T" gives ", T". Rows whose parts are all null are skipped. One address fills the form
     * directly; several go through the floating list.
     */
    private void getAddress(Cursor pCur) {
        // Holds the parts of each listed address, one ContentValues per entry of addresses, in the same order.
        final ArrayList<ContentValues> addressParts = new ArrayList<ContentValues>();
        final ArrayList<String> addresses = new ArrayList<String>();

        while (pCur.moveToNext()) {

            ContentValues value = new ContentValues();

            String street = pCur.getString(pCur.getColumnIndex(StructuredPostal.STREET));
            String city = pCur.getString(pCur.getColumnIndex(StructuredPostal.CITY));
            String state = pCur.getString(pCur.getColumnIndex(StructuredPostal.REGION));
            String postal = pCur.getString(pCur.getColumnIndex(StructuredPostal.POSTCODE));
            String country = pCur.getString(pCur.getColumnIndex(StructuredPostal.COUNTRY));

            value.put("street", street);
            value.put("city", city);
            value.put("state", state);
            value.put("postal", postal);
            value.put("country", country);

            String fullAddress = "";
            if (street != null) {
                fullAddress += street;
            }

            if (city != null) {
                fullAddress += ", " + city;
            }

            if (state != null) {
                fullAddress += ", " + state;
            }

            if (postal != null) {
                fullAddress += ", " + postal;
            }

            if (country != null) {
                fullAddress += ", " + country;
            }

            if (fullAddress.length() > 0) {
                addressParts.add(value);
                addresses.add(fullAddress);
            }
        }

        // The index picked from the list points into addresses and into addressParts alike,
        // because both lists grow together and only for kept rows.
        if (addresses.size() > 1) {
            final int[] index = new int[1];
            AsyncTask action = new AsyncTask() {

                @Override
                protected void onPostExecute(Object result) {
                    ContentValues values = addressParts.get(index[0]);
                    // The region is folded into the address line because the form has no state
                    // field; street "S" and state "R" give "S, R".
                    String v = joinParts(values.getAsString("street"), values.getAsString("state"));
                    if (v != null)
                        edtAddress.setText(v);

                    v = values.getAsString("city");
                    if (v != null)
                        edtCity.setText(v);

                    v = values.getAsString("postal");
                    if (v != null)
                        edtPostalCode.setText(v);

                    v = values.getAsString("country");
                    if (v != null)
                        edtCountry.setText(v);

                    super.onPostExecute(result);
                }

                @Override
                protected Object doInBackground(Object... params) {
                    index[0] = (Integer) params[0];
                    return null;
                }
            };

            QuickUtil.openFloatingList(this, "Select Address to Use", addresses.toArray(new String[0]), 0, action);
        } else if (addresses.size() == 1) {
            // Same field filling as in onPostExecute above, for the single-address case.
            ContentValues values = addressParts.get(0);
            String v = joinParts(values.getAsString("street"), values.getAsString("state"));
            if (v != null)
                edtAddress.setText(v);

            v = values.getAsString("city");
            if (v != null)
                edtCity.setText(v);

            v = values.getAsString("postal");
            if (v != null)
                edtPostalCode.setText(v);

            v = values.getAsString("country");
            if (v != null)
                edtCountry.setText(v);
        }
    }

    /**
     * Joins two optional parts with ", ". It returns null when both are null and the other part
     * when one is null; for example ("S", null) gives "S" and ("S", "R") gives "S, R".
     */
    private static String joinParts(String a, String b) {
        if (a == null)
            return b;
        if (b == null)
            return a;
        return a + ", " + b;
    }

}
