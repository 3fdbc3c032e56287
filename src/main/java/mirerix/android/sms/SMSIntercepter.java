/*
 * Handles SMS_RECEIVED broadcasts by decoding the PDUs and passing the text to the filter set with
 * setReceiver, which is static and so shared by every instance. When the filter asks for merging
 * or skips the text, the broadcast's parts are handed over in one call. Otherwise texts split by
 * SMS.sendSMS are rebuilt across broadcasts in the static lastmsg_ before being handed over.
 * callIntercept aborts the broadcast only when the filter handled the text and canBroadcast is
 * false.
 */
package mirerix.android.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import mirerix.util.Util;

import welronia.visualization.Dialogs;

public class SMSIntercepter extends BroadcastReceiver
{
	static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	private static IReceiverFilter receiver_ = null;
	private static String lastmsg_ = "";
	private String originatingAddress_ = null;
	
	public SMSIntercepter()
	{}
	
	public static void setReceiver(IReceiverFilter receiver)
	{
		receiver_ = receiver;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (receiver_ != null)
		{
			if (intent.getAction().equals(ACTION))
			{
				Bundle bundle = intent.getExtras();
				if (bundle != null)
				{
					Object[] pdusObj = (Object[])bundle.get("pdus");
					SmsMessage[] messages = new SmsMessage[pdusObj.length];
					
					for (int i = 0; i < pdusObj.length; i++)
					{
						messages[i] = SmsMessage.createFromPdu((byte[])pdusObj[i]);
					}
					
					if (messages.length > 0)
					{
						originatingAddress_ = messages[0].getOriginatingAddress();
					}
					
					String body = "";
					
					// Without auto-concatenation, skip sees only the first part's text.
					String text = messages[0].getDisplayMessageBody();
					
					try
					{
						if (receiver_.isAutoConcatenate())
						{
							for (int i = 0; i < messages.length; i++)
							{
								body += messages[i].getDisplayMessageBody();
							}
							
							text = body;
							body = "";
						}
					}
					catch (Exception e)
					{
						// A failure while asking the filter or reading part bodies shows the stack
						// trace and drops the message.
						String s = Util.getStackTrace(e);
						
						if (context != null)
						{
							Dialogs.openError(context, s);
						}
						
						return;
					}
					
					boolean skip = receiver_.skip(originatingAddress_, text);
					
					if (receiver_.isAutoConcatenate() || skip)
					{
						// A single part or a replace message uses the display body of the first
						// part; otherwise the raw bodies of all parts are joined.
						if (messages.length == 1 || messages[0].isReplace())
						{
							body = messages[0].getDisplayMessageBody();
						}
						else
						{
							StringBuilder bodyText = new StringBuilder();
							for (int i = 0; i < messages.length; i++)
							{
								bodyText.append(messages[i].getMessageBody());
							}
							body = bodyText.toString();
						}
						
						callIntercept(body);
						
						lastmsg_ = "";
					}
					else
					{
						for (int i = 0; i < messages.length; i++)
						{
							body = messages[i].getDisplayMessageBody();
							
							// A '+' part is stored and the method returns to wait for later parts:
							// for '+abc', '+def' and '-gh' arriving in three broadcasts, lastmsg_
							// grows to 'abcdef' and the third broadcast hands 'abcdefgh' to the
							// filter.
							if (body.startsWith("+"))
							{
								lastmsg_ += body.substring(1);
								return;
							}
							else if (body.startsWith("-"))
							{
								body = lastmsg_ + body.substring(1);
							}
						}
						
						callIntercept(body);
						
						lastmsg_ = "";
					}
				}
			}
		}
	}
	
	private void callIntercept(String text)
	{
		if (receiver_ == null)
		{
			return;
		}
		
		boolean intercept = receiver_.intercept(originatingAddress_, text);
		
		if (intercept && !receiver_.canBroadcast())
		{
			this.abortBroadcast();
		}
	}
}
