/*
 * Callbacks SMSIntercepter asks for each incoming SMS: merge parts, skip, handle, and whether the
 * broadcast may continue.
 */
package mirerix.android.sms;

public interface IReceiverFilter
{
	public boolean isAutoConcatenate();
	
	public boolean skip(String originatingAddress, String text);
	
	public boolean intercept(String originatingAddress, String text);
	
	public boolean canBroadcast();
}
