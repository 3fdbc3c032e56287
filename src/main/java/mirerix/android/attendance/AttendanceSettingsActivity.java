package mirerix.android.attendance;

import mirerix.activity.SettingsActivity;
import mirerix.activity.SettingsFragmentWidget;

/**
 *  Provides the attendance specific settings fragment.
 */
public class AttendanceSettingsActivity extends SettingsActivity
{	
	/**
	 * Gets an instance of the settings fragment widget to use in this activity. This 
	 * is a subclass of the main <code>SettingsActivity</code> that overrides this method
	 * to provide custom implementation.
	 * 
	 * @return
	 */
	@Override
	protected SettingsFragmentWidget getSettingsFragment()
	{
		// A new fragment is returned on every call.
		return new AttendanceSettingsFragment();
	}
}
