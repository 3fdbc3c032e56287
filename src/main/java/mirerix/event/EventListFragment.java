/*
 * Shows the user's events in a filterable list and lets the selected event be deleted, edited,
 * reported on or given participants. Five checkboxes choose which events
 * `BusinessLogic.getEventList` returns, and `refresh` rebuilds the `ListWidget` from that table.
 * The chosen event id is shared with the other tabs as the "eventid" extra on the host activity's
 * Intent. When the host is a `PagerTabActivity`, the edit, participants and report actions also
 * switch to pager tabs 1, 2 and 3. `onCreateView` must run before `refresh` or any listener, since
 * it assigns every field they use.
 */
package mirerix.event;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton.OnCheckedChangeListener;

import mirerix.MirerixException;
import mirerix.android.Global;
import mirerix.android.PagerTabActivity;
import mirerix.android.QuickUtil;
import mirerix.android.attendance.R;
import mirerix.android.widget.ImageViewWidget;
import mirerix.android.widget.ListWidget;
import mirerix.android.widget.ListWidget.ListItem;
import mirerix.logic.BusinessLogic;
import mirerix.logic.IEvent;
import mirerix.logic.IEvent.Columns;
import mirerix.util.MemoryTable;

import welronia.visualization.Dialogs;

/**
 * Every field is assigned in `onCreateView`. `refresh` and all the listeners assume that
 * assignment has already happened.
 */
public class EventListFragment extends Fragment implements IFragment, OnItemSelectedListener {
	private BusinessLogic blogic_;
	private View view_;
	private ListWidget listViewEvents_;
	private Activity activity_;
	private ImageViewWidget btnTrash_;
	private ImageViewWidget ivwEdit_;
	private ImageViewWidget btnReport_;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// `view_` is kept so that `refresh` and `onSaveInstanceState` can look up the filter
		// checkboxes later.
		view_ = inflater.inflate(R.layout.mirerix_event_list_fragment, container, false);
		this.activity_ = this.getActivity();
		blogic_ = new BusinessLogic(activity_, Global.ConnectionKey);
		listViewEvents_ = (ListWidget) view_.findViewById(R.id.listWidgetActiveUsers);
		btnTrash_ = (ImageViewWidget) view_.findViewById(R.id.btnHistory);
		ivwEdit_ = (ImageViewWidget) view_.findViewById(R.id.btnCheck);
		btnReport_ = (ImageViewWidget) view_.findViewById(R.id.ivwReport);
		
