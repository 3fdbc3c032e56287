/*
 * Stores an Android context and an optional connect string, then passes both to StubManager along
 * with an AsyncTask callback. The default callback does no background work and shows a short toast
 * in its post-execute step.
 */
package mirerix.service.util;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import mirerix.MirerixException;

public class MirerixUtil
{
	private String connectString_ = null;
	private Context context_ = null;

	private AsyncTask callback_ = new AsyncTask()
	{
		protected void onPostExecute(Object result)
		{
			Toast.makeText(context_, "Connected to MIRERIX.", Toast.LENGTH_SHORT).show();
			super.onPostExecute(result);
		}

		protected Object doInBackground(Object[] params)
		{
			return null;
		}
	};

	public MirerixUtil(Context context, String connectString) throws MirerixException
	{
		context_ = context;
		connectString_ = connectString;
	}

	/**
	 * Call before connect to replace the default toast task; connect reads the field at call time.
	 */
	public void setCallback(AsyncTask callback)
	{
		callback_ = callback;
	}

	public void connect() throws MirerixException
	{
		// A null connect string skips setConnectString, but connect still runs.
		if (connectString_ != null)
		{
			StubManager.setConnectString(connectString_, "");
		}

		StubManager.connect(context_, true, true, callback_);
	}
}
