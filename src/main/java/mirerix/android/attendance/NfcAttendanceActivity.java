/*
 * Main attendance screen driven by NFC cards. onCreate restores saved settings, sets full-screen
 * and always-on display, and wires toolbar images to the user, card, attendance-check and event
 * screens, plus a button that picks one of today's events. The chosen event id in settings_ is the
 * shared state: it is saved through QuickUtil preferences, reset to "default" when its event has
 * expired, shown by refreshCurrentEvents and used by each card read. A card read looks up the
 * card's user, records a check-in or check-out for that event and shows a confirmation.
 */
package mirerix.android.attendance;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;

import mirerix.MirerixException;
import mirerix.android.AndroidDevice;
import mirerix.android.Global;
import mirerix.android.MenuAction;
import mirerix.android.Message;
import mirerix.android.QuickUtil;
import mirerix.android.card.CardActivity;
import mirerix.android.nfc.NfcActivity;
import mirerix.android.widget.UserInfoWidget;
import mirerix.logic.BusinessLogic;
import mirerix.logic.ICard;
import mirerix.logic.IEvent;
import mirerix.logic.IPeople;
import mirerix.logic.IUsers;
import mirerix.util.Date;
import mirerix.util.MemoryTable;
import mirerix.util.Util;

import welronia.visualization.Dialogs;

public class NfcAttendanceActivity extends NfcActivity {

    private Timer timer_ = new Timer();  
    private Menu menu_ = null;
	/**
	 * Created with the activity and used for event lookups. Card reads build their own
	 * BusinessLogic instead.
	 */
	private BusinessLogic blogic_ = new BusinessLogic(this, Global.ConnectionKey);
	private Settings settings_ = new Settings();

	private static final int EVENTS_ACTIVITY_RESULT = 1000;
	private ImageView btnCardManagement;
	private ImageView btnEvent_;
	
