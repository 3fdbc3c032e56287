/*
 * Reads and updates Map table rows through the content resolver, with SqliteResolver running the
 * SQL and returning MemoryTable results. getMapDetails loads one row as ContentValues and is the
 * starting point for two other methods: checkValidMap compares that row with a file on disk, and
 * deleteMap removes the file and then marks the row deleted through merge.
 */
package mirerix.logic.sqlite;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;

import java.util.ArrayList;

import mirerix.MirerixException;
import mirerix.android.QuickUtil;
import mirerix.database.sqlite.SqliteResolver;
import mirerix.database.sqlite.SqliteUtil;
import mirerix.file.FileSystem;
import mirerix.logic.IMap;
import mirerix.util.MemoryTable;

/**
 * Map table access through the content resolver. Every method rethrows failures as a
 * MirerixException that carries only the original message.
 */
public class SqliteMap implements IMap
{

	/**
	 * Taken from the Context in the constructor and shared by every query and merge in the class.
	 */
	private ContentResolver cr_;

	public SqliteMap(Context context)
	{
		cr_ = context.getContentResolver();
	}
	
	/**
	 * Returns the ids of rows with Status 'A' whose bounding box holds the point, in MapId order;
	 * an empty list means no map matched.
	 */
	public ArrayList<String> findMapFor(double latitude, double longitued)
			throws MirerixException
	{
		ArrayList<String> arrayList_ = new ArrayList<String>();
		try
		{

			String where = "WHERE Status = 'A' ORDER BY MapId";

			// the bounding box columns are read from each row
			MemoryTable mt = SqliteResolver.fetchAll(SqliteResolver.URI, cr_,
					"SELECT * FROM Map " + where);

			for (int i = 0; i < mt.rowCount(); i++)
			{

				Object[] row = mt.fetch(i);
				String mapid = (String) row[mt.getColumnIndex(Columns.MapId
						.name())];
				// The edges are stored as strings and parsed here; a non-numeric value throws, and
				// the catch rethrows it as MirerixException.
				double left = Double
						.parseDouble((String) row[mt
								.getColumnIndex(Columns.LeftLong.name())]);
				double right = Double
						.parseDouble((String) row[mt
								.getColumnIndex(Columns.RightLong.name())]);
				double top = Double
						.parseDouble((String) row[mt
								.getColumnIndex(Columns.TopLat.name())]);
				double bottom = Double
						.parseDouble((String) row[mt
								.getColumnIndex(Columns.BottomLat.name())]);

				// Argument order matters: the point's x (longitude) and y (latitude), then left,
				// right, top, bottom.
				boolean ok = QuickUtil.boundingBoxContains(longitued,
						latitude, left, right, top, bottom);
				if (ok)
				{
					arrayList_.add(mapid);
				}
			}

			return arrayList_;

		}
		catch (Exception e)
		{
			throw new MirerixException(e.getLocalizedMessage());
		}
	}

	
	/**
	 * With active false the whole WHERE clause is dropped, so every row comes back and there is no
	 * ORDER BY.
	 */
	public ArrayList<String> getMapIds(boolean active)
			throws MirerixException
	{

		ArrayList<String> arrayList_ = new ArrayList<String>();
		try
		{
			String where = "WHERE Status = '" + Constants.Status_ACTIVE
					+ "' ORDER BY MapId ";

			if (!active)
			{
				where = "";
			}

			MemoryTable mt = SqliteResolver.fetchAll(SqliteResolver.URI, cr_,
					"SELECT MapId FROM Map " + where);

			for (int i = 0; i < mt.rowCount(); i++)
			{
				arrayList_.add(mt.fetch(i)[0].toString());
			}

			return arrayList_;

		}
		catch (Exception e)
		{
			throw new MirerixException(e.getLocalizedMessage());
		}
	}

	/**
	 * Returns the first matching row, or null when none matches; with active true the row must
	 * also have the active status.
	 */
	public ContentValues getMapDetails(String mapid, boolean active)
			throws MirerixException
	{

		try
		{
			ContentValues values = null;

			String and = " AND Status='" + Constants.Status_ACTIVE
					+ "'";
			String sql = "SELECT * FROM Map WHERE MapId = "
					+ DatabaseUtils.sqlEscapeString(mapid);

			if (active)
			{
				sql += and;
			}

			MemoryTable mt = SqliteResolver.fetchAll(SqliteResolver.URI, cr_,
					sql);
			if (mt != null)
			{
				ContentValues[] values1 = SqliteUtil.toContentValues(mt);
				if (values1 != null && values1.length != 0)
				{
					values = values1[0];
				}
			}
			return values;
		}
		catch (MirerixException ex)
		{
			throw new MirerixException(ex.getLocalizedMessage());
		}

	}

	public void merge(String mapid, ContentValues values)
			throws MirerixException
	{
		// A null mapid leaves values as given; deleteMap relies on this because its values already
		// carry MapId from getMapDetails.
		if (mapid != null)
		{
			values.put(Columns.MapId.name(), mapid);
		}

		SqliteResolver
				.merge(SqliteResolver.URI, cr_, TABLE_NAME, values);

	}

	/**
	 * Checks in order and throws at the first failure: the row exists whatever its status, the
	 * file exists, its name matches Filename, Size is set, and Size equals the file's length.
	 * Example: Size '2048' with a 2000-byte file fails as not downloaded completely.
	 */
	public void checkValidMap(String filepath, String mapid)
			throws MirerixException
	{

		try
		{
			ContentValues values = getMapDetails(mapid, false);
			if (values == null)
			{
				throw new MirerixException("No map found for country '" + mapid
						+ "'");
			}

			// A negative size stands for a missing file.
			long fileSize = FileSystem.getFileSize(filepath);
			if (fileSize < 0)
			{
				throw new MirerixException("File not found: " + filepath);
			}

			String filename = values.getAsString(Columns.Filename.name());
			String name = values.getAsString(Columns.MapName.name());
			String filenameOnly = FileSystem.getFilenameOnly(filepath);

			if (!filename.equals(filenameOnly))
			{
				throw new MirerixException("This file is not for " + name);
			}

			String s = values.getAsString(Columns.Size.name());
			if (s == null)
			{
				throw new MirerixException(
						"Could not determine file size. This map have to be re-downloaded.");
			}
			long size = Long.parseLong(s);
			if (fileSize != size)
			{
				throw new MirerixException("This map is not downloaded completely.");
			}

		}
		catch (Exception ex)
		{
			throw new MirerixException(ex.getLocalizedMessage());
		}

	}

	/**
	 * Returns false without throwing when the row or the file is missing. Example: basedir 'maps'
	 * and Filename 'north' give the path 'maps/north.map'.
	 */
	public boolean deleteMap(String basedir, String mapid)
			throws MirerixException
	{

		try
		{
			boolean ok = false;

			ContentValues values = getMapDetails(mapid, false);
			if (values == null)
			{
				return false;
			}

			String filename = values.getAsString(Columns.Filename.name());
			String name = values.getAsString(Columns.MapName.name());
			String filepath = basedir + "/" + filename + ".map";

			if (FileSystem.getFileSize(filepath) < 0)
			{
				return false;
			}

			// The row is marked deleted only after the file is removed; if merge then fails, the
			// exception is rethrown with the file already gone.
			ok = FileSystem.deleteFile(filepath);
			if (ok)
			{
				values.put(Columns.Status.name(), Constants.Status_DELETED
						.toString());
				merge(null, values);
			}

			return ok;

		}
		catch (Exception ex)
		{
			throw new MirerixException(ex.getLocalizedMessage());
		}

	}

}
