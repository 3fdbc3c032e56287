/*
 * Shows one participant's attendance history for a chosen event and date range, lets check-in and
 * check-out times be edited, and exports the result as text, HTML, CSV and Excel. onCreate reads
 * the user and event ids from the intent, wires the date-range text, the previous and next
 * buttons, the event combo and the table's long-click, then fills the combo and the user details.
 * getAttendData is the central refresh: it records the selected event and searches the raw records
 * into searchByDate_. It then builds a report table that refresh draws and computeHours totals.
 * The drawn report is kept as the table widget's tag, which the exports read, while updateTime and
 * the Excel file use searchByDate_, so both depend on getAttendData having run first.
 */
package mirerix.android.attendance;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashSet;
import java.util.Locale;
import java.util.Vector;

import mirerix.MirerixException;
import mirerix.android.Global;
import mirerix.android.ICallable;
import mirerix.android.QuickUtil;
import mirerix.android.widget.ComboWidget;
import mirerix.android.widget.ComboWidget.ComboItem;
import mirerix.android.widget.DateRangeWidget;
import mirerix.android.widget.TableWidget;
import mirerix.android.widget.TableWidget.GridItem;
import mirerix.file.FileSystem;
import mirerix.logic.BusinessLogic;
import mirerix.logic.IAttend;
import mirerix.logic.IEvent;
import mirerix.logic.IPeople;
import mirerix.parser.CsvParser;
import mirerix.util.Date;
import mirerix.util.DateException;
import mirerix.util.Excel;
import mirerix.util.MemoryTable;
import mirerix.visualization.AbstractActivity;

import welronia.visualization.Dialogs;

@SuppressLint("SimpleDateFormat")
public class AttendanceHistoryActivity extends AbstractActivity
{
	// Arguments Passed
	public static final String EXTRA_USERID = "userid";
	public static final String EXTRA_EVENTID = "eventid";
		
	private BusinessLogic blogic_;
	private ComboWidget eventCombo_;
	private String userid_;
	private DateRangeWidget drw_;
	private TextView textViewDateRange;
	private ImageButton imageButtonPrevious_, imageButtonNext_;
	/**
	 * Raw attendance rows from the last search. updateTime indexes it with row numbers taken from
	 * the displayed report, so the two tables are read by the same row position.
	 */
	private MemoryTable searchByDate_;
	/**
	 * Set by isCheckoutRequired on every getAttendData; while false, the long-click handler
	 * refuses edits to the CheckOut column.
	 */
	private boolean checkoutRequired_ = false;
	private TableWidget tableWidgetAttendanceDetails_;
	/**
	 * The date range that persists between visits; onCreate loads it from preferences and the date
	 * dialog and shift save it back.
	 */
	private Settings settings_ = new Settings();
	/**
	 * Replaced by the intent extra in onCreate and again by the selected combo item in
	 * getAttendData, so updates always target the selected event.
	 */
	private String eventid_ = "default";
	private TextView textViewCheckOutInfo;
	
	/**
	 * The object handed to QuickUtil.getPreferences and setPreferences. Its defaults select all
	 * available dates from the widget's minimum to its maximum date.
	 */
	private class Settings
	{
		public DateRangeWidget.RangeSelector selector_ = DateRangeWidget.RangeSelector.AllAvailable;
		public String startDate_ = DateRangeWidget.MinDate.toString();
		public String endDate_ = DateRangeWidget.MaxDate.toString();
	};
	
	public AttendanceHistoryActivity()
	{
		blogic_ = new BusinessLogic(this, Global.ConnectionKey);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.mirerix_attendance_history_activity);
        
        try {
			// If loading preferences fails the defaults stay in effect; the exception is only
			// printed.
			QuickUtil.getPreferences(settings_, this, null);
		} catch (Exception e1) {
			e1.printStackTrace();
			
		}
        userid_ = getIntent().getStringExtra(AttendanceHistoryActivity.EXTRA_USERID);
        eventid_ = getIntent().getStringExtra(AttendanceHistoryActivity.EXTRA_EVENTID);
      
