/*
 * Brings the app's SQLite database up to the schema of the installed version. If the stored
 * version or build differs from the running one, a fresh temp database is built from the schema
 * script, the listed tables are copied in, and the temp file is renamed over the real one, with a
 * backup kept until the rename succeeds. Every path ends in epilog. epilog runs the schema on an
 * empty database, binds the result to SqliteResolver, and on first setup records the app row.
 */
package mirerix.android;

import android.content.ContentValues;
import android.content.Context;

import java.io.File;

import mirerix.MirerixException;
import mirerix.android.billing.InAppBillingActivity;
import mirerix.database.sqlite.SqliteDatabase;
import mirerix.database.sqlite.SqliteResolver;
import mirerix.database.sqlite.SqliteUtil;
import mirerix.logic.IApp;
import mirerix.logic.sqlite.SqliteApp;
import mirerix.logic.sqlite.SqliteEvent;
import mirerix.util.MemoryTable;

import welronia.visualization.Dialogs;

public class DatabaseUpgrader
{
	private static final String BACKUP_DB = "mirerix.android.backup.db";
	private static final String TEMP_DB = "mirerix.android.temp.db";
	/**
	 * Set only when the stored and current versions are equal; otherwise it stays 0 and passes
	 * epilog's build check.
	 */
	private int prevBuild_;
	
	Context context_ = null;
	SqliteDatabase sourcedb_ = null;
	SqliteDatabase tempdb_ = null;
	boolean recreate_ = false;

	/**
	 * A true recreate asks SqliteUtil for a fresh source database instead of opening the existing
	 * one.
	 */
	public DatabaseUpgrader(Context context, String dbname, boolean recreate) throws MirerixException
	{
		context_ = context;
		recreate_ = recreate;
		sourcedb_ = SqliteUtil.createDatabase(context, dbname, recreate);
	}
	
	/**
	 * Returns true only when the database file was actually replaced. For example, stored version
	 * 2.1 against running 2.2 upgrades. Equal versions with builds 41 and 42 also upgrade. Equal
	 * versions and builds, or no App row at all, only run epilog and return false.
	 */
	public boolean upgrade(String script, String[] tables) throws MirerixException
	{
		ContentValues values = getApp();
		// Check MIRERIX DB version.
		if (values == null)
		{
			// Perhaps, never installed or uninstalled or manually deleted.
			epilog(script, sourcedb_);
			return false;
		}
		String prevVersion = values.getAsString(IApp.Columns.AppVersion.name());
		String currVersion = QuickUtil.getAppVersion(context_);
		boolean upgrade = false;
		if (prevVersion != null)
		{
			if (prevVersion.equals(currVersion) == false)
				upgrade = true;
			else // Gotta break the tie!
			{
				// Integer.parseInt throws NumberFormatException if the stored build is missing or
				// not numeric.
				prevBuild_ = Integer.parseInt(values.getAsString(IApp.Columns.AppBuild.name()));
				int currBuild = QuickUtil.getAppBuild(context_);
				if (prevBuild_ != currBuild) upgrade = true;
			}
		}
		if (upgrade == false)
		{
			epilog(script, sourcedb_);
			return false;
		}

		// Create the temp db.
		tempdb_ = getTempDatabase(context_, script);
		tempdb_.refresh();
		try
		{
			SqliteEvent.createDefaultEvent(tempdb_);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// Sync the temp db with the real db.
		SqliteUtil.sync(sourcedb_, tempdb_, tables, true, false, null);
		
		// Close both databases before replacing the file.
		sourcedb_.getRawDb().close();
		tempdb_.getRawDb().close();

		// Rename temp db to the real db.
		File srcfile = new File(sourcedb_.getRawDb().getPath());
		File tmpfile = new File(tempdb_.getRawDb().getPath());
		// The old file is moved to BACKUP_DB first. If the temp file cannot take its name, the
		// backup is renamed back and reopened, and the upgrade reports false.
		File bakfile = new File(srcfile.getParent(), BACKUP_DB);
		bakfile.delete();
		srcfile.renameTo(bakfile);
		srcfile.exists();
		tmpfile.exists();
		if (tmpfile.renameTo(srcfile) == false)
		{
			Dialogs.openError(context_, "Could not rename " + tmpfile + " to " + srcfile);
			bakfile.renameTo(srcfile);
			sourcedb_ = SqliteUtil.createDatabase(context_, srcfile.getName(), false);
			epilog(script, sourcedb_);
			return false;
		}
		bakfile.delete();
		tmpfile.exists();
		srcfile.exists();
		
		// Create the new db.
		sourcedb_ = SqliteUtil.createDatabase(context_, srcfile.getName(), false);
		SqliteResolver.setDatabase(SqliteResolver.URI, context_.getContentResolver(), sourcedb_);
		// Current db is now updated to a new version and is synced with current database.
		
		new SqliteApp(context_).setApp();
		epilog(script, sourcedb_);
		return true;
	}
	
	/**
	 * Returns the first App row for Global.APP_ID, or null when there is none or the query fails
	 * for any reason.
	 */
	private ContentValues getApp()
	{
		ContentValues values = null;
		try
		{
			MemoryTable mt = SqliteUtil.fetchAll(sourcedb_, "SELECT * FROM App WHERE AppId='" + Global.APP_ID + "'");
			ContentValues vv[] = SqliteUtil.toContentValues(mt);
			if (vv == null || vv.length == 0)
				;
			else
				values = vv[0];
		}
		catch (Exception e)
		{
			// Any failure is treated as no app record.
		}
		return values;
	}
	
	public SqliteDatabase getDatabase()
	{
		return sourcedb_;
	}
	
	/**
	 * The schema script runs only when the opened database has no tables.
	 */
	private SqliteDatabase getTempDatabase(Context activity, String script) throws MirerixException
	{
		SqliteDatabase database = SqliteUtil.createDatabase(activity, TEMP_DB, true);
		// Create db only if not exist.
		if (database.getTableNames(false).length == 0)
		{
			database.runScript(script, true);
			database.refresh();
		}
		return database;
	}

	/**
	 * Runs on every exit from upgrade. A database with no tables gets the schema, a default event,
	 * the App record and the event index, while a populated one is only bound to the resolver. The
	 * licence check inside applies when prevBuild_ is at or below the threshold, which is always
	 * the case when no earlier build was read. It then marks the app PRO if the stored AppData
	 * contains "pro".
	 */
	private void epilog(String script, SqliteDatabase database_) throws MirerixException
	{
		boolean setupApp = false;
		if (database_.getTableNames(false).length == 0)
		{
			database_.runScript(script, true);
			database_.refresh();
			setupApp = true;
			SqliteEvent.createDefaultEvent(sourcedb_);
		}
		SqliteResolver.setDatabase(SqliteResolver.URI, context_.getContentResolver(), database_);
		if (setupApp)
		{
			SqliteApp app = new SqliteApp(context_);
			app.setApp();
			if (prevBuild_ <= 20140310)
			{
				ContentValues values = app.getApp();
				String appData = values.getAsString(IApp.Columns.AppData.name());
				if (appData != null)
					if (appData.indexOf("pro") >= 0)
						InAppBillingActivity.makePRO(context_);
			}
			try
			{
				SqliteEvent.createDevaultEventIndex(context_, sourcedb_);
			}
			catch (Exception e)
			{
			}
		}
	}
}
