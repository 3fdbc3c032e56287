/*
 * Lets the operator pick a user, see that user's cards that are not deleted, and register, program
 * or delete NFC/RFID cards. onCreateView builds the business logic object, takes an optional
 * "CardNo" extra from the host intent, and wires every widget in findViewByID. Register starts
 * NfcProgramActivity for a result, and onActivityResult checks the returned tag number, fills the
 * fields and enables Save. Save writes the fields through doCard and reloads the list. Program
 * sends the card data to NfcProgramActivity to be written. The card, tag and date fields are
 * shared state: each handler overwrites them, and the next handler reads them.
 */
package mirerix.android.card;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigInteger;
import java.util.ArrayList;

import mirerix.MirerixException;
import mirerix.android.Global;
import mirerix.android.Message;
import mirerix.android.QuickUtil;
import mirerix.android.attendance.R;
import mirerix.android.nfc.NfcActivity;
import mirerix.android.widget.ComboWidget;
import mirerix.logic.BusinessLogic;
import mirerix.logic.ICard;
import mirerix.logic.LogicUtils;
import mirerix.util.Date;
import mirerix.util.DateException;

import welronia.visualization.Dialogs;

public class CardRegistrationFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {
	private BusinessLogic blogic_ = null;
	private Activity activity_ = null;
	private View view_ = null;
	private int CARD_HEIGHT = 0;

	private ComboWidget spinnerUserId;
	private Button btnCardSave, btnCardRegister, btnCardProgram;
	private ListView listViewCardNo;
	private TextView textViewCardNo, textViewCreateDate, textViewExpireDate;
	/**
	 * These fields are overwritten from the views by getDataFromField, from a tag read by
	 * onActivityResult, and from the stored record by setDataIntoField1, so their values depend on
	 * which handler ran last.
	 */
	private String cardNo;
	private String tagNo;
	private String userId;
	private String createDate;
	private String deleteDate;
	private String expiration;
	private String status;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		view_ = inflater.inflate(R.layout.mirerix_card_registration_fragment,
				container, false);
		getArguments();
		activity_ = this.getActivity();
		blogic_ = new BusinessLogic(activity_, Global.ConnectionKey);
		Intent intent = activity_.getIntent();
		// May be null; when the spinner selection changes, this number is used to preselect a row
		// in the card list.
		cardNo = intent.getStringExtra("CardNo");

