package mirerix.android.location;

import android.content.Context;

import mirerix.android.attendance.EventMessageHandler;
import mirerix.android.location.tracker.TrackerMessageHandler;
import mirerix.android.sms.IReceiverFilter;

/**
 * The one SMS filter of the location screens: a reply that a tracker's handler recognises goes to
 * it, an event reply such as "#405#" to EventMessageHandler, every other message to the ghost
 * protocol.
 */
public class LocationMessageFilter implements IReceiverFilter {
	private final TrackerMessageHandler tracker_;
	private final GhostMessageHandler ghost_;
	private final EventMessageHandler event_;
	private boolean isTracker_ = false;

	public LocationMessageFilter(Context context) {
		tracker_ = new TrackerMessageHandler(context);
		ghost_ = new GhostMessageHandler(context);
		event_ = new EventMessageHandler(context);
	}

	@Override
	public boolean isAutoConcatenate() {
		return tracker_.isAutoConcatenate();
	}

	@Override
	public boolean skip(String originatingAddress, String text) {
		isTracker_ = tracker_.skip(originatingAddress, text);
		return isTracker_ || ghost_.skip(originatingAddress, text);
	}

	@Override
	public boolean intercept(String originatingAddress, String text) {
		if (isTracker_)
			return tracker_.intercept(originatingAddress, text);
		if (text != null && text.trim().matches(EventMessageHandler.MESSAGE_PATTERN))
			return event_.intercept(originatingAddress, text);
		return ghost_.intercept(originatingAddress, text);
	}

	@Override
	public boolean canBroadcast() {
		return isTracker_ ? tracker_.canBroadcast() : ghost_.canBroadcast();
	}
}
