/*
 * Lets the user send a relay activate or deactivate command by SMS to the tracker's phone. The
 * phone number and both command strings come from the launching intent's extras. Each button calls
 * doAction, which sends the matching command and shows a toast.
 */
package mirerix.android.location.tracker;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import mirerix.android.QuickUtil;
import mirerix.android.attendance.R;
import mirerix.android.sms.SMS;

public class TrackerRelayActivity extends Activity {
	/**
	 * Keys for the intent extras read in onCreate.
	 */
	public static final String PHONE_NUMBER = "PHONE_NUMBER";
	public static final String PIN = "PIN";
	public static final String PASSWORD = "PASSWORD";
	public static final String COMMAND_ACTIVATE = "ACTIVATE";
	public static final String COMMAND_DEACTIVATE = "DEACTIVATE";
	public static final String ACTION = "ACTION";

	private String pin = null;
	private String phone = null;
	private String password = null;
	/**
	 * Null when the intent lacks the extra; the matching button then sends no SMS and shows no
	 * toast.
	 */
	private String activateCommand = null;
	private String deactivateCommand = null;

	private Button buttonActivateRelay;
	private Button buttonDeactivateRelay;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.banglatracker_relay_activity);

		pin = this.getIntent().getStringExtra(PIN);
		phone = this.getIntent().getStringExtra(PHONE_NUMBER);
		password = this.getIntent().getStringExtra(PASSWORD);
		activateCommand = this.getIntent().getStringExtra(COMMAND_ACTIVATE);
		deactivateCommand = this.getIntent().getStringExtra(COMMAND_DEACTIVATE);

		buttonActivateRelay = (Button) findViewById(R.id.b_ActivateRelay);
		buttonDeactivateRelay = (Button) findViewById(R.id.b_DeactivateRelay);

		buttonActivateRelay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// doAction matches the state only by its first letter.
				doAction("activate");
			}
		});

		buttonDeactivateRelay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doAction("deactivate");

			}
		});

	}

	private void doAction(final String state) {
		// doInBackground returns null at once, so the SMS is sent in onPostExecute on the UI
		// thread after the task completes.
		AsyncTask t = new AsyncTask() {

			@Override
			protected Object doInBackground(Object... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				// A state starting with "a" sends activateCommand and one starting with "d" sends
				// deactivateCommand, both to phone. A null command means neither an SMS nor a
				// toast.
				if ((state.startsWith("a")) && (activateCommand != null)) {
					SMS sms = new SMS(TrackerRelayActivity.this);
					sms.sendSMS(phone, activateCommand);
					QuickUtil.toastS(TrackerRelayActivity.this,
							"Activation command sent.");
				} else if ((state.startsWith("d"))
						&& (deactivateCommand != null)) {
					SMS sms = new SMS(TrackerRelayActivity.this);
					sms.sendSMS(phone, deactivateCommand);
					QuickUtil.toastS(TrackerRelayActivity.this,
							"DE-Activation command sent.");
				}

				super.onPostExecute(result);
			}
		};
		t.execute();
	}
}
