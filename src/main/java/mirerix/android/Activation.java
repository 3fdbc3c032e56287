/*
 * Builds and applies activation codes that upgrade the app from trial to PRO or ENTERPRISE. A code
 * is a small properties set, flattened to newline-separated text and passed through Util.scramble.
 * requestActivation encodes the device serial, and dateRestrictedActivationKey encodes a deadline
 * and app id. applyActivation unscrambles a code, checks it against the device or the current
 * date, and then calls the billing activity to switch the licence. All three share the p_
 * properties field, so what one call leaves there can affect the next call on the same instance.
 */
package mirerix.android;

import android.content.Context;

import java.util.Properties;

import mirerix.MirerixException;
import mirerix.android.billing.InAppBillingActivity;
import mirerix.logic.IApp;
import mirerix.util.Date;
import mirerix.util.DateException;
import mirerix.util.Util;

import welronia.visualization.Dialogs;

public class Activation
{
	public enum ActivationMode {EMAIL, SMS, MIRERIX, MANUAL};

	/**
	 * Single-letter keys used inside the scrambled text: serial, deadline, version and app id.
	 */
	public static final String PROPERTY_SERIAL = "s";
	public static final String PROPERTY_DEADLINE = "d";
	public static final String PROPERTY_VERSION = "v";
	public static final String PROPERTY_APPID = "a";

	private Properties p_ = new Properties();
	private Context context_;
	
	public Activation(Context context)
	{
		context_ = context;
	}
	
	/**
	 * Passes a null deadline, so the key is limited to today's date, and shows it in an info
	 * dialog.
	 */
	public static final void generatedActivationCode(Context context)
	{
		Activation activation = new Activation(context);
		String key = activation.dateRestrictedActivationKey(null);
		Dialogs.openInfo(context, key);
	}
	
	/**
	 * Builds the device's request code and, in MANUAL mode only, shows it to the user; EMAIL, SMS
	 * and MIRERIX just return it. p_ is not cleared first, so keys left by an earlier call on this
	 * instance stay in the request.
	 */
	public String requestActivation(ActivationMode mode) throws MirerixException
	{
		// Collect user data.
		String serial = AndroidDevice._Serial;

		// Build request code.
		p_.setProperty(PROPERTY_SERIAL, serial);
		// Asks for the next tier: PRO while the PRO flag is false, otherwise ENT while the ENT
		// flag is false. When both flags are true, no version key is written.
		if (Trial.PRO_VERSION == false)
			p_.setProperty(PROPERTY_VERSION, IApp.Constants.AppData_PRO_VERSION.toString());
		else if (Trial.ENT_VERSION == false)
			p_.setProperty(PROPERTY_VERSION, IApp.Constants.AppData_ENT_VERSION.toString());
		String sp = Util.toPropertiesString(p_, "\n");
		String encrypted = Util.scramble(sp);
		switch (mode)
		{
		case EMAIL:
			break;
		case SMS:
			break;
		case MIRERIX:
			break;
		case MANUAL:
			Dialogs.openInfo(context_, "Go to MIRERIX website and enter the following request code:\n\n" + encrypted + "\n\nOnce payment is made, you will be mailed an activation code.");
			break;
		default:
		}
		return encrypted;
	}

	/**
	 * Returns a scrambled code bound to a date, not a device. A null deadline uses today. A
	 * deadline that Date cannot parse falls back to tomorrow, since the catch adds one day to now.
	 */
	public String dateRestrictedActivationKey(String deadline)
	{
		// Build activation code.
		String s;
		try
		{
			s = deadline != null ? new Date(deadline).toStringDate() : new Date().toStringDate();
		}
		catch (DateException e)
		{
			Date d = new Date();
			d.addDays(1);
			s = d.toStringDate();
		}
		// Clearing p_ drops any serial left by requestActivation, so this code carries only
		// deadline, app id and version.
		p_.clear();
		p_.setProperty(PROPERTY_DEADLINE, s);
		p_.setProperty(PROPERTY_APPID, Global.APP_ID);
		if (Trial.PRO_VERSION == false)
			p_.setProperty(PROPERTY_VERSION, IApp.Constants.AppData_PRO_VERSION.toString());
		else if (Trial.ENT_VERSION == false)
			p_.setProperty(PROPERTY_VERSION, IApp.Constants.AppData_ENT_VERSION.toString());
		String sp = Util.toPropertiesString(p_, "\n");
		String scrambled = Util.scramble(sp);
		return scrambled;
	}
	
	/**
	 * Accepts two kinds of code. A code with a deadline is checked only against the current date,
	 * and its serial is not compared. A code without one must carry a serial equal to this
	 * device's Build.SERIAL. After that, the version must name PRO or ENT, and that tier must not
	 * already be active.
	 */
	public void applyActivation(String activationCode) throws MirerixException
	{
		p_ = Util.toProperties(Util.unscramble(activationCode), "\n");
		String deadline = p_.getProperty(PROPERTY_DEADLINE);
		String serial = p_.getProperty(PROPERTY_SERIAL);
		String version = p_.getProperty(PROPERTY_VERSION);
		
		// Check integrity.
		if (deadline != null)
		{
			Date dt = new Date();
			Date dl = new Date(deadline);
			// A positive difference from now to the deadline is treated as expired.
			if (dt.difference(dl) > 0) throw new MirerixException("Activation Failure! Activation key is expired.");
		}
		else if (serial == null)
			throw new MirerixException("Invalid Activation code!");
		else if (!AndroidDevice._Serial.equals(serial))
			throw new MirerixException("Activation Failure! This code is not for this device.");

		// A missing version matches neither tier, so the code fails with the message "Version null
		// does not exist."
		boolean pro = IApp.Constants.AppData_PRO_VERSION.toString().equals(version);
		if (pro && Trial.PRO_VERSION)
			throw new MirerixException("This device is already activated for PRO version.");
		boolean ent = IApp.Constants.AppData_ENT_VERSION.toString().equals(version);
		if (ent && Trial.ENT_VERSION)
			throw new MirerixException("This device is already activated for ENTERPRISE version.");
		if (pro == false && ent == false)
			throw new MirerixException("Version " + version + " does not exist.");
		
		if (pro)
			InAppBillingActivity.makePRO(context_);
		else if (ent)
			InAppBillingActivity.makeENT(context_);
		
		// The shown name follows the version applied: ENTERPRISE for ent, PROFESSIONAL otherwise.
		String name = "PROFESSIONAL";
		if (ent)
			name = "ENTERPRISE";
		
		Dialogs.openInfo(context_, "Upgraded to " + name + " version.");
	}
}
