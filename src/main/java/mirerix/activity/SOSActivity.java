/*
 * Emergency messaging screen. It lists active users with their phone numbers as a checkable list,
 * and the user picks a preset text or types one. The button sends an SMS with the GPS position
 * appended to each selected entry, then shows a status line per recipient. The selected user ids
 * are kept in the "SOS" preferences through a Settings object. They are loaded in onCreate before
 * the list is built, and saved on instance-state saving and on back press. parseSOS reads the
 * position back out of a received text.
 */
package mirerix.activity;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.HashSet;

import mirerix.MirerixException;
import mirerix.android.QuickUtil;
import mirerix.android.attendance.R;
import mirerix.android.gps.GPSLocation;
import mirerix.android.sms.SMS;
import mirerix.android.widget.ComboWidget;
import mirerix.android.widget.ListWidget;
import mirerix.logic.BusinessLogic;
import mirerix.logic.IPeople;
import mirerix.logic.IUsers;
import mirerix.util.MemoryTable;
import mirerix.visualization.AbstractActivity;

import welronia.visualization.Dialogs;

public class SOSActivity extends AbstractActivity 
{			
	private ComboWidget shortcuts;
	private EditText sostext;
	/**
	 * Created by the field initializer when the activity is constructed, before onCreate runs.
	 */
	private BusinessLogic blogic_ = new BusinessLogic(this, null);
	private ListWidget listViewUserId;
	private ImageButton ivwSOS;

	/**
	 * Holder that QuickUtil reads and writes under "SOS". A null UserIds means nothing has been
	 * saved yet, so every user starts checked; an empty set means none are checked.
	 */
	private class Settings {
		public HashSet<String> UserIds = null;
	}

	private Settings settings_ = new Settings();

	/**
	 * Marks where the encoded position starts in a sent message. parseSOS searches for it.
	 */
	public static final String SOS = "`sos";
	
