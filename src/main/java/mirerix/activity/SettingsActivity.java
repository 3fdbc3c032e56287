package mirerix.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the preference screen of the settings fragment that a subclass gives.
 */
public abstract class SettingsActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getFragmentManager().beginTransaction().replace(android.R.id.content, getSettingsFragment()).commit();
	}

	protected abstract SettingsFragmentWidget getSettingsFragment();
}