		try {
			// A failure here shows a dialog, but the view is still returned, possibly with some
			// widgets left unbound.
			findViewByID();
		} catch (MirerixException e) {
			Dialogs.openError(getActivity(), e.getLocalizedMessage());
		}
		return view_;
	}

	@Override
	public void setArguments(Bundle bundle) {
		super.setArguments(bundle);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnCardSave) {
			// Reads the views first, so cardNo comes from the card text field and tagNo is set
			// equal to it.
			getDataFromField();
			// userId is "" when the spinner has no selection, so this also catches an empty user
			// list.
			if (userId.equals("")) {
				Toast.makeText(activity_, "Enter User ID", Toast.LENGTH_LONG)
						.show();
			} else
				try {
					ContentValues values = new ContentValues();
					values.put(ICard.Columns.UserId.name(), userId);
					values.put(ICard.Columns.CardNo.name(), cardNo);
					values.put(ICard.Columns.TagNo.name(), tagNo);
					// The CVV2 and PIN columns are fixed to "0", and the tag technology is fixed
					// to RFID for every card registered here.
					values.put(ICard.Columns.CVV2.name(), "0");
					values.put(ICard.Columns.TagTech.name(), "RFID");
					values.put(ICard.Columns.CardType.name(),
							ICard.Constants.CardType_NFC.toString());
					values.put(ICard.Columns.CardPin.name(), "0");
					values.put(ICard.Columns.IssueType.name(),
							ICard.Constants.IssueType_REGISTRATION.toString());
					values.put(ICard.Columns.CreateDate.name(), createDate);
					values.put(ICard.Columns.ExpireDate.name(), expiration);
					values.put(ICard.Columns.Status.name(),
							ICard.Constants.Status_ACTIVE.toString());
					blogic_.doCard(userId, values, false, false, false);
					// refreshCards also clears the card field and disables Save, so saving again
					// needs a fresh tag read.
					btnCardSave.setEnabled(false);
					refreshCards();
					Toast.makeText(
							activity_,
							"Card No " + cardNo
									+ " is successfully registered.",
							Toast.LENGTH_SHORT).show();
				} catch (MirerixException e) {
					Dialogs.openError(getActivity(), e.getLocalizedMessage());
				}
		} else if (id == R.id.btnCardRegister) {
			try {

				Intent intent = new Intent(activity_,
						NfcProgramActivity.class);
				intent.putExtra("register", true);
				intent.putExtra("footer",
						"This operation will read the Tag ID from your RFID or NFC Card");
				// onActivityResult checks only the result code, not this request code.
				startActivityForResult(intent, 0x1234);
			} catch (Exception e) {
				Dialogs.openError(activity_, e.getLocalizedMessage());
			}
		} else if (id == R.id.btnCardProgram) {
			try {
				getDataFromField();
				// The check happens after trimming, so a card number made only of spaces is
				// rejected.
				if (cardNo == null || cardNo.trim().length() == 0)
					throw new MirerixException(
							"Please select a card or enter card data.");

				BusinessLogic logic = new BusinessLogic(activity_,
						Global.ConnectionKey);
				// A stored card is sent with its own values; the block below runs only when no
				// record exists for this number.
				ContentValues values = logic.getCard(false)
						.getDataForEditCard(cardNo);
				if (values == null) {
					// Unknown card: the tag id is filled in when the card is written
					values = new ContentValues();
					values.put(ICard.Columns.UserId.name(), userId);
					values.put(ICard.Columns.CardNo.name(), "$TAG$");
					values.put(ICard.Columns.ExpireDate.name(), expiration);
					values.put(ICard.Columns.TagNo.name(), "$TAG$");
					values.put(ICard.Columns.CreateDate.name(), new Date()
							.toStringDate());
				}
				Intent intent = new Intent(activity_,
						NfcProgramActivity.class);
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
				intent.putExtra("program", true);
				intent.putExtra("footer",
						"Program is done is two steps. First read the card");
				intent.putExtra("content", message.getMessage());
				// This is started without a result, so a programming run never reaches
				// onActivityResult.
				activity_.startActivity(intent);
			} catch (MirerixException e) {
				Dialogs.openError(activity_, e.getLocalizedMessage());
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request that ends with this result code fills the fields; other result codes fall
		// through to the super call only.
		if (resultCode == NfcActivity.RESULT_READ_TAG_NO) {
			String tagno = data.getStringExtra("tagno");
			// Hex tag ids are stored as decimal numbers
			if (tagno.startsWith("0x")) {
				// For example, "0x1A" becomes the BigInteger 26 and is stored as "26".
				BigInteger bi = new BigInteger(tagno.substring(2), 16);
				tagno = bi.toString();
			}
			try {
				// Looks for a non-deleted card with this number; single quotes are doubled so the
				// tag stays inside the SQL string literal.
				ContentValues[] values = blogic_.getCard(false).select(
						ICard.Columns.CardNo.name(),
						ICard.Columns.CardNo.name() + "='" + tagno.replace("'", "''") + "' AND "
								+ ICard.Columns.Status.name() + " <> '"
								+ ICard.Constants.Status_DELETED.toString() + "'");
				// A non-null result is treated as a match, so a card that is still active or in
				// another state blocks reuse.
				if (values != null) {
					Dialogs.openInfo(activity_, "Card No " + tagno
							+ " is already in use. To reuse this card, please " +
							"delete it first.");
					return;
				}
				// A read tag becomes both the card number and the tag number.
				cardNo = tagno;
				tagNo = tagno;
				btnCardSave.setEnabled(true);
				textViewCardNo.setText(cardNo);
				textViewCardNo.setEnabled(true);
				createDate = new Date().toStringDate();
				textViewCreateDate.setText(createDate);

				expiration = textViewExpireDate.getText().toString();
				// An expiry date the user already chose is kept; the two-year default is filled in
				// only when the field is blank.
				if (expiration.length() == 0) {
					expiration = getDefaultExpiration();
					textViewExpireDate.setText(expiration);
				}
			} catch (MirerixException e) {
				Dialogs.openError(activity_, e.getLocalizedMessage());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns today's date plus two years and also stores it in the expiration field as a side
	 * effect.
	 */
	private String getDefaultExpiration() {
		Date date = new Date();
		date.addYears(2);
		expiration = date.toStringDate();
		return expiration;
	}

	/**
	 * Fills the spinner with active users and clears the card field, so no stale card number stays
	 * next to a new user list.
	 */
	private void refreshUsers() throws MirerixException {
		LogicUtils.loadActiveUsers(spinnerUserId);
		textViewCardNo.setText("");
	}

	/**
	 * The list holds only the selected user's cards that are not deleted. The card field is
	 * cleared first, and Save is turned off with it.
	 */
	private void refreshCards() throws MirerixException {
		textViewCardNo.setText("");
		btnCardSave.setEnabled(false);
		ComboWidget.ComboItem item = (ComboWidget.ComboItem) spinnerUserId.getSelectedItem();

		// The user key is quote-doubled before it is placed in the SQL condition, the same way as
		// the tag number.
		ContentValues[] values = blogic_.getCard(false).select(
				ICard.Columns.CardNo.name(),
				ICard.Columns.UserId.name() + "='" + String.valueOf(item.Key).replace("'", "''") + "' AND "
						+ ICard.Columns.Status.name() + "<>'"
						+ ICard.Constants.Status_DELETED + "'");
		ArrayList<String> cardnos = new ArrayList<String>();
		// A null result gives an empty list rather than an error.
		if (values != null)
			for (int i = 0; i < values.length; i++)
				cardnos.add(values[i].getAsString(ICard.Columns.CardNo.name()));
		QuickUtil
				.quickLoadList(listViewCardNo, cardnos.toArray(new String[0]));
	}

	private void findViewByID() throws MirerixException {
		// This must be bound before refreshUsers, which clears it.
		textViewCardNo = (TextView) view_.findViewById(R.id.textViewCardNo);
		spinnerUserId = (ComboWidget) view_.findViewById(R.id.spinnerUserId);
		refreshUsers();
		spinnerUserId
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapter,
							View view, int position, long length) {
						try {
							// Reloads the selected user's cards, resets the dates, then tries to
							// select the card number from the intent; if that number is not
							// listed, the first row is selected instead.
							refreshCards();
							resetFields();
							if (QuickUtil.quickSelectList(listViewCardNo, cardNo) < 0 && listViewCardNo.getCount() > 0)
								listViewCardNo.setSelection(0);
						} catch (MirerixException e) {
							Dialogs.openError(activity_,
									e.getLocalizedMessage());
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
		textViewCreateDate = (TextView) view_
				.findViewById(R.id.textViewCreateDate);
		textViewExpireDate = (TextView) view_
				.findViewById(R.id.textViewExpireDate);
		// The expiry field starts with the two-year default.
		expiration = getDefaultExpiration();
		textViewExpireDate.setText(expiration);
		textViewExpireDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Date date = new Date();
				// The picker opens on the current expiry when it parses; otherwise it shows an
				// error and falls back to today.
				if (expiration != null)
					try {
						date = new Date(expiration);
					} catch (DateException e) {
						Dialogs.openError(activity_, e.getLocalizedMessage());
					}
				DatePickerDialog dialog = new DatePickerDialog(activity_,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker arg0, int year,
									int month, int day) {
								// DatePicker months are zero-based, so month 0 becomes "1"; the
								// parts are not zero-padded, so day 5 is written as "5".
								expiration = year + "-" + (month + 1) + "-" + day;
								textViewExpireDate.setText(expiration);
							}
						}, date.getYear(), date.getMonth() - 1, date.getDay());
				dialog.show();

			}
		});

		listViewCardNo = (ListView) view_.findViewById(R.id.listViewCardNo);
		listViewCardNo
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						try {
							if (listViewCardNo.getCount() > 0) {
								// This takes the selected item's text, not its Key, as the user
								// id.
								String userId = spinnerUserId.getSelectedItem()
										.toString();
								if (userId != null) {

									// Each row is a TextView whose text is the card number.
									String cardno = (String) ((TextView) v)
											.getText();
									setDataIntoField1(userId, cardno);
								}
							}
						} catch (MirerixException e) {
							Dialogs.openError(activity_, e.getLocalizedMessage());
						}
					}
				});

		listViewCardNo.setLongClickable(true);
		listViewCardNo
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View v, int position, long id) {
						final String card = (String) ((TextView) v).getText();
						// The delete runs off the UI thread; an error is kept in msg, and
						// onPostExecute, on the UI thread, either shows it or reloads the list.
						AsyncTask action = new AsyncTask() {
							String msg = null;

							@Override
							protected void onPostExecute(Object result) {
								if (msg != null)
									Dialogs.openError(activity_, msg);
								else
									try {
										refreshCards();
									} catch (MirerixException e) {
										Dialogs.openError(activity_,
												e.getLocalizedMessage());
									}
								super.onPostExecute(result);
							}

							@Override
							protected Object doInBackground(Object... params) {
								BusinessLogic logic = new BusinessLogic(
										getActivity(), Global.ConnectionKey);
								try {
									logic.getCard(false).deleteCard(card);
								} catch (MirerixException e) {
									msg = e.getLocalizedMessage();
								}
								return null;
							}
						};

						// The task is passed to the confirmation dialog instead of being run here.
						Dialogs.openConfirmation(activity_, "Delete card no "
								+ card, action);
						// Returning true consumes the long press, so the item click handler does
						// not also fire.
						return true;
					}
				});

		btnCardSave = (Button) view_.findViewById(R.id.btnCardSave);
		// Save stays disabled until a tag read in onActivityResult enables it.
		btnCardSave.setEnabled(false);
		btnCardSave.setOnClickListener(this);

		btnCardRegister = (Button) view_.findViewById(R.id.btnCardRegister);
		btnCardRegister.setOnClickListener(this);

		btnCardProgram = (Button) view_.findViewById(R.id.btnCardProgram);
		btnCardProgram.setOnClickListener(this);

		ImageView help = (ImageView) view_.findViewById(R.id.imageViewHelp);
		help.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Dialogs.openInfo(
						activity_,
						"To register, you must have an already written card. If you have an " +
						"unformatted card, use the Program to program the card first.");
			}
		});

	}

	/**
	 * Enables Save only when both expiration and cardNo are non-null, and returns whether it
	 * enabled it.
	 */
	private boolean canSave() {
		boolean saved = false;
		if (expiration == null)
			btnCardSave.setEnabled(false);
		else if (cardNo == null)
			btnCardSave.setEnabled(false);
		else {
			btnCardSave.setEnabled(true);
			saved = true;
		}
		return saved;
	}

	/**
	 * Clears the create date and puts the default expiry back; through getDefaultExpiration this
	 * also resets the expiration field.
	 */
	private void resetFields() {
		textViewCreateDate.setText("");
		textViewExpireDate.setText(getDefaultExpiration());
	}

	private void setDataIntoField1(String userId, String cardNo)
			throws MirerixException {
		textViewCardNo.setText(cardNo);
		// The card field is disabled while it shows a stored card.
		textViewCardNo.setEnabled(false);

		ContentValues values = blogic_.getCard(false).getDataForEditCard(cardNo);

		// When no record is found, the previous createDate and expiration values stay in the
		// fields and are shown again below.
		if (values != null) {
			values.getAsString(ICard.Columns.UserId.name());
			tagNo = values.getAsString(ICard.Columns.TagNo.name());
			status = values.getAsString(ICard.Columns.Status.name());
			createDate = values.getAsString(ICard.Columns.CreateDate.name());
			deleteDate = values.getAsString(ICard.Columns.DeleteDate.name());
			expiration = values.getAsString(ICard.Columns.ExpireDate.name());
		}
		textViewCreateDate.setText(createDate);
		textViewExpireDate.setText(expiration);
		// Save is disabled because this card is already stored.
		btnCardSave.setEnabled(false);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position,
			long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	private void getDataFromField() {
		ComboWidget.ComboItem item = (ComboWidget.ComboItem) spinnerUserId.getSelectedItem();
		// An empty string, not null, marks a missing selection; the Save branch tests for it.
		userId = item == null ? "" : item.Key;
		cardNo = textViewCardNo.getText().toString().trim();
		// The tag number is always taken from the card number field.
		tagNo = cardNo;
		createDate = textViewCreateDate.getText().toString().trim();
		expiration = textViewExpireDate.getText().toString().trim();
	}

	/**
	 * Selects the user in the spinner and then the card number in the list.
	 */
	public void select(String userid, String cardno) {
		QuickUtil.qSelectSpinner(spinnerUserId, userid);
		QuickUtil.quickSelectList(listViewCardNo, cardno);
	}
}
