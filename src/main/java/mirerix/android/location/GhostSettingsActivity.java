/*
 * Preference screen for ghost notification settings. After loading the preferences XML, it fills
 * the "ghostPhone" list preference from the active users in DBHelper: full names become the
 * visible entries and phone numbers the stored values. The two lists are filled together, so an
 * entry and its value share an index. The home button navigates up to the parent activity.
 */
package mirerix.android.location;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import java.util.ArrayList;

import mirerix.MirerixException;
import mirerix.android.QuickUtil;
import mirerix.android.attendance.R;
import mirerix.logic.IPeople;
import mirerix.util.MemoryTable;

import welronia.visualization.Dialogs;

public class GhostSettingsActivity extends PreferenceActivity {
	/**
	 * Parallel to valueList: index i holds the name whose phone number is valueList[i].
	 */
	ArrayList<String> list = new ArrayList<String>();
	ArrayList<String> valueList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			getActionBar().setTitle(R.string.app_ghostrack);
			getActionBar().setDisplayHomeAsUpEnabled(true);

			addPreferencesFromResource(R.xml.pref_ghost_notificaiton_settings);
			ListPreference listPreference = (ListPreference) findPreference("ghostPhone");

			DBHelper dbHelper = new DBHelper(GhostSettingsActivity.this);

			// A null table leaves both lists empty, so the preference gets empty entry arrays.
			MemoryTable mt = dbHelper.getActiveUsersDetails();
			if (mt != null) {

				for (int j = 0; j < mt.rowCount(); j++) {
					Object[] row = mt.fetch(j);
					// Columns are found by name in each row; QuickUtil.toString is given "" as its
					// second argument, which is the text used for the list.
					String FullName = QuickUtil.toString(
							row[mt.getColumnIndex(IPeople.Columns.FullName.name())],
							"");
					String Phone = QuickUtil.toString(
							row[mt.getColumnIndex(IPeople.Columns.Phone0.name())],
							"");
					list.add(FullName);
					valueList.add(Phone);
				}

			}

			// If the key is missing from the XML, the lists are built but not attached to
			// anything.
			if (listPreference != null) {
				CharSequence[] listEntries = list.toArray(new CharSequence[list
						.size()]);
				CharSequence[] listEntryValues = valueList
						.toArray(new CharSequence[valueList.size()]);
				listPreference.setEntries(listEntries);
				listPreference.setEntryValues(listEntryValues);
			}
		} catch (MirerixException e) {

			// Only MirerixException is caught; it is shown as a dialog and the screen stays open.
			Dialogs.openError(this, e.getLocalizedMessage());

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home navigates up and reports the item handled; other items go to the superclass.
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

}
