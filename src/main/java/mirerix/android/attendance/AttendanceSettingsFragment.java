package mirerix.android.attendance;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;

import mirerix.activity.SettingsFragmentWidget;

/**
 * This is the place where a specific settings widget data is loaded into the fragment.
 */
public class AttendanceSettingsFragment extends SettingsFragmentWidget
{
	@Override
	protected int getPreferenceResourceId() 
	{
		// The preference screen loaded into this fragment.
		return R.xml.pref_general;
	}	
	
	/**
	 * Is invoked when the port setting changes.
	 * @param pref
	 */
	public boolean onPortChange(EditTextPreference pref) {
		// Each of these handlers only returns false.
		return false;
	}

	/**
	 * Is invoked when the PIN setting changes.
	 * @param pref
	 */
	public boolean onPINChange(CheckBoxPreference pref) {
		return false;
	}

	public boolean onServerStart(CheckBoxPreference pref) {
		return false;
	}	
}
