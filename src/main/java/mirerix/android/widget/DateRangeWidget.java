/*
 * Shows six mutually exclusive ways to pick a period: everything, one day, one week, one month,
 * one year, or a free range. A click on any mode checkbox goes through processOnClick. That method
 * calls visible to check only that box and show its detail controls, then wires the mode's pickers
 * or spinners so later user choices write into start_ and end_. setSelector drives the same path
 * from code, getStartDate and getEndDate read the result stretched to whole days, and
 * previous/next move it by one period. MinDate, MaxDate and FIRST_DAY_OF_WEEK are static and
 * shared by every instance.
 */
package mirerix.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;

import mirerix.android.QuickUtil;
import mirerix.android.attendance.R;
import mirerix.util.Date;
import mirerix.util.DateException;
import mirerix.visualization.util.Util;

import welronia.visualization.Dialogs;

@SuppressLint("NewApi")
public class DateRangeWidget extends LinearLayout implements
		View.OnClickListener {
	/**
	 * Index mm holds the name of month number mm + 1, so month numbers from Date.getMonth are
	 * looked up with getMonth() - 1 and spinner names are mapped back by search index + 1.
	 */
	public static final String[] MONTHS = new String[] { "January", "February",
			"March", "April", "May", "June", "July", "August", "September",
			"October", "November", "December" };
	/**
	 * Lower and upper bounds of all selectable dates; set by the static block and set again by
	 * every init, so MaxDate follows the current day when a widget is built. On a parse failure
	 * they keep their earlier values, which are null the first time.
	 */
	public static Date MinDate;
	public static Date MaxDate;
	static {
		setMinMax();
	}

	/**
	 * MaxDate is the end of today, built by appending 23:59:59.999 to today's date-only string and
	 * parsing it again.
	 */
	private static final void setMinMax() {
		try {
			MinDate = new Date("2014-1-1 0:0:0");
			Date maxDate = new Date();
			MaxDate = new Date(maxDate.toStringDate() + " 23:59:59.999");
		} catch (DateException e) {
			e.printStackTrace();
		}
	}

	public static enum RangeSelector {
		AllAvailable, SelectedDay, SelectedWeek, SelectedMonth, SelectedYear, SelectedRange
	};

	/**
	 * Current mode; in AllAvailable the getters ignore start_ and end_ and return the static
	 * bounds.
	 */
	private RangeSelector selector_ = RangeSelector.AllAvailable;
	/**
	 * One row per mode in RangeSelector order: element 0 is the mode checkbox, and the remaining
	 * views are shown only while that checkbox is the selected one. The AllAvailable row has no
	 * detail layout.
	 */
	private int[][] controls = { { R.id.checkBoxAllAvailable,
			R.id.textViewAllAvailable_Description },
			{ R.id.checkBoxSelectedDate,
					R.id.textViewSelectedDate_Description,
					R.id.linlaySelectedDate },
			{ R.id.checkBoxSelectedWeek,
					R.id.textViewSelectedWeek_Description,
					R.id.linlaySelectedWeek },
			{ R.id.checkBoxSelectedMonth,
					R.id.textViewSelectedMonth_Description,
					R.id.linlaySelectedMonth },
			{ R.id.checkBoxSelectedYear,
					R.id.textViewSelectedYear_Description,
					R.id.linlaySelectedYear },
			{ R.id.checkBoxSelectedRange,
					R.id.textViewSelectedRange_Description,
					R.id.linlaySelectedRange } };
	private DatePicker startDatePicker_;
	private Date start_;

	@Override
	public boolean isInEditMode() {
		return true;
	}

	private Date end_;
	/**
	 * Calendar day constant, Sunday = 1 through Saturday = 7; 0 means not yet known, and init then
	 * fills it from the default calendar. Because it is static, a week-start change made in one
	 * widget applies to all of them.
	 */
	private static int FIRST_DAY_OF_WEEK = 0;// SUNDAY=1

	public DateRangeWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DateRangeWidget(Context context) {
		super(context);
		init();
	}

	public DateRangeWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Inflates the layout into this view, registers this as click listener on all six checkboxes,
	 * then starts in AllAvailable with the full bounds. Any exception is shown in an error dialog
	 * instead of propagating out of the constructor.
	 */
	private void init() {
		try {
			inflate(getContext(), R.layout.mirerix_date_range_widget, this);
			if (FIRST_DAY_OF_WEEK == 0)
				FIRST_DAY_OF_WEEK = Calendar.getInstance().getFirstDayOfWeek();

			((CheckBox) this.findViewById(R.id.checkBoxAllAvailable))
					.setOnClickListener(this);
			((CheckBox) this.findViewById(R.id.checkBoxSelectedWeek))
					.setOnClickListener(this);
			((CheckBox) this.findViewById(R.id.checkBoxSelectedDate))
					.setOnClickListener(this);
			((CheckBox) this.findViewById(R.id.checkBoxSelectedMonth))
					.setOnClickListener(this);
			((CheckBox) this.findViewById(R.id.checkBoxSelectedYear))
					.setOnClickListener(this);
			((CheckBox) this.findViewById(R.id.checkBoxSelectedRange))
					.setOnClickListener(this);
			setMinMax();
			// Copies are taken because shift changes start_ and end_ in place and must not move
			// the shared bounds.
			start_ = (Date) MinDate.clone();
			end_ = (Date) MaxDate.clone();
			visible(R.id.checkBoxAllAvailable);
		} catch (Exception e) {
			Dialogs.openError(getContext(), e.getLocalizedMessage());
		}
	}

	/**
	 * Parses start and end only when non-null, then applies per-mode defaults. A missing start
	 * becomes now for day, week, month and year modes, and the range mode falls back to MinDate
	 * and MaxDate. AllAvailable always resets start_ to now and end_ to MaxDate, whatever was
	 * passed. A parse failure only prints the stack trace, with selector_ already changed and the
	 * UI left as before.
	 */
	public void setSelector(RangeSelector selector, String start, String end) {
		try {
			selector_ = selector;
			if (start != null)
				start_ = new Date(start);
			if (end != null)
				end_ = new Date(end);

			if (selector_ == RangeSelector.AllAvailable) {
				start_ = new Date();
				end_ = (Date) MaxDate.clone();
				processOnClick(R.id.checkBoxAllAvailable);
			} else if (selector_ == RangeSelector.SelectedDay) {
				if (start == null)
					start_ = new Date();
				processOnClick(R.id.checkBoxSelectedDate);
			} else if (selector_ == RangeSelector.SelectedWeek) {
				if (start == null)
					start_ = new Date();
				processOnClick(R.id.checkBoxSelectedWeek);
			} else if (selector_ == RangeSelector.SelectedMonth) {
				if (start == null)
					start_ = new Date();
				processOnClick(R.id.checkBoxSelectedMonth);
			} else if (selector_ == RangeSelector.SelectedYear) {
				if (start == null)
					start_ = new Date();
				processOnClick(R.id.checkBoxSelectedYear);
			} else if (selector_ == RangeSelector.SelectedRange) {
				if (start == null)
					start_ = (Date) MinDate.clone();
				if (end == null)
					end_ = (Date) MaxDate.clone();
				processOnClick(R.id.checkBoxSelectedRange);
			}
		} catch (DateException e) {
			e.printStackTrace();
		}
	}

	public RangeSelector getSelector() {
		return selector_;
	}

	/**
	 * Clears the time fields so the start is midnight of its day; in AllAvailable the base is
	 * MinDate.
	 */
	public Date getStartDate() {
		Date date = selector_ == RangeSelector.AllAvailable ? MinDate
				: (Date) start_.clone();
		date.setHour(0);
		date.setMinute(0);
		date.setSecond(0);
		date.setFraction(0);
		return date;
	}

	/**
	 * Rebuilds the date from its date-only string plus 23:59:59.999 so the end covers the whole
	 * day. If that parse fails, the base date is returned with its own time.
	 */
	public Date getEndDate() {
		Date date = selector_ == RangeSelector.AllAvailable ? MaxDate
				: (Date) end_.clone();
		try {
			date = new Date(date.toStringDate() + " 23:59:59.999");
		} catch (DateException e) {
			// keep the date as it is
		}
		return date;
	}

	@Override
	public void onClick(View view) {
		processOnClick(view.getId());
	}

	/**
	 * Shared by checkbox clicks and setSelector: highlights the chosen mode, fills its controls
	 * from start_ and end_, and sets selector_ to match.
	 */
	private void processOnClick(int id) {
		visible(id);
		if (id == R.id.checkBoxAllAvailable) {
			selector_ = RangeSelector.AllAvailable;
		} else if (id == R.id.checkBoxSelectedDate) {
			showDatePicker(R.id.linlaySelectedDate);
			final TextView day = (TextView) findViewById(R.id.textViewSelectedDate_Date);
			// The one-element array is the output slot of the picker; the Runnable reads the
			// chosen value back from isodate[0] after the dialog completes.
			final View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					String d = ((TextView) v).getText().toString();
					final String[] isodate = new String[] { d };
					QuickUtil.openDateTimePicker(getContext(), "Date Selector",
							isodate, d, false, new Runnable() {
								@Override
								public void run() {
									try {
										Date date = new Date(isodate[0]);
										day.setText(date.toStringDate());
										start_ = date;
									} catch (DateException e) {
										Dialogs.openError(getContext(),
												e.getLocalizedMessage());
									}
								}
							});
				}
			};
			day.setOnClickListener(listener);
			day.setText(start_.toStringDate());
			selector_ = RangeSelector.SelectedDay;
		} else if (id == R.id.checkBoxSelectedWeek) {
			showDatePicker(R.id.linlaySelectedWeek);
			final Spinner day = (Spinner) findViewById(R.id.spinnerWeekStartDay);
			final String[] days = new String[] { "Sunday", "Monday", "Tuesday",
					"Wednesday", "Thursday", "Friday", "Saturday" };
			QuickUtil.qLoadSpinner(day, days);
			// Calendar day constants start at 1, so Sunday (1) maps to days[0].
			QuickUtil.qSelectSpinner(day, days[FIRST_DAY_OF_WEEK - 1]);
			final TextView weekStart = (TextView) findViewById(R.id.textViewSelectedWeek_WeekStart);
			final TextView weekEnd = (TextView) findViewById(R.id.textViewSelectedWeek_WeekEnd);
			// Position + 1 gives the Calendar day. When it differs from the current first day, the
			// shown week start moves by the difference, e.g. from Sunday (1) to Monday (2) adds
			// one day. The week is then recomputed with the new first day, which is also stored in
			// the shared static.
			day.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> spinner, View arg1,
						int arg2, long arg3) {
					int startOfWeek = day.getSelectedItemPosition() + 1;
					if (startOfWeek != FIRST_DAY_OF_WEEK) {
						try {
							Date d = new Date(weekStart.getText().toString());
							d.addDays(startOfWeek - FIRST_DAY_OF_WEEK);
							FIRST_DAY_OF_WEEK = startOfWeek;
							Date[] range = (new Date(d.toStringDate()))
									.getWeekRange(FIRST_DAY_OF_WEEK);
							weekStart.setText(range[0].toStringDate());
							weekEnd.setText(range[1].toStringDate());
							// start_ and end_ are rebuilt from the date strings, so they are new
							// objects and not the range elements.
							start_ = new Date(range[0].toStringDate());
							end_ = new Date(range[1].toStringDate());
						} catch (DateException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			// Either week field opens the picker; the week containing the picked day becomes the
			// selection.
			final View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					String d = ((TextView) v).getText().toString();
					final String[] isodate = new String[] { d };
					QuickUtil.openDateTimePicker(getContext(), "Date Selector",
							isodate, d, false, new Runnable() {
								@Override
								public void run() {
									try {
										Date begin = new Date(isodate[0]);
										Date[] range = begin
												.getWeekRange(FIRST_DAY_OF_WEEK);
										weekStart.setText(range[0]
												.toStringDate());
										weekEnd.setText(range[1].toStringDate());
										start_ = new Date(range[0]
												.toStringDate());
										end_ = new Date(
												range[1].toStringDate());
									} catch (DateException e) {
										Dialogs.openError(getContext(),
												e.getLocalizedMessage());
									}
								}
							});
				}
			};
			weekStart.setOnClickListener(listener);
			weekEnd.setOnClickListener(listener);
			// The initial week is the one containing start_, so a day chosen earlier stays inside
			// the shown week.
			Date[] range = start_.getWeekRange(FIRST_DAY_OF_WEEK);
			weekStart.setText(range[0].toStringDate());
			weekEnd.setText(range[1].toStringDate());
			start_ = range[0];
			end_ = range[1];
			selector_ = RangeSelector.SelectedWeek;
		} else if (id == R.id.checkBoxSelectedMonth) {
			showDatePicker(R.id.linlaySelectedMonth);
			final Spinner month = (Spinner) findViewById(R.id.spinnerSelectedMonth_Month);
			final Spinner year = (Spinner) findViewById(R.id.spinnerSelectedMonth_Year);
			// The spinners are treated as unloaded while the month spinner has no child views;
			// once filled, later clicks keep their items, listener and selection.
			if (month.getChildCount() <= 0) {
				int minYear = MinDate.getYear();
				int maxYear = MaxDate.getYear();
				year.removeAllViewsInLayout();
				int index = 0;
				// Years run newest first, e.g. MinDate in 2014 and MaxDate in 2016 give {"2016",
				// "2015", "2014"}.
				String[] years = new String[maxYear - minYear + 1];
				for (int yy = maxYear; yy >= minYear; yy--) {
					years[index++] = yy + "";
				}
				QuickUtil.qLoadSpinner(year, years);

				month.removeAllViewsInLayout();
				index = 0;
				// When the bounds span more than one calendar year, all twelve months are offered;
				// otherwise only the months up to MaxDate's month.
				if (maxYear - minYear >= 1) {
					String[] months = new String[MONTHS.length];
					for (int mm = 0; mm < MONTHS.length; mm++)
						months[index++] = MONTHS[mm];
					QuickUtil.qLoadSpinner(month, months);
				} else {
					// only the months up to the current one, newest first
					String[] months = new String[MaxDate.getMonth()];
					index = 0;
					for (int mm = MaxDate.getMonth() - 1; mm >= 0; mm--)
						months[index++] = MONTHS[mm];
					QuickUtil.qLoadSpinner(month, months);
				}

				// Both spinners share this listener, which sets start_ to the first day of the
				// selected month, e.g. year "2015" and "March" (search index 2) give "2015-3-1".
				// end_ is left as it is.
				AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						try {
							start_ = new Date(year.getSelectedItem().toString()
									+ "-"
									+ (Util.searchStringArray(month
											.getSelectedItem().toString(),
											MONTHS, false, true) + 1) + "-1");
						} catch (DateException e) {
							Dialogs.openError(getContext(),
									e.getLocalizedMessage());
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				};
				year.setOnItemSelectedListener(listener);
				month.setOnItemSelectedListener(listener);
				// The spinners are positioned on start_ so they show the current selection.
				QuickUtil.qSelectSpinner(year, start_.getYear() + "");
				QuickUtil.qSelectSpinner(month, MONTHS[start_.getMonth() - 1]);
			}
			selector_ = RangeSelector.SelectedMonth;
		} else if (id == R.id.checkBoxSelectedYear) {
			final Spinner year = (Spinner) findViewById(R.id.spinnerSelectedYear);
			// Filled only once, like the month spinners, while it has no child views.
			if (year.getChildCount() <= 0) {
				String[] years;
				int minYear = MinDate.getYear();
				int maxYear = MaxDate.getYear();
				year.removeAllViewsInLayout();
				int index = 0;
				years = new String[maxYear - minYear + 1];
				for (int yy = maxYear; yy >= minYear; yy--) {
					years[index++] = yy + "";
				}

				AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						try {
							// The selection is 1 January of the chosen year.
							start_ = new Date(year.getSelectedItem().toString()
									+ "-1-1");
						} catch (DateException e) {
							Dialogs.openError(getContext(),
									e.getLocalizedMessage());
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				};
				year.setOnItemSelectedListener(listener);
				QuickUtil.qLoadSpinner(year, years);
				QuickUtil.qSelectSpinner(year, start_.getYear() + "");
			}
			selector_ = RangeSelector.SelectedYear;
		} else if (id == R.id.checkBoxSelectedRange) {
			final TextView from = (TextView) findViewById(R.id.textViewSelectedRange_StartDate);
			final TextView to = (TextView) findViewById(R.id.textViewSelectedRange_EndDate);
			from.setText(start_.toStringDate());
			to.setText(end_.toStringDate());
			final View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					String d = ((TextView) v).getText().toString();
					final String[] isodate = new String[] { d };
					QuickUtil.openDateTimePicker(getContext(), "Date Selector",
							isodate, d, false, new Runnable() {
								@Override
								public void run() {
									try {
										Date date = new Date(isodate[0]);
										((TextView) v).setText(date
												.toStringDate());
										// One listener serves both fields; the identity of the
										// tapped view decides which bound is replaced.
										if (v == from)
											start_ = date;
										else if (v == to)
											end_ = date;
									} catch (DateException e) {
										Dialogs.openError(getContext(),
												e.getLocalizedMessage());
									}
								}
							});
				}
			};
			from.setOnClickListener(listener);
			to.setOnClickListener(listener);
			selector_ = RangeSelector.SelectedRange;
		}
	}

	private void showDatePicker(final int linlayId) {
	}

	/**
	 * For every row, checks the checkbox only if it matches id, gives its parent a border, and
	 * sets the other views in the row to VISIBLE or GONE. An id matching no row unchecks and hides
	 * all of them.
	 */
	private void visible(int id) {
		for (int i = 0; i < controls.length; i++) {
			int cb = controls[i][0];
			final View linlay;
			int visibility;

			CheckBox checkbox = (CheckBox) findViewById(cb);
			visibility = cb == id ? View.VISIBLE : View.GONE;
			checkbox.setChecked(visibility == View.VISIBLE);
			linlay = (View) checkbox.getParent();
			if (visibility == View.VISIBLE) {
				linlay.setBackgroundResource(R.drawable.mirerix_thin_border);
			} else {
				QuickUtil.setBackground(linlay, null);
			}

			for (int j = 1; j < controls[i].length; j++) {
				QuickUtil.setVisibility(this, visibility,
						new int[] { controls[i][j] });
			}
		}
	}

	public void previous() {
		shift(false);
	}

	public void next() {
		shift(true);
	}

	/**
	 * Moves the selection in place by one period. AllAvailable does nothing, and the month and
	 * year modes change only start_. The range mode moves both ends by diff days, the value
	 * end_.difference(start_) returns.
	 */
	private void shift(boolean next) {
		switch (selector_) {
		case AllAvailable:
			break;
		case SelectedDay:
			start_.addDays(next ? 1 : -1);
			end_.addDays(next ? 1 : -1);
			break;
		case SelectedWeek:
			start_.addDays(next ? 7 : -7);
			end_.addDays(next ? 7 : -7);
			break;
		case SelectedMonth:
			start_.addMonths(next ? 1 : -1);
			break;
		case SelectedYear:
			start_.addYears(next ? 1 : -1);
			break;
		case SelectedRange:
			int diff = end_.difference(start_);
			start_.addDays(next ? diff : -diff);
			end_.addDays(next ? diff : -diff);
			break;
		}
	}
}
