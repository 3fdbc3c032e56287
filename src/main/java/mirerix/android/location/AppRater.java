/*
 * Asks the user to rate the app once it has been used enough. app_launched, called on each launch,
 * keeps a launch count and first-launch time in the "apprater" preferences and shows this dialog
 * once both thresholds are met. The rate and negative buttons set "dontshowagain", after which
 * app_launched returns at once. The neutral button only closes the dialog, so the prompt appears
 * again on the next launch that meets the thresholds.
 */
package mirerix.android.location;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import mirerix.android.Global;
import mirerix.android.attendance.R;

public class AppRater extends DialogFragment {
	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int LAUNCHES_UNTIL_PROMPT = 7;
	
	static public void app_launched(Context mContext, FragmentManager fragmentManager) {
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		// Once the flag is set, launches stop being counted.
		if (prefs.getBoolean("dontshowagain", false)) { return ; }

		SharedPreferences.Editor editor = prefs.edit();
		
		//Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);
		
		//Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// A stored 0 means no date yet, so the first counted launch records the current time.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}
		
		//Wait at least n days before rating
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// 3 * 24 * 60 * 60 * 1000 is 259,200,000 ms, within int range. The prompt needs at
			// least the 7th launch and at least three days since the first.
			if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				// launch if days_until_prompt, launches_until_prompt met
				(new AppRater()).show(fragmentManager, null);
			}
		}

		// The count and date are written whether or not the dialog was shown.
		editor.commit();
	}
	
	private String getRaterMessage() {
		String final_message = getString(R.string.alert_app_rater);
		// The message resource is a format string, filled with the app title.
		final_message = String.format(final_message,getString(Global.APP_TITLE_ID));
		return final_message;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		String BUTTON_POSITIVE = "Rate " + getString(Global.APP_TITLE_ID);
		String BUTTON_NETURAL = getString(R.string.alert_app_rater_button_netural);
		String BUTTON_NEGATIVE = getString(R.string.alert_app_rater_button_negative);
		
		return new AlertDialog.Builder(getActivity())
        .setTitle(getString(Global.APP_TITLE_ID))
        .setMessage(getRaterMessage())
        .setPositiveButton(BUTTON_POSITIVE, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// Opens the store page for the app package, then records the flag so the prompt
            	// never returns.
            	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Global.APP_PACKAGE)));
				getActivity().getSharedPreferences("apprater", Context.MODE_PRIVATE).edit().putBoolean("dontshowagain", true).commit();
				dismiss();
            }
        })
        .setNeutralButton(BUTTON_NETURAL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	dismiss();
            }
        })
        .setNegativeButton(BUTTON_NEGATIVE, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	getActivity().getSharedPreferences("apprater", Context.MODE_PRIVATE).edit().putBoolean("dontshowagain", true).commit();
    			dismiss();
            }
        })
        .create();
	}
}
