/*
 * Manual check-in and check-out screen for one event. The event id comes from the EVENT_ID intent
 * extra and falls back to "default"; the event's name is used only in refresh messages. Two
 * checkboxes switch the list between all active users and the event's registered participants, and
 * refresh rebuilds it with each user's last attendance state. Tapping a user sets the check
 * button's text from that state. Pressing the button records attendance through BusinessLogic,
 * then updates the row and opens the confirmation screen. Long press and the history button open
 * other activities with the user's key.
 */
package mirerix.android.attendance;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import mirerix.MirerixException;
import mirerix.android.Global;
import mirerix.android.widget.ListWidget;
import mirerix.logic.BusinessLogic;
import mirerix.logic.IEvent;
import mirerix.logic.IParticipant;
import mirerix.logic.IPeople;
import mirerix.logic.IUsers;
import mirerix.util.Date;
import mirerix.util.MemoryTable;
import mirerix.visualization.AbstractActivity;

import welronia.visualization.Dialogs;

/**
 * Screen to manually enter a check in or check out. For people or devices that
 * don't have NFC.
 *
 */
public class AttendanceCheckActivity extends AbstractActivity implements View.OnClickListener
{
	public static final String EVENT_ID = "eventid";
	
	/**
	 * List of all the user ids.
	 */
	private ListWidget listViewUserId;
	
	/**
	 * Button on whose click the attendance is marked.
	 */
	private Button btnCheck_, btnHistory;	
	
	/**
	 * The event under which the user is marking his attendance.
	 */
	private String eventid_;
	
	/**
	 * The name of the event.
	 */
	private String eventName_;
	
	/**
	 * Shows only current participants or all users.
	 */
	private CheckBox checkBoxParticipantOnly, checkBoxActiveUsers;
	
	private EditText edtMessage;
	
