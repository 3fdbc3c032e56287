/*
 * An abstract Android activity that reads NDEF payloads from NFC tags, shows them in a message
 * view, and writes that view's text back to tags. onCreate reads boolean extras to pick a mode:
 * register returns the tag number and closes, rw reads and rewrites the same tag, and program
 * shows the write button. Tags reach the running instance through onNewIntent, which routes by
 * intent action to getNdefMessages and onRead, to writeTag with getNoteAsNdef, or to checkTagType.
 * combinedData_ and id_ hold the last payload and tag id, and write() and its dialog toggle
 * mWriteMode. Subclasses can override onRead, onWrite and onWriteComplete.
 */
package mirerix.android.nfc;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.math.BigInteger;

import mirerix.android.QuickUtil;
import mirerix.android.attendance.R;
import mirerix.util.Util;
import mirerix.visualization.AbstractActivity;

import welronia.visualization.Dialogs;

public abstract class NfcActivity extends AbstractActivity {

	/**
	 * Set by checkNFC on every onCreate and onResume; stays null on devices without the NFC
	 * feature, so the push and dispatch calls are guarded by null checks.
	 */
	private NfcAdapter mNfcAdapter;
	/**
	 * True only between onResume and onPause; the text watcher pushes only while it is set.
	 */
	private boolean mResumed;
	/**
	 * Selects the tag-writing branch of onNewIntent when read-then-write mode is off; set and
	 * cleared only by enableTagWriteMode and disableTagWriteMode.
	 */
	private boolean mWriteMode;
	private boolean readThenWrite_;
	private boolean readid_;
	private boolean program_;
	/**
	 * Holds the result of the onCreate check only; the check in onResume does not update it.
	 */
	boolean nfcsupport_ = true;
	
	/**
	 * Read only near the end of onCreate, so it must be set before that point runs; 0 means no
	 * background.
	 */
	private int backgroundResid_;
	
	// NDEF exchange mode
	private IntentFilter[] mNdefExchangeFilters;
	/**
	 * Relaunches this same class with SINGLE_TOP, so an instance already on top receives tags
	 * through onNewIntent instead of being recreated.
	 */
	private PendingIntent mNfcPendingIntent;

	/**
	 * Shared payload: filled from the first record of a read message, replaced by setData in
	 * onWrite, and wrapped by getNoteAsNdef for both pushing and writing.
	 */
	private byte[] combinedData_ = new byte[0];

	// Write mode
	private IntentFilter[] mWriteTagFilters;
	private byte[] id_ = new byte[0]; // tag id
	private BigInteger cardid_;
	private String tagno_;
	public static final String EXTRA_READ_WRITE = "rw";
	public static final String EXTRA_ACTION_PROGRAM= "program";
	public static final String EXTRA_ACTION_REGISTER  = "register";
	private LinearLayout toolbar_ ;
	
	public static final String EXTRA_BANNER = "banner";
	public static final String EXTRA_HEADER = "header";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_FOOTER = "footer";
	public static final String EXTRA_TAGNO = "tagno";
	/**
	 * Result code that onRead passes to setResult together with EXTRA_TAGNO in register mode.
	 */
	public static final int RESULT_READ_TAG_NO = 0x1234;



	/**
	 * Hook called by writeTag after a successful write or format; it is not called on failure.
	 */
	protected void onWriteComplete() {
	}

	/**
	 * Each inner array names a single technology, so a tag that offers any one of them matches;
	 * used only by enableNdefExchangeMode.
	 */
	private String[][] techListsArrays_ ;



	private View.OnClickListener mTagWriter = new View.OnClickListener() {
		public void onClick(View arg0) {
			// Write to a tag for as long as the dialog is shown.
			write();
		}
	};
	