	/**
	 * Loaded and saved as a whole through QuickUtil preferences. eventid_ is "default" until a
	 * saved choice is loaded.
	 */
	private class Settings {
		public String eventid_ = "default";
	}

	
	/**
	 * Menu handling goes through Global.MainMenu, which onCreateOptionsMenu assigns, so that
	 * method must run before items are handled.
	 */
	public boolean onOptionsItemSelected(MenuItem item){
        return Global.MainMenu.doAction(this, item.getItemId());
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu_ = menu;
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_nfcattend, menu);
		// Replaces the shared global menu handler with one bound to this activity's menu.
		// onMenuOpened and onPrepareOptionsMenu then update it.
		Global.MainMenu = new MenuAction(this, menu_);

		
		return true;
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		Global.MainMenu.adminMode(Global.IsMirerixAdmin);
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		Global.MainMenu.doAction(this, item.getItemId());
		return true;
	}

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			// Preferences load first so that the last chosen event is in place before the buttons
			// and refreshCurrentEvents read it. A failure here is only printed, and the screen
			// goes on with the default event.
			QuickUtil.getPreferences(settings_, this, null);
			
			QuickUtil.setFullScreen(this, true);
			QuickUtil.hideNavigationBar(this);
			QuickUtil.setScreenAlwaysOn(this, true);
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
				

		
		
		setToolbar(R.layout.mirerix_nfc_attendance_toolbar);
		showFooter(true);
		ImageView btnCreateAccount = (ImageView)findViewById(R.id.imageViewCreateUser);
		btnCreateAccount.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The touch is passed to the image itself, and returning true consumes the
				// gesture. The target screen starts only on ACTION_UP, so once per tap.
				btnCreateAccount.onTouchEvent(event);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Intent intent = new Intent(NfcAttendanceActivity.this, UserCreationActivity.class);
					startActivity(intent);
				}
				return true;
			}
		});
		
		btnCardManagement = (ImageView)findViewById(R.id.imageViewCard);
		btnCardManagement.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				btnCardManagement.onTouchEvent(event);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Intent intent = new Intent(NfcAttendanceActivity.this, CardActivity.class);
					startActivity(intent);
				}
				return true;
			}
		});

		
		ImageView btnAttendUser = (ImageView)findViewById(R.id.imageViewAttendance);
		btnAttendUser.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				btnAttendUser.onTouchEvent(event);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Intent intent = new Intent(NfcAttendanceActivity.this, AttendanceCheckActivity.class);
					// The attendance check screen receives the event currently selected here.
					intent.putExtra("eventid", settings_.eventid_);
					startActivity(intent);
				}
				return true;
			}
		});
		
		
		
		btnEvent_ = (ImageView)findViewById(R.id.imageViewCreateEvent);
		btnEvent_.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				btnEvent_.onTouchEvent(event);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					openEvent();
				}
				return true;
			}
		});
		
		
		Button buttonChangeEvent = (Button)findViewById(R.id.buttonChangeEvent);
		buttonChangeEvent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					
					// Only events on today's date are offered. eventNames and eventIds are filled
					// in parallel, so index i in one matches index i in the other.
					MemoryTable allEvents_ = blogic_.getEvent(false).findEventsOnDate(new Date().toString());
					final String[] eventNames = new String[allEvents_.rowCount()];
					final String[] eventIds = new String[allEvents_.rowCount()];
					int selected = 0;
					
					for(int i = 0; i < allEvents_.rowCount(); i++) {
						Object[] row = allEvents_.fetch(i);
						String key = (String)row[allEvents_.getColumnIndex(IEvent.Columns.EventId.name())];
						String value = (String)row[allEvents_.getColumnIndex(IEvent.Columns.Name.name())];
						
						eventNames[i] = value;
						eventIds[i] = key;
						// The list opens on the current event. If none matches, index 0 stays
						// selected.
						if (key.equals(settings_.eventid_)) selected = i;
					}
					
					// A single entry with id "default" means no real event exists today. The toast
					// explains this, but the list is still shown.
					if (eventNames.length == 1 && eventIds[0].equals("default")) {
						Toast.makeText(NfcAttendanceActivity.this, "You do not have any other events other than the default event. You should create events and apply the attendance for that event.",
								Toast.LENGTH_LONG).show();
						
					}
					
					AsyncTask task = new AsyncTask() {
						int index = 0;
						
						@Override
						protected void onPostExecute(Object result) {
							try {
								Toast.makeText(NfcAttendanceActivity.this, eventNames[index] + " [" + settings_.eventid_ + "] is now your default event.", Toast.LENGTH_LONG).show();
								// After the choice, the description is redrawn and the new id
								// saved so it survives a restart.
								refreshCurrentEvents();
								QuickUtil.setPreferences(settings_, getApplicationContext(), null);
								
							} catch (Exception e) {
								QuickUtil.openFloatingDialog(NfcAttendanceActivity.this, e.getLocalizedMessage(), null, 2000, false, null);
							}
							super.onPostExecute(result);
						}
						@Override
						protected Object doInBackground(Object... params) {
							// The list is expected to run this task with the chosen row index as
							// its first parameter. For example, 2 makes eventIds[2] the current
							// event.
							index = (Integer)params[0];
							settings_.eventid_ = eventIds[index];
							return null;
						}
						
					};
					QuickUtil.openFloatingList(NfcAttendanceActivity.this, "Today's Events", eventNames, selected, task);
					
				} catch (Exception e) {
					QuickUtil.openFloatingDialog(NfcAttendanceActivity.this, e.getLocalizedMessage(), null, 2000, false, null);
				}
			}
		});
		
		try {
			refreshCurrentEvents();
		} catch (MirerixException e) {
			Dialogs.openError(this, e.getLocalizedMessage());
		}
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only a return from the events screen started by openEvent refreshes the description,
		// whatever its result code.
		if (requestCode == EVENTS_ACTIVITY_RESULT) {
			try {
				refreshCurrentEvents();
			} catch (MirerixException e) {
				Dialogs.openError(this, e.getLocalizedMessage());
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	private void refreshCurrentEvents() throws MirerixException {
		WebView wv = (WebView)findViewById(R.id.webViewEventDescription);
		ContentValues values = null;
		// An expired current event falls back to "default", which is saved at once. A failed save
		// is ignored.
		if (blogic_.getEvent(false).isExpired(settings_.eventid_)) {
			settings_.eventid_ = "default";
			try {
				QuickUtil.setPreferences(settings_, this, null);
			} catch (Exception e) {
			}
		}
		
		values = blogic_.getEvent(false).getEventDetail(settings_.eventid_);
		
		if (values != null) {
			String html = "<strong>Event: </strong>" + values.getAsString(IEvent.Columns.Name.name()) + " [<i>" + settings_.eventid_ + "</i>]<br/>";
			
			String note = values.getAsString(IEvent.Columns.Note.name());
			if (note != null && note.trim().length() > 0)
				html += "<strong>Note : </strong>" + note + "<br/>";
			
			String enddate = values.getAsString(IEvent.Columns.EndDate.name());
			String startdate = values.getAsString(IEvent.Columns.StartDate.name());
			
			
			html += "<strong>Start Date: </strong>" + new Date(startdate).toFormatedDate(true, true, false) + "<br/>";
			// An event with no end date is shown as all day. The start date is always formatted.
			if (enddate != null) {
				html += "<strong>End Date: </strong>" + new Date(enddate).toFormatedDate(true, true, false) + "<br/>";
			} else {
				html += "<i>All day event.</i>";
			}
			
			wv.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
			
		} else {
			// Null details mean nothing matched the current id, which is reported as no events
			// having been created.
			Dialogs.openError(this, "No events are created. You have to create at least one event.");
		}

		
	}

	
	  @Override
	    protected void onRead(byte[] cardid, byte[] data) {

		  // Cards are handled by tag id only. onReadMode_WrittenContent would instead read the
		  // user and card number from the card's data.
		  onReadMode_TagIdOnly(cardid, data);

	}
	  
	  protected void onReadMode_TagIdOnly(byte[] cardid, byte[] data) {
		  super.onRead(cardid, data);
		  if (settings_.eventid_ == null) {
			  Dialogs.openInfo(this, "Please select the default event and then confirm it by long pressing the event.");
		  } else {
			  
			  try {
				  	// The tag id is looked up as its integer value written as text. An
				  	// unregistered card is reported through the floating dialog below, like other
				  	// failures.
				  	String tagno = "" + this.getTagNoAsInt();
					
					BusinessLogic blogic = new BusinessLogic(this, Global.ConnectionKey);
					String userId = blogic.getCard(false).getUserOfCard(tagno);
					
					if (userId == null) throw new MirerixException("The card is not registered for any user.");
				    
				    // The result is true for a check-in and false for a check-out, and the
				    // confirmation wording follows it.
				    boolean checkin = blogic.checkAttendance(userId, tagno, settings_.eventid_, "");
				    
				    displayAttendanceConfirmationScreen(this, userId, settings_.eventid_,  checkin);
	
			} catch (MirerixException e) {
				// Errors appear in a floating dialog for 2000 ms.
				QuickUtil.openFloatingDialog(this, e.getLocalizedMessage(), null, 2000, false, null);
			}
		  }
	  }
	
	  /**
	   * Static and given a Context, so it needs no instance of this activity. It builds its own
	   * BusinessLogic with a null connection key and fills a UserInfoWidget with the user's id,
	   * name, phone, creation date and photo when one exists. It shows this for 5000 ms under
	   * "Checked In" or "Checked Out".
	   */
	  public final static void displayAttendanceConfirmationScreen(Context context, String userid, String eventid, boolean checkin) throws MirerixException {
		  BusinessLogic blogic_ = new BusinessLogic(context, null);
		  
		  ContentValues eventDetails = blogic_.getEvent(false).getEventDetail(eventid);
		  String eventName = eventDetails.getAsString(IEvent.Columns.Name.name());
		  
		  UserInfoWidget view = new UserInfoWidget(context);
		  String s = checkin ? "Checked In" : "Checked Out";
		  mirerix.util.Date now = new mirerix.util.Date();
		  
		  String displayText = s + " successfully.<br/>";
		  displayText += "Event <strong>" + eventName + "</strong><br/>";
		  displayText += "<strong>Date :</strong> " + now.toStringDate() + "<br/>";
		  displayText += "<strong>Time :</strong> "   + now.toStringTime();
			
		  displayText += "";

		  view.setWebText(displayText);
		  
		  ContentValues values = blogic_.getUser(false).getUserDetails(userid);
		  view.setShortName(values.getAsString(IPeople.Columns.UserId.name()));
		  view.setFullName(values.getAsString(IPeople.Columns.FullName.name()));
		  view.setPhoneNumber(values.getAsString(IPeople.Columns.Phone0.name()));
		  view.setCreateDate(values.getAsString(IPeople.Columns.CreateDate.name()));
		  byte[] photo = values.getAsByteArray(IPeople.Columns.Photo.name());
		  if (photo != null) {
			  view.setPhoto(photo);
		  }
		  
		  QuickUtil.openFloatingDialog(context, s, view, 5000, false, null);
	  }
	protected void onReadMode_WrittenContent(byte[] cardid, byte[] data) {
		super.onRead(cardid, data);
		  
		// The card data is read as a Message whose UserId and CardNo properties identify who is
		// checking in. The raw text and the hex card id are shown first.
		String body = new String(data);
		String id1  = Util.getHex(cardid);
		setMessage(body + "\n[" + id1 + "]");
		
		BusinessLogic blogic = null;
		try {
			Message message = new Message();
			message.setMessage(body);
	
			String userId = message.getProperty(IUsers.Columns.UserId.name());
			String cardNo = message.getProperty(ICard.Columns.CardNo.name());
			
			blogic = new BusinessLogic(this, Global.ConnectionKey);
			boolean checkin = blogic.checkAttendance(userId, cardNo, settings_.eventid_, "");
			String s = checkin ? "Checked In" : "Checked Out";
			mirerix.util.Date now = new mirerix.util.Date();
			
			String displayText = s + " successfully for User " + userId;
	  
			displayText += "\n     Date : " + now.toStringDate();
			displayText += "\n     Time : " + now.toStringTime();
			
			
			// The result goes to the footer text, not to a dialog.
			TextView tv = (TextView)findViewById(R.id.textViewFooter);
			tv.setText(displayText);
		} catch (MirerixException e) {
			Dialogs.openError(this, e.getLocalizedMessage());
		}
		
	}


	

	@Override
	protected void onResume() {
		super.onResume();
		
		// Card management is hidden when NFC is missing or disabled, and the NFC logo reflects the
		// device flag.
		if (!isNfcSupportedOrEnabled()) {
			btnCardManagement.setVisibility(View.GONE);
		}
		
		if (AndroidDevice.IsNfcEnabled) {
			nfcLogo(true);
		} else {
			nfcLogo(false);
		}
		lockToolbar(Global.AppSettings.Locked);
		
		// Any data the base activity holds is shown as a message.
		if (this.hasData()) {
			setMessage(new String (getData()));
		}

		enableNdefExchangeMode();

		
	}
	

	
	@Override
	protected void onDestroy() {
		// Cancelling the Timer stops its background thread as the screen goes away.
		timer_.cancel();
		super.onDestroy();
	}

	private void openEvent() {
		Intent intent = new Intent(this, EventActivity.class);
		intent.putExtra("eventid", settings_.eventid_);
		// Started for a result with EVENTS_ACTIVITY_RESULT so that onActivityResult refreshes the
		// event description on return.
		startActivityForResult(intent, EVENTS_ACTIVITY_RESULT);
	}

	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Global.MainMenu.updateMenu();
		lockToolbar(Global.AppSettings.Locked);
		return super.onPrepareOptionsMenu(menu);
	}

	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch is first passed to QuickUtil with a 3000 ms delay for restoring full screen,
		// then dispatched normally.
		QuickUtil.setFullScreenAfterDelay(this, ev, 3000);
		return super.dispatchTouchEvent(ev);
	}




}
