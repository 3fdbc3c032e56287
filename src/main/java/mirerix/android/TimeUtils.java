/*
 * Static helpers that format the span between two timestamps, shift a date back 30 days, and turn
 * database rows from an Android Cursor or a MemoryTable into an array of ContentValues, one per
 * row. Date parse failures are swallowed, so callers get an empty string or null instead of an
 * exception, and both converters return null for null input.
 */
package mirerix.android;

import android.content.ContentValues;
import android.database.Cursor;

import java.sql.Types;
import java.util.Vector;

import mirerix.type.TypeMap;
import mirerix.util.Date;
import mirerix.util.DateException;
import mirerix.util.MemoryTable;

public abstract class TimeUtils {

	private TimeUtils() {

	}

	public static final String getDifferenceDetweenTime(String checkIn,
			String checkOut) {
		// Stays empty when either timestamp fails to parse.
		String s = "";
		try {
			Date in = new Date(checkIn);
			Date out = new Date(checkOut);

			int diff = (int) (out.millis() - in.millis());

			// Hours are not zero-padded and neither are minutes: 5,400,000 ms gives 90 minutes and
			// "1:30", while 65 minutes gives "1:5".
			int min = diff / 1000 / 60;
			s = String.valueOf(min / 60) + ":" + min % 60;
		} catch (DateException e) {
			// nothing
		}

		return s;
	}

	public static final String getDateBefor30Days(String fromDate) {
		// Stays null when the input fails to parse.
		String s = null;
		try {
			Date from = new Date(fromDate);
			from.addDays(-30);
			// Only the date part is returned, so any time of day in the input is dropped.
			s = from.toStringDate();
		} catch (DateException e) {
			// nothing
		}

		return s;
	}

	public static final ContentValues[] getContentValues(Cursor cursor) {
		if (cursor != null) {
			String[] columnNames = cursor.getColumnNames();
			Vector v = new Vector();
			// Iteration starts from the cursor's current position and leaves it past the last row;
			// the cursor is not closed here.
			while (cursor.moveToNext()) {
				ContentValues values = new ContentValues();
				for (int i = 0; i < columnNames.length; i++) {
					int columnIndex = cursor.getColumnIndex(columnNames[i]);
					// Keys are lowercased, while the column index is still looked up by the
					// original name.
					String name = columnNames[i].toLowerCase();
					switch (cursor.getType(i)) {
					case Cursor.FIELD_TYPE_FLOAT:
						values.put(name, cursor.getFloat(columnIndex));
						break;
					case Cursor.FIELD_TYPE_INTEGER:
						values.put(name, cursor.getInt(columnIndex));
						break;
					case Cursor.FIELD_TYPE_STRING:
						values.put(name, cursor.getString(columnIndex));
						break;
					case Cursor.FIELD_TYPE_BLOB:
						values.put(name, cursor.getBlob(columnIndex));
						break;
					// Null columns still get a key, holding whatever getString returns for them.
					case Cursor.FIELD_TYPE_NULL:
						values.put(name, cursor.getString(columnIndex));
						break;
					default:
						break;
					}
				}
				v.add(values);
			}
			return (ContentValues[]) v.toArray(new ContentValues[0]);
		} else
			return null;
	}

	public static final ContentValues[] getContentValues(MemoryTable mt) {
		if (mt != null) {
			String[] columnNames = mt.getColumnNames();
			Vector v = new Vector();

			for (int row = 0; row < mt.rowCount(); row++) {
				Object[] fetchedrow = mt.fetch(row);

				ContentValues values = new ContentValues();
				for (int i = 0; i < columnNames.length; i++) {
					int columnIndex = mt.getColumnIndex(columnNames[i]);
					// The JDBC type code drives the conversion, but INTEGER, FLOAT and BLOB values
					// are cast straight to String, so they must already be held as strings or the
					// cast throws; types not listed are left out of the row.
					switch (TypeMap.getJdbcType(mt.getColumnType(i))) {
					case Types.CHAR:
					case Types.VARCHAR:
						values.put(columnNames[i],
								((String) fetchedrow[columnIndex]));
						break;
					case Types.INTEGER:
						values.put(columnNames[i],
								((String) fetchedrow[columnIndex]));
						break;
					case Types.FLOAT:
						values.put(columnNames[i],
								((String) fetchedrow[columnIndex]));
						break;
					case Types.DATE:
					case Types.TIME:
					case Types.TIMESTAMP:
						// Date and time values are stored as text, with null becoming an empty
						// string.
						String s = (fetchedrow[columnIndex] != null ? fetchedrow[columnIndex]
								.toString() : "");
						values.put(columnNames[i], s);
						break;
					case Types.BLOB:
						values.put(columnNames[i],
								((String) fetchedrow[columnIndex]));
						break;
					default:
						break;
					}
				}
				v.add(values);
			}
			return (ContentValues[]) v.toArray(new ContentValues[0]);
		} else
			return null;
	}
}