	private TextWatcher mTextWatcher = new TextWatcher() {

		// Pushes getNoteAsNdef, which wraps combinedData_ and not the edited text; edited text
		// reaches combinedData_ only through onWrite.
		public void afterTextChanged(Editable arg0) {
			if (mResumed&&mNfcAdapter!=null) {
				mNfcAdapter.enableForegroundNdefPush(NfcActivity.this, getNoteAsNdef());
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mirerix_nfc_program_activity);
		
		// Passing true may open the NFC settings screen when NFC is switched off.
		nfcsupport_ = checkNFC(true);

		QuickUtil.setScreenAlwaysOn(this, true);

		mNfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(
				this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		// Intent filters for exchanging over p2p.
		IntentFilter ndefDetected = new IntentFilter(
				NfcAdapter.ACTION_NDEF_DISCOVERED);
		try {
			// The wildcard type makes the NDEF filter accept records of any MIME type.
			ndefDetected.addDataType("*/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
		}
		mNdefExchangeFilters = new IntentFilter[] { ndefDetected };

		// Intent filters for writing to a tag
		IntentFilter tagDetected = new IntentFilter(
				NfcAdapter.ACTION_TAG_DISCOVERED);
		mWriteTagFilters = new IntentFilter[] { tagDetected };
		
		techListsArrays_ = new String[][] {
				new String[] { NfcA.class.getName() },
				new String[] { NfcB.class.getName() },
				new String[] { NfcF.class.getName() },
				new String[] { NfcV.class.getName() },
				new String[] { IsoDep.class.getName() },
				new String[] { Ndef.class.getName() },
				new String[] { NdefFormatable.class.getName() },
				new String[] { MifareClassic.class.getName() },
				new String[] { MifareUltralight.class.getName() }, };
		
		// Everything starts hidden. The extras below are applied in order, so program mode,
		// checked last, wins when several are set.
		showData(false);
		showProgramButton(false);
		findViewById(R.id.btnProgram).setOnClickListener(mTagWriter);
		 
		readid_ = getIntent().getBooleanExtra(NfcActivity.EXTRA_ACTION_REGISTER, false);
		if(readid_) {
			showProgramButton(false) ;		
			showData(false);
		}
		
		readThenWrite_=getIntent().getBooleanExtra(NfcActivity.EXTRA_READ_WRITE, false);
		if(readThenWrite_) {
			showProgramButton(false) ;		
			showData(false);

		}
		program_=getIntent().getBooleanExtra(NfcActivity.EXTRA_ACTION_PROGRAM, false);		
		if(program_) {
			showProgramButton(true) ;		
			showData(true);
		}

		
		String s = getIntent().getStringExtra(EXTRA_BANNER);
		if (s != null)
			setBannerText(s);
		
		// The footer stays hidden unless a footer extra is supplied.
		showFooter(false) ;
		s = getIntent().getStringExtra(EXTRA_FOOTER);
		if (s != null) {
			setFooterText(s);
			showFooter(true) ;
		}
		
		String msg = getIntent().getStringExtra(EXTRA_CONTENT);
		// Also attaches the text watcher the first time; a missing content extra leaves the view
		// empty.
		setMessage(msg);
		
		if (backgroundResid_!=0) {
			LinearLayout linlayContainer = (LinearLayout) findViewById(R.id.linlayContainer);
			if (linlayContainer!=null) {
				linlayContainer.setBackgroundResource(backgroundResid_);
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared before the push is disabled, so later text edits no longer re-enable it.
		mResumed = false;
		if (mNfcAdapter!=null) {
			mNfcAdapter.disableForegroundNdefPush(this);
		}
	}
	
	/**
	 * For TAG or NDEF discovery, returns the intent's messages, or a single empty TNF_UNKNOWN
	 * record when there are none, so msgs[0].getRecords()[0] always exists and has an empty
	 * payload. Any other action finishes the activity and returns null. Callers check for
	 * NDEF_DISCOVERED first.
	 */
	protected NdefMessage[] getNdefMessages(Intent intent) {
		// Parse the intent
		NdefMessage[] msgs = null;
		String action = intent.getAction();
		if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
				|| NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
			Parcelable[] rawMsgs = intent
					.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
			if (rawMsgs != null) {
				msgs = new NdefMessage[rawMsgs.length];
				for (int i = 0; i < rawMsgs.length; i++) {
					msgs[i] = (NdefMessage) rawMsgs[i];
				}
			} else {
				// Unknown tag type
				byte[] empty = new byte[] {};
				NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN,
						empty, empty, empty);
				NdefMessage msg = new NdefMessage(new NdefRecord[] { record });
				msgs = new NdefMessage[] { msg };
			}

			// get the tag detected and its id
			Tag myTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			// Records the id that onRead will receive.
			id_ = myTag.getId();

		} else {

			finish();
		}
		return msgs;
	}

	/**
	 * Requires a non-null adapter; write() checks this before calling it.
	 */
	protected void disableNdefExchangeMode() {
		mNfcAdapter.disableForegroundNdefPush(this);
		mNfcAdapter.disableForegroundDispatch(this);
	}

	protected void enableTagWriteMode() {
		mWriteMode = true;
		IntentFilter tagDetected = new IntentFilter(
				NfcAdapter.ACTION_TAG_DISCOVERED);
		mWriteTagFilters = new IntentFilter[] { tagDetected };
		// No tech lists: with them a tag would come as TECH_DISCOVERED, which onNewIntent does not write.
		mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent,
				mWriteTagFilters, null);

	}

	protected void disableTagWriteMode() {
		mWriteMode = false;
		mNfcAdapter.disableForegroundDispatch(this);
	}

	/**
	 * Hex form of the last tag id; built from an empty array before any tag is seen.
	 */
	public String  getId() {
		return Util.getHex(id_);
	}
	

	protected void enableNdefExchangeMode() {
		if (mNfcAdapter != null) {
			mNfcAdapter.enableForegroundNdefPush(NfcActivity.this,
					getNoteAsNdef());
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent,
					mNdefExchangeFilters, techListsArrays_);
		}
	}

	/**
	 * In read-then-write mode, an NDEF tag is read, then rewritten with onWrite's data. A
	 * TECH_DISCOVERED intent builds a MifareTag and reports the previous id_ and payload, and it
	 * leaves processed false, so checkTagType also runs. Otherwise, reading and writing are
	 * exclusive and are chosen by mWriteMode.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// NDEF exchange mode
		boolean processed = false;
		if (readThenWrite_) {
			if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
				processed=true;
				NdefMessage[] msgs = getNdefMessages(intent);
				combinedData_ = msgs[0].getRecords()[0].getPayload();
				onRead(id_, combinedData_);

				Tag detectedTag = intent
						.getParcelableExtra(NfcAdapter.EXTRA_TAG);
				// The default onWrite copies the visible text into combinedData_, so the tag gets
				// the edited text; returning false skips the write.
				if (onWrite()) {
					writeTag(getNoteAsNdef(), detectedTag);
				}
			
			}else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
			Tag mytag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			
			MifareClassic mifClassic = MifareClassic.get(mytag);
			new MifareTag(mifClassic);

			onRead(id_, combinedData_);
		}
		} else {
			if (!mWriteMode && NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
				processed=true;
				NdefMessage[] msgs = getNdefMessages(intent);
				combinedData_ = msgs[0].getRecords()[0].getPayload();
				onRead(id_, combinedData_);
			} 
				
			// Tag writing mode
			if (mWriteMode
					&& NfcAdapter.ACTION_TAG_DISCOVERED
							.equals(intent.getAction())) {
				processed=true;
				Tag detectedTag = intent
						.getParcelableExtra(NfcAdapter.EXTRA_TAG);
				if (onWrite()) {
					writeTag(getNoteAsNdef(), detectedTag);
				}
			}
		}
		// Any intent no branch claimed is probed by technology instead.
		if (!processed) checkTagType(intent);

	}
	
	/**
	 * When the intent carries NDEF messages, only id_ is updated. Otherwise the technologies are
	 * tested in a fixed order and only the first match is handled. Only the Ndef branch can report
	 * data, and it calls onRead only when the tag holds no message.
	 */
	protected void checkTagType(Intent intent) {
		Tag myTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		myTag.getId();
		String[] list = myTag.getTechList();		
		Parcelable[] rawMsgs = intent
				.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		NdefMessage[] msgs;
		if (rawMsgs != null) {
			msgs = new NdefMessage[rawMsgs.length];
			for (int i = 0; i < rawMsgs.length; i++) {
				msgs[i] = (NdefMessage) rawMsgs[i];
			}
		} else {
			// Unknown tag type
			byte[] empty = new byte[] {};
			NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN, empty,
					empty, empty);
			NdefMessage msg = new NdefMessage(new NdefRecord[] { record });
			msgs = new NdefMessage[] { msg };
			// A substring match, so a tag listing only android.nfc.tech.NdefFormatable also enters
			// here; Ndef.get then returns null and the error dialog is shown.
			if (existsTech("Ndef",list)) {
				Ndef ndef = Ndef.get(myTag);
				if (ndef == null) {
					Dialogs
							.openError(this,
									"The tag is not recognized or is Empty.");
					// Returning early leaves id_ at its previous value.
					return;					
				}

				try {
				ndef.connect();
					NdefMessage ndefm = ndef.getNdefMessage();
				if (ndefm!=null) {
					ndefm.getRecords();
					
					ndefm.describeContents();
				}else {
					// Null data makes onRead report the tag number without changing the message
					// text.
					onRead(myTag.getId(), null);
				}
				
				}catch( Exception e) {
					e.printStackTrace();
					Dialogs.openError(this, e.getLocalizedMessage());
				} finally {
					try { ndef.close(); } catch (IOException e) {}
				}

			} else if (existsTech("NfcA",list)) {
				// Only connects and closes, so a failure surfaces as an error dialog; no data is
				// read.
				NfcA nfcA  = NfcA.get(myTag);
				try {
					nfcA.connect();
					
				} catch (IOException e) {
					e.printStackTrace();
					Dialogs.openError(this, e.getLocalizedMessage());
				} finally {
					try { nfcA.close(); } catch (IOException e) {}
				}
					
	
			} else if (existsTech("NfcB",list)) {
				NfcB.get(myTag);
			} else if (existsTech("NfcF",list)) {
				NfcF.get(myTag);
			} else if (existsTech("NfcV",list)) {
				NfcV.get(myTag);
			} else if (existsTech("IsoDep",list)) {
				IsoDep.get(myTag);
			} else if (existsTech("NdefFormatable",list)) {
				NdefFormatable.get(myTag);
			} else if (existsTech("MifareClassic",list)) {
				MifareClassic.get(myTag);
			} else if (existsTech("MifareUltralight",list)) {
				MifareUltralight.get(myTag);
			}
		}
		// Reached on every path except the null-Ndef return.
		id_ = myTag.getId();
	}
	/**
	 * Case-insensitive substring test against each entry: "NfcA" matches "android.nfc.tech.NfcA".
	 * An empty list returns false.
	 */
	private boolean existsTech(String tech, String[] list) {
		boolean ok = false;
		for(String item:list) {
			if (item.toLowerCase().indexOf(tech.toLowerCase())>=0) {
				ok = true;
				break;
			}
		}
		return ok;
	}
	/**
	 * An Ndef tag is checked for writability and capacity before writing; for example, a max size
	 * of 46 with a 60-byte message gives a toast and false. A tag without Ndef is formatted with
	 * the message if NdefFormatable. Any other exception, including a failed Ndef connect or
	 * write, reaches the outer catch and returns false. The finally blocks close the connection on
	 * early returns too.
	 */
	public boolean writeTag(NdefMessage message, Tag tag) {
		int size = message.toByteArray().length;

		try {
			Ndef ndef = Ndef.get(tag);
			if (ndef != null) {
				try {
				ndef.connect();
				if (!ndef.isWritable()) {
					toast("Tag is read-only.");
					return false;
				}
				if (ndef.getMaxSize() < size) {
					toast("Tag capacity is " + ndef.getMaxSize()
							+ " bytes, message is " + size + " bytes.");
					return false;
				}

				ndef.writeNdefMessage(message);
				toast("Wrote message to pre-formatted tag.");
				onWriteComplete();
				return true;
				} finally {
					try { ndef.close(); } catch (IOException e) {}
				}
			} else {
				NdefFormatable format = NdefFormatable.get(tag);
				if (format != null) {
					try {
						format.connect();
						format.format(message);
						toast("Formatted tag and wrote message");
						onWriteComplete();
						return true;
					} catch (IOException e) {
						toast("Failed to format tag.");
						return false;
					} finally {
						try { format.close(); } catch (IOException e) {}
					}
				} else {
					toast("Tag doesn't support NDEF.");
					return false;
				}
			}
		} catch (Exception e) {
			toast("Failed to write tag");
		}

		return false;
	}

