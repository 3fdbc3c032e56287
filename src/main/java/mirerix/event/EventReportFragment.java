/*
 * Builds an HTML report for the event chosen in EventListFragment and shows it in a WebView, with
 * buttons to save it to the Downloads folder or to save and email it. onCreateView wires the
 * widgets and touch handlers, then onResume and onTabSelected call refresh. refresh reads event
 * details, participants and attendance through BusinessLogic, turns them into HTML tables and
 * fills the placeholders of HTML_TEMPLATE. The finished page is kept in html_, and deliverReport
 * writes out whatever refresh last produced. A Settings object holds the last shown event id and
 * the collapse flag; it is loaded in onCreateView and stored in onSaveInstanceState.
 */
package mirerix.event;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;

import mirerix.MirerixException;
import mirerix.android.Global;
import mirerix.android.QuickUtil;
import mirerix.android.attendance.R;
import mirerix.android.widget.ComboWidget;
import mirerix.android.widget.DateRangeWidget;
import mirerix.android.widget.ImageViewWidget;
import mirerix.file.FileSystem;
import mirerix.logic.BusinessLogic;
import mirerix.logic.IAttend;
import mirerix.logic.IEvent;
import mirerix.logic.IParticipant;
import mirerix.logic.IPeople;
import mirerix.util.Date;
import mirerix.util.MemoryTable;

import welronia.visualization.Dialogs;

