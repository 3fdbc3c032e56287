package mirerix.android;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * What the phone's telephony service tells of its first two SIM slots.
 */
public class TelephonyInfo
{
	private final TelephonyManager tm_;

	private TelephonyInfo(Context context)
	{
		tm_ = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static TelephonyInfo getInstance(Context context)
	{
		return new TelephonyInfo(context);
	}

	private String getImei(int slot)
	{
		try {
			return slot < tm_.getPhoneCount() ? tm_.getImei(slot) : null;
		} catch (SecurityException e) {
			return null;
		}
	}

	private boolean isReady(int slot)
	{
		return slot < tm_.getPhoneCount() && tm_.getSimState(slot) == TelephonyManager.SIM_STATE_READY;
	}

	public String getImeiSIM1() { return getImei(0); }

	public String getImeiSIM2() { return getImei(1); }

	public boolean isSIM1Ready() { return isReady(0); }

	public boolean isSIM2Ready() { return isReady(1); }

	public boolean isDualSIM() { return tm_.getPhoneCount() > 1; }
}