		AutoCompleteTextView autoCompleteTextViewUser = (AutoCompleteTextView) view_.findViewById(R.id.autoCompleteTextViewUser);
		listViewEvents_.attachFilter(autoCompleteTextViewUser);
		// A long press stores the item's key and, through `editEvent`, moves to tab 1. Returning
		// false reports the long click as not consumed.
		listViewEvents_.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				ListItem item = (ListItem) listViewEvents_.getItemAtPosition(position);
				String eventid = item.Key;
				editEvent(eventid);
				return false;
			}});
		
		// A plain click only records the event id in the activity's Intent. It does not change
		// tabs.
		listViewEvents_.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListItem item = (ListItem) listViewEvents_.getItemAtPosition(position);
				setEventId(activity_,item.Key);
			}

		});
		
		// The event is passed to the widget first so its own touch handling still runs. The action
		// fires only on `ACTION_UP`, and every touch is reported as consumed.
		btnTrash_.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				btnTrash_.onTouchEvent(event);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					final ListItem item = (ListItem) listViewEvents_.getSelectedItem();
					if (item == null) {
						Dialogs.openInfo(activity_, "Please select and event to Delete.");
						
					} else {
						// The status is matched case-insensitively against the text of the
						// deleted-status constant, so already deleted rows are refused.
						if(item.Status.equalsIgnoreCase(IEvent.Constants.Status_DELETED .toString())){
							Dialogs.openInfo(activity_, "This is an already deleted item. Select an active event to delete.");
							
						}else{
							//is expired? no pasts delete
							try {
								// A MirerixException here only shows the error. The "default" check
								// and the confirmation below still run.
								IEvent ievent = blogic_.getEvent(false);
								// An expired event stops the handler here. Nothing further is
								// checked or shown.
								if(ievent.isExpired(item.Key)){
									Dialogs.openInfo(activity_, "This is an expired event. No past event may be deleted.");
									return true;
								}
							} catch (MirerixException e) {
								Dialogs.openError(activity_, e.getLocalizedMessage());
							}
							// "default" is also the id `getEventId` returns when none is stored,
							// so that event is always refused here.
							if(item.Key.equals("default")){
								Dialogs.openInfo(activity_, "This event cannot be deleted. It is a system defined event.");
							}else{
								//all ok! delete.
								Dialogs.openConfirmation(activity_, "Events deleted cannot be undeleted. Are you sure you want to delete the selected event?", 
									new AsyncTask(){
	
										@Override
										protected Object doInBackground(Object... arg0) {
											//executed within the background
	
											return null;
										}
										
										@Override
										protected void onPostExecute(Object result) {
											//executed after background is finished.
											try {
												IEvent ievent = blogic_.getEvent(false);
												ievent.deleteEvent(activity_, item.Key, null);
												// Reloading applies the current filters, so a
												// deleted event disappears unless the deleted
												// checkbox is ticked.
												refresh();
											} catch (MirerixException e) {
												Dialogs.openError(activity_, e.getLocalizedMessage());
											}
											super.onPostExecute(result);
										}
									});
							}
						}
					}
				}
				return true;
			}
		});
		
		ivwEdit_.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// When nothing is selected, the touch is reported as not consumed.
				boolean result = true;
				ivwEdit_.onTouchEvent(event);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					final ListItem item = (ListItem) listViewEvents_.getSelectedItem();
					if (item == null) {
						Dialogs.openInfo(activity_, "Please select and event to Edit.");
						result = false;
					} else {
						editEvent(item.Key);
					}
				}
				return result;
			}
		});
		
		btnReport_.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = true;
				btnReport_.onTouchEvent(event);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					final ListItem item = (ListItem) listViewEvents_.getSelectedItem();
					if (item == null) {
						Dialogs.openInfo(activity_, "Please select and event to Edit.");
						result = false;
					} else {
						// The report view is pager tab 3. The stored event id tells that tab which
						// event to show.
						editReport(item.Key);
					}
				}
				return result;
			}
		});
		
		// The widget is held in a final local so the anonymous listener can call its
		// `onTouchEvent`.
		final ImageViewWidget ivwParticipant = (ImageViewWidget)view_.findViewById(R.id.imageViewWidgetParticipants);
		ivwParticipant.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = true;
				ivwParticipant.onTouchEvent(event);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					final ListItem item = (ListItem) listViewEvents_.getSelectedItem();
					if (item == null) {
						Dialogs.openInfo(activity_, "Please select and event to manage Participants.");
						result = false;
					} else {
						editParticipants(item.Key);
					}
				}
				return result;
			}
		});

		QuickUtil.showHelp(view_, R.id.imageViewHelp, 
				"Long press to view event details. Select an item then choose one of the action buttons.");
				
		//load previous values
		if(savedInstanceState != null){
			((CheckBox)view_.findViewById(R.id.checkBoxPast)).setChecked(savedInstanceState.getBoolean("pastEvents"));
			((CheckBox)view_.findViewById(R.id.checkBoxFuture)).setChecked(savedInstanceState.getBoolean("activeEvents"));
			((CheckBox)view_.findViewById(R.id.checkBoxDeleted)).setChecked(savedInstanceState.getBoolean("deletedEvents"));
		}
		
		((CheckBox)view_.findViewById(R.id.checkBoxPast)).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				refresh();
		}});
		((CheckBox)view_.findViewById(R.id.checkBoxFuture)).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				refresh();
		}});
		((CheckBox)view_.findViewById(R.id.checkBoxDeleted)).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				refresh();
		}});
		((CheckBox)view_.findViewById(R.id.checkBoxCanceled)).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				refresh();
		}});
		((CheckBox)view_.findViewById(R.id.checkBoxCompleted)).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				refresh();
		}});
		
		return view_;

	}

	@SuppressWarnings("unused")
	private OnCheckedChangeListener OnCheckedChangeListener() {
		return null;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * A null id is ignored. Outside a `PagerTabActivity` the id is stored but no tab changes.
	 */
	private void editEvent(String eventid) {
		if (eventid != null) {
			setEventId(activity_,eventid);
			if (activity_ instanceof PagerTabActivity) {
				((PagerTabActivity) activity_).select(1);
			}
		}
	}
	
	private void editReport(String eventid) {
		if (eventid != null) {
			setEventId(activity_,eventid);
			if (activity_ instanceof PagerTabActivity) {
				((PagerTabActivity) activity_).select(3);
			}
		}
	}
	
	private void editParticipants(String eventid) {
		if (eventid != null) {
			setEventId(activity_,eventid);		
			if (activity_ instanceof PagerTabActivity) {
				((PagerTabActivity) activity_).select(2);
			}
		}
	}

	/**
	 * The list is reloaded on each resume, so changes made from other tabs show up here.
	 */
	@Override
	public void onResume() {		
		this.refresh();
		super.onResume();
	}

	@Override
	public void onChangeLocale() {
		
	}
	
	public Activity getParentActivity() {
		return activity_;
	}
	
	/**
	 * Reads the five filter boxes and passes them to `getEventList` in the order past, future,
	 * deleted, completed, canceled. It then turns each row into a `ListItem`. If the query throws,
	 * `removeAll` has already run, so the list is left empty and only the error dialog appears.
	 */
	private void refresh() {
		try {
			boolean pastEvents = ((CheckBox)view_.findViewById(R.id.checkBoxPast)).isChecked();
			boolean activeEvents = ((CheckBox)view_.findViewById(R.id.checkBoxFuture)).isChecked();
			boolean deletedEvents = ((CheckBox)view_.findViewById(R.id.checkBoxDeleted)).isChecked();
			boolean completedEvents = ((CheckBox)view_.findViewById(R.id.checkBoxCompleted)).isChecked();
			boolean canceledEvents = ((CheckBox)view_.findViewById(R.id.checkBoxCanceled)).isChecked();
			
			listViewEvents_.removeAll();
			MemoryTable allEvents_ = blogic_.getEventList(false, pastEvents, activeEvents, deletedEvents, completedEvents, canceledEvents);
			for (int i = 0; i < allEvents_.rowCount();i++) {
				Object[] row = allEvents_.fetch(i);
				// Column positions are looked up by name for each row, and each cell is cast to
				// `String`. For example, a row with EventId "e1" becomes an item with Key "e1",
				// its Name as Value and its StartDate as Info.
				String key = (String) row[allEvents_.getColumnIndex(Columns.EventId.name())];
				String value = (String) row[allEvents_.getColumnIndex(Columns.Name.name())];
				String start = (String) row[allEvents_.getColumnIndex(Columns.StartDate.name())];
				String status = (String) row[allEvents_.getColumnIndex(Columns.Status.name())];
				String note = (String) row[allEvents_.getColumnIndex(Columns.Note.name())];
				
				ListItem item = new ListItem();
				item.Key = key;
				// Every item gets the same gray background whatever its status.
				item.BackgroundKey = Color.GRAY;
				item.Value = value;
				item.Info = start;
				item.Status = status;
				item.Description = note;
				listViewEvents_.add(item);
			}
			// The widget is refreshed once, after all rows have been added, rather than once per
			// row.
			listViewEvents_.refresh();
		} catch (MirerixException e) {
			Dialogs.openError(activity_, e.getLocalizedMessage());
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// `view_` is null if the state is saved before `onCreateView` has run. In that case no
		// filter values are written.
		if(view_ != null){
			boolean p = ((CheckBox)view_.findViewById(R.id.checkBoxPast)).isChecked();
			boolean a = ((CheckBox)view_.findViewById(R.id.checkBoxFuture)).isChecked();
			boolean d = ((CheckBox)view_.findViewById(R.id.checkBoxDeleted)).isChecked();
			
			outState.putBoolean("pastEvents", p);
			outState.putBoolean("activeEvents", a);
			outState.putBoolean("deletedEvents", d);
		}
		super.onSaveInstanceState(outState);
		
	}
	
	@Override
	public void onTabSelected(int position) {		
	}


	@Override
	public void onTabUnSelected(int position) {		
	}
	
	/* GLOBAL STATIC ACCESS ---------------------------------------------------*/
	
	public static final void setEventId(Activity activity, String eventid){
		// Null, empty or whitespace-only ids such as "  " are ignored, so the previously stored id
		// stays in place.
		if (eventid != null && eventid.trim().length() > 0) {
			activity.getIntent().putExtra("eventid", eventid);
		}
	}
	
	public static final String getEventId(Activity activity){
		// With no activity, or no stored extra, the id falls back to "default".
		if(activity == null)
			return "default";
		String eventid = activity.getIntent().getStringExtra("eventid");
		if(eventid == null)
			eventid = "default";
		return eventid;
	}
	
	/**
	 * The changed flag travels in the same activity Intent. `isChanged` reads it back as false
	 * when it was never set.
	 */
	public static final void setChanged(Activity activity, boolean changed){
		activity.getIntent().putExtra("changed", changed);
	}
	
	public static final boolean isChanged(Activity activity){
		return activity.getIntent().getBooleanExtra("changed", false);
	}
	
}
