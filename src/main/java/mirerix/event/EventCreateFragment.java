/*
 * Shows a form that either creates a new event or shows and edits an existing one, with a combo
 * box at the top to switch between them. onCreateView inflates the layout, wires listeners, binds
 * fields through findViewById, then calls refresh with the current event id kept by
 * EventListFragment. refresh either resets the form to defaults (blank id) or fills it from the
 * stored row. Each date field keeps its Date object in the view tag, and saveOrUpdate reads those
 * tags, validates them, builds ContentValues for BusinessLogic.doEvent and then reloads the combo.
 * The current event id is shared with other screens only through EventListFragment.getEventId and
 * setEventId.
 */
package mirerix.event;

import android.app.Activity;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import mirerix.MirerixException;
import mirerix.android.Global;
import mirerix.android.QuickUtil;
import mirerix.android.attendance.R;
import mirerix.android.widget.ComboWidget;
import mirerix.android.widget.ImageViewWidget;
import mirerix.logic.BusinessLogic;
import mirerix.logic.IEvent;
import mirerix.logic.sqlite.SqliteEvent;
import mirerix.util.Date;
import mirerix.util.MemoryTable;
import mirerix.util.Util;

import welronia.visualization.Dialogs;

public class EventCreateFragment extends Fragment implements IFragment, View.OnClickListener, View.OnTouchListener {
	
