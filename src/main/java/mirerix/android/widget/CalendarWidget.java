/*
 * Month calendar view: it inflates a layout with a title, previous and next buttons, and a grid
 * whose adapter draws 42 day cells for the month held in month. Marks are CalendarMark entries
 * keyed by year-month-day strings and are looked up as cells are drawn, to show an icon, a text
 * background or a lock. Touching a day asks the CalendarListener, and only a true answer
 * highlights the cell and moves selectedDate. refresh() redraws the grid and title after the
 * month, the marks or the colors change.
 */
package mirerix.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

import mirerix.android.attendance.R;

public class CalendarWidget extends LinearLayout
{
	public static final int CELL_BACKGROUND = Color.LTGRAY;
	private View view_;
	/**
	 * The displayed month; only its year and month drive the grid, since getView starts from day
	 * 1.
	 */
	public Calendar month;
	public CalendarWidgetAdapter adapter;
	
	private int selectionColor_ = Color.rgb(255, 0x80, 0x80);
	private int backgroundColor_ = CELL_BACKGROUND;
	private GridView gridview_;
	
	/**
	 * Marks in insertion order; isSet returns the first one whose date matches.
	 */
	private ArrayList<CalendarMark> items = new ArrayList<CalendarMark>();
	/**
	 * Starts as today and changes only when the listener accepts a touched day.
	 */
	private Calendar selectedDate;
	private View selected_ = null;
	private CalendarListener listener_ = null;
	private Context context_;
	
	public CalendarWidget(Context context)
	{
		super(context);
		context_ = context;
		init();
	}
	
	public CalendarWidget(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		context_ = context;
		init();
	}
	
