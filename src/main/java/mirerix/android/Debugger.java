/*
 * Reads Debugger.properties once, when the class loads. apply then forces the licence state from
 * those settings, but only when "debug" is "true".
 */
package mirerix.android;

import android.content.Context;

import java.io.IOException;
import java.util.Properties;

import mirerix.android.billing.InAppBillingActivity;

public class Debugger
{
	private static final String DEBUG_DEBUG = "debug";
	private static final String DEBUG_UPGRADE = "upgrade";
	private static final Properties properties_ = new Properties();	
	Context context_;

	/**
	 * An IOException while loading is only printed, which leaves the properties empty, so apply
	 * does nothing.
	 */
	static
	{
		try
		{
			properties_.load(Debugger.class.getResourceAsStream("Debugger.properties"));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public Debugger(Context context)
	{
		context_ = context;
	}

	/**
	 * The upgrade value defaults to "trial". Other values are matched by lower-case substring:
	 * "PRO" or "professional" make PRO, and "Ent" or "enterprise" make ENT. Any other value
	 * changes nothing.
	 */
	public void apply()
	{
		// Make it paid or trial?
		if (properties_.getProperty(DEBUG_DEBUG, "false").equalsIgnoreCase("true"))
		{
			String upgrade = properties_.getProperty(DEBUG_UPGRADE, "trial");
			if (upgrade.equalsIgnoreCase("trial"))
				InAppBillingActivity.makeTRIAL(context_);
			else if (upgrade.toLowerCase().indexOf("pro") >= 0)
				InAppBillingActivity.makePRO(context_);
			else if (upgrade.toLowerCase().indexOf("ent") >= 0)
				InAppBillingActivity.makeENT(context_);
		}
	}
}
