/*
 * Filters incoming SMS from registered tracker phones: skip decides whether a message belongs to a
 * known tracker and parses it, and intercept then lets that tracker handle the same message. The
 * two calls share state through the parsed values, the chosen ITracking instance and the skip
 * flag, so skip must run before intercept for each message. Senders whose number does not start
 * with "+" are never handled, and errors open a dialog only when the build is not a release build.
 */
package mirerix.android.location.tracker;

import android.content.ContentValues;
import android.content.Context;

import mirerix.android.Global;
import mirerix.android.location.DBHelper;
import mirerix.android.sms.IReceiverFilter;

import welronia.visualization.Dialogs;

public class TrackerMessageHandler implements IReceiverFilter{

	private Context conx;
	private ContentValues cValues = null;
	private ITracking tracker_ = null;
	/**
	 * Set by skip only when parsing succeeded; intercept checks it so values left from an earlier
	 * message are not acted on.
	 */
	private boolean skip_ = false;
	
	public TrackerMessageHandler(){
		
	}
	
	public TrackerMessageHandler(Context context){
		conx = context;
	}
	
	@Override
	public boolean skip(String from, String message) {
		boolean result = true;
		try {

			// Cleared first so a failure or mismatch on this message cannot leave the previous
			// message's success in place.
			skip_ = false;//reset skip
			if (from.startsWith("+")) {
				String phone = from;
				TrackerLogic logic = new TrackerLogic(conx);
				if (logic.isExistPhone(phone, new DBHelper(conx))) {
					ContentValues cv = new DBHelper(conx).getTrackerDetails(
							conx, phone);
					if (cv != null) {
						String type = (String) cv
								.get("Type");
						if (type != null) {
							// The stored type must be a TRACKERS enum name; any other value
							// throws, and the catch below then returns false.
							ITracking.TRACKERS trackers = ITracking.TRACKERS.valueOf(type);
							ITracking tracing = ITracking.TRACKERS.getInstance(conx,
									trackers);
							// A null result means the text is not a message this tracker model
							// understands, so the method falls through and returns false.
							cValues = tracing.parseMessage(message);
							if (cValues != null) {
								tracker_ = tracing;
								skip_ = true;
								return result;
							}
						}
					}
				}
				return false;
			}
			return false;
		} catch (Exception e) {
			if(!Global.RELEASE){
				Dialogs.openError(conx, e.getLocalizedMessage());
			}
			return false;
		}
	}

	@Override
	public boolean canBroadcast() {
		return false;
	}

	@Override
	public boolean intercept(String from, String message) {
		boolean result = false;
		try {
			if (from.startsWith("+")) {
				String phone = from;
				// Hands the message to the tracker instance chosen in skip; without a preceding
				// successful skip the result stays false.
				result = skip_ && cValues != null ? tracker_.handleMessage(phone, message) : false;
			}
		} catch (Exception e) {
			if(!Global.RELEASE){
				Dialogs.openError(conx, e.getLocalizedMessage());
			}
		}
		return result;
	}

	@Override
	public boolean isAutoConcatenate() {
		return true;
	}

}
