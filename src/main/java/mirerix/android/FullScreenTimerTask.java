/*
 * Timer callback that hands the full-screen switch to a FullScreenTask instead of touching views
 * on the timer thread.
 */
package mirerix.android;

import android.app.Activity;

import java.util.TimerTask;

class FullScreenTimerTask extends TimerTask
{
	private final Activity activity;
	
	FullScreenTimerTask(Activity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run() 
	{
		new FullScreenTask(this, this.activity).execute();
	}

}