	private void init()
	{
		view_ = View.inflate(context_, R.layout.mirerix_calendar_widget, this);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		view_.setLayoutParams(params);
		
		month = Calendar.getInstance();
		selectedDate = (Calendar)month.clone();
		adapter = new CalendarWidgetAdapter(getContext());
		
		gridview_ = (GridView)findViewById(R.id.gridview);
		gridview_.setAdapter(adapter);
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(DateFormat.format("MMMM yyyy", month));
		
		TextView previous = (TextView)findViewById(R.id.previous);
		previous.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// From January, jump to December of the previous year on day 1; other months step
				// back one.
				if (month.get(Calendar.MONTH) == month.getActualMinimum(Calendar.MONTH))
				{
					month.set((month.get(Calendar.YEAR) - 1), month.getActualMaximum(Calendar.MONTH), 1);
				}
				else
				{
					month.add(Calendar.MONTH, -1);
				}
				refresh();
			}
		});
		
		TextView next = (TextView)findViewById(R.id.next);
		next.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// From December, jump to January of the next year on day 1; other months step
				// forward one.
				if (month.get(Calendar.MONTH) == month.getActualMaximum(Calendar.MONTH))
				{
					month.set((month.get(Calendar.YEAR) + 1), month.getActualMinimum(Calendar.MONTH), 1);
				}
				else
				{
					month.add(Calendar.MONTH, 1);
				}
				refresh();
			}
		});
		
		refresh();
	}
	
	public void setSelectionColor(int color)
	{
		selectionColor_ = color;
	}
	
	@Override
	public void setBackgroundColor(int color)
	{
		// Only stores the day-cell color and does not call super, so the widget's own background
		// is unchanged; cells use the new color when next drawn.
		backgroundColor_ = color;
	}
	
	public void refresh()
	{
		TextView title = (TextView)findViewById(R.id.title);
		adapter.notifyDataSetChanged();
		title.setText(DateFormat.format("MMMM yyyy", month));
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public class CalendarWidgetAdapter extends BaseAdapter
	{
		static final int FIRST_DAY_OF_WEEK = 1;
		private Context mContext;
		
		public CalendarWidgetAdapter(Context c)
		{
			mContext = c;
		}
		
		@Override
		public int getCount()
		{
			// Six weeks of seven cells: the most a month needs is 6 leading blanks plus 31 days,
			// which is 37 cells.
			return 7 * 6;
		}
		
		@Override
		public Object getItem(int position)
		{
			return null;
		}
		
		@Override
		public long getItemId(int position)
		{
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, final ViewGroup parent)
		{
			// A fresh cell is inflated every time; recycled views are not reused
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = vi.inflate(R.layout.mirerix_calendar_item, null);
			
			TextView dayView = (TextView)v.findViewById(R.id.date);
			v.setBackgroundColor(Color.BLACK);
			final ImageView icon = (ImageView)v.findViewById(R.id.date_icon);
			
			Calendar calendar = (Calendar)month.clone();
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			
			// Offset of day 1 from the first cell, with Sunday as 0: a month starting on Wednesday
			// (DAY_OF_WEEK 4) gives 3, so positions 0 to 2 are blank, position 3 shows 1 and, in a
			// 31-day month, position 33 shows 31.
			int firstDay = calendar.get(Calendar.DAY_OF_WEEK) - FIRST_DAY_OF_WEEK;
			int daysInMonth = month.getActualMaximum(Calendar.DAY_OF_MONTH);
			int currentDay = position - firstDay + 1;
			
			boolean validday = (currentDay > 0 && currentDay <= daysInMonth);
			if (!validday)
			{
				dayView.setClickable(false);
				dayView.setFocusable(false);
				dayView.setText("");
			}
			else
			{
				dayView.setText(currentDay + "");
				
				// The cell matching selectedDate is highlighted again on every redraw, which also
				// moves selected_ to the new view.
				if (month.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR) && month.get(Calendar.MONTH) == selectedDate.get(Calendar.MONTH) && currentDay == selectedDate.get(Calendar.DAY_OF_MONTH))
				{
					selectView(v);
				}
				else
				{
					v.setBackgroundColor(backgroundColor_);
				}
				
				// Built without zero padding; isSet compares the fields as numbers, so padded mark
				// dates still match.
				final String date = month.get(Calendar.YEAR) + "-" + (month.get(Calendar.MONTH) + 1) + "-" + currentDay;

				final CalendarMark mark = isSet(date);
				final View view_ = v;
				
				v.setOnTouchListener(new OnTouchListener()
				{
					boolean pressed = false;
					
					@Override
					public boolean onTouch(View v, MotionEvent e)
					{
						switch (e.getAction())
						{
						// These reset the cell to backgroundColor_, which also clears the
						// highlight if this cell was the selected one.
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_OUTSIDE:
						case MotionEvent.ACTION_HOVER_MOVE:
							pressed = false;
							v.setBackgroundColor(backgroundColor_);
							break;
						case MotionEvent.ACTION_DOWN:
							pressed = true;
							break;
						case MotionEvent.ACTION_UP:
							if (pressed)
							{
								if (dayView instanceof TextView && !dayView.getText().equals(""))
								{
									String day = dayView.getText().toString();
									if (day.length() == 1)
									{
										day = "0" + day;
									}
									
									if (listener_ != null)
									{
										// A locked mark stops the tap before the listener is
										// asked.
										if (mark != null && mark.DisableClick)
										{
											Toast.makeText(parent.getContext(), "This date is locked.", Toast.LENGTH_SHORT).show();
											return false;
										}
										else if (listener_.onDateSelected(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1, Integer.parseInt(day)))
										{
											// Only a true answer from onDateSelected highlights
											// the cell and moves selectedDate to this day of the
											// displayed month.
											CalendarWidget.this.selectView(view_);
											selectedDate = (Calendar)month.clone();
											selectedDate.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
										}
									}
								}
							}
							else
							{
								return false;
							}
							break;
						}
						
						return true;
					}
				});
				
				if (mark != null)
				{
					// Zero leaves the icon image or text background as it is, but any mark still
					// makes the icon visible.
					if (mark.MarkResource != 0)
					{
						icon.setImageResource(mark.MarkResource);
					}
					
					if (mark.TextBackground != 0)
					{
						dayView.setBackgroundColor(mark.TextBackground);
					}
					
					icon.setVisibility(View.VISIBLE);
				}
				else
				{
					icon.setVisibility(View.INVISIBLE);
				}
			}
			
			// Given the firstDay offset, positions 0, 7, 14 and so on fall on Sundays and 6, 13,
			// 20 and so on on Saturdays; both get red text.
			if (position % 7 == 0)
			{
				dayView.setTextColor(Color.rgb(0xFF, 0x00, 0x00));
			}
			
			if ((position + 1) % 7 == 0)
			{
				dayView.setTextColor(Color.rgb(0xFF, 0x00, 0x00));
			}
			
			return v;
		}
	}
	
	private String getCalendarDate(Calendar calendar)
	{
		return calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
	}
	
	private int[] parseDate(String date)
	{
		// Expects three dash-separated integer fields; anything else throws from the array index
		// or parseInt.
		String[] dt = date.split("-");
		int yyyy = Integer.parseInt(dt[0]);
		int mm = Integer.parseInt(dt[1]);
		int dd = Integer.parseInt(dt[2]);
		
		return new int[] { yyyy, mm, dd };
	}
	
	private String toDateString(int[] dt)
	{
		return dt[0] + "-" + dt[1] + "-" + dt[2];
	}
	
	public CalendarMark isSet(String date)
	{
		CalendarMark mark = null;
		
		if (date == null)
		{
			return null;
		}
		
		int[] dt = parseDate(date);
		
		if (dt.length != 3)
		{
			return null;
		}
		
		if (items != null)
		{
			for (CalendarMark d : items)
			{
				if (isEqualDate(d.MarkDate, toDateString(dt)))
				{
					return d;
				}
			}
		}
		
		return mark;
	}
	
	public boolean isEqualDate(String date1, String date2)
	{
		int[] d1 = parseDate(date1);
		int[] d2 = parseDate(date2);
		
		if (d1[0] == d2[0] && d1[1] == d2[1] && d1[2] == d2[2])
		{
			return true;
		}
		
		return false;
	}
	
	public ArrayList<CalendarMark> getMarks()
	{
		// Returns the live list, so edits to it change what isSet finds and what the next redraw
		// shows.
		return items;
	}
	
	/**
	 * One marked day: MarkDate in year-month-day form, an optional text background color and icon
	 * resource (0 for none), and DisableClick to lock the day.
	 */
	public static final class CalendarMark
	{
		public String MarkDate = null;
		public int TextBackground = 0;
		public int MarkResource = 0;
		public boolean DisableClick = false;
	}
	
	public void setDate(String date)
	{
		CalendarMark mark = new CalendarMark();
		mark.MarkDate = date;
		
		setDate(mark);
	}
	
	public void setDate(CalendarMark mark)
	{
		// Moves the displayed month to the mark's date; if items already holds a mark for that
		// date, it is kept and the new one is dropped.
		int[] dt = parseDate(mark.MarkDate);
		
		month.set(dt[0], dt[1] - 1, dt[2]);
		
		if (isSet(mark.MarkDate) == null)
		{
			items.add(mark);
		}
		
		refresh();
		
		if (listener_ != null)
		{
			listener_.onDateSet(dt[0], dt[1], dt[2]);
		}
	}
	
	public void setCalendarListener(CalendarListener listener)
	{
		listener_ = listener;
	}
	
	/**
	 * Removes the mark for the given day of the displayed month without calling refresh.
	 */
	public void clearDate(int day)
	{
		CalendarMark mark = isSet(month.get(Calendar.YEAR) + "-" + (month.get(Calendar.MONTH) + 1) + "-" + day);
		if (mark != null)
		{
			items.remove(mark);
		}
	}
	
	public void clearAll()
	{
		items.clear();
	}
	
	@SuppressLint("NewApi")
	public static final Drawable setBackground(View v, Drawable d)
	{
		// Returns the previous background; where setBackground is missing, the call throws an
		// Error and the deprecated setBackgroundDrawable is used.
		Drawable background = v.getBackground();
		
		try
		{
			v.setBackground(d);
		}
		catch (Error | Exception e)
		{
			v.setBackgroundDrawable(d);
		}
		
		return background;
	}
	
	public String getSelectedDate()
	{
		return getCalendarDate(selectedDate);
	}
	
	/**
	 * Single selection: the previous cell goes back to backgroundColor_ before the new one takes
	 * selectionColor_.
	 */
	private void selectView(View v)
	{
		if (selected_ != null)
		{
			selected_.setBackgroundColor(backgroundColor_);
		}
		
		selected_ = v;
		
		v.setBackgroundColor(selectionColor_);
	}
	
	/**
	 * Both callbacks default to true, so a listener that overrides neither accepts every
	 * selection.
	 */
	public static abstract class CalendarListener
	{
		public boolean onDateSet(int yyyy, int mm, int dd)
		{
			return true;
		}
		
		public boolean onDateSelected(int yyyy, int mm, int dd)
		{
			return true;
		}
	}
}