public class EventReportFragment extends Fragment implements IFragment, AdapterView.OnItemSelectedListener
{
	private View view_;
	private WebView report_;
	private ImageViewWidget btnEmail_;
	private ImageViewWidget btnSdcard_;
	private DateRangeWidget dateRange_;
	private ComboWidget combo_;
	private ImageViewWidget collapse_;
	private LinearLayout group_;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{  
		view_ = inflater.inflate(R.layout.mirerix_event_report_fragment, container, false);

		activity_ = this.getActivity();
		try
		{
			// Saved settings are loaded into settings_ before the widgets are set up, so the
			// setCollapseState(false) call below shows the stored flag. A failed load is only
			// printed, which leaves the defaults in place: no event id and collapsed set to true.
			QuickUtil.getPreferences(settings_, activity_, null);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		blogic_ = new BusinessLogic(activity_, Global.ConnectionKey);
		btnEmail_ = ((ImageViewWidget)view_.findViewById(R.id.btnEmail));
		btnSdcard_ = ((ImageViewWidget)view_.findViewById(R.id.btnSdcard));
		report_ = ((WebView)view_.findViewById(R.id.webViewPreview));
		collapse_ = ((ImageViewWidget)view_.findViewById(R.id.imageViewCollapse));
		group_ = ((LinearLayout)view_.findViewById(R.id.linlayReportParam));
		combo_ = ((ComboWidget)view_.findViewById(R.id.comboWidgetReportContent));
		dateRange_ = ((DateRangeWidget)view_.findViewById(R.id.dswDateRange));
		
		// Applies the loaded flag without flipping it, so the panel opens in its saved state.
		setCollapseState(false);
		// Two report choices are listed, the general one first and the detailed one second, each
		// with a platform menu icon.
		ComboWidget.ComboItem item = new ComboWidget.ComboItem();
		item.Icon = android.R.drawable.menu_frame;
		item.Value = "General Event Report";
		combo_.add(item);
		item = new ComboWidget.ComboItem();
		item.Icon = android.R.drawable.menu_full_frame;
		item.Value = "Detailed Event Report";
		combo_.add(item);
		combo_.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
			}

			public void onNothingSelected(AdapterView<?> parent)
			{
				
			}});
		collapse_.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Each touch is passed on to the widget's own onTouchEvent first. Only ACTION_UP
				// acts, and returning true consumes the whole gesture. The two button listeners
				// below follow the same pattern.
				collapse_.onTouchEvent(event);
				switch(event.getAction())
				{
				case MotionEvent.ACTION_UP:
					// Flips the stored flag and redraws, so each tap toggles the parameter panel.
					setCollapseState(true);
					break;
				}
				return true;
			}
		});
		btnEmail_.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				btnEmail_.onTouchEvent(event);
				switch(event.getAction())
				{
				case MotionEvent.ACTION_UP:
					// true saves the report and also emails it; the Sdcard button passes false and
					// only saves it.
					deliverReport(true);
					break;
				}
				return true;
			}
		});
		btnSdcard_.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				btnSdcard_.onTouchEvent(event);
				switch(event.getAction())
				{
				case MotionEvent.ACTION_UP:
					deliverReport(false);
					break;
				}
				return true;
			}
		});
		return view_;
	}
	
	/**
	 * With toggle false, only the icon and panel visibility are set from the flag as it is. With
	 * toggle true, the flag is flipped first and the view is then set from the new flag.
	 */
	private void setCollapseState(boolean toggle)
	{
		if(toggle) settings_.collapsed_ = !settings_.collapsed_;
		//collapsed
		if(settings_.collapsed_ == false)
		{
			collapse_.setImageResource(R.drawable.icon_up);
			group_.setVisibility(View.GONE);
		}
		//not collapsed
		else
		{
			collapse_.setImageResource(R.drawable.icon_down);
			group_.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Preferences persisted through QuickUtil. eventid_ records the event last rendered by
	 * onTabSelected, and collapsed_ drives setCollapseState.
	 */
	private class Settings
	{
		public String eventid_ = null;
		public boolean collapsed_ = true;
	}

	private Activity activity_;
	private BusinessLogic blogic_;
	/**
	 * Page skeleton whose $...$ tokens are replaced in refresh. $Event.Name$ appears twice, in the
	 * heading and in the first table. $PARTICIPANTS$ and $ATTENDANCE$ receive whole tables built
	 * at run time.
	 */
	private static final String HTML_TEMPLATE = "<html>" +
			"<head><p><u>Report of $Event.Name$</u></p></head>" +
			"<body>" +
			"<table border=\"1\" cellspacing=\"0\">" +
			"<tr><td>Name</td><td><strong>$Event.Name$</strong><br/></tr>" +
			"<tr><td>ID</td><td><i>$Event.EventId$</i></td></tr>" +
			"<tr><td>Prefix</td><td>$Event.EventIndex$</td></tr>" +
			"<tr><td>Description</td><td>$Event.Note$</td></tr>" +
			"<tr><td>Location</td><td>$Event.Address$</td></tr>" +
			"<tr><td>Start Date</td><td>$Event.StartDate$</td></tr>" +
			"<tr><td>End Date</td><td>$Event.EndDate$</td></tr>" +
			"<tr><td>Deadline</td><td>$Event.Deadline$</td></tr>" +
			"<tr><td>Participants</td><td>$PARTICIPANT_COUNT$</td></tr>" +
			"</table>" +
			"<p/>" +
			"<strong>Enrollment Statistics</strong><br/>" +
			"<table cellspacing=\"0\" border=\"1\" cellpadding=\"3\">" +
			"<tr><th>Invited</th><th>Registered</th><th>Rejected</th><th>Undecided</th><th>Other</th></tr>" +
			"<tr>" +
			"<td align=\"center\">$INVITED$</td>" +
			"<td align=\"center\">$REGISTERED$</td>" +
			"<td align=\"center\">$REJECTED$</td>" +
			"<td align=\"center\">$UNDECIDED$</td>" +
			"<td align=\"center\">$OTHER$</td>" +
			"</tr>" +
			"</table>" +
			"<p><strong>Enrollment Detail</strong></p>" +
			"<p>$PARTICIPANTS$</p>" +
			"<p><strong>Attendance Statistics</strong></p>" +
			"<p>$ATTENDANCE$</p>" +
			"<br/></body></html>";
	/**
	 * The last rendered page, which is what deliverReport writes to the file.
	 */
	private String html_;
	private Settings settings_ = new Settings();
	/**
	 * Passed to refresh by onResume and onTabSelected. false groups attendance rows by user, true
	 * groups them by date.
	 */
	private boolean reportOrderByDate_ = false;
	
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
	}
	
	public void onNothingSelected(AdapterView<?> parent)
	{
	}
	
	public void onResume()
	{
		// Rebuilds the report for the current event each time the fragment resumes. Unlike
		// onTabSelected, it does not update settings_.eventid_.
		refresh(EventListFragment.getEventId(activity_), reportOrderByDate_);
		super.onResume();
	}
	
	public Activity getParentActivity()
	{
		return activity_;
	}

	/**
	 * Builds the whole page in one pass: event fields, a participant table with status counts, and
	 * an attendance table grouped by user or by date. It then loads the page into the WebView. A
	 * MirerixException from the data layer is shown in an error dialog and leaves the previous
	 * page in place.
	 */
	private void refresh(String eventid, boolean orderByDate)
	{
		try
		{
			// Event
			String eventIndex, eventName, location;
			Hashtable<String, String> replaceWith = new Hashtable<String, String>(); 
			// The chosen range is passed to getEventAttendance as strings, or as null where the
			// widget returns no date.
			Date stdt = dateRange_.getStartDate();
			Date eddt = dateRange_.getEndDate();
			ContentValues rec = blogic_.getEvent(false).getEventDetail(eventid);
			eventIndex = rec.getAsString(IEvent.Columns.EventIndex.name());
			eventName = rec.getAsString(IEvent.Columns.Name.name());
			location = rec.getAsString(IEvent.Columns.Address.name());
			// A missing address becomes empty so the line-break replacement further down has text
			// to work on.
			if(location == null) location = "";
			// Attendance
			MemoryTable mtAttend = blogic_.getAttend(false).getEventAttendance(eventid,
					stdt != null? stdt.toString(): null,
					eddt != null? eddt.toString(): null);
			// Participants
			Hashtable<String, String> registeredList = new Hashtable<String, String>();
			// Ids of everyone with at least one attendance row; reportAbsentParticipant checks
			// registered users against this set.
			HashSet<String> userList = new HashSet<String>();
			MemoryTable mt = blogic_.getParticipant(false).getParticipants(eventid);
			if(mt != null)
				mt.sort(new String[] { IParticipant.Columns.Status.name(), IParticipant.Columns.Serial.name() });
			String attendanceHtml = "<table cellspacing=\"0\" border=\"1\">" +
					"<tr><th>Name</th><th>CheckIn</th>" +
					"<th>CheckOut</th><th>Hours</th><th>Status</th></tr>";
			String participantHtml = "<table cellspacing=\"0\" border=\"1\">";
			int invited, registered, rejected, undecided, other;
			invited = registered = rejected = undecided = other = 0;
			participantHtml += "<tr><th>Name</th><th>Serial</th><th>Reg Date</th><th>Status</th><th>Note</th></tr>";
			
			if(mt != null)
			for(int i = 0; i < mt.rowCount(); i++)
			{
				Object[] u = mt.fetch(i);
				String participantName = (String)u[mt.getColumnIndex(IPeople.Columns.FullName.name())];
				String serial = (String)u[mt.getColumnIndex(IParticipant.Columns.Serial.name())];
				String regDate = (String)u[mt.getColumnIndex(IParticipant.Columns.RegDate.name())];
				String status = (String)u[mt.getColumnIndex(IParticipant.Columns.Status.name())];
				String cardNo = (String)u[mt.getColumnIndex(IParticipant.Columns.CardNo.name())];
				String note = (String)u[mt.getColumnIndex(IParticipant.Columns.Note.name())];
				String userid = (String)u[mt.getColumnIndex(IPeople.Columns.UserId.name())];
				
				participantHtml += "<tr>";
				participantHtml += "<td align=\"center\">" + htmlText(participantName) + "</td>";
				// The serial cell joins the event prefix, a literal 0 and the serial; for example,
				// prefix A and serial 12 show as A012.
				participantHtml += "<td align=\"center\">" + htmlText(eventIndex) + "0" +  htmlText(serial) + "</td>";
				if(regDate != null)
				{
					Date dt = new Date(regDate);
					regDate = dt.toFormatedDate(false, false, false);
				}
				
				participantHtml += "<td align=\"center\">" + regDate + "</td>";
				// Known statuses are replaced by a coloured label and counted once each. A status
				// that matches none is shown as stored and counted nowhere. Only ACCEPTED
				// participants go into registeredList, keyed by user id, for the absence rows.
				if(status.equalsIgnoreCase(IParticipant.Constants.Status_INVITED.toString()))
				{ status = "<font color=\"blue\">INVITED</font>"; invited++; }
				else if(status.equalsIgnoreCase(IParticipant.Constants.Status_ACCEPTED.toString()))
				{
					registered++;
					status = "<font color=\"green\">REGISTERED</font>";
					registeredList.put(userid, participantName);
				}
				else if(status.equalsIgnoreCase(IParticipant.Constants.Status_REJECTED.toString()))
				{ rejected++; status = "<font color=\"red\">REJECTED</font>"; }
				else if(status.equalsIgnoreCase(IParticipant.Constants.Status_UNDECIDED.toString()))
				{ undecided++; status = "<font color=\"gray\">UNDECIDED</font>"; }
				else if(status.equalsIgnoreCase(IParticipant.Constants.Status_OTHER.toString()))
				{ other++; status = "<font color=\"black\">OTHER</font>"; }
				participantHtml += "<td align=\"center\">" + status + "</td>";
				if(note == null) note = "";
				participantHtml += "<td align=\"center\">" + htmlText(note) + "</td>";
				participantHtml += "</tr>\n";
			}
			participantHtml += "</table>";
			if(mtAttend != null)
			{
				// SubEntry is one check-in/check-out pair with its length in milliseconds.
				// DailyEntry gathers a user's pairs for one day together with their summed length.
				class SubEntry
				{
					Date in;
					Date out;
					long diff;
				}
				class DailyEntry
				{
					Date date;
					String userid;
					ArrayList<SubEntry> entries = new ArrayList<SubEntry>();
					long dailyTotal;
				}
				Hashtable<String, String> userlist = new Hashtable<String, String>();
				// Maps user id to a map from day string to that day's entry. Both TreeMaps iterate
				// in the string order of their keys.
				TreeMap<String, TreeMap<String, DailyEntry>> allAttendance = new TreeMap<String, TreeMap<String, DailyEntry>>();
				String userid, checkIn, checkOut, fullname;
				
				for(int i = 0; i < mtAttend.rowCount(); i++)
				{
					Object[] u = mtAttend.fetch(i);
					userid = (String)u[mtAttend.getColumnIndex(IAttend.Columns.UserId.name())];
					checkIn = (String)u[mtAttend.getColumnIndex(IAttend.Columns.CheckIn.name())];
					checkOut = (String)u[mtAttend.getColumnIndex(IAttend.Columns.CheckOut.name())];
					fullname = (String)u[mtAttend.getColumnIndex(IPeople.Columns.FullName.name())];
					DailyEntry everyday;

					Date in = new Date(checkIn);
					String date = in.toStringDate();
					// userlist maps ids to names for the row headings, while userList only records
					// that the id has attendance.
					userlist.put(userid, fullname);
					userList.add(userid);
					// A user's first row creates both the per-user map and the entry for its
					// check-in day. Later rows reuse that day's entry or add a new one.
					TreeMap<String, DailyEntry> mapEntryPerUser = allAttendance.get(userid);
					if(mapEntryPerUser == null)
					{
						mapEntryPerUser = new TreeMap<String, DailyEntry>();
						allAttendance.put(userid, mapEntryPerUser);
						everyday = new DailyEntry();
						mapEntryPerUser.put(date, everyday);
						everyday.date = new Date(date);
						everyday.userid = userid;
					}
					else
					{
						everyday = mapEntryPerUser.get(date);
						if(everyday == null)
						{
							everyday = new DailyEntry();
							everyday.userid = userid;
							mapEntryPerUser.put(date, everyday);
						}
					}

					// Only rows with both times add to the daily total.
					if(checkIn != null && checkOut != null)
					{
						Date out = new Date(checkOut);
						// a stay over midnight is split into two days
						if(!in.equalsDay(out))
						{
							// The stay is cut into two parts. The first runs from check-in to the
							// before-midnight point of the check-in day. The second runs from
							// midnight of the check-out day to check-out. For example, in at 22:00
							// and out at 02:00 the next day gives about two hours on each day.
							// Only these two parts are made, however many days lie between.
							Date beforeMidnight = (Date)in.clone();
							beforeMidnight.setBeforeMidnight();
							SubEntry subentry = new SubEntry();
							subentry.in = in;
							subentry.out = beforeMidnight;
							subentry.diff = subentry.out.deltaMillis(subentry.in);
							everyday.dailyTotal += subentry.diff;
							everyday.entries.add(subentry);
							
							Date afterMidnight = (Date)out.clone();
							afterMidnight.setAtMidnight();
							everyday = new DailyEntry();
							date = afterMidnight.toStringDate();
							// The second part goes into a new DailyEntry stored under the
							// check-out day's key.
							mapEntryPerUser.put(date, everyday);
							subentry = new SubEntry();
							subentry.in = afterMidnight;
							subentry.out = out;
							subentry.diff = subentry.out.deltaMillis(subentry.in);
							everyday.dailyTotal += subentry.diff;
							everyday.entries.add(subentry);
						}
						else
						{
							SubEntry subentry = new SubEntry();
							subentry.in = in;
							subentry.out = out;
							subentry.diff = subentry.out.deltaMillis(subentry.in);
							everyday.dailyTotal += subentry.diff;
							everyday.entries.add(subentry);
						}
					}
					else if(checkIn != null && checkOut == null)
					{
						// An open check-in is kept with no check-out and zero length. It shows a
						// dash and adds nothing to the day's hours.
						SubEntry subentry = new SubEntry();
						subentry.in = new Date(checkIn);
						subentry.out = null;
						subentry.diff = 0;
						everyday.entries.add(subentry);
					}
				}

				// order by userid, then date
				if(!orderByDate)
					for(String user: allAttendance.keySet())
					{
						TreeMap<String, DailyEntry> eventsPerUser = allAttendance.get(user);
						String fullname2 = userlist.get(user);
						attendanceHtml += "<tr bgcolor=\"#D0D0D0\"><th colspan=\"5\"><strong>"
								+ htmlText(fullname2) + "</strong></th></tr>";
						
						for(String mapKey2: eventsPerUser.keySet())
						{
							Date date = new Date(mapKey2);
							String newDate = date.toFormatedDate(true, false, false);
							DailyEntry daily = eventsPerUser.get(mapKey2);
							// The first sub-entry row of a day carries the date cell, the hours
							// cell and the status cell, each with rowspan equal to the number of
							// sub-entries. Later rows add only their check-in and check-out cells.
							boolean once = false;
							for(int i = 0; i < daily.entries.size(); i++)
							{
								attendanceHtml += "<tr>";
								SubEntry entry = daily.entries.get(i);
								if(!once)
									attendanceHtml += "<td rowspan=\"" + daily.entries.size() + "\">" + newDate + "</td>";
								attendanceHtml += "<td align=\"center\">" + entry.in.toString12HourTime()+ "</td>";
								if(entry.out != null)
									attendanceHtml += "<td align=\"center\">" + entry.out.toString12HourTime()+ "</td>";
								else
									attendanceHtml += "<td align=\"center\">-</td>";
								if(!once)
								{
									// The day's total is split into hours and minutes, and the
									// minutes are padded to two digits; for example, 7 and 5 show
									// as 7:05.
									Integer[] time = QuickUtil.getDateDifference(daily.dailyTotal, "hm");
									attendanceHtml += "<td rowspan=\"" + daily.entries.size() + 
											"\" align=\"center\">" + time[0] + ":" + String.format("%02d", time[1]) + "</td>";
									attendanceHtml += "<td rowspan=\"" + daily.entries.size() + 
											"\" align=\"center\"><font color=\"green\">PRESENT</font></td>";
								}
								once = true;							
							}
						}
						attendanceHtml += "</tr>";
					}

				// re sort for order by date
				TreeMap<String, TreeMap<String, DailyEntry>> mapByDate = new TreeMap<String, TreeMap<String, DailyEntry>>();
				for(String user: allAttendance.keySet())
				{
					TreeMap<String, DailyEntry> eventsPerUser = allAttendance.get(user);
					for(String mapKey2: eventsPerUser.keySet())
					{
						DailyEntry d = eventsPerUser.get(mapKey2);
						TreeMap<String, DailyEntry> dailyPerUser = mapByDate.get(mapKey2);
						if(dailyPerUser == null)
						{
							dailyPerUser = new TreeMap<String, DailyEntry>();
							mapByDate.put(mapKey2, dailyPerUser);
						}
						dailyPerUser.put(user, d);
					}
				}
				if(orderByDate)
					for(String mapKey2: mapByDate.keySet())
					{
						TreeMap<String, DailyEntry> eventsPerDate = mapByDate.get(mapKey2);
						Date sttm = new Date(mapKey2); 
						String date = sttm.toFormatedDate(true, false, false);
						attendanceHtml += "<tr bgcolor=\"#D0D0D0\"><th colspan=\"5\"><strong>"
								+ date + "</strong></th></tr>";
						
						for(String mapKey3: eventsPerDate.keySet())
						{
							String userid2 = mapKey3;
							DailyEntry daily = eventsPerDate.get(mapKey3);
							String fullname2 = userlist.get(userid2);
							boolean once = false;
							for(int i = 0; i < daily.entries.size(); i++)
							{
								attendanceHtml += "<tr>";
								SubEntry entry = daily.entries.get(i);
								if(!once)
									attendanceHtml += "<td rowspan=\"" + daily.entries.size() + "\">" + htmlText(fullname2) + "</td>";
								attendanceHtml += "<td align=\"center\">" + entry.in.toString12HourTime()+ "</td>";
								if(entry.out != null)
									attendanceHtml += "<td align=\"center\">" + entry.out.toString12HourTime()+ "</td>";
								else
									attendanceHtml += "<td align=\"center\">-</td>";
								if(!once)
								{
									Integer[] time = QuickUtil.getDateDifference(daily.dailyTotal, "hm");
									attendanceHtml += "<td rowspan=\"" + daily.entries.size() + 
											"\" align=\"center\">" + time[0] + ":" + String.format("%02d", time[1]) + "</td>";
									attendanceHtml += "<td rowspan=\"" + daily.entries.size() + 
											"\" align=\"center\"><font color=\"green\">PRESENT</font></td>";
								}
								once = true;
							}
						}
						attendanceHtml += "</tr>";
					}
				// registered participants with no attendance at all, listed once
				attendanceHtml += reportAbsentParticipant(registeredList, userList);
			}
			attendanceHtml += "</table>";
			html_ = HTML_TEMPLATE;

			// Participants List
			replaceWith.put("$PARTICIPANTS$", participantHtml);
			// Attendance Details
			replaceWith.put("$ATTENDANCE$", attendanceHtml);
			// Enrollment counts
			replaceWith.put("$INVITED$", "" + invited);
			replaceWith.put("$REGISTERED$", "" + registered);
			replaceWith.put("$REJECTED$", "" + rejected);
			replaceWith.put("$UNDECIDED$", "" + undecided);
			replaceWith.put("$OTHER$", "" + other);
			// Event Info
			replaceWith.put("$Event.EventId$", htmlText(EventListFragment.getEventId(activity_)));
			replaceWith.put("$Event.Name$", htmlText(eventName));
			replaceWith.put("$Event.EventIndex$", htmlText(eventIndex));
			// Newlines are replaced after encoding, so the inserted break tags stay as markup; for
			// example, Hall and Room 2 on separate lines show as Hall<br/>Room 2.
			replaceWith.put("$Event.Address$", htmlText(location).replaceAll("[\\n]+","<br/>"));
			String note = rec.getAsString(IEvent.Columns.Note.name());
			if(note == null) note = "(NONE)";
			replaceWith.put("$Event.Note$", htmlText(note));
			String edts = rec.getAsString(IEvent.Columns.StartDate.name());
			String edte = "";
			Date dt2 = new Date(edts);
			// A start time at midnight is shown as a date alone; any other time is shown with its
			// time.
			if(dt2.isMidnight())
				edts = dt2.toStringDate();
			else
				edts = dt2.toFormatedDate(true, true, false);
			replaceWith.put("$Event.StartDate$", edts);
			edte = rec.getAsString(IEvent.Columns.EndDate.name());
			// With no end date, the start date is reused, so a one-day event shows the same value
			// in both cells.
			if(edte == null)
				edte = rec.getAsString(IEvent.Columns.StartDate.name());
			dt2 = new Date(edte);
			if(dt2.isMidnight())
				edte = dt2.toStringDate();
			else
				edte = dt2.toFormatedDate(true, true, false);
			replaceWith.put("$Event.EndDate$", edte);
			String dlc = rec.getAsString(IEvent.Columns.Deadline.name());
			if(dlc == null)
				dlc = "(NONE)";
			else
			{
				Date dt = new Date(dlc);
				dlc = dt.toFormatedDate(true, true, false);
			}
			replaceWith.put("$Event.Deadline$", dlc);
			int pcount = mt != null? mt.rowCount(): 0;
			replaceWith.put("$PARTICIPANT_COUNT$", pcount + "");
	
			// QuickUtil.replace fills each placeholder in the template from the map of token to
			// text.
			html_ = QuickUtil.replace(html_, replaceWith);
			report_.loadDataWithBaseURL(null, html_, "text/html", "utf-8", null);
			QuickUtil.setScreenBrightness(activity_, 10);
		} catch (MirerixException e)
		{
			Dialogs.openError(activity_, e.getLocalizedMessage());
		}
	}
	
	private static String htmlText(String text)
	{
		// Escapes text for HTML and passes null through unchanged.
		return text == null ? null : TextUtils.htmlEncode(text);
	}

	/**
	 * Adds one struck-through ABSENT row for each registered user who has no attendance row at
	 * all. When nobody has any attendance, the loop stops at once and no absence rows are
	 * produced.
	 */
	private String reportAbsentParticipant(Hashtable<String, String> registeredList, HashSet<String> userList)
	{
		String html = "";
		for(String user: registeredList.keySet())
		{
			if(userList.size() == 0) break;
			if(!userList.contains(user))
			{
				html += "<tr>";
				html += "<td><s>" + htmlText(registeredList.get(user)) + "</s></td>";
				html += "<td align=\"center\">-</td>";
				html += "<td align=\"center\">-</td>";
				html += "<td align=\"center\"><font color=\"red\">ABSENT</font></td>";
				html += "</tr>";
			}
		}
		return html;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		try
		{
			// Stores the settings alongside the bundle state. A failure is printed and does not
			// stop the state from being saved.
			QuickUtil.setPreferences(settings_, activity_, null);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		super.onSaveInstanceState(outState);
	}
	
	public void onTabSelected(int position)
	{
		// activity_ is only set in onCreateView, so a tab selected before the view exists does
		// nothing.
		if(activity_ == null) return;
		try
		{
			String eventid = EventListFragment.getEventId(activity_);
			boolean changed = EventListFragment.isChanged(activity_);
			// The report is rebuilt only when the event differs from the last one rendered here,
			// or when EventListFragment reports a change.
			if(!eventid.equalsIgnoreCase(settings_.eventid_) || changed)
			{
				settings_.eventid_ = eventid;
				refresh(eventid, reportOrderByDate_);
			}
		} catch (Exception e)
		{
			Dialogs.openError(activity_, e.getLocalizedMessage());
		}
	}

	public void onTabUnSelected(int position)
	{
	}
	
	public void onChangeLocale()
	{
	}
	
	/**
	 * Writes html_ to Report.html in the public Downloads directory, replacing any file with that
	 * name. When email is true, it also sends the file to the first email address of the user in
	 * Global.UserId. The toast appears in both cases, and any exception is shown in an error
	 * dialog instead.
	 */
	private void deliverReport(boolean email)
	{
		try
		{
			ContentValues admindetails = blogic_.getUser(false).getUserDetails(Global.UserId);
			String emailadmin = admindetails.getAsString(IPeople.Columns.Email0.name());
			File eventDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			String dir = eventDir.getAbsolutePath();
			dir += "/Report.html";
			FileSystem.saveString(dir, html_);
			File htmlreport = new File(dir);

			if(email)
				QuickUtil.sendEmail(view_.getContext(), new String[]{emailadmin}, null, "Report", "Report is attached",
						new File[]{htmlreport});
			Toast.makeText(view_.getContext(), "The Report file (Report.html) is stored in the Downloads folder.",
					Toast.LENGTH_LONG).show();
		} catch (Exception e)
		{
			Dialogs.openError(view_.getContext(), e.getLocalizedMessage());
		}
	}

	private CompoundButton.OnCheckedChangeListener OnCheckedChangeListener()
	{
		return null;
	}
}