	/**
	 * Created when the activity object is constructed, before onCreate, so it takes whatever
	 * Global.ConnectionKey holds at that moment.
	 */
	private BusinessLogic blogic_ = new BusinessLogic(this, Global.ConnectionKey);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mirerix_attendance_check_activity);
		
		// Everything after this point sits in one try block. If any call throws a
		// MirerixException, the remaining views get no listeners and only an error dialog is
		// shown.
		try
		{
			listViewUserId = (ListWidget) findViewById(R.id.listViewActiveUsers);
			
			edtMessage = (EditText)findViewById(R.id.edtMessage);
			
			eventid_ = getIntent().getStringExtra(EVENT_ID);
			if ( eventid_ == null )
				eventid_ = "default";

			if ( eventid_ != null )
			{
				// The event's name column is read here for the messages shown later by refresh.
				ContentValues values = blogic_.getEvent(false).getEventDetail(eventid_);
				eventName_ = values.getAsString(IEvent.Columns.Name.name());
			}
			btnHistory = (Button)findViewById(R.id.btnHistory);
			btnCheck_ = (Button) findViewById(R.id.btnCheck);
			checkBoxParticipantOnly = (CheckBox) findViewById(R.id.checkBoxParticipantsOnly);
			checkBoxActiveUsers = (CheckBox) findViewById(R.id.checkBoxAllActiveUsers);
			checkBoxParticipantOnly.setOnClickListener(this);
			checkBoxActiveUsers.setOnClickListener(this);
			
			listViewUserId.attachFilter((AutoCompleteTextView) findViewById(R.id.autoCompleteTextViewUser));		
			listViewUserId.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
			{
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) 
				{
					// Opens the user editor for the pressed row; the user's key is passed as the
					// "User_ID" extra.
					Intent intent = new Intent(getApplicationContext(), UserCreationActivity.class);
					// Uses the long-pressed item. With no item at that position nothing is started.
					ListWidget.ListItem item = (ListWidget.ListItem)listViewUserId.getItemAtPosition(arg2);
					if(item != null){
						intent.putExtra("User_ID" , item.Key);
						startActivity(intent);
					}
					// Returning false leaves the long press unconsumed.
					return false;
				}
    		}
			);
			
			//assign onclick listener
			btnCheck_.setOnClickListener(this);
			btnHistory.setOnClickListener(this);		
			ImageView imageViewHelp = (ImageView)findViewById(R.id.imageViewHelp);
			imageViewHelp.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					Dialogs.openInfo(AttendanceCheckActivity.this, "Select the user to check in/out. Long press to " +
							"edit User details.");
				}	    		
			}
			);
	
			listViewUserId.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{	      
				@Override
		        public void onItemClick(AdapterView<?> items, View view, int position, long id) 
				{
		            ListWidget.ListItem item = (ListWidget.ListItem)listViewUserId.getItemAtPosition(position);
		            if ( item != null )
		            {
		            	String user = item.Key;	                
		                try 
		                {
		                	// Updates the check button's text and the row's state to match the
		                	// tapped user's attendance.
		                	updateButtonText(item);
						} 
		                catch (MirerixException e) 
		                {
		                	Dialogs.openError(AttendanceCheckActivity.this, e.getLocalizedMessage());
						}
		            }
		        }	     
		    });	
		}
		catch (MirerixException e)
		{
			Dialogs.openError(this, e.getLocalizedMessage());
		}
	}	
	
	/**
	 * Updates the list of users shown in listViewUserId.
	 */
	private void refresh(boolean participants)
	{
		try
		{
			// The list is cleared first, so each call rebuilds it from scratch.
			listViewUserId.removeAll();
			
			// Pull either the active users or the registered participants of the event
			MemoryTable userlist = null;
			if ( !participants )
				userlist = blogic_.getUser(false).getActiveUserDetails();
			else
				userlist = blogic_.getParticipant(false).getRegisteredParticipants(eventid_);
			
			if ( userlist != null )
			{
				 for (int i = 0; i < userlist.rowCount(); i++) 
			     {
					Object []row = userlist.fetch(i);
					ListWidget.ListItem item = new ListWidget.ListItem();						
					// Columns are looked up by name, so the participant table must also carry the
					// UserId, FullName and Status columns.
					item.Key = (String)row[userlist.getColumnIndex(IUsers.Columns.UserId.name())];
					item.BackgroundKey = Color.GRAY;				
					item.Value = (String)row[userlist.getColumnIndex(IPeople.Columns.FullName.name())];
					item.Status = (String)row[userlist.getColumnIndex(IUsers.Columns.Status.name())];
					
					try
					{
						// Reset first, so a user with no check-in for this event shows no state.
						item.Check = "";
						String checkindate = blogic_.getAttend(false).getLastCheckInTimestamp(item.Key, eventid_);
						if ( checkindate != null )
						{
							// A check-in without a matching check-out means the user is still
							// inside. For example, a 09:00 check-in with no check-out gives
							// "Checked In" with that time. If a check-out exists, the row shows
							// "Checked Out" with the check-out time instead.
							String checkoutdate = blogic_.getAttend(false).getCheckOutTimestamp(item.Key, eventid_, checkindate);
							if ( checkoutdate == null )
							{
								item.Check = "Checked In";
								Date dt = new Date(checkindate);
								item.Description = checkindate == null ? "No Attendance Record" : "Last Check In: " + dt.toString12HourDate();
							}
							else
							{
								item.Check = "Checked Out";
								Date dt = new Date(checkoutdate);
								item.Description = checkoutdate == null ? "No Attendance Record" : "Last Check Out: " + dt.toString12HourDate();
							}
						}
							
						// Serial is copied into Info only when the table has that column; the
						// negative index guard skips it otherwise.
						int index = userlist.getColumnIndex(IParticipant.Columns.Serial.name());
						if ( index >= 0 )
							item.Info = (String)row[index];							
					}
					catch (Exception e)
					{
						// The lookup throws for a user who is not an accepted participant of a real
						// event; such participants are left out.
						if ( participants )
							continue;
					}										
					
					if ( !participants )
					{
						// For active users, Info gets a role prefix. AdminMode "0" gives "USER:";
						// any other value, including null, gives "ADMIN:".
						String admin = (String)row[userlist.getColumnIndex(IUsers.Columns.AdminMode.name())];
					
						if ( admin != null && admin.equals("0") )
							item.Info = "USER:" + item.Info;			    
						else
							item.Info = "ADMIN:" + item.Info;
					}
					
					// In active-user mode, a user whose lookup threw is still added, with whatever
					// state was set before the failure.
					listViewUserId.add(item);
			     }
				 
				 listViewUserId.refresh();
				 
				 // A toast appears only in participant mode, and only when every row was filtered
				 // out or none existed.
				 if ( listViewUserId.getCount() == 0 && participants )
				 {
					 String message = "There are no REGISTERED participants for the '" + eventName_ + "'. Go to event participants and mark participants " +
		    				"as registered or have them register by SMS.";
		    		
					  Toast.makeText(this, message, Toast.LENGTH_LONG).show();
				 }
			}
			else
			{
				 String message = "No participants found for event '" + eventName_ + "' (" + eventid_ + ").";					
				 // Adds a hint for the "default" event, since the all-users option already covers
				 // its members.
				 if ( eventid_.equals("default") )
					 message += "The 'default' event already includes all the users. Choose All Users option to see all users.";
				
				 Toast.makeText(this, message, Toast.LENGTH_LONG).show();
				
				 listViewUserId.refresh();				 
			}
		}
		catch (MirerixException e)
		{
			Dialogs.openError(this, e.getLocalizedMessage());
		}
	}
	
	/**
	 * Updates the button text based on user's last attendance timestamp.
	 * @param item
	 * @throws MirerixException 
	 */
	private void updateButtonText(ListWidget.ListItem item) throws MirerixException
	{
		String userid = item.Key;
		String cin = blogic_.getAttend(false).getLastCheckInTimestamp(userid, eventid_);
		boolean checkedOut = blogic_.getAttend(false).isCheckedOut(userid, eventid_, cin);
		
		// Cases in order: no check-in offers CheckIn with an empty state; a closed check-in offers
		// CheckIn again; an open check-in offers CheckOut.
		if ( cin == null )
		{
			btnCheck_.setText("CheckIn");
			item.Check = "";
		}
		else if ( checkedOut )
		{
			btnCheck_.setText("CheckIn");
			item.Check = "Checked Out";
		}
		else
		{
			btnCheck_.setText("CheckOut");
			item.Check = "Checked In";
		}
		
		// Only this row is redrawn, not the whole list.
		listViewUserId.refresh(item);
	}
	
	@Override
	public void onClick(View v) 
	{
		// One listener serves the check button, the history button and both checkboxes, dispatched
		// by view id.
		int viewId = v.getId();
		if ( viewId == R.id.btnCheck )
		{						
			try
			{
				String noteMessage_ = edtMessage.getText().toString().trim();
				
				//get the user id and attendance type from screen
				ListWidget.ListItem item = (ListWidget.ListItem) listViewUserId.getSelectedItem();
				
				// Both buttons need a selected list item; otherwise an info dialog is shown and
				// nothing is recorded.
				if ( item == null )
				{
					Dialogs.openInfo(this, "Please select a user from the list first.");
					return;
				}
				
				String userID = item.Key; 			
				// The returned flag says whether this call checked the user in, and it decides
				// which confirmation the next screen shows. The trimmed note is stored with the
				// record.
				boolean checkedIn = blogic_.checkAttendance(userID, null, eventid_, noteMessage_);
				// Runs after recording, so the button text reflects the new state.
				updateButtonText(item);
				NfcAttendanceActivity.displayAttendanceConfirmationScreen(this, userID, eventid_, checkedIn);
			}
			catch (Exception e)
			{
				// Any exception here, not only MirerixException, ends in an error dialog.
				Dialogs.openError(this, e.getLocalizedMessage());
			}
		}
		else if(viewId == R.id.btnHistory){
			Intent intent = new Intent(getApplicationContext(), AttendanceHistoryActivity.class);
			ListWidget.ListItem item = (ListWidget.ListItem) listViewUserId.getSelectedItem();
			if( item == null){
				Dialogs.openInfo(this, "Please select a user to get the attendance history.");
			}
			else{
				// The history screen receives both the user and the current event.
				intent.putExtra("userid" , item.Key);
				intent.putExtra("eventid", eventid_);
				startActivity(intent);
				
			}
			
		}
		else if ( viewId == R.id.checkBoxParticipantsOnly )
		{
			// The two checkboxes act like radio buttons: checking one unchecks the other and
			// reloads the list. Unchecking a box does nothing, so both can be unchecked while the
			// old list stays.
			if ( checkBoxParticipantOnly.isChecked() )
			{
				checkBoxActiveUsers.setChecked(false);
				refresh(true);
			}
		}
		else if ( viewId == R.id.checkBoxAllActiveUsers )
		{
			if ( checkBoxActiveUsers.isChecked() )
			{
				checkBoxParticipantOnly.setChecked(false);
				refresh(false);
			}
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume()
	{
		  // Reloaded on every resume once the views are set up. With neither box checked, all active users are shown.
		  if ( checkBoxParticipantOnly != null )
			  refresh(checkBoxParticipantOnly.isChecked());
		  // The list is reloaded before the superclass resume runs.
		  super.onResume();
	}
}
