/*
 * Holds a Date in an EditText and opens a picker on touch instead of relying on typed input. A
 * touch release opens a date or date-time picker, or a time picker when only time is wanted. The
 * picked value is stored through setDate, which shows it formatted. setText parses incoming text
 * into a Date, and getText returns the stored Date's string rather than the shown text.
 */
package mirerix.android.widget;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import mirerix.android.QuickUtil;
import mirerix.android.attendance.R;
import mirerix.util.Date;
import mirerix.util.DateException;

public class DateTimeWidget extends EditText {
	private Context context_;
	/**
	 * The stored value; null means the field is empty.
	 */
	private Date date_ = null;
	/**
	 * The date picker is used unless only time is wanted; showTime_ also decides whether that
	 * picker offers a time.
	 */
	private boolean showDate_ = true;
	private boolean showTime_ = true;
	/**
	 * Passed to the picker as its start value when non-null.
	 */
	private Date startDate_ = null;

	public DateTimeWidget(Context context) {
		super(context);
		init(context);
	}

	public DateTimeWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DateTimeWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		context_ = context;

		setBackgroundResource(R.drawable.mirerix_thin_border);
		setCompoundDrawables(null, null, QuickUtil.getDrawableFromResourceId(
				context_, android.R.drawable.ic_menu_my_calendar), null);
		// Returns true for every event, so the touch is consumed here and only the release acts.
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				final int act = event.getAction();
				if (act == MotionEvent.ACTION_UP) {
					if (showDate_ || !showTime_)
						setDatePickerDate(
								context_,
								"Set Date",
								startDate_ != null ? startDate_.toString()
										: null, showTime_);
					else
						QuickUtil.setTimePickerTime(context_, "Enter Time",
								view);
				}
				return true;
			}
		});
	}

	/**
	 * Calls super.setText directly so the text is shown as formatted and not parsed again by the
	 * overridden setText.
	 */
	public final void setDate(Date date) {
		this.date_ = date;
		if (date_ == null)
			super.setText("", BufferType.EDITABLE);
		else
			super.setText(date_.toFormatedDate(true, true, false),
					BufferType.EDITABLE);
	}

	public Date getDate() {
		return date_;
	}

	public void setDateTimeOption(boolean showDate, boolean showTime) {
		showDate_ = showDate;
		showTime_ = showTime;
	}

	/**
	 * The picker starts from date_, or from now when empty, and writes its result into isodate[0].
	 * An unparsable result falls back to now, and seconds are dropped, e.g. 14:07:33 becomes
	 * 14:7:0. A successful store clears any error shown on the field.
	 */
	private final void setDatePickerDate(Context context, String title,
			String startDate, boolean displayTime) {
		Date temp = date_;
		if (temp == null)
			temp = new Date();
		final String[] isodate = new String[] { temp.toString() };

		QuickUtil.openDateTimePicker(context, title, isodate, startDate,
				displayTime, new Runnable() {
					@Override
					public void run() {
						Date date = new Date();
						try {
							date = new Date(isodate[0]);
						} catch (DateException e) {
						}
						int year = date.getYear();
						int monthOfYear = date.getMonth();
						int dayOfMonth = date.getDay();
						int hour = date.getHour();
						int minute = date.getMinute();

						try {
							date_ = new Date(year + "-" + monthOfYear + "-"
									+ dayOfMonth + " " + hour + ":" + minute
									+ ":0");
							setDate(date_);
							DateTimeWidget.this.setError(null);
						} catch (DateException e) {
						}
					}
				});

	}

	/**
	 * Null clears the date and "$now" means the current moment. Text that fails to parse blanks
	 * the field but leaves date_ as it was.
	 */
	@Override
	public void setText(CharSequence text, BufferType type) {
		try {
			if (text == null)
				setDate(null);
			else {
				Date dt;
				if (text.equals("$now"))
					dt = new Date();
				else
					dt = new Date(text.toString());
				setDate(dt);
			}
		} catch (DateException e) {
			super.setText("", BufferType.EDITABLE);
		}
	}

	/**
	 * Builds a new builder from date_'s string each call, so edits to the returned value do not
	 * change the widget.
	 */
	@Override
	public Editable getText() {
		String s = date_ != null ? date_.toString() : "";
		return new SpannableStringBuilder(s);
	}
}
