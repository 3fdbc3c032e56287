package mirerix.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

/** The date fields as the event screens set them. */
public class DateTest {

	private final TimeZone zone_ = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone_);
	}

	/** A zone in which the clock now reads after noon, where the slip showed. */
	private static void useAfternoonZone() {
		for (int offset = -12; offset <= 14; offset++) {
			TimeZone zone = TimeZone.getTimeZone(String.format("GMT%+03d:00", offset));
			if (Calendar.getInstance(zone).get(Calendar.AM_PM) == Calendar.PM) {
				TimeZone.setDefault(zone);
				return;
			}
		}
	}

	@Test
	public void setHourKeepsTheDayAfterNoon() throws Exception {
		useAfternoonZone();
		Date date = new Date(2020, 3, 10, 9, 30, 0);
		date.setHour(23);
		date.setMinute(59);

		assertEquals(10, date.getDay());
		assertEquals(23, date.getHour());
		assertEquals(10, date.getCalendar().get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void javaDateCarriesTheFieldsMillisecondsNotTheClocks() throws Exception {
		Date date = new Date(2020, 3, 10, 9, 30, 0);
		assertEquals(0, date.getJavaDate().getTime() % 1000);
	}

	@Test
	public void twelveHourTimeShowsNoonAndMidnightAsTwelve() throws Exception {
		assertEquals("12:05 PM", new Date(2020, 3, 10, 12, 5, 0).toString12HourTime());
		assertEquals("12:05 AM", new Date(2020, 3, 10, 0, 5, 0).toString12HourTime());
	}

	@Test
	public void compactDigitsAreADateAndMillisStayAnInstant() throws Exception {
		Date compact = new Date("20240315");
		assertEquals(2024, compact.getYear());
		assertEquals(3, compact.getMonth());
		assertEquals(15, compact.getDay());
		assertEquals(1970, new Date(20240315L).getYear());
	}
}
