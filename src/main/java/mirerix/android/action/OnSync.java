package mirerix.android.action;

import android.content.Context;
import android.os.AsyncTask;

import mirerix.MirerixException;
import mirerix.android.Global;
import mirerix.database.sqlite.SqliteDatabase;
import mirerix.database.sqlite.SqliteResolver;
import mirerix.database.sqlite.SqliteUtil;
import mirerix.service.util.StubManager;

import welronia.visualization.Dialogs;

/**
 *  Checks the connection key and database structure in the background and then
 *  synchronizes the given tables between the local and remote database.
 */
public class OnSync extends AsyncTask
{		
	/**
	 * Error message from the background thread, if any.
	 */
	private String error_ = null;
	
	/**
	 * To show modal messages.
	 */
	private Context context_;
	
	/**
	 * Key to associate this record with.
	 */
	private String key_;
	
	/**
	 * Tables to synchronize.
	 */
	private String []tables_;
	
	/**
	 * Using this flag to indicate whether local database has to be synchronized
	 * with remote.
	 */
	private boolean remoteToLocal_;
	
	/**
	 * Using this flag to indicate whether remote database should be updated with
	 * content of local database.
	 */
	private boolean localToRemote_;
	
	/**
	 * Sql script to run in case tables have not yet been created.
	 */
	private String script_;
	
	/**
	 * Initialize the settings.
	 * @param context
	 * @param key
	 * @param tables
	 * @param remoteToLocal
	 * @param localToRemote
	 */
	public OnSync(Context context, String key, String []tables, 
		   boolean remoteToLocal, boolean localToRemote, String script)
	{
		// tables_ keeps the caller's array reference, so later changes to that array change what
		// gets synced.
		context_ = context;
		key_ = key;
		tables_ = tables;
		remoteToLocal_ = remoteToLocal;
		localToRemote_ = localToRemote;
		script_ = script;
	}
	
	@Override
	protected Object doInBackground(Object... arg0) 
	{
		try 
		{ 
			// The key must exist before anything else. Its exception skips the structure check and
			// suppresses the sync in onPostExecute.
			checkKeyFound(key_);

			// The script, if given, creates the tables of an empty remote database; otherwise the
			// structures are compared.
			checkCreateAndSyncDatabase(context_, key_, script_); 
		}
		catch (Exception e) 
		{ 
			Dialogs.openError(context_, e.getLocalizedMessage()); 
			error_ = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString();
		}
		
		return null;
	}
	
	/**
	 * Called once the background thread has finished execution.
	 */
	@Override
	protected void onPostExecute(Object result)
	{
		// Runs on the UI thread. The sync happens only if nothing in doInBackground threw.
		if ( error_ == null )
		{
			// Synchronize the requested tables
			try
			{
				// The resolver comes from Global.CurrentContext, not context_. The direction flags
				// are passed through unchanged.
				SqliteResolver.sync(SqliteResolver.URI, 
									Global.CurrentContext.getContentResolver(), key_, 
									tables_, remoteToLocal_, localToRemote_, true);
			}
			catch (MirerixException e) 
			{ 
				Dialogs.openError(context_, e.getLocalizedMessage()); 
				error_ = e.getLocalizedMessage();
			}
		}
			
		super.onPostExecute(result);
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
				StubManager.runscript(key, script);													// If tables do not exist, run the scripts to create the tables
			
			return;
		}
		
		SqliteDatabase db = SqliteResolver.getDatabase(SqliteResolver.URI, context.getContentResolver());
		// Any table difference at all aborts the sync.
		if ( SqliteUtil.getTableDiff(db, query).length != 0 )
			throw new Exception("The structure of local and remote database has changed. Therefore the data could not be synced. You will now be logged out.");
	}	
}
