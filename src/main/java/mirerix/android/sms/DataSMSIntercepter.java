/*
 * Inherits all SMSIntercepter behavior, including its single static filter, and adds nothing.
 */
package mirerix.android.sms;

public class DataSMSIntercepter extends SMSIntercepter
{
}