	/**
	 * sqliteEvent serves direct reads (event detail, next serial) and the delete, while eventLogic
	 * handles status, the event list and the save; both are built in onCreateView.
	 */
	private SqliteEvent sqliteEvent = null;
	private BusinessLogic eventLogic = null;
	private Activity activity_;
	private View view_;
	/**
	 * Shown as TextViews because they are display values: the id is kept disabled and the serial
	 * is filled from the database.
	 */
	private TextView edtEventId,edtSerialStart;
	private EditText edtEventName,edtEventDeadline,edtEventStartDate,edtEventEndDate,edtEventNote,c_EventFee;
	private CheckBox checkBoxDeadline, checkBoxEndDate, checkBoxCheckOutNotNeeded;
	private Button saveData;
	private Switch switchEventCompleted ;
	private CheckBox checkBoxAddress_;
	private EditText edtAddress1_;
	private EditText edtAddress2_;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The layout must be inflated first because every lookup and listener below goes through
		// view_.
		view_ = inflater.inflate(R.layout.mirerix_event_create_fragment, container, false);
		activity_ = getActivity();
		sqliteEvent = new SqliteEvent(activity_);
		eventLogic = new BusinessLogic(activity_, Global.ConnectionKey);
		checkBoxAddress_ = (CheckBox) view_.findViewById(R.id.checkBoxAddress);
		edtAddress1_ = (EditText) view_.findViewById(R.id.editTextPostalAddress1);
		edtAddress2_ = (EditText) view_.findViewById(R.id.editTextPostalAddress2);
		// Shows or hides the address block. It also fires when refresh calls setChecked and the
		// state changes, so loading an event that has an address reveals its fields.
		checkBoxAddress_.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				View vv = view_.findViewById(R.id.linlayAddress);
				if(isChecked){
					vv.setVisibility(View.VISIBLE);
				}else{
					vv.setVisibility(View.GONE);
				}
			}
		});
		comboWidgetEvents_ = (ComboWidget) view_.findViewById(R.id.comboWidgetEvents); 
		// Picking an entry makes it the current event and reloads the form. The "<Create New
		// Event>" entry has an empty key, which refresh treats as a new event.
		comboWidgetEvents_.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				
				ComboWidget.ComboItem item = comboWidgetEvents_.getItem(position) ;
				try {
 					// The id is stored before refresh runs because refresh reads it back to decide
 					// whether the save button is shown.
 					EventListFragment.setEventId(activity_,item.Key);
 					if(item != null){
 						refresh(item.Key);
 					}
				} catch (MirerixException e) {
					Dialogs.openError(activity_,e.getLocalizedMessage());
				};
			
			}
			
 
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		// The pencil icon is a shortcut for starting a new event.
		final ImageViewWidget ivwEditEvent = (ImageViewWidget) view_.findViewById(R.id.ivwEditEvent);
		ivwEditEvent.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Passes the touch on so the widget still gets it. On release it selects the entry
				// with the empty key, which goes through onItemSelected to the blank form.
				// Returning true consumes the event.
				ivwEditEvent.onTouchEvent(event);

				if(event.getAction() == MotionEvent.ACTION_UP){
 					try {
 						QuickUtil.selectCombo(comboWidgetEvents_,"");
					} catch (Exception e) {
						Dialogs.openError(activity_,e.getLocalizedMessage());
					}
				}
				return true;
			}
		 });
		
		// Must run before refresh, which writes into the fields bound here.
		findViewById();
		// An optional "header" extra on the launching intent replaces the header text.
		String header = getActivity().getIntent().getStringExtra("header");
		setHeader(header);
		
        try {
        	// Restores whatever event was last made current, and keeps the id field disabled so
        	// the id cannot be typed.
        	String eventid = EventListFragment.getEventId(activity_);
    		refresh(eventid);
    		edtEventId.setEnabled(false);
		} catch (MirerixException e) {
			Dialogs.openError(getActivity(),e.getLocalizedMessage());
		}

		QuickUtil.showHelp(view_, R.id.imageViewHelp, "Create new event by touching the pencil icon or select an existing event for details and modification.");
		return view_;
	}
	/**
	 * Stays null until onCreateView runs; refresh returns at once while it is null.
	 */
	private ComboWidget comboWidgetEvents_;
	
	/**
	 * Called when entering the page.  If the eventid is null, then clean 
	 * up to get ready for entry.
	 * @param eventid
	 * @throws MirerixException 
	 */
	public void refresh(String eventid) throws MirerixException
	{
		if(comboWidgetEvents_== null){
			return;
		}
		// Fills the combo lazily. loadEvents may call refresh(null) itself, but only after adding
		// the create entry, so the count is then above zero and this branch does not run again.
		if(comboWidgetEvents_.getCount() == 0){
			loadEvents();
		}
		// The save button is hidden when the stored id is "default". The blank-form branch below
		// makes it visible again in any case.
		if(EventListFragment.getEventId(activity_).equals("default")){
			saveData.setVisibility(View.INVISIBLE);
		}else{
			saveData.setVisibility(View.VISIBLE);
		}
		
		// A null or whitespace-only id means a new event, so the form is reset to defaults.
		if((eventid == null) || (eventid.trim().length() == 0))
		{
			edtEventName.setText("");
			edtSerialStart.setText(""+sqliteEvent.getNextSerial());
			edtEventId.setText(generateEventId());
			checkBoxEndDate.setChecked(false);
			checkBoxDeadline.setChecked(false);
			QuickUtil.setEnabled(view_, false, R.id.edtEventEndDate, R.id.edtEventDeadLine);
			edtEventDeadline.setText("");
			// The start defaults to now. The tag holds the Date that saveOrUpdate reads; the text
			// is only its formatted form.
			Date sdt = new Date();
			edtEventStartDate.setText(sdt.toFormatedDate(true, true, false));
			edtEventStartDate.setTag(sdt);
			checkBoxCheckOutNotNeeded.setChecked(false);
			// The end date and the deadline both default to 23:59:59 of today, though their
			// checkboxes start unchecked.
			Date endOfToday = new Date();
			endOfToday.setHour(23);
			endOfToday.setMinute(59);
			endOfToday.setSecond(59); 
			edtEventNote.setText("");
			edtEventEndDate.setTag(endOfToday);
			edtEventEndDate.setText(endOfToday.toFormatedDate(true, true, false));
			Date ddt =  (Date) endOfToday.clone();
			edtEventDeadline.setText(ddt.toFormatedDate(true, true, false));
			edtEventDeadline.setTag(ddt);
			edtEventId.setEnabled(false);
			edtAddress1_.setText("");
			edtAddress2_.setText("");
			c_EventFee.setText("");
			checkBoxAddress_.setChecked(false);
			
			saveData.setVisibility(View.VISIBLE);
		}
		else
		{
			// When no row is found the method returns and leaves the fields as they were.
			ContentValues values = sqliteEvent.getEventDetail(eventid);
			
			if(values == null){
				return;
			}
			// Keeps the combo selection matching the event being shown.
			QuickUtil.selectCombo(comboWidgetEvents_,eventid);
			edtEventName.setText(values.getAsString(IEvent.Columns.Name.name()));
			edtSerialStart.setText(values.getAsString(IEvent.Columns.EventIndex.name()));
			edtEventId.setText(values.getAsString(IEvent.Columns.EventId.name()));
			{
				String address = values.getAsString(IEvent.Columns.Address.name());
				if(address != null){
					checkBoxAddress_.setChecked(true);
					// The address is stored as two lines joined by "\n" in saveOrUpdate. The limit
					// of 2 keeps any later newlines in the second line, so "12 Main St\nTown"
					// becomes "12 Main St" and "Town".
					String[] split = address.split("[\\n]", 2);
					if(split.length > 1){
						edtAddress2_.setText(split[1]);
					}
					if(split.length > 0){
						edtAddress1_.setText(split[0]);
					}
				}else{
					checkBoxAddress_.setChecked(false);
					edtAddress2_.setText("");
					edtAddress1_.setText("");
				}
			}
			
			{
				// Parsed with Date's String constructor from the stored StartDate text.
				Date sdt = new Date(values.getAsString(IEvent.Columns.StartDate.name()));
				edtEventStartDate.setTag(sdt);
				edtEventStartDate.setText(sdt.toFormatedDate(true, true, false));
			}
			
			{
				String deadline = values.getAsString(IEvent.Columns.Deadline.name());
				// A missing deadline unchecks its box and disables the field. The date check in
				// saveOrUpdate is then skipped for it.
				if(deadline == null){
					checkBoxDeadline.setChecked(false);
					edtEventDeadline.setEnabled(false);
				}else{
					checkBoxDeadline.setChecked(true);
					edtEventDeadline.setEnabled(true);
					Date ddt = new Date(deadline);
					edtEventDeadline.setText(ddt.toFormatedDate(true, true, false));
					edtEventDeadline.setTag(ddt);
				}
			}
			
			{
				String enddate = values.getAsString(IEvent.Columns.EndDate.name());
				if(enddate == null){
					checkBoxEndDate.setChecked(false);
					edtEventEndDate.setEnabled(false);
				}else{
					Date edt = new Date(enddate);
					checkBoxEndDate.setChecked(true);
					edtEventEndDate.setEnabled(true);
					edtEventEndDate.setText(edt.toFormatedDate(true, true, false));
					edtEventEndDate.setTag(edt);
				}
			}
			{
				String noCheckout = values.getAsString(IEvent.Columns.SkipCheckOut.name());
				// Checkout is skipped only when the column matches Status_TRUE, ignoring case. A
				// null value or any other value leaves the box unchecked.
				if(noCheckout != null && noCheckout.equalsIgnoreCase(IEvent.Constants.Status_TRUE.toString())){
					checkBoxCheckOutNotNeeded.setChecked(true);
				}else{
					checkBoxCheckOutNotNeeded.setChecked(false);
				}
			}
			{
				edtEventNote.setText(values.getAsString(IEvent.Columns.Note.name()));
			}
			edtEventId.setEnabled(false);
			{
				c_EventFee.setText(values.getAsString(IEvent.Columns.EventFee.name()));
			}
			
			{
				// When business logic reports EXPIRED, the completion switch is shown and the user
				// is asked to close the event.
				String status = eventLogic.getEvent(false).getStatus(eventid);
				if(status.equalsIgnoreCase(IEvent.Constants.Status_EXPIRED.toString())){
					switchEventCompleted.setVisibility(View.VISIBLE);
					// The dialog's callbacks write the status at once through BusinessLogic:
					// onAction sets COMPLETED and onOptional sets CANCELED. Failures are shown in
					// an error dialog and are not rethrown.
					new Dialogs(activity_){

						@Override
						public boolean onAction() {
							try {
								eventLogic.getEvent(false).setStatus(eventid, IEvent.Constants.Status_COMPLETED);
							} catch (MirerixException e) {
								Dialogs.openError(activity_,e.getLocalizedMessage());
							}
							return true;
						}

						@Override
						public void onOptional() {
							try {
								eventLogic.getEvent(false).setStatus(eventid, IEvent.Constants.Status_CANCELED);
							} catch (MirerixException e) {
								Dialogs.openError(activity_,e.getLocalizedMessage());
							}
						}
						
					}.open("Event Expired", "This event is expired. Would you like to mark it as complete? If this event is not marked as COMPLETED, then it should be marked as CANCELED."
							, "Mark as COMPLETED", null, "Cancel", null);
				}else{
					switchEventCompleted.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Binds the form fields and wires validation, the enable toggles and the save and touch
	 * handlers. It runs once from onCreateView, before the first refresh.
	 */
	private void findViewById() {
		
		edtEventId = (TextView) view_.findViewById(R.id.edtEventId);
		
		edtEventName = (EditText) view_.findViewById(R.id.edtEventName);
		// Shows an inline error as soon as the name becomes blank. saveOrUpdate repeats the check
		// because this watcher only fires on edits.
		edtEventName.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String eventName = edtEventName.getText().toString().trim();
				if(eventName.trim().length() == 0){
					edtEventName.setError("Must enter Event Name");
				}else{
					edtEventName.setError(null);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}});
		edtSerialStart = (TextView) view_.findViewById(R.id.edtSerialStart);
		edtEventDeadline = (EditText) view_.findViewById(R.id.edtEventDeadLine);		
		edtEventStartDate = (EditText) view_.findViewById(R.id.edtEventStartDate);
		edtEventEndDate = (EditText) view_.findViewById(R.id.edtEventEndDate);
		c_EventFee = (EditText) view_.findViewById(R.id.c_EventFee);
		checkBoxCheckOutNotNeeded = (CheckBox) view_.findViewById(R.id.checkBoxCheckoutNotNeeded);
		
		this.checkBoxEndDate = (CheckBox) view_.findViewById(R.id.checkBoxEndDate);
		// Enables the end date field only while its box is checked. Click listeners do not fire on
		// setChecked, which is why refresh sets the enabled state itself.
		checkBoxEndDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuickUtil.setEnabled(view_, checkBoxEndDate.isChecked(), R.id.edtEventEndDate);
			}
		});
 		this.checkBoxDeadline = (CheckBox) view_.findViewById(R.id.checkBoxDeadline);
		checkBoxDeadline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuickUtil.setEnabled(view_, checkBoxDeadline.isChecked(), R.id.edtEventDeadLine);
			}
		});

		// Both optional date fields start disabled to match their unchecked boxes.
		QuickUtil.setEnabled(view_, false, R.id.edtEventEndDate, R.id.edtEventDeadLine);
 
 		this.switchEventCompleted = (Switch) view_.findViewById(R.id.switchEventCompleted);
 		// Hidden until refresh finds an expired event.
 		this.switchEventCompleted.setVisibility(View.GONE);
 		
		try {
			// Sets a first serial. refresh overwrites it for both new and existing events.
			edtSerialStart.setText(""+sqliteEvent.getNextSerial());
		} catch (MirerixException e) {
			Dialogs.openError(activity_,e.getLocalizedMessage());
		}
		edtEventNote = (EditText) view_.findViewById(R.id.edtEventNote);
		saveData = (Button)view_.findViewById(R.id.btnSave);
		// Save clicks go to this.onClick, and touches on the three date fields go to this.onTouch.
		saveData.setOnClickListener(this);
		edtEventDeadline.setOnTouchListener(this);
		edtEventStartDate.setOnTouchListener(this);
		edtEventEndDate.setOnTouchListener(this);
						
	}
 
	@Override
	public void onResume() {
		// Makes sure a new form has an id even if refresh did not fill it.
		if(edtEventId.getText().toString().trim().length() == 0){
			edtEventId.setText(generateEventId());
		}
		super.onResume();
	}
	
	/**
	 * Set the header value.
	 * @param header
	 */
	private void setHeader(String header) {
		// A null header leaves the layout's own text in place.
		if(header != null){
			TextView tv = (TextView) view_.findViewById(R.id.textViewHeaderText);
			tv.setText(header);
		}
	}

	@Override
	public void onClick(View view) {
		try{
			int viewId = view.getId();
			if(viewId == R.id.btnSave)
			{
				// The toast appears only when saveOrUpdate returns true. On false, saveOrUpdate
				// has already shown its own error.
				if( saveOrUpdate())
					Toast.makeText(activity_, "Event Saved successfully", Toast.LENGTH_SHORT  ).show();
			}
			else if (viewId ==  R.id.btnDelete)
			{
				 // The delete runs in doInBackground, and onPostExecute reports on the UI thread.
				 // The task is handed to the confirmation dialog.
				 AsyncTask task      = new AsyncTask (){
					String msg = null;
					@Override
					protected void onPostExecute(Object result) {
						if(msg!=null){
							Dialogs.openError(activity_,msg);
						}else{
							Toast.makeText(activity_, "Event Deleted successfully", Toast.LENGTH_SHORT  ).show();
						}
						super.onPostExecute(result);
					}
					@Override
					protected Object doInBackground(Object... params) {
						try {
							sqliteEvent.deleteEvent(activity_,EventListFragment.getEventId(activity_), "Events deleted cannot be undeleted. Are you sure you want to delete this event?");
						} catch (Exception e) {
						}
						return null;
					}};
				Dialogs.openConfirmation(activity_, "Are you sure you want to delete Event: "+EventListFragment.getEventId(activity_), task);
			}
		}
		catch (Exception e) {
			// Any exception from either branch is shown as an info dialog.
			Dialogs.openInfo(activity_,e.getLocalizedMessage());
		}
		
	}
 
	private boolean saveOrUpdate() {
		try {
			// The id comes from the disabled field, set by refresh or onResume.
			String eventId = edtEventId.getText().toString().trim();
			String status = IEvent.Constants.Status_ACTIVE.toString();
 			// The status is ACTIVE unless the completion switch, shown only for expired events, is
 			// on.
 			if(this.switchEventCompleted.isChecked()){
				status = IEvent.Constants.Status_COMPLETED.toString();
			}
			
			// Names are stored in upper case.
			String eventName = edtEventName.getText().toString().toUpperCase().trim();
 			if(eventName.trim().length() == 0){
				Dialogs.openError(activity_,"Must enter Event Name");
				edtEventName.setError("Must enter Event Name");
				return false;
			}
			// An existing event keeps its stored EventIndex. A new one, with no row or a null
			// index, takes the next serial from business logic.
			ContentValues existing = sqliteEvent.getEventDetail(eventId);
			Integer storedSerial = (existing == null)? null : existing.getAsInteger(IEvent.Columns.EventIndex.name());
			int serialStart = (storedSerial != null)? storedSerial : eventLogic.getEvent(false).getNextSerial();
			
			// An unchecked deadline is saved as null. A checked one needs a Date in its tag, or
			// the save stops with an inline error.
			Date regDeadLine = (Date)edtEventDeadline.getTag() ;
			if (!checkBoxDeadline.isChecked())
				regDeadLine = null;
			else if(regDeadLine == null)
			{
				edtEventDeadline.setError("Must select registration dead line by clicking on calender ICON");
				return false;
			}
			// A start date is always required.
			Date eventStartDate = (Date)edtEventStartDate.getTag() ;
			
			if(eventStartDate == null){
				edtEventStartDate.setError("Must select event start date date by clicking on calender ICON");
				return false;
			}
			Date eventEndDate = (Date)edtEventEndDate.getTag() ;
			if (!checkBoxEndDate.isChecked())
				eventEndDate = null;
			else if(eventEndDate == null)
			{
				edtEventEndDate.setError("Must select event end date date by clicking on calender ICON");
				return false;
			}
			String skipCheckout = null;
			if (checkBoxCheckOutNotNeeded.isChecked())
				skipCheckout = IEvent.Constants.Status_TRUE.toString();
			String eventNote = edtEventNote.getText().toString().trim();
			String createDate = new Date().toStringDate();
			Date deadLine_ = checkBoxDeadline.isChecked()? new Date(regDeadLine):null;
 			regDeadLine = (deadLine_ == null)?null:deadLine_;
			
			eventEndDate = checkBoxEndDate.isChecked()? new Date(eventEndDate):null;
			// Rejects a start after the end. Equal times pass, since only compareTo > 0 fails.
			if(checkBoxEndDate.isChecked() && (eventStartDate.compareTo(eventEndDate)>0))
			{
				Dialogs.openError(activity_,"Event Start date must be before event end date");
				return false;
			}
			// The deadline must not pass the end, or the start when there is no end date. For
			// example, start 10:00, no end and deadline 11:00 is rejected.
			Date eventLastDeadline = (eventEndDate == null)?eventStartDate:eventEndDate;
			if(checkBoxDeadline.isChecked() && (deadLine_.compareTo(eventLastDeadline)>0))
			{
				Dialogs.openError(activity_,"Event deadline ("+deadLine_+") date must be before event End Date & Time ("+eventLastDeadline+")");
				return false;
			}
			
			// A start before now is allowed only for an event with an end date still ahead, so an
			// event already under way can be saved. Without an end date a past start is rejected.
			if (eventStartDate.difference(new Date()) < 0 ){
				if(eventEndDate == null){
					Dialogs.openError(activity_,"Event start date ("+ eventStartDate.toStringDate()+") is in the past.");
					return false;
				}else if(eventEndDate.difference(new Date()) < 0 ){
					Dialogs.openError(activity_,"Event end date ("+ eventEndDate.toStringDate()+") is in the past.");
					return false;
				}
			}
			String address=null;
			{
				String address1 = edtAddress1_.getText().toString().trim();
				String address2 = edtAddress2_.getText().toString().trim();
				if(QuickUtil.hasValue(address1) || QuickUtil.hasValue(address2)){
					// Control whitespace becomes spaces, so the single "\n" joiner is the only
					// newline and refresh's split gets exactly two lines back. When both lines are
					// empty the address stays null, and refresh then unchecks the box.
					address1 = address1.replaceAll("[\\n\\r\\f\\t]+"," ");
					address2 = address2.replaceAll("[\\n\\r\\f\\t]+"," ");
					address =  address1+"\n"+address2;
				}
			}
			String eventFee = c_EventFee.getText().toString();
			
			eventFee = eventFee.trim();
 
			
			{
				// Keys are IEvent column names. Optional columns (end date, deadline, address,
				// skip checkout) are put as null when unused.
				ContentValues data = new ContentValues();
				data.put(IEvent.Columns.EventId.name(), eventId);
				data.put(IEvent.Columns.Name.name(), eventName);
				data.put(IEvent.Columns.EventIndex.name(), serialStart);
				data.put(IEvent.Columns.SkipCheckOut.name(), skipCheckout);
				data.put(IEvent.Columns.StartDate.name(),eventStartDate.toString());
				data.put(IEvent.Columns.EndDate.name(), eventEndDate!=null?eventEndDate.toString():null);
				data.put(IEvent.Columns.Address.name(), address);
				data.put(IEvent.Columns.Deadline.name(), regDeadLine!=null?regDeadLine.toString():null);
				data.put(IEvent.Columns.Note.name(), eventNote);
				data.put(IEvent.Columns.CreateDate.name(), createDate);
				data.put(IEvent.Columns.EventFee.name(), eventFee);
				data.put(IEvent.Columns.Status.name(), status);
				eventLogic.doEvent(eventId,data,false,false ); 
				// Makes the saved event current, then reloads the combo so a new event appears and
				// is selected.
				EventListFragment.setEventId(activity_,eventId);
				loadEvents();
 				return true;
			}
		} catch (MirerixException e) {
			Dialogs.openError(activity_,e.getLocalizedMessage());
			return false;
		}
	}
	 
	private String generateEventId() {
		// Builds the id with Util.generateTimeSerialKey, passing 9.
		return Util.generateTimeSerialKey(9);
	 
	}

	private Activity getParentActivity() {
		return activity_;
	}

	/**
	 * Rebuilds the combo from scratch. The create entry is always first, so the combo holds at
	 * least one item afterwards.
	 */
	private void loadEvents() {
		try {
			comboWidgetEvents_.removeAll();
 			
			MemoryTable mt;

			// The six flags select which events are listed; their meaning is defined by
			// BusinessLogic.getEventList.
			mt = eventLogic.getEventList(false, false,true, false, false,false);
			
	 		ComboWidget.ComboItem newitem = new ComboWidget.ComboItem();
	 		newitem.Icon = R.drawable.icon_edit_bw;
	 		// The empty key is what routes a selection of this entry to the blank form in refresh.
	 		newitem.Key = "";
	 		newitem.Value = "<Create New Event>";
	 		newitem.Status = null;
	 		
	 		comboWidgetEvents_.add(newitem);
			
	 		// With no stored events the form goes straight to the new-event state.
	 		if(mt.rowCount()==0)
			{
				refresh(null);
			}
			else
			{
				for(int i=0;i<mt.rowCount();i++)
				{
					Object[] row = mt.fetch(i);
					ComboWidget.ComboItem item = new ComboWidget.ComboItem();
					// Columns are looked up by name, so the order of the list's columns does not
					// matter.
					item.Key = (String)row[mt.getColumnIndex(IEvent.Columns.EventId.name())];
					item.Value = (String)row[mt.getColumnIndex(IEvent.Columns.Name.name())];
					item.Status = (String)row[mt.getColumnIndex(IEvent.Columns.Status.name())];
					comboWidgetEvents_.add(item);
				}
				// Restores the selection to the current event after the rebuild.
				QuickUtil.selectCombo(comboWidgetEvents_,EventListFragment.getEventId(activity_));
			}
		} catch (MirerixException e) {
			Dialogs.openError(activity_,e.getLocalizedMessage());
		}
	 
	}
	/**
	 * Occurs after tab is selected.
	 */
	@Override
	public void onTabSelected(int position) {
		
		try {
			String eventid = EventListFragment.getEventId(activity_);
			ComboWidget.ComboItem selectedItem = (ComboWidget.ComboItem)comboWidgetEvents_.getSelectedItem();
			// Refreshes only when another screen changed the current event, so the form is not
			// reset when nothing changed.
			if(!eventid.equals(selectedItem.Key))
				refresh(eventid);
		} catch (MirerixException e) {
			Dialogs.openError(activity_,e.getLocalizedMessage());
		}
	}

	/**
	 * Occurs after tab is unselected
	 */
	@Override
	public void onTabUnSelected(int position) { 
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int viewId = v.getId() ;
		// Date fields react only on release. Each opens a picker with a title, seeded with the
		// current time, for the touched field.
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			if(viewId == R.id.edtEventDeadLine)
			{
				Date dt = new Date();
				QuickUtil.setDatePickerDate(activity_,"Registration Deadline", dt.toString(), true, edtEventDeadline);
			}
			else if(viewId == R.id.edtEventStartDate)
			{
				Date dt = new Date();
				QuickUtil.setDatePickerDate(activity_,"Event Start Date Time", dt.toString(), true, edtEventStartDate);
			}
			else if(viewId == R.id.edtEventEndDate)
			{
				Date dt = new Date();
				QuickUtil.setDatePickerDate(activity_,"Event End Date Time",dt.toString(),true,edtEventEndDate);
			}
		}
		// Returning false lets the EditText carry on with its normal touch handling.
		return false;
	}

	/**
	 * Nothing is done on a locale change; this fragment's messages are fixed literals.
	 */
	@Override
	public void onChangeLocale() {
		
	}
}
