package mirerix.android.location;

import android.content.Intent;
import android.os.Bundle;

import mirerix.MirerixException;
import mirerix.android.Global;
import mirerix.android.sms.SMSIntercepter;

import welronia.visualization.Dialogs;

/**
 * The ghost-tracking pager: the tabs of LocationMainActivity at their IGhostTab positions. It
 * takes the SMS of both location protocols and, until this device has its user, opens the
 * registration form.
 */
public class GhostMainActivity extends LocationMainActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Global.CurrentContext = this;
		SMSIntercepter.setReceiver(new LocationMessageFilter(this));
		try {
			if (new DBHelper(this).getAdminUserId() == null)
				startActivity(new Intent(this, UserCreationFormActivity.class).putExtra("register", true));
		} catch (MirerixException e) {
			Dialogs.openError(this, e.getLocalizedMessage());
		}
	}
}
