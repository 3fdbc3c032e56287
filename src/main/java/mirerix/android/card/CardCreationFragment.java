/*
 * Lets the user pick a user and one of their cards, view the stored card record, create a new card
 * with generated values, save it, mark and delete it, or pass its data to the NFC programming
 * screen. onCreateView inflates the layout and findViewByID wires the widgets. After that,
 * selection events drive the flow: choosing a user reloads the card-number spinner, and choosing a
 * card fills the form from the stored record through setDataIntoField. Button clicks first copy
 * the form into the plain string fields with getDataFromField, while card type, issue type and
 * status come only from onItemSelected. The e-prefixed fields hold the last record read from
 * storage.
 */
package mirerix.android.card;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;

import mirerix.MirerixException;
import mirerix.android.Global;
import mirerix.android.Message;
import mirerix.android.QuickUtil;
import mirerix.android.attendance.R;
import mirerix.logic.BusinessLogic;
import mirerix.logic.ICard;
import mirerix.util.Date;
import mirerix.util.Util;

import welronia.visualization.Dialogs;

public class CardCreationFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {
	public static final String ARG_SECTION_NUMBER = "section_number";
	
	/**
	 * The order of each display array fixes the spinner positions that setDataIntoField selects
	 * and that onItemSelected maps back to ICard constants; for example, position 2 of the status
	 * spinner is "DELETE".
	 */
	private String[] itemsCardStatus = { "ACTIVE", "INACTIVE", "DELETE" };
	private String[] itemsCardType = { "NFC", "MASTER CARD", "VISA CARD",
			"AMERICAN EXPESS" };
	private String[] itemsIssueType = { "ACCESS CARD", "ID CARD",
			"CREDIT CARD", "MEMBERSHIP CARD" };
	
	private ToggleButton btnNewCard;
	private Button btnCardSave;
	private Button btnCardDelete;
	private Button btnCardProgram;
	private Spinner spinnerCardStatus;
	private Spinner spinnerCardNo;
	private Spinner spinnerCardType;
	private Spinner spinnerIssueType;
	private Spinner spinnerUserId ;
	private EditText editTextCardNo;
	private EditText editTextTagNo;
	private EditText editTextCVV2;
	private EditText editTextTagTech;
	private EditText editTextCardPin;
	private TextView textCreateDate;
	private EditText editTextDeleteDate;
	private EditText editTextExpireDate;
	
	private Activity activity_ = null;
	private View view_ = null;
	private BusinessLogic blogic_ = null;
		
	/**
	 * Values read from the form on each click; cardType, issueType and cardStatus are instead set
	 * from spinner selections in onItemSelected.
	 */
	private String userId;
	private String cardNo;
	private String tagNo;
	private String cVV2;
	private String tagTech;
	private String cardType;
	private String cardPin;
	private String issueType;
	private String createDate;
	private String cardStatus;
	private String deleteDate;
	private String expireDate;
	
