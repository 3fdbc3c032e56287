/*
 * Does no background work, so its only effect is onPostExecute, which on the UI thread switches
 * the activity to full screen and hides the navigation bar.
 */
package mirerix.android;

import android.app.Activity;
import android.os.AsyncTask;

class FullScreenTask extends AsyncTask
{
	final FullScreenTimerTask timerTask;
	
	private final Activity activity;
	
	FullScreenTask(FullScreenTimerTask timerTask, Activity activity)
	{
		this.timerTask = timerTask;
		this.activity = activity;
	}
	
	@Override
	protected void onPostExecute(Object result) 
	{
		QuickUtil.setFullScreen(this.activity, true);
		QuickUtil.hideNavigationBar(activity);
		
		super.onPostExecute(result);
	}
	@Override
	protected Object doInBackground(Object... params) 
	{
		return null;
	}
	
}