	/**
	 * Each pair is the text copied into the message field and a category stored as the combo
	 * item's Status.
	 */
	public static final String[][] SHORTCUTS = 
	{
		{"HELP!", 			"general"},
		{"FIRE!", 			"fire"},
		{"I'M LOST!",		"lost"},
		{"FIND ME!",		"lost"},
		{"I'M HERE!",		"lost"},
		{"TORNADO!",		"nature"},
		{"FLOOD!",			"nature"},
		{"CAR-ACCIDENT!", 	"accident"},
		{"BIKE-ACCIDENT!", 	"accident"}
	};
		
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mirerix_sos);
		
		listViewUserId = (ListWidget) findViewById(R.id.listWidgetActiveUsers);
			
		ivwSOS = (ImageButton) findViewById(R.id.ivwSOS);
		shortcuts = (ComboWidget) findViewById(R.id.comboSosShortcuts);
		sostext = (EditText) findViewById(R.id.edtSOSText);
	
		ivwSOS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSMS();
			}
		});

		try {
			// Loaded before refresh so that the list's checked states come from the saved ids. A
			// load failure only shows an error, and refresh then treats the ids as unsaved.
			QuickUtil.getPreferences(settings_, SOSActivity.this, "SOS");			
		} catch (Exception e) {
			Dialogs.openError(SOSActivity.this, e.getLocalizedMessage());					
		} 

		initCombo();
		refresh();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The null check is needed because refresh and onBackPressed call this with null just to
		// persist the selection.
		if (outState != null) super.onSaveInstanceState(outState);
		// Uses the same getListItems(true, false) call that sendSMS uses for recipients, and
		// collects each item's Info, which refresh sets to the user id.
		ListWidget.ListItem[] items = listViewUserId.getListItems(true, false);
		
		HashSet<String> userids = new HashSet<String>();
		
		for (int i = 0; i < items.length; i++) {
			userids.add(items[i].Info);
		}
		
		// Replaces the saved set wholesale, so users no longer listed are dropped from it.
		settings_.UserIds = userids;
		
		try {
			QuickUtil.setPreferences(settings_, SOSActivity.this, "SOS");			
		} catch (Exception e) {
			Dialogs.openError(SOSActivity.this, e.getLocalizedMessage());					
		} 
	}
	
	private void initCombo() {		
		shortcuts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				ComboWidget.ComboItem item = shortcuts.getItem(position);
				sostext.setText(item.Value);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {				
			}
			
			
		});
		
		for (int i=0; i < SHORTCUTS.length; i++)
		{
			ComboWidget.ComboItem item = new ComboWidget.ComboItem();
			
			String[] entry = SHORTCUTS[i];

			item.Value = entry[0];

			// A null category becomes an empty Status.
			if (entry[1] == null)
			{
				item.Status = "";
			}
			else
			{
				item.Status = entry[1];
			}

			item.Icon = -1;
			shortcuts.add(item);

		}
		
	}
	
	private void refresh() 
	{		
		try {
			listViewUserId.removeAll();
			
			// If the SOS Mode is off, we should inform the user about this.
			// For the time being it will be modeless.
			MemoryTable userlist = blogic_.getUser(false).getActiveUserDetails();

			// A null user list is treated as SOS mode being off. A toast is shown and the list
			// stays empty.
			if (userlist != null)
			{
				for (int i = 0; i < userlist.rowCount(); i++) {
					Object[] row = userlist.fetch(i);
					// Column positions are looked up by enum name, so the row layout of the
					// returned table does not matter.
					String userid = (String) row[userlist.getColumnIndex(IPeople.Columns.UserId.name())];
					boolean checked = true;
					
					// For example, with saved ids {"u1"} and rows u1 and u2, u1 is checked and u2
					// is not. With no saved set, both are checked.
					if (settings_.UserIds != null)
						checked = settings_.UserIds.contains(userid);
					
					ListWidget.ListItem item = new ListWidget.ListItem();

					item.Key = "Phone: ";
					// Description holds the phone number, and sendSMS reads it back as the
					// destination.
					item.Description = (String) row[userlist.getColumnIndex(IPeople.Columns.Phone0.name())];
					item.BackgroundKey = Color.LTGRAY;
					item.Info = userid;
					item.Value = (String) row[userlist.getColumnIndex(IPeople.Columns.FullName.name())];
					item.Status = (String) row[userlist.getColumnIndex(IUsers.Columns.Status.name())];
					item.Checked = checked;
						
					listViewUserId.add(item);
				}
				
				// On the first run this stores the initial all-checked selection, so later runs
				// find a saved set.
				if (settings_.UserIds == null) onSaveInstanceState(null);
			}
			else 
			{
				Toast.makeText(this, R.string.msg_sos_mode_off, Toast.LENGTH_LONG).show();
			}
			
			listViewUserId.refresh();
			
		} 
		catch (MirerixException e) {
			Dialogs.openError(this, e.getLocalizedMessage());
		}	
	}
	
	@Override
	public void onBackPressed() {
		onSaveInstanceState(null);
		super.onBackPressed();
	}
	
	private void sendSMS()
	{
		ListWidget.ListItem[] items = listViewUserId.getListItems(true, false);

		// For each of the items, send a SMS message
		String message = sostext.getText().toString(); 
		
		// A whitespace-only message is rejected before any GPS lookup or sending.
		if (message.trim().length() == 0)
		{			
			Dialogs.openError(this, "The message field is empty.");
			return;
		}
		
		double lat = 0;
		double lng = 0;
		
		// The location is read once and updates are removed right away. loc can be null when no
		// fix is available.
		GPSLocation gps = new GPSLocation(SOSActivity.this);

		Location loc = gps.getLocation();
		gps.removeUpdates();

		// Without a location the user is warned, but the message is still sent without a position.
		if (loc == null)
		{
			QuickUtil.toastL(this, this.getString(R.string.msg_sos_gps_off));			
		}
		
		String status = "";

		String pos = "";		
		
		if (loc != null)
		{
			lat = loc.getLatitude();
			lng = loc.getLongitude();
			pos = QuickUtil.toPositionString(lat, lng);
			pos = SOS + pos;
		}
						
		// The newline is always appended. With no fix pos is empty, so the message just ends in
		// "\n".
		message += "\n" + pos;

		
		// Each recipient gets its own SMS object. A false return or an exception is recorded as
		// FAILED, and the loop goes on to the next entry.
		for (int i = 0; i < items.length; i++)
		{
			SMS sms = new SMS(SOSActivity.this);

			String phoneNumber = items[i].Description;
			
			// Null or blank numbers are skipped and reported as NO NUMBER.
			if (phoneNumber != null && phoneNumber.trim().length() > 0)
			{
				try 
				{
					boolean ok = sms.sendSMS(phoneNumber, message);
					
					if (ok)
					{
						status += "OK: " + items[i].Value + "\n";
					}			
					else
					{
						status += "FAILED: " + items[i].Value + "\n";
					}
				} 
				catch (Exception e) 
				{
					status += "FAILED: " + items[i].Value + "\n";
					e.printStackTrace();
				}
			}
			else
			{
				status += "NO NUMBER: " + items[i].Value + "\n";				
			}
		}
		
		// status is empty only when there were no items, and in that case no dialog opens.
		if (status.length() > 0)
		{
			Dialogs.openInfo(SOSActivity.this, status);
		}
	}
	
	/**
	 * Finds the first marker and parses everything after it. For example, "HELP!\n`sos" followed
	 * by a position string hands that position string to fromPositionString. Returns null when the
	 * marker is absent.
	 */
	public static final double[] parseSOS(String str)
	{
		int index = str.indexOf(SOSActivity.SOS);
			
		if (index < 0) return null;
			
		int index1 = index + SOSActivity.SOS.length();
			
		String gps = str.substring(index1);
			
		double[] pos = QuickUtil.fromPositionString(gps);
		
		return pos;
	}
}