        textViewCheckOutInfo = (TextView) findViewById(R.id.textViewCheckOutInfo);
        // Not part of the layout: the widget is built in code and shown inside a floating dialog
        // when the range text is clicked.
        drw_ = new DateRangeWidget(this);
        
		imageButtonPrevious_ = (ImageButton)findViewById(R.id.imageButtonPrevious);
		// Previous and next move the current range one step and reload; any failure appears as an
		// error dialog.
		imageButtonPrevious_.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) 
			{
				try { shift(false); }
				catch (Exception e) { Dialogs.openError(AttendanceHistoryActivity.this, e.getLocalizedMessage());}
			}
		});
		
		imageButtonNext_ = (ImageButton)findViewById(R.id.imageButtonNext);
		imageButtonNext_.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) 
			{
				try { shift(true); }
				catch (Exception e) { Dialogs.openError(AttendanceHistoryActivity.this, e.getLocalizedMessage());}
			}
		});
		
		tableWidgetAttendanceDetails_ = (TableWidget)findViewById(R.id.tableWidgetUserDetails);
		// The grid reports a flat position, converted to a row and a column of the report table.
		// Only column 1 (CheckIn) and column 2 (CheckOut) can be edited.
		tableWidgetAttendanceDetails_.setOnItemLongClickListener(new OnItemLongClickListener() 
		{
			@Override
			public boolean onItemLongClick(final AdapterView<?> adapter, View v, final int position, final long rowId) 
			{				
				GridItem si = (GridItem)tableWidgetAttendanceDetails_.getSelectedItem();
				final int row = tableWidgetAttendanceDetails_.getRowIndex(position);
				final int col = tableWidgetAttendanceDetails_.getColumnIndex(position);;
				
				if (col > 0 && col < 3) // CheckIn or CheckOut column
				{
					if (col == 2 && checkoutRequired_ == false) // CheckOut time
					{
						Dialogs.openInfo(adapter.getContext(), "This event does not require checkout.");
					}
					else
					{
						// The report table stored as the tag by refresh; fetch takes the column
						// first, then the row.
						final MemoryTable mt = (MemoryTable)tableWidgetAttendanceDetails_.getTag();
						String s = (String)mt.fetch(col, row);
						
						
						// Called by the time picker with the chosen hour and minute as Integer
						// parameters; it writes the new time, then reloads so hours are
						// recomputed.
						ICallable tt = new ICallable() {
							int hh, mm;
							@Override
							public void onCall(Object... params) {

								hh = (Integer)params[0];
								mm = (Integer)params[1];
								
								try {
									updateTime(row, col, hh, mm);
									getAttendData();
									// Minutes are not zero-padded here, so 9 and 5 show as "9:5".
									Toast.makeText(adapter.getContext(), "Time changed to " + hh + ":" + mm + "\nHours will be recalculated.", Toast.LENGTH_LONG).show();
								} catch (MirerixException e) {
									Dialogs.openError(adapter.getContext(), e.getLocalizedMessage());
								}
							}
						};
						
						// The cell is expected as "HH:MM". A null cell gives a single empty part,
						// so parseInt throws NumberFormatException and the picker opens at the
						// row's CheckIn time instead; for example a missing checkout next to
						// "08:30" opens at 8:30.
						String[] part = (s == null) ? new String[] { "" } : s.split(":");
						int hh, mm;
						try{
						   hh = Integer.parseInt(part[0]);
						   mm = Integer.parseInt(part[1]);
						}
						catch(NumberFormatException e)
						{
							// Fall back to the CheckIn time of the row
							Object o = mt.fetch(1, row);
							String p = (String)o;
							String[] part1 = p.split(":");
							hh = Integer.parseInt(part1[0]);
						    mm = Integer.parseInt(part1[1]);
						}
						
						QuickUtil.openTimePicker(adapter.getContext(), hh, mm, tt);
					}
				}
				// Returning false leaves the long click unconsumed.
				return false;
			}
		});
        textViewDateRange = (TextView)findViewById(R.id.textViewDateRange);
        // Preloads the widget with the saved range and opens it in a dialog. The task handed to
        // the dialog copies the widget's range into settings_, then saves it and reloads; errors
        // in that step are swallowed.
        textViewDateRange.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) 
			{
				drw_.setSelector(settings_.selector_, settings_.startDate_, settings_.endDate_);
				AsyncTask task = new AsyncTask() 
				{
					@Override
					protected void onPostExecute(Object result) 
					{
						try { 
							QuickUtil.setPreferences(settings_, getBaseContext(), null);
							getAttendData(); }
						catch (Exception e) {}
						
						super.onPostExecute(result);
					}
					@Override
					protected Object doInBackground(Object... params) 
					{
						settings_.selector_ = drw_.getSelector();
						settings_.startDate_ = drw_.getStartDate().toString();
						settings_.endDate_ = drw_.getEndDate().toString();
						return null;
					}
				};

				QuickUtil.openFloatingDialog(v.getContext(), "Date Selector", drw_, 0, true, task);
			}
		});
        
        eventCombo_ = (ComboWidget)findViewById(R.id.comboWidgetEventsByParticipant);
        // Selecting an event reloads the history for that event.
        eventCombo_.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) 
			{
				getAttendData();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
        
     // Validation
        if (userid_ == null)
        {
        	Dialogs.openError(this, "No USER ID provided. Provide USER ID using EXTRA parameters.");
        	return;
        }

     // Populate Data
		try
		{
			// Events are loaded before selectCombo so the preselected event id can match a combo
			// item.
			loadEvents(userid_);
			
			ContentValues details = blogic_.getUser(false).getUserDetails(userid_);
        	((TextView)findViewById(R.id.textViewUserId)).setText(details.getAsString("UserId"));
        	((TextView)findViewById(R.id.textViewFullName)).setText(details.getAsString("FullName"));
        	((TextView)findViewById(R.id.textViewPhone)).setText(details.getAsString("Phone0"));
        	((TextView)findViewById(R.id.textViewCreateDate)).setText("Created On :" + details.getAsString("CreateDate"));
        	
        	
        	TextView dateRangeView = ((TextView)findViewById(R.id.textViewDateRange));
        	
        	QuickUtil.selectCombo(eventCombo_, eventid_);
		}
		catch(MirerixException se)
		{
			// Load errors are shown in a floating dialog; the activity stays open with whatever
			// was filled in.
			QuickUtil.openFloatingDialog(this, se.getLocalizedMessage(), null, 2000, false, null);
		}
	}
	
	/*
	 * Updates the CheckIn (col 1) or CheckOut (col 2) time of the given row
	 */
	private void updateTime(int row, int col, int hh, int mm) throws MirerixException
	{
		// Finds the raw record at the same row index. The old CheckIn value identifies the record
		// for updateAttendance, and the field not being changed is passed as null.
		Object objects[] = searchByDate_.fetch(row);
		String oldCheckIn = (String)objects[searchByDate_.getColumnIndex(IAttend.Columns.CheckIn.name())];
		String oldCheckOut = (String)objects[searchByDate_.getColumnIndex(IAttend.Columns.CheckOut.name())];
		
		
		if (col == 1)
		{
			Date newCheckIn = new Date(oldCheckIn);
				// Keeps the date of the old timestamp and replaces only the time, unpadded; hh 9
				// and mm 5 give "<date> 9:5:00".
				String cin = newCheckIn.toStringDate() + " " + hh + ":" + mm + ":00";
				blogic_.getAttend(false).updateAttendance(userid_, eventid_, oldCheckIn, cin, null);
		}
		else if (col == 2)
		{
			// With no checkout yet, the new checkout takes the check-in's date.
			Date date = (oldCheckOut == null)? new Date(oldCheckIn) : new Date(oldCheckOut);
			String cout = date.toStringDate() + " " + hh + ":" + mm + ":00";
			blogic_.getAttend(false).updateAttendance(userid_, eventid_, oldCheckIn, null, cout);
		}
	}
	/*
	 * GetAttendData
	 */
	public void getAttendData()
	{
		try
		{
			ComboItem event = (ComboItem)eventCombo_.getSelectedItem();
			if (event == null)
			{
				Toast.makeText(this, "Please select an event from the events spinner." , Toast.LENGTH_SHORT).show();
			}
			else
			{
				// Stored so that isCheckoutRequired, updateTime and the exports use the event now
				// shown.
				this.eventid_ = event.Key;

				// Runs before the search so the checkout rule and its label match the event being
				// displayed.
				isCheckoutRequired();
				new Date().addDays(1);
				String startDate = settings_.startDate_;
				String endDate0 = settings_.endDate_;

				setSelectorText(textViewDateRange);
				
				// Raw records come back first; computeAttendance turns them into the report table
				// that is drawn and totalled, in that order, because computeHours reads the same
				// report.
				searchByDate_ = blogic_.getAttend(false).search(userid_, this.eventid_, startDate, endDate0);
				MemoryTable report = blogic_.computeAttendance(searchByDate_);
				refresh(report);
				computeHours(report);
			}
		}
		catch(Exception e)
		{
			// Any failure is reported as a toast, and the table keeps its previous contents.
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	
	/*
	* RefreshList
	*/
	private void refresh(MemoryTable mt)
	{
		// Rows alternate between white and light gray for each new date, not for each row.
		final int BACKGROUND_SHADING[] = { android.graphics.Color.WHITE, android.graphics.Color.LTGRAY };
		int shading = 0;
		
		// The tag is where saveCSV, getTextReport, getHtmlReport and the long-click handler read
		// the report from.
		tableWidgetAttendanceDetails_.setTag(mt);
		tableWidgetAttendanceDetails_.removeAll();
		tableWidgetAttendanceDetails_.setNumColumns(mt.columnCount());
		tableWidgetAttendanceDetails_.setHeader((LinearLayout)findViewById(R.id.linlayHeaders), 15);
		
		
		for (int i =0; i < mt.columnCount(); i++)
		{
			tableWidgetAttendanceDetails_.setHeaderText(i, mt.getColumnName(i));
		}
		// shading increases only when the date column changes; dates A, A, B, C are shaded white,
		// white, gray, white.
		String lastDate = null;
		for (int i=0; i < mt.rowCount(); i++)
		{
			for (int j=0; j < mt.columnCount(); j++)
			{
				Object obj = mt.fetch(j, i);
				
				if (j == 0) // Date Column
				{
					if (lastDate == null) 
					{
						lastDate = obj.toString();
					}
					else 
					{
						if (lastDate.equals(obj.toString()) == false)
						{
							lastDate = obj.toString();
							shading++;
						}
					}
				}
				
				// A null cell still adds a null item so later cells keep their grid position;
				// empty strings are shown as "-".
				if (obj != null)
				{
					GridItem gi = new GridItem();
					gi.IsEditable = false;
					gi.IsSelectable = false;
					gi.Background = (BACKGROUND_SHADING[shading % 2]);
					
					if (obj.toString().length() == 0)
					{
						gi.Value = "-";
					}
					else
					{
						gi.Value = obj.toString();
					}
					tableWidgetAttendanceDetails_.add(gi);
				}
				else
				{
					tableWidgetAttendanceDetails_.add((GridItem)null);
				}
			}
		}
		tableWidgetAttendanceDetails_.refresh();
	}
	
	/*
	 * ComputeHours for the given date range
	 */
	public void computeHours(MemoryTable report) throws MirerixException
	{
		ContentValues details = blogic_.getUser(false).getUserDetails(userid_);
		final String fullname = details.getAsString(IPeople.Columns.FullName.name());
		
		
		// Each HOUR value is read as "H:MM" and summed as decimal hours; "7:30" adds 7.5. Blank
		// values are skipped.
		double hours = 0.0d;
		for (int i=0; i < report.rowCount(); i++)
		{
			String h = (String)report.fetch(new String[]{"HOUR"}, i)[0];
			if (h == null || h.trim().length() == 0) continue;
			String[] split = h.split(":");
			hours += Integer.parseInt(split[0]);
			hours += Integer.parseInt(split[1]) / 60.0;
		}
		
		// The day total counts distinct DATE values, so several check-ins on one date count as one
		// day.
		HashSet<String> dayCount = new HashSet<String>();
		for (int i=0; i < report.rowCount(); i++)
		{
			String dt = (String)report.fetch(new String[]{"DATE"}, i)[0];
			dayCount.add(dt);
		}
		
		int days = dayCount.size();
		
		TextView textViewDayCount = (TextView)findViewById(R.id.textViewDayCount);
		TextView textViewHourCount = (TextView)findViewById(R.id.textViewHourCount);
		textViewDayCount.setText("Total Days: " + days);
		// The US locale gives a "." decimal separator, so Double.valueOf can parse the formatted
		// text; the value is rounded to at most two decimals.
		DecimalFormat twoDForm = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
		double hh = Double.valueOf(twoDForm.format(hours));
		// The clock form truncates, so 7.5 hours shows "Total Hours: 7.5 (7:30)".
		textViewHourCount.setText("Total Hours: " + hh + " (" + (int)(hours) + ":" + (int)((hours - (int)(hours)) * 60.0) + ")");
		
		ImageButton imageButtonMail = (ImageButton)findViewById(R.id.imageButtonMail);
		ImageButton imageButtonSdcard = (ImageButton)findViewById(R.id.imageButtonSdcard);
		
		// The listeners are set again on every computeHours, so each replaces the one from the
		// previous load.
		imageButtonMail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) 
			{
				// Two parallel lists of destinations, the administrator (Global.UserId) first,
				// then the user. An entry is added only with its email, so the index chosen in the
				// list also indexes the address.
				final Vector listItems = new Vector();
				final Vector emailList = new Vector();
				try
				{
					ContentValues details = blogic_.getUser(false).getUserDetails(Global.UserId);
					String adminEmail = details.getAsString(IPeople.Columns.Email0.name());
					if (adminEmail != null && adminEmail.trim().length() > 0)
					{
						emailList.add(adminEmail);
						listItems.add("Email to Administrator");
					}
					
					details = blogic_.getUser(false).getUserDetails(userid_);
					String userEmail = details.getAsString(IPeople.Columns.Email0.name());
					if (userEmail != null && userEmail.trim().length() > 0)
					{
						emailList.add(userEmail);
						listItems.add("Email to User");
					}
				}
				catch(MirerixException se)
				{
					Dialogs.openError(AttendanceHistoryActivity.this, se.getLocalizedMessage());
				}
				
				// The floating list passes the chosen index as the first parameter; onPostExecute
				// then builds the files and sends them to that address.
				AsyncTask aT = new AsyncTask()
				{
					int item;
					@Override
					protected void onPostExecute(Object result) 
					{
						try { deliverHistory(emailList.get(item).toString(), fullname); }
						catch (Exception e) { Dialogs.openError(AttendanceHistoryActivity.this, e.getLocalizedMessage()); }
						
						super.onPostExecute(result);
					}
					@Override
					protected Object doInBackground(Object... params) 
					{
						item = (Integer)params[0];
						return null;
					}
				};
				QuickUtil.openFloatingList(AttendanceHistoryActivity.this, "Where to send Email?", (String[])listItems.toArray(new String[] {}), 0, aT);
			}
		});
		
		imageButtonSdcard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				try {
					// Without an email the files are only written to the Download folder.
					deliverHistory(null, null);
				} catch (Exception e) { Dialogs.openError(AttendanceHistoryActivity.this, e.getLocalizedMessage()); }
			}
		});
		
	}
	
	
	private void deliverHistory(String email, String fullname) throws MirerixException
	{
		
		try 
		{
			// Writes three files to the public Downloads directory: the CSV of the displayed
			// report, Attendance.html from getHtmlReport, and Attendance.xls from the raw
			// searchByDate_ records.
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			String filepath = saveCSV(dir.getAbsolutePath());
			FileSystem.getFilename(filepath);
			File csvFile = new File(filepath);
			
			StringBuffer sb = getHtmlReport();
			filepath = dir + "/Attendance.html";
			FileSystem.saveString(filepath, sb.toString());
			File htmlReport = new File(filepath);
			
			File xlsFile = new File(dir + "/Attendance.xls");
			Excel excel = new Excel(xlsFile.getAbsolutePath());
			excel.write(searchByDate_);
			
			// Only the email path attaches the three files and uses the plain-text report as the
			// body.
			if (email != null)
			{
				QuickUtil.sendEmail(this, new String[] { email }, null, "Attendance Summary of " + fullname, getTextReport().toString(), 
				                    new File[] { csvFile, htmlReport, xlsFile });
			}
			
			Toast.makeText(getApplicationContext(), "The files are saved in the Download folder.", Toast.LENGTH_LONG).show();
		} 
		catch (IOException e)
		{
			// I/O failures are rethrown as MirerixException so callers show them in their error
			// dialog.
			throw new MirerixException(e.getLocalizedMessage());
		}
	}

	/*
	 * Save the displayed table as CSV in the given directory
	 */
	private String saveCSV(String dir) throws MirerixException
	{
		// Exports the report table kept as the widget's tag, not the raw search result, and
		// returns the path written.
		return CsvParser.toCSV((MemoryTable)tableWidgetAttendanceDetails_.getTag(), dir, true);
	}
	
	private StringBuffer getTextReport() throws MirerixException
	{
		StringBuffer report = new StringBuffer();
		ContentValues details = blogic_.getUser(false).getUserDetails(userid_);
		String fullname = details.getAsString(IPeople.Columns.FullName.name());
		report.append("Attendance Report for " + fullname + " (" + userid_ + "):\n");
		
		// Get the contents of the Table
		MemoryTable mt = (MemoryTable)tableWidgetAttendanceDetails_.getTag();
		// Groups rows by date, one line per date like "Date d: [in-out=hours] [in-out=hours]"; a
		// missing checkout is left blank.
		String currentDate = "";
		for (int i =0; i < mt.rowCount(); i++)
		{
			Object fetched[] = mt.fetch(i);
			
			String d = fetched[0].toString();
			if (d.equals(currentDate) == false)
			{
				currentDate = d;
				report.append("\nDate " + d + ": ");
			}
			report.append("[" + fetched[1] + "-" + (fetched[2] == null? "" : fetched[2]) + "=" + fetched[3] + "] ");
		}
		report.append("\n");
		
		TextView textViewDayCount = (TextView)findViewById(R.id.textViewDayCount);
		TextView textViewHourCount = (TextView)findViewById(R.id.textViewHourCount);
		
		// The totals are read from the views computeHours filled, so it must have run for them to
		// match the table.
		report.append("\n" + textViewDayCount.getText());
		report.append("\n" + textViewHourCount.getText());
		
		report.append("\n\n");
		report.append("Automatically generated by " + getString(Global.APP_TITLE_ID) + "\n\n");
		return report;
	}
	
	private StringBuffer getHtmlReport() throws MirerixException
	{
		StringBuffer report = new StringBuffer();
		ContentValues details = blogic_.getUser(false).getUserDetails(userid_);
		String fullname = details.getAsString(IPeople.Columns.FullName.name());
		report.append("<HTML><BODY><STRONG>Attendance Report for " + fullname + " (" + userid_ + "):</STRONG><P/>");
		
		report.append("<TABLE><TR><TH>Date</TH><TH>CheckIn</TH><TH>CheckOut</TH><TH>Hours</TH></TR>");
		
		// Get the contents of the Table
		String currentDate = "";
		MemoryTable mt = (MemoryTable)tableWidgetAttendanceDetails_.getTag();
		for (int i =0; i < mt.rowCount(); i++)
		{
			report.append("<TR>");
			Object fetched[] = mt.fetch(i);
			String d = fetched[0].toString();
			// The date is printed only on the first row of each date group; following rows get an
			// empty cell.
			if (d.equals(currentDate) == false)
			{
				currentDate = d;
				report.append("<TD>" + d + "</TD>");
			}
			else // Same date as the previous row
			{
				report.append("<TD></TD>");
			}
			
			report.append("<TD>" + fetched[1] + "</TD>");
			// A missing checkout shows as "X" here, unlike the text report.
			report.append("<TD>" + (fetched[2] == null? "X" : fetched[2]) + "</TD>");
			report.append("<TD>" + fetched[3] + "</TD>");
			
			report.append("</TR>");
		}
		
		TextView textViewDayCount = (TextView)findViewById(R.id.textViewDayCount);
		TextView textViewHourCount = (TextView)findViewById(R.id.textViewHourCount);
		
		report.append("<TR><TD>" + textViewDayCount.getText() + "</TD></TR>");
		report.append("<TR><TD>" + textViewHourCount.getText() + "</TD></TR>");
		
		report.append("</TABLE>");

		report.append("</BODY></HTML>\n\n");
		// The footer line comes after the closing HTML tag.
		report.append("Automatically generated by " + getString(Global.APP_TITLE_ID) + "\n\n");
		return report;
	}
	
	
	/*
	 * LoadEvents
	 */
	private MemoryTable loadEvents(String userid) throws MirerixException
	{
		// Clears the combo and fills it with the user's events: the key is the event id, the label
		// the event name.
		eventCombo_.removeAll();
		MemoryTable mt = blogic_.getParticipant(false).getEventsForUser(userid);
		for (int i =0; i < mt.rowCount(); i++)
		{
			Object[] row = mt.fetch(i);
			new ComboItem();
			ComboItem item = new ComboItem();
			item.Key = (String)row[mt.getColumnIndex(IEvent.Columns.EventId.name())];
			item.Value = (String)row[mt.getColumnIndex(IEvent.Columns.Name.name())];
			item.Status = (String)row[mt.getColumnIndex(IEvent.Columns.Status.name())];
			item.Icon = R.drawable.icon_event;
			eventCombo_.add(item);
		}
		
		return mt;
	}
	
	/*
	 * Show the selected date range in the given view
	 */
	private void setSelectorText(TextView tv)
	{
		try
		{
			Date d1 = new Date(settings_.startDate_);
			Date d2 = new Date(settings_.endDate_);

			String range = settings_.selector_.toString();

			// MONTHS is indexed with getMonth() - 1, so months are counted from 1. A DateException
			// leaves the previous text in place.
			switch (settings_.selector_)
			{
			case SelectedDay: range = "Day: " + d1.toStringDate(); break;
			case SelectedWeek: range = "Week: " + d1.toStringDate() + " - " + d2.toStringDate(); break;
			case SelectedMonth: range = "Month: " + DateRangeWidget.MONTHS[d1.getMonth() - 1] + " " + d1.getYear(); break;
			case SelectedYear: range = "Year: " + d1.getYear(); break;
			case SelectedRange: range = "Range: " + d1.toStringDate() + " - " + d2.toStringDate(); break;
			case AllAvailable: range = "All: " + d1.toStringDate() + " - " + d2.toStringDate(); break;
			}
			
			tv.setText(range);
		} 
		catch (DateException e)
		{
			
		}
		
	}
	
	/*
	 * Shift the Date
	 */
	private void shift(boolean forward) throws Exception
	{
		// The widget moves its own range; it is then copied into settings_ before reloading,
		// because getAttendData reads the dates from settings_.
		if (forward) drw_.next();
		else drw_.previous();
		
		settings_.selector_ = drw_.getSelector();
		settings_.startDate_ = drw_.getStartDate().toString();
		settings_.endDate_ = drw_.getEndDate().toString();
		
		QuickUtil.setPreferences(settings_, getBaseContext(), null);
		
		getAttendData();
	}
	/*
	 * Check if the current Event requires CheckOut
	 */
	private void isCheckoutRequired() throws MirerixException
	{
		// The checkout rule is fetched per event and also shown to the user as a label.
		checkoutRequired_ = blogic_.getEvent(false).isCheckOutRequired(eventid_);
		if (checkoutRequired_)
		{
			textViewCheckOutInfo.setText("This event REQUIRES checkout");
		}
		else
		{
			textViewCheckOutInfo.setText("This event DOES NOT require checkout, but requires daily Check In.");
		}
	}
}
