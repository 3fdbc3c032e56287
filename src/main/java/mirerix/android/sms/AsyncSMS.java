/*
 * Sends one SMS off the UI thread: doInBackground expects exactly two parameters, a phone number
 * and a message, and passes them to SMS.sendSMS; any other count does nothing.
 */
package mirerix.android.sms;

import android.content.Context;
import android.os.AsyncTask;

import mirerix.visualization.AbstractActivity;

import welronia.visualization.Dialogs;

public class AsyncSMS extends AsyncTask<Object, Long, Void>
{
	private Context activity_ = null;
	
	public AsyncSMS(Context context)
	{
		activity_ = context;
	}
	
	@Override
	protected Void doInBackground(Object... params)
	{
		try
		{
			if (params != null && params.length == 2)
			{
				String phone = (String)params[0];
				String message = (String)params[1];
				
				SMS sms = new SMS(activity_);
				sms.sendSMS(phone, message);
			}
		}
		catch (final Exception e)
		{
			// Any exception, including a ClassCastException when either parameter is not a String,
			// is handed to the main activity as a pending task that opens an error dialog.
			AbstractActivity.setPendingTask((AbstractActivity)AbstractActivity.getMain(), new Runnable()
			{
				@Override
				public void run()
				{
					Dialogs.openError(AbstractActivity.getMain(), e.getLocalizedMessage());
				}
			});
		}
		return null;
	}
}
