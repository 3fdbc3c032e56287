package mirerix.android.attendance;

import android.app.Activity;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import mirerix.MirerixException;
import mirerix.android.QuickUtil;
import mirerix.logic.IEvent;
import mirerix.logic.IParticipant;
import mirerix.logic.IPeople;
import mirerix.logic.sqlite.SqliteEvent;
import mirerix.logic.sqlite.SqliteParticipant;

import welronia.visualization.Dialogs;

/**
 * Dialog showing one participant's serial, status and note. OK stores the chosen status and the
 * note, then runs the caller's task.
 */
public class UserStatus {
	private Activity activity_;
	private String eventId_, userId_;
	private View view_;

	public UserStatus(Activity activity, String eventId, String userId) {
		activity_ = activity;
		eventId_ = eventId;
		userId_ = userId;
	}

	public void populate() throws MirerixException {
		ContentValues v = new SqliteParticipant(activity_).getParticipantInfo(eventId_, userId_);
		if (v == null) throw new MirerixException("This user is not a participant of the event.");
		view_ = QuickUtil.inflate(activity_, R.layout.mirerix_event_status);
		((TextView) view_.findViewById(R.id.textViewUserStatus)).setText(v.getAsString(IPeople.Columns.FullName.name()));
		((TextView) view_.findViewById(R.id.textViewParticipantSerial)).setText(SqliteEvent.generateEventParticipantSerial(
				v.getAsString(IEvent.Columns.EventIndex.name()), v.getAsString(IParticipant.Columns.Serial.name())));
		Spinner status = (Spinner) view_.findViewById(R.id.spinnerEventStatus);
		QuickUtil.qLoadSpinner(status, IParticipant.status);
		QuickUtil.qSelectSpinner(status, v.getAsString(IParticipant.Columns.Status.name()));
		((EditText) view_.findViewById(R.id.editTextNote)).setText(v.getAsString(IParticipant.Columns.Note.name()));
	}

	public void show(int timeout, final AsyncTask task) {
		QuickUtil.openFloatingDialog(activity_, "Participant Status", view_, timeout, true, new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				try {
					ContentValues values = new ContentValues();
					values.put(IParticipant.Columns.UserId.name(), userId_);
					values.put(IParticipant.Columns.Status.name(), (String) ((Spinner) view_.findViewById(R.id.spinnerEventStatus)).getSelectedItem());
					values.put(IParticipant.Columns.Note.name(), ((EditText) view_.findViewById(R.id.editTextNote)).getText().toString());
					new SqliteParticipant(activity_).merge(eventId_, values);
					if (task != null) task.execute();
				} catch (MirerixException e) {
					Dialogs.openError(activity_, e.getLocalizedMessage());
				}
			}
		});
	}
}
