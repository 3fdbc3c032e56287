/*
 * Never skips a message, asks for multi-part texts to be merged and passes each non-blank text
 * with its sender to BusinessLogic.processMessage; since canBroadcast is true, the broadcast is
 * never aborted for it.
 */
package mirerix.android.sms;

import android.content.Context;
import android.util.Log;

import mirerix.android.Global;
import mirerix.logic.BusinessLogic;
import mirerix.visualization.AbstractActivity;

public class AttendanceMessageFilter implements IReceiverFilter
{
	private Context context_ = null;
	
	public AttendanceMessageFilter(Context context)
	{
		context_ = context;
	}
	
	@Override
	public boolean isAutoConcatenate()
	{
		return true;
	}
	
	@Override
	public boolean skip(String originatingAddress, String text)
	{
		return false;
	}
	
	@Override
	public boolean intercept(String originatingAddress, String text)
	{
		boolean result = false;
		
		if (text != null && text.trim().length() != 0)
		{
			try
			{
				// A new BusinessLogic is built for every message; any exception is logged and the
				// message counts as not handled.
				BusinessLogic businessLogic = new BusinessLogic(AbstractActivity.getMain(), Global.ConnectionKey);
				result = businessLogic.processMessage(context_, originatingAddress, text);
			}
			catch (Exception e)
			{
				Log.e("AttendanceMessageFilter", "Message processing failed", e);
			}
		}
		
		return result;
	}
	
	@Override
	public boolean canBroadcast()
	{
		return true;
	}
}