	public void write() {

		// Write mode replaces exchange mode until the dialog is cancelled, and cancelling restores
		// it. mWriteMode gates the tag-writing branch in onNewIntent. Without an adapter nothing
		// is done.
		if (mNfcAdapter == null) {
			return;
		}
		disableNdefExchangeMode();
		enableTagWriteMode();

		// The dialog has only a cancel listener. A successful write neither dismisses it nor
		// leaves write mode, so several tags can be written in turn.
		new AlertDialog.Builder(NfcActivity.this).setTitle("Touch tag to write")
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						disableTagWriteMode();
						enableNdefExchangeMode();
					}
				}).create().show();
	}
	
	/**
	 * Read on every onNewIntent, so a change takes effect with the next tag.
	 */
	public void setReadThenWriteMode(boolean rwm) {
		this.readThenWrite_=rwm;
	}
	
	protected void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the adapter and header without opening settings; the result is discarded.
		checkNFC(false);

		mResumed = true;
		// True only when the activity was launched or resumed by an NDEF intent holding a payload.
		newData_ = false;
		// Sticky notes received from Android
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())) {
			NdefMessage[] messages = getNdefMessages(getIntent());
			combinedData_ = messages[0].getRecords()[0].getPayload();
			newData_ = true;
			// Replacing the intent stops the same payload from being read again on the next
			// resume.
			setIntent(new Intent());
		}
	}
	
	private boolean newData_;
	public boolean hasData() { return newData_; }
	
	
	/**
	 * To be overriden
	 * @param data
	 * default implementation write to UI
	 */
	protected void onRead(byte[] cardid, byte[] data){
		// Drops the first two hex characters before parsing as base 16. Exactly two characters
		// leaves an empty string, which BigInteger rejects with NumberFormatException, and fewer
		// than two makes substring throw.
		tagno_ = Util.getHex(cardid);
		cardid_= new BigInteger(tagno_.substring(2),16);     
		if (data!=null) {
		// Decodes with the platform default charset and appends the tag number in brackets.
		String text = new String(data);
		setMessage(text+"\n"+"["+tagno_+"]");
		}
	// In register mode the result is set after the message, and the activity then closes.
	if (readid_) {
		// return the tag number
		Intent result = new Intent();
		result.putExtra(NfcActivity.EXTRA_TAGNO, tagno_);
		setResult(RESULT_READ_TAG_NO, result);
		finish();
	}
	}


	/**
	 * Null until onRead has run.
	 */
	public BigInteger getTagNoAsInt() {
		return cardid_;
	}
	
	protected boolean onWrite() {
		String data = getMessage();
		
		setData(data.getBytes());
		return true;
	}
	/**
	 * A single MIME record of type text/plain with an empty id and combinedData_ as payload.
	 */
	protected NdefMessage getNoteAsNdef() {
		NdefRecord textRecord = new NdefRecord(NdefRecord.TNF_MIME_MEDIA,
				"text/plain".getBytes(), new byte[] {}, combinedData_);

		return new NdefMessage(new NdefRecord[] { textRecord });
	}

	public final byte[] getData() {
		return combinedData_;
	}

	/**
	 * Stores the caller's array itself, so later changes to that array change what is pushed or
	 * written.
	 */
	public final void setData(byte[] data) {
		combinedData_ = data;
	}

	public final void showProgramButton(boolean show) {
		Button btn  = (Button) findViewById(R.id.btnProgram);
		btn.setVisibility(show?View.VISIBLE:View.GONE);
		
	}
	
	public final void showData(boolean show) {
		TextView tv = (TextView) findViewById(R.id.textViewMessageNote);
		if (tv!=null) {
			tv.setVisibility(show?View.VISIBLE:View.GONE);
		}
		
	}
	
	public final void showBanner(boolean show) {
		TextView tv = (TextView) findViewById(R.id.textViewBanner);
			tv.setVisibility(show?View.VISIBLE:View.GONE);		
	}
	
	public final void setBannerText(String text){
		TextView tv = (TextView) findViewById(R.id.textViewBanner);
		tv.setText(text);
	}
	
	/**
	 * INVISIBLE keeps the logo's space in the layout, unlike the GONE used by the other toggles.
	 */
	public final void nfcLogo(boolean show) {
		ImageView imgv = (ImageView) findViewById(R.id.imageViewRfidNfc);
		if (show) 
			imgv.setVisibility(View.VISIBLE);
		else
			imgv.setVisibility(View.INVISIBLE);
	}

	
	/**
	 * The view's tag marks that the watcher is attached, so repeated calls do not stack listeners.
	 * Setting text fires the watcher, which refreshes the push while resumed.
	 */
	public final void setMessage(String text) {
		TextView tv = (TextView) findViewById(R.id.textViewMessageNote);
		if (tv!=null) {
			if (tv.getTag()==null) {
				tv.addTextChangedListener(mTextWatcher);
				tv.setTag("ok");
			};
			tv.setText(text);
				
		}
	}
	
	
	public final void setFooterText(String text){
		TextView tv = (TextView) findViewById(R.id.textViewFooter);
		tv.setText(text);
	}
	
	public final void showFooter(boolean show) {
		TextView tv = (TextView) findViewById(R.id.textViewFooter);
		tv.setVisibility(show?View.VISIBLE:View.GONE);		
	}
	
	public final void showHeader(boolean show) {
		TextView tv = (TextView) findViewById(R.id.textViewHeader);
		tv.setVisibility(show?View.VISIBLE:View.GONE);		
	}
	
	public final void setHeaderText(String text){
		TextView tv = (TextView) findViewById(R.id.textViewHeader);
		tv.setText(text);
	}
	
	public final void setToolbar(int layoutid) {
		LinearLayout toolbar  = (LinearLayout) findViewById(R.id.linlayToolbar);		
		// With a non-null root, View.inflate attaches the layout and returns the root, so toolbar_
		// is the linlayToolbar container; each call adds another child.
		toolbar_ = (LinearLayout) View.inflate(this, layoutid, toolbar);		
	}
	
	public LinearLayout getToolbar() {
		return toolbar_;
	}
	
	public String getTagNo() {
		return tagno_;
		
	}

	// set image Resid (0 for no image)
	public void setBackgroundImage(int resid) {
		// Only onCreate applies this value.
		backgroundResid_= resid;
	}

	public String getMessage() {
		TextView tv= (TextView) findViewById(R.id.textViewMessageNote) ;
		// Null when the layout has no message view.
		return  tv==null?null:tv.getText().toString();
	}

	public boolean isNfcSupportedOrEnabled() {
		return nfcsupport_;
	}

	public void lockToolbar(boolean lock) {
		LinearLayout linlay1 = (LinearLayout)findViewById(R.id.topPanel);
		LinearLayout linlay2 = (LinearLayout)findViewById(R.id.bottomPanel);
		if (lock) {
			linlay1.setVisibility(View.GONE);
			linlay2.setVisibility(View.GONE);
		} else {
			linlay1.setVisibility(View.VISIBLE);
			linlay2.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * There are three outcomes. NFC present and on shows the banner and returns true. NFC present
	 * but off, or no adapter, shows a settings hint and optionally opens settings. No NFC feature
	 * shows a manual-use hint and leaves the adapter null.
	 */
	private boolean checkNFC(boolean switchonsettings) {
		boolean nfcenabled = false;
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
			mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
			if (mNfcAdapter != null && mNfcAdapter.isEnabled()) {
				nfcenabled = true;
				showHeader(false);
				showBanner(true);
			} else {
				nfcenabled = false;
				showHeader(true);
				showBanner(false);
				setHeaderText(
						"NFC is not enabled in your device. Check if NFC feature is Off in your settings.");
				
				if (switchonsettings) {
					QuickUtil.showSettings(this, "nfc");
				}
			}
		} else {
			nfcenabled = false;
			showHeader(true);
			setHeaderText(
					"Your device does not support NFC. You can still use this program manually.");
			showBanner(false);
		}
		return nfcenabled;
	}
}
