package mirerix.android.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import mirerix.MirerixException;
import mirerix.logic.IApp;
import mirerix.logic.sqlite.SqliteApp;

import stubs.billing.StoreStandIn;
import welronia.visualization.Dialogs;

/**
 * The upgrade screen: buys the PRO or ENTERPRISE version from the store and records it.
 */
public class InAppBillingActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView tv = new TextView(this);
		try {
			tv.setText("Current version: " + new SqliteApp(this).isUpgrade());
		} catch (MirerixException e) {
			tv.setText(e.getLocalizedMessage());
		}
		layout.addView(tv);
		addBuyButton(layout, "Buy PROFESSIONAL", IApp.Constants.AppData_PRO_VERSION);
		addBuyButton(layout, "Buy ENTERPRISE", IApp.Constants.AppData_ENT_VERSION);
		setContentView(layout);
	}

	private void addBuyButton(LinearLayout layout, String text, final IApp.Constants version)
	{
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StoreStandIn.purchase(version.toString())) {
					setVersion(InAppBillingActivity.this, version);
					finish();
				} else {
					Dialogs.openError(InAppBillingActivity.this, "The purchase was not completed.");
				}
			}
		});
		layout.addView(button);
	}

	private static void setVersion(Context context, IApp.Constants version)
	{
		try {
			new SqliteApp(context).setUpgrade(version.toString());
		} catch (MirerixException e) {
			e.printStackTrace();
		}
	}

	public static void makePRO(Context context) { setVersion(context, IApp.Constants.AppData_PRO_VERSION); }

	public static void makeENT(Context context) { setVersion(context, IApp.Constants.AppData_ENT_VERSION); }

	public static void makeTRIAL(Context context) { setVersion(context, IApp.Constants.AppData_TRIAL_VERSION); }
}
