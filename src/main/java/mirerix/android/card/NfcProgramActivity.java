/*
 * Writes the outgoing message to a card after a tag has been read, putting the read tag number in
 * place of every $TAG$ marker; on resume, stored data becomes the current message.
 */
package mirerix.android.card;

import android.os.Bundle;

import mirerix.android.nfc.NfcActivity;

import welronia.visualization.Dialogs;

public class NfcProgramActivity extends NfcActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean onWrite() {
		boolean success = false;
		// Writing is refused until a tag has been read, so the marker always has a value to
		// replace it with.
		if (getTagNo() == null) {
			Dialogs.openError(this,
					"You must read the tag first before write.");
		} else {
			String data = getMessage();
			// Put the tag id that was read in place of the placeholder
			data = data.replace("$TAG$", getTagNo());
			setData(data.getBytes());
			success = true;
		}
		return success;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Any held data is restored as the message before NDEF exchange is turned on.
		if (hasData())
			setMessage(new String(getData()));
		enableNdefExchangeMode();
	}
}
