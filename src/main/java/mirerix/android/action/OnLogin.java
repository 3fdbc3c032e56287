package mirerix.android.action;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import mirerix.android.Action;
import mirerix.android.Global;
import mirerix.database.sqlite.SqliteDatabase;
import mirerix.database.sqlite.SqliteResolver;
import mirerix.database.sqlite.SqliteUtil;
import mirerix.service.util.StubManager;

import welronia.visualization.Dialogs;

/**
 *  Checks the connection key and the database structure after a login and
 *  switches to admin mode, or logs out on failure.
 */
public class OnLogin extends AsyncTask
{					
	private Context activity_ = null;
	private String key_ = null, errmsg_ = null, script_ = null;
	
	public OnLogin(Activity activity, String key, String script)
	{
		activity_ = activity;
		key_ = key;
		script_ = script;		
	}

	@Override
	protected Object doInBackground(Object... arg0) 
	{
		// A null or blank key fails before any remote call. Setting errmsg_ makes onPostExecute
		// show the error and log out.
		if ( key_ == null || key_.trim().length() == 0 )
		{
			errmsg_ = "This account is not setup to use the SoAttendance software";
			return null;
		}		
		
		// Both remote checks get the trimmed key, so whitespace around the stored key has no
		// effect.
		key_ = key_.trim();
		// Check if the key has an entry on the connection server
		try 
		{ 
			// The key must be found on the connection server before the structure is queried with
			// it. An exception from either step becomes errmsg_ instead of leaving the task.
			checkKeyFound(key_); 
			checkCreateAndSyncDatabase(activity_, key_, script_); 
		}
		catch (Exception e) { errmsg_ = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString(); }
		
		return null;
	}
	
	/**
	 * Called once the background thread has finished execution.
	 */
	@Override
	protected void onPostExecute(Object result)
	{
		// Runs on the UI thread after doInBackground. errmsg_ is set only there, so non-null means
		// a check failed.
		if ( errmsg_ != null )
		{
			Dialogs.openError(activity_, errmsg_); 
			// Go back to the top level and wipe out settings related to execution
			new Action("logout").execute();
		}
	    else
	    {
	    	// Admin mode is granted only when both checks finished without an exception.
	    	Global.IsMirerixAdmin = true;	// This is true in the end of login
	    	Global.MainMenu.adminMode(true);
	    }
			
		super.onPostExecute(result);
	}
	
	@Override
	protected void onPreExecute() 
	{
		 super.onPreExecute();
	}
	
	/**
	 * Looks for connection keys in the database. Ensures whether or not such
	 * keys are found.
	 * @param key
	 * @throws Exception
	 */
	static public final void checkKeyFound(String key) throws Exception
	{
		// Only a result of exactly 1 counts as found; any other value throws.
		boolean hasEntry = StubManager.getConnectionStub().hasEntry(StubManager.USERID, "", key) == 1;		
		if ( !hasEntry )
			throw new Exception("The connection key to the database '" + key + "' was not found. This usually means that the database is not setup for this connection.");
	}		
	
	/**
	 * Ensures that the local database structure is equivalent to the remote database
	 * structure. If the remote database has no tables, the script is run to create them;
	 * if the structures differ, an exception is thrown.
	 * @param context
	 * @param key
	 * @throws Exception
	 */
	static public final void checkCreateAndSyncDatabase(Context context, String key, String script) throws Exception
	{		
		byte []query = StubManager.connectQuery(key);		
		String []tables = StubManager.getQueryStub().getTableNames(query);	// Will return the tables in remote database
		// An empty remote database counts as new. The script, if given, creates the tables, and
		// the structure comparison is skipped.
		if ( tables.length == 0 )
		{				
			// Run the script if it exists
			if ( script != null )
				StubManager.runscript(key, script);					// If tables do not exist, run the scripts to create the tables
			
			return;
		}
		
		SqliteDatabase db = SqliteResolver.getDatabase(SqliteResolver.URI, context.getContentResolver());
		// Any table difference at all aborts, so rows are never synced between differing
		// structures.
		if ( SqliteUtil.getTableDiff(db, query).length != 0 )
			throw new Exception("The structure of local and remote database has changed. Therefore the data could not be synced. You will now be logged out.");
	}

	public static void syncAll(final Context context, SqliteDatabase db, final String key)
	{
		AsyncTask action = new AsyncTask()
		{
			private String errmsg_ = null;
			
			@Override
			protected void onPostExecute(Object result)
			{
				if ( errmsg_ != null )
					Dialogs.openError(context, errmsg_);
				
				super.onPostExecute(result);
			}

			@Override
			protected Object doInBackground(Object... params)
			{
				try
				{
					byte []query = StubManager.connectQuery(key);					
					StubManager.getQueryStub().getTableNames(query);					
				}
				catch (Exception e)
				{
					// The suffix tells the user the whole operation did not complete.
					errmsg_ = e.getLocalizedMessage() + ". Operation could not be completed.";
				}
				
				return null;
			} 				
		};
		
		// The task is passed to openConfirmation and is not executed here.
		Dialogs.openConfirmation(context, "Would you like to sync all data with online database.", action);
	}
}
