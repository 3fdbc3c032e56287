/*
 * Runs on a background thread to empty the local SQLite tables for tracks, messages, events,
 * participants, attendance, cards, devices, users and people inside one transaction. It then
 * re-registers the app and, when a user id was given, writes that user's device record.
 * doInBackground stores any failure text in err_. onPostExecute then runs on the UI thread and
 * shows either that error or a success dialog on the top activity. The transaction end always runs
 * in finally, but commit is reached only when every step succeeds.
 */
package mirerix.logic;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import mirerix.MirerixException;
import mirerix.android.AndroidDevice;
import mirerix.android.Global;
import mirerix.database.sqlite.SqliteResolver;
import mirerix.visualization.AbstractActivity;

import welronia.visualization.Dialogs;

public class CleanUser extends AsyncTask {
	/**
	 * Set only by doInBackground and read afterwards by onPostExecute; null means success.
	 */
	private String err_ = null;
	private String userid_ = null;
	
	private Context context_ = null;
	private ContentResolver cr_ = null;
	
	public CleanUser(Context context, String userid) {
		userid_ = userid;
		context_ = context;
		// The resolver is captured here, on the creating thread, so doInBackground only reuses it.
		cr_ = context.getContentResolver();
	}

	@Override
	protected void onPostExecute(Object result) {
		if(err_ != null) {
			Dialogs.openError(AbstractActivity.getTop(), err_);
		}
		else {
			Dialogs.openInfo(AbstractActivity.getTop(), "All users are cleaned up successfully.");
		}
		
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(Object... params) {
    	try {
    		// Opens the transaction that commit closes below; an early return or exception skips
    		// commit, and the finally block still ends it.
    		SqliteResolver.begin(SqliteResolver.URI, cr_);
    		
    		int n = 0;

    		// Each removeAll result is added into n, so a nonzero return from any single table
    		// makes the sum nonzero.
    		n += SqliteResolver.removeAll(SqliteResolver.URI, cr_, "Track");
    		n += SqliteResolver.removeAll(SqliteResolver.URI, cr_, "Message");
    		
    		n += SqliteResolver.removeAll(SqliteResolver.URI, cr_, "Event");
    		n += SqliteResolver.removeAll(SqliteResolver.URI, cr_, "Participant");
    		n += SqliteResolver.removeAll(SqliteResolver.URI, cr_, "Attend");
    		
    		n += SqliteResolver.removeAll(SqliteResolver.URI, cr_, "Card");
    		
    		n += SqliteResolver.removeAll(SqliteResolver.URI, cr_, "Device");
    		n += SqliteResolver.removeAll(SqliteResolver.URI, cr_, IUsers.TABLE_NAME);
    		n += SqliteResolver.removeAll(SqliteResolver.URI, cr_, "People");
    		// Any nonzero total sets err_ and returns before commit, so the app and device records
    		// below are not written.
    		if(n > 0) {
    			err_ = "Failed to clean users.";
    			return null;
    		}

    		BusinessLogic acc = new BusinessLogic(context_, Global.ConnectionKey);
    		acc.setApp();

    		// With a null userid only the app record is restored and no device record is written.
    		if(userid_ != null) {
    			Device devacc = new Device(context_, null, Global.ConnectionKey);
    			devacc.setDevice(userid_, Global.APP_ID, AndroidDevice.DeviceSpec, false);
    		}
    		
    		// Clears the in-memory login state so the rest of the app sees no current user or
    		// admin device.
    		Global.UserId = null;
    		Global.IsAdminDevice = false;
    		
    		SqliteResolver.commit(SqliteResolver.URI, cr_);
		}
		catch(Exception e) {
			// Falls back to toString when the exception has no localized message, so the dialog
			// never receives null text.
			err_ = e.getLocalizedMessage();
			if(err_ == null)
				err_ = e.toString();
		}
		finally {
			// Errors from ending the transaction are swallowed so they cannot replace an earlier
			// err_.
			try{SqliteResolver.end(SqliteResolver.URI, cr_);}catch(MirerixException e){}
		}

		return null;
	}
}