	/**
	 * Values of the last card record loaded from storage; eCardNo also starts as the intent's
	 * "CardNo" extra so that card can be preselected when its user is chosen.
	 */
	public String eUserId;
	private String eCardNo;
	public String eTagNo;
	private String eCVV2;
	public String eTagTech;
	private String eCardType;
	private String eCardPin;
	private String eIssueType;
	private String eCreateDate;
	public String eExpireDate;
	public String eDeleteDate;
	private String eStatus;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view_ = inflater.inflate(R.layout.mirerix_card_creation_fragment,
				container, false);
		this.getArguments();
		activity_ = this.getActivity();
		// Business logic object shared by the spinner listeners, the setup code and the save path;
		// the delete and program buttons build their own.
		blogic_ = new BusinessLogic(activity_, Global.ConnectionKey);
		Intent intent = activity_.getIntent();
		// Null when the intent has no such extra, in which case the card spinner falls back to its
		// first entry.
		eCardNo = intent.getStringExtra("CardNo");
		// If loading the user list or wiring the widgets throws, an error dialog is shown and the
		// partly wired view is still returned.
		try {
			findViewByID();
		} catch (MirerixException e) {
			Dialogs.openError(getActivity(), e.getLocalizedMessage());
		}
		return view_;
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnCardSave) {
			// Refresh the string fields from the form before validating, so edits since the last
			// click are seen.
			getDataFromField();
			// Checks run in a fixed order and only the first empty field is reported; card type,
			// issue type and status are not checked here.
			if (userId.equals("")) {
				Toast.makeText(activity_, "Enter User ID", Toast.LENGTH_LONG)
						.show();
			} else if (cardNo.equals("")) {
				Toast.makeText(activity_, "Enter Card No", Toast.LENGTH_LONG)
						.show();
			} else if (tagNo.equals("")) {
				Toast.makeText(activity_, "Enter Tag No", Toast.LENGTH_LONG)
						.show();
			} else if (cVV2.equals("")) {
				Toast.makeText(activity_, "Enter CVV2", Toast.LENGTH_LONG)
						.show();
			} else if (cardPin.equals("")) {
				Toast.makeText(activity_, "Enter Card Pin", Toast.LENGTH_LONG)
						.show();
			} else if (createDate.equals("")) {
				Toast.makeText(activity_, "Enter Create Date",
						Toast.LENGTH_LONG).show();
			} else if (expireDate.equals("")) {
				Toast.makeText(activity_, "Enter Expire Date",
						Toast.LENGTH_LONG).show();
			} else if (tagTech.equals("")) {
				Toast.makeText(activity_, "Enter Tag Tech", Toast.LENGTH_LONG)
						.show();
			} else {
				try {
					// Keys are the ICard column enum names; the delete date read from the form is
					// not written on save.
					ContentValues values = new ContentValues();
					values.put(ICard.Columns.UserId.name(), userId);
					values.put(ICard.Columns.CardNo.name(), cardNo);
					values.put(ICard.Columns.TagNo.name(), tagNo);
					values.put(ICard.Columns.CVV2.name(), cVV2);
					values.put(ICard.Columns.TagTech.name(), tagTech);
					values.put(ICard.Columns.CardType.name(), cardType);
					values.put(ICard.Columns.CardPin.name(), cardPin);
					values.put(ICard.Columns.IssueType.name(), issueType);
					values.put(ICard.Columns.CreateDate.name(), createDate);
					values.put(ICard.Columns.ExpireDate.name(), expireDate);
					values.put(ICard.Columns.Status.name(), cardStatus);
					blogic_.doCard(userId, values, true, false, false);
					// The screen closes only after doCard returns. A MirerixException leaves the
					// form open behind an error dialog.
					activity_.finish();
				} catch (MirerixException e) {
					Dialogs.openError(getActivity(), e.getLocalizedMessage());
				}
			}
		} else if (id == R.id.btnCardDelete) {
			getDataFromField();
			// Deletion proceeds only after the status spinner was set to DELETE with a card
			// loaded, which is when onItemSelected stores Status_DELETED; otherwise the click does
			// nothing.
			if (cardStatus.equals(ICard.Constants.Status_DELETED.toString())) {
				BusinessLogic blogic = new BusinessLogic(getActivity(),
						Global.ConnectionKey);
				try {
					blogic.getCard(false).deleteCard(cardNo);
					Toast.makeText(activity_, "Card Deleted",
							Toast.LENGTH_LONG).show();
				} catch (MirerixException e) {
					Dialogs.openError(getActivity(), e.getLocalizedMessage());
				}
				// The activity finishes even when deleteCard threw, right after its error dialog
				// was opened.
				activity_.finish();
			}
		} else if (id == R.id.btnCardProgram) {
			try {
				// Programming uses the stored record looked up by card number, not the form, so
				// unsaved edits are not sent.
				getDataFromField();
				// A blank card number is turned into an exception so the catch below shows it as
				// an error dialog.
				if (cardNo == null || cardNo.trim().length() == 0) {
					throw new MirerixException(
							"Please select a card or enter card data.");
				}
				BusinessLogic blogic = new BusinessLogic(activity_,
						Global.ConnectionKey);
				ContentValues values = blogic.getCard(false)
						.getDataForEditCard(cardNo);
				// A card number that was typed but never saved has no record, so programming is
				// refused with a hint to save first.
				if (values == null)
					throw new MirerixException("No card exist by card no "
							+ cardNo + ". Save this card first.");
				Intent intent = new Intent(activity_,
						NfcProgramActivity.class);
				// Five stored fields travel as properties of a message of type "ND", which
				// getMessage serialises into the "content" extra for NfcProgramActivity.
				Message message = new Message();
				message.setType("ND");
				message.setProperty(ICard.Columns.UserId.name(),
						values.getAsString(ICard.Columns.UserId.name()));
				message.setProperty(ICard.Columns.CardNo.name(),
						values.getAsString(ICard.Columns.CardNo.name()));
				message.setProperty(ICard.Columns.ExpireDate.name(),
						values.getAsString(ICard.Columns.ExpireDate.name()));
				message.setProperty(ICard.Columns.TagNo.name(),
						values.getAsString(ICard.Columns.TagNo.name()));
				message.setProperty(ICard.Columns.CreateDate.name(),
						values.getAsString(ICard.Columns.CreateDate.name()));

				intent.putExtra("content", message.getMessage());
				activity_.startActivity(intent);
			} catch (MirerixException e) {
				Dialogs.openError(activity_, e.getLocalizedMessage());
			}
		}

	}

	private void findViewByID() throws MirerixException {
		// Active users fill the first spinner; its selection drives the card list and, through it,
		// the form.
		spinnerUserId = (Spinner) view_.findViewById(R.id.spinnerUserId);
		String[] items = blogic_.getActiveUserList(false).toArray(
				new String[0]);
		QuickUtil.qLoadSpinner(spinnerUserId, items);
		// Each user choice reloads that user's card numbers and tries to reselect eCardNo, falling
		// back to the first card when the match returns a negative result and the list is
		// non-empty.
		spinnerUserId.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// spinnerCardNo is looked up further down in this method, and this listener
					// depends on that lookup having happened.
					ArrayList<String> cardnos = blogic_.getCard(false)
							.getCardNumbers(spinnerUserId.getSelectedItem().toString());
					QuickUtil.qLoadSpinner(spinnerCardNo,
							cardnos.toArray(new String[0]));
					if (QuickUtil.qSelectSpinner(spinnerCardNo, eCardNo) < 0 && spinnerCardNo.getCount() > 0)
						spinnerCardNo.setSelection(0);
				} catch (MirerixException e) {
					Dialogs.openError(activity_, e.getLocalizedMessage());
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		editTextCardNo = (EditText) view_.findViewById(R.id.editTextCardNo);
		editTextTagNo = (EditText) view_.findViewById(R.id.editTextTagNo);
		editTextCVV2 = (EditText) view_.findViewById(R.id.editTextCVV2);
		editTextTagTech = (EditText) view_.findViewById(R.id.editTextTagTech);
		editTextCardPin = (EditText) view_.findViewById(R.id.editTextCardPin);
		textCreateDate = (TextView) view_.findViewById(R.id.textCreateDate);
		editTextDeleteDate = (EditText) view_
				.findViewById(R.id.editTextDeleteDate);
		editTextExpireDate = (EditText) view_
				.findViewById(R.id.editTextExpireDate);
		spinnerCardStatus = (Spinner) view_.findViewById(R.id.spinnerCardStatus);
		spinnerCardNo = (Spinner) view_.findViewById(R.id.spinnerCardNo);
		// Selecting a card loads its stored record into the form; an empty card list skips the
		// load.
		spinnerCardNo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					if (spinnerCardNo.getCount() > 0)
						setDataIntoField();
				} catch (MirerixException e) {
					Dialogs.openError(activity_, e.getLocalizedMessage());
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		spinnerCardType = (Spinner) view_.findViewById(R.id.spinnerCardType);

		// Status, card type and issue type all report to this fragment's onItemSelected, which
		// tells them apart by spinner id.
		spinnerCardStatus.setOnItemSelectedListener(this);
		ArrayAdapter<String> adapterCardStatus = new ArrayAdapter<String>(
				activity_, android.R.layout.simple_spinner_item,
				itemsCardStatus);
		spinnerCardStatus.setAdapter(adapterCardStatus);
		spinnerCardStatus.setOnItemSelectedListener(this);

		spinnerCardType = (Spinner) view_.findViewById(R.id.spinnerCardType);
		spinnerCardType.setOnItemSelectedListener(this);
		ArrayAdapter<String> adapterCardType = new ArrayAdapter<String>(
				activity_, android.R.layout.simple_spinner_item, itemsCardType);
		spinnerCardType.setAdapter(adapterCardType);
		spinnerCardType.setOnItemSelectedListener(this);

		spinnerIssueType = (Spinner) view_.findViewById(R.id.spinnerIssueType);
		spinnerIssueType.setOnItemSelectedListener(this);
		ArrayAdapter<String> adapterIssueType = new ArrayAdapter<String>(
				activity_, android.R.layout.simple_spinner_item,
				itemsIssueType);
		spinnerIssueType.setAdapter(adapterIssueType);
		spinnerIssueType.setOnItemSelectedListener(this);

		btnNewCard = (ToggleButton) view_.findViewById(R.id.btnNewCard);
		// Checked switches to entry of a new card; unchecked restores the card spinner, hides the
		// typed card number and reloads the selected card's record.
		btnNewCard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					newCard();
				else {
					spinnerCardNo.setVisibility(View.VISIBLE);
					editTextCardNo.setVisibility(View.GONE);
					try {
						setDataIntoField();
					} catch (MirerixException e) {
						Dialogs.openError(getActivity(), e.getLocalizedMessage());
					}
				}
			}
		});
		// Save, delete and program all route to onClick, which dispatches on the view id.
		btnCardSave = (Button) view_.findViewById(R.id.btnCardSave);
		btnCardDelete = (Button) view_.findViewById(R.id.btnCardDelete);
		btnCardSave.setOnClickListener(this);
		btnCardProgram = (Button) view_.findViewById(R.id.btnCardProgram);
		btnCardProgram.setOnClickListener(this);
		btnCardDelete.setOnClickListener(this);
	}

	/**
	 * Swaps the card spinner for an editable card-number field, enables the entry widgets and
	 * fills generated values: 16, 8, 4 and 3 random characters for card number, tag number, PIN
	 * and CVV2.
	 */
	private void newCard() {
		spinnerCardNo.setVisibility(View.GONE);
		editTextCardNo.setVisibility(View.VISIBLE);
		QuickUtil.qChangeState(0, true, true, editTextCardNo,
				editTextTagNo, editTextCardPin, editTextCVV2, editTextTagTech);
		spinnerCardType.setEnabled(true);
		spinnerIssueType.setEnabled(true);
		editTextCardNo.setText(Util.generateRandomKey(16, false));
		editTextTagNo.setText(Util.generateRandomKey(8, false));
		editTextCardPin.setText(Util.generateRandomKey(4, false));
		editTextCVV2.setText(Util.generateRandomKey(3, false));
		// Creation date is today and expiry is two years later, so a card created today expires on
		// the same calendar day two years on.
		textCreateDate.setText((new Date()).toStringDate());
		Date ed = new Date();
		ed.addYears(2);
		editTextExpireDate.setText(ed.toStringDate());
		// The delete-date row is hidden because a card still being created has nothing to delete.
		LinearLayout linlayDelete = (LinearLayout) view_.findViewById(R.id.linlayDelete);
		linlayDelete.setVisibility(View.INVISIBLE);
	}

	/**
	 * Requires both a user and a card selection; if either is missing it returns without touching
	 * the form.
	 */
	private void setDataIntoField() throws MirerixException {					
		if (spinnerUserId.getSelectedItem() == null) return;
	    this.userId = spinnerUserId.getSelectedItem().toString();
		if (spinnerCardNo.getSelectedItem() == null) return;
		eCardNo = spinnerCardNo.getSelectedItem().toString();
		if (eCardNo != null) {
			editTextCardNo.setText(eCardNo);
			editTextCardNo.setEnabled(false);
			// If no record exists for the card number, the e-fields keep the values from the
			// previous load and those are what get shown below.
			ContentValues values = blogic_.getCard(false).getDataForEditCard(eCardNo);
			if (values != null) {
				eUserId = values.getAsString(ICard.Columns.UserId.name());
				eTagNo = values.getAsString(ICard.Columns.TagNo.name());
				eStatus = values.getAsString(ICard.Columns.Status.name());
				eCVV2 = values.getAsString(ICard.Columns.CVV2.name());
				eTagTech = values.getAsString(ICard.Columns.TagTech.name());
				eCardType = values.getAsString(ICard.Columns.CardType.name());
				eCardPin = values.getAsString(ICard.Columns.CardPin.name());
				eIssueType = values.getAsString(ICard.Columns.IssueType.name());
				eCreateDate = values.getAsString(ICard.Columns.CreateDate.name());
				eDeleteDate = values.getAsString(ICard.Columns.DeleteDate.name());
				eExpireDate = values.getAsString(ICard.Columns.ExpireDate.name());
				eStatus = values.getAsString(ICard.Columns.Status.name());
			}

			// Stored identity fields are shown and locked; PIN and expiry are filled without
			// changing whether they can be edited.
			editTextCVV2.setText(eCVV2);
			editTextCVV2.setEnabled(false);
			editTextCardPin.setText(eCardPin);
			editTextTagTech.setText(eTagTech);
			editTextTagTech.setEnabled(false);
			editTextTagNo.setText(eTagNo);
			editTextTagNo.setEnabled(false);
			textCreateDate.setText(eCreateDate);
			textCreateDate.setEnabled(false);
			editTextExpireDate.setText(eExpireDate);

			LinearLayout linlayDelete = (LinearLayout) view_.findViewById(R.id.linlayDelete);
			linlayDelete.setVisibility(View.VISIBLE);
			editTextDeleteDate.setEnabled(false);
			// Spinner positions must match the itemsCardType order; a stored type matching none of
			// the four leaves the selection unchanged but still locks the spinner.
			if (eCardType != null) {
				if (eCardType.equals(ICard.Constants.CardType_NFC.toString()))
					spinnerCardType.setSelection(0);
				else if (eCardType.equals(ICard.Constants.CardType_MASTERCARD.toString()))
					spinnerCardType.setSelection(1);
				else if (eCardType.equals(ICard.Constants.CardType_VISA.toString()))
					spinnerCardType.setSelection(2);
				else if (eCardType.equals(ICard.Constants.CardType_AMEX.toString()))
					spinnerCardType.setSelection(3);
				spinnerCardType.setEnabled(false);
			}
			// A deleted card selects status position 2 and disables both the save and delete
			// buttons here.
			if (eStatus != null) {
				if (eStatus.equals(ICard.Constants.Status_ACTIVE.toString())) {
					spinnerCardStatus.setSelection(0);
					editTextDeleteDate.setEnabled(true);
				} else if (eStatus.equals(ICard.Constants.Status_INACTIVE.toString())) {
					spinnerCardStatus.setSelection(1);
					editTextDeleteDate.setEnabled(false);
				} else if (eStatus.equals(ICard.Constants.Status_DELETED.toString())) {
					spinnerCardStatus.setSelection(2);
					editTextDeleteDate.setEnabled(false);
					btnCardSave.setEnabled(false);
					btnCardDelete.setEnabled(false);
				}
			}
			// Issue type uses the same position mapping against itemsIssueType, and the spinner is
			// locked whenever a stored type is present.
			if (eIssueType != null) {
				if (eIssueType.equals(ICard.Constants.IssueType_ACCESS.toString()))
					spinnerIssueType.setSelection(0);
				else if (eIssueType.equals(ICard.Constants.IssueType_ID.toString()))
					spinnerIssueType.setSelection(1);
				else if (eIssueType.equals(ICard.Constants.IssueType_CREDIT.toString()))
					spinnerIssueType.setSelection(2);
				else if (eIssueType.equals(ICard.Constants.IssueType_MEMBERSHIP
						.toString()))
					spinnerIssueType.setSelection(3);
				spinnerIssueType.setEnabled(false);
			}
		}
	}

	/**
	 * Maps a spinner position through the display arrays to an ICard constant; for example,
	 * position 1 of the card type spinner gives "MASTER CARD" and then CardType_MASTERCARD.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position,
			long id) {
		int parentId = parent.getId();
		if (parentId == R.id.spinnerCardType) {
			cardType = itemsCardType[position];
			if (cardType.equals("NFC"))
				this.cardType = ICard.Constants.CardType_NFC.toString();
			else if (cardType.equals("MASTER CARD"))
				this.cardType = ICard.Constants.CardType_MASTERCARD.toString();
			else if (cardType.equals("VISA CARD"))
				this.cardType = ICard.Constants.CardType_VISA.toString();
			else if (cardType.equals("AMERICAN EXPESS"))
				this.cardType = ICard.Constants.CardType_AMEX.toString();

		} else if (parentId == R.id.spinnerCardStatus) {
			// Status also drives the buttons: ACTIVE and INACTIVE allow save only and clear the
			// delete date, with expiry editable only while active.
			cardStatus = itemsCardStatus[position];
			if (cardStatus.equals("ACTIVE")) {
				cardStatus = ICard.Constants.Status_ACTIVE.toString();
				btnCardSave.setEnabled(true);
				btnCardDelete.setEnabled(false);
				editTextDeleteDate.setText("");
				editTextExpireDate.setEnabled(true);
			} else if (cardStatus.equals("INACTIVE")) {
				cardStatus = ICard.Constants.Status_INACTIVE.toString();
				btnCardSave.setEnabled(true);
				btnCardDelete.setEnabled(false);
				editTextDeleteDate.setText("");
				editTextExpireDate.setEnabled(false);
			} else if (cardStatus.equals("DELETE")) {
				// With no loaded card, DELETE disables both buttons and cardStatus keeps the
				// display text rather than a constant.
				if (eCardNo == null) {
				    btnCardSave.setEnabled(false);
				    btnCardDelete.setEnabled(false);
				} else {
					cardStatus = ICard.Constants.Status_DELETED.toString();
					// With a card loaded, today's date goes into the delete date and only the
					// delete button is enabled, which arms the delete path in onClick.
					editTextDeleteDate.setText((new Date()).toStringDate());
					btnCardSave.setEnabled(false);
					btnCardDelete.setEnabled(true);
				}
			}

		} else if (parentId == R.id.spinnerIssueType) {
			issueType = itemsIssueType[position];
			if (issueType.equals("ACCESS CARD"))
				this.issueType = ICard.Constants.IssueType_ACCESS.toString();
			else if (issueType.equals("ID CARD"))
				this.issueType = ICard.Constants.IssueType_ID.toString();
			else if (issueType.equals("CREDIT CARD"))
				this.issueType = ICard.Constants.IssueType_CREDIT.toString();
			else if (issueType.equals("MEMBERSHIP CARD"))
				this.issueType = ICard.Constants.IssueType_MEMBERSHIP.toString();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Reports whether the entered user id exists and enables save only for a known user; an empty
	 * id shows a prompt and leaves the buttons as they are.
	 */
	private void findingUserId() throws MirerixException {
		getDataFromField();
		if (userId.equals(""))
			Toast.makeText(activity_, "Enter User ID to Card Create",
					Toast.LENGTH_LONG).show();
		else if (blogic_.getUser(false).isMatchUserId(userId)) {
			Toast.makeText(activity_, "User ID: " + userId, Toast.LENGTH_LONG)
					.show();
			btnCardSave.setEnabled(true);
			btnCardDelete.setEnabled(false);
		} else {
			Toast.makeText(activity_, "User not found", Toast.LENGTH_LONG)
					.show();
			Toast.makeText(activity_, "Enter Corret User ID ...",
					Toast.LENGTH_LONG).show();
			btnCardSave.setEnabled(false);
			btnCardDelete.setEnabled(false);
		}
	}

	/**
	 * Trims every text value; with no user selected, userId becomes "" so the save check reports
	 * it as missing.
	 */
	private void getDataFromField() {
		this.userId = spinnerUserId.getSelectedItem() == null ? "" : spinnerUserId.getSelectedItem().toString().trim();
		this.cardNo = editTextCardNo.getText().toString().trim();
		this.tagNo = editTextTagNo.getText().toString().trim();
		this.cVV2 = editTextCVV2.getText().toString().trim();
		this.tagTech = editTextTagTech.getText().toString().trim();
		this.cardPin = editTextCardPin.getText().toString().trim();
		this.createDate = textCreateDate.getText().toString().trim();
		this.deleteDate = editTextDeleteDate.getText().toString().trim();
		this.expireDate = editTextExpireDate.getText().toString().trim();
	}
	
	/**
	 * Selects each spinner by matching its text; the card spinner searches whatever list the user
	 * listener last loaded.
	 */
	public void select(String userid, String cardno) {
		QuickUtil.qSelectSpinner(spinnerUserId, userid);
		QuickUtil.qSelectSpinner(spinnerCardNo, cardno);
	}
}
