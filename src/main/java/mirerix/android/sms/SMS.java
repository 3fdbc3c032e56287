/*
 * Sends SMS text or binary data through the default SmsManager. sendSMS registers one-shot
 * receivers for the sent and delivered broadcasts, which show toasts when Global.RELEASE is false
 * or displayProgress(true) was called. It then sends text as one message or as prefixed parts that
 * SMSIntercepter can reassemble, or a byte array as a data message on SMS_PORT.
 */
package mirerix.android.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.widget.Toast;

import java.util.ArrayList;

import mirerix.android.Global;

public class SMS
{
	public static final boolean CUSTOM_SPLIT = true;
	private Context context_;
	/**
	 * Set by displayProgress; when true, status toasts show even when Global.RELEASE is true.
	 */
	private boolean toast_ = false;
	
	public static final short SMS_PORT = 8998;
	
	public SMS(Context context)
	{
		context_ = context;
	}
	
	public void receiveSMS()
	{
		
	}
	
	/**
	 * @param phoneNumber
	 * @param message (byte[] or string)
	 */
	public boolean sendSMS(String phoneNumber, Object message)
	{
		String SENT = "SMS_SENT";
		String DELIVERED = "SMS_DELIVERED";
		
		PendingIntent sentPI = PendingIntent.getBroadcast(context_, 0, new Intent(SENT), 0);
		
		PendingIntent deliveredPI = PendingIntent.getBroadcast(context_, 0, new Intent(DELIVERED), 0);
		
		// ---when the SMS has been sent---
		context_.registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context arg0, Intent arg1)
			{
				// Unregisters on its first broadcast, so a split text reports only the first sent
				// result that arrives.
				context_.unregisterReceiver(this);
				switch (getResultCode())
				{
				case Activity.RESULT_OK:
					if (!Global.RELEASE || toast_)
					{
						Toast.makeText(context_, "SMS sent", Toast.LENGTH_SHORT).show();
					}
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					if (!Global.RELEASE || toast_)
					{
						Toast.makeText(context_, "No service", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					if (!Global.RELEASE || toast_)
					{
						Toast.makeText(context_, "Message not sent", Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		}, new IntentFilter(SENT));
		
		// ---when the SMS has been delivered---
		context_.registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context arg0, Intent arg1)
			{
				context_.unregisterReceiver(this);
				switch (getResultCode())
				{
				case Activity.RESULT_OK:
					if (!Global.RELEASE || toast_)
					{
						Toast.makeText(context_, "SMS delivered", Toast.LENGTH_SHORT).show();
					}
					break;
				case Activity.RESULT_CANCELED:
					if (!Global.RELEASE || toast_)
					{
						Toast.makeText(context_, "SMS not delivered", Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		}, new IntentFilter(DELIVERED));
		
		boolean result = false;
		
		try
		{
			SmsManager sms = SmsManager.getDefault();
			
			if (message instanceof String)
			{
				String text = (String)message;
				
				if (text.length() <= 159)
				{
					sms.sendTextMessage(phoneNumber, null, (String)message, sentPI, deliveredPI);
				}
				else
				{
					// Long texts go out in parts: "+" marks a part that continues, "-" marks the last one
					ArrayList<String> messages = new ArrayList<String>();
					
					// Each part carries 152 characters plus a one-character prefix: 320 characters
					// become '+' and 152, '+' and 152, then '-' and the last 16, while a
					// 160-character text becomes '+' and 152 then '-' and 8.
					int index = 152;
					while (text.length() > index)
					{
						messages.add("+" + text.substring(0, index));
						text = text.substring(index);
					}
					
					messages.add("-" + text);
					
					for (int i = 0; i < messages.size(); i++)
					{
						String msg = messages.get(i);
						// All parts share the same sent and delivered intents.
						sms.sendTextMessage(phoneNumber, null, msg, sentPI, deliveredPI);
					}
				}
				
			}
			else if (message instanceof byte[])
			{
				byte[] bytes = (byte[])message;
				
				// Data messages get no sent or delivered intents, so the receivers registered
				// above are not triggered by this send.
				sms.sendDataMessage(phoneNumber, null, SMS_PORT, bytes, null, null);
			}
			
			// A message that is neither a String nor a byte[] sends nothing and still reaches this
			// line.
			result = true;
		}
		catch (Exception e)
		{
			// Failures show a long toast with the exception message regardless of the release or
			// display flags.
			Toast.makeText(context_, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		
		return result;
	}
	
	public void displayProgress(boolean value)
	{
		toast_ = value;
	}
}
