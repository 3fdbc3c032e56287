/*
 * Handles incoming SMS text for the location screens. intercept first tries to read the text as an
 * SOS position; on a match it adds an SOS marker to the sender's offline marker set and to the
 * online Google map, then switches to the offline map tab. Any other text is loaded into a
 * Message, and its type code picks one branch that calls GhostLogic, OnlineRefresh, the ghost list
 * fragment or an info dialog. The context is cast to PagerTabActivity, and in some branches to
 * GhostMainActivity, so it must be such an activity. Exceptions end in false and show an error
 * dialog only outside release builds.
 */
package mirerix.android.location;

import android.content.ContentValues;
import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import org.mapsforge.core.model.LatLong;

import mirerix.activity.SOSActivity;
import mirerix.android.Global;
import mirerix.android.Message;
import mirerix.android.PagerTabActivity;
import mirerix.android.attendance.R;
import mirerix.android.sms.IReceiverFilter;
import mirerix.logic.IUsers;
import mirerix.logic.sqlite.SqlitePeople;

import welronia.visualization.Dialogs;

public class GhostMessageHandler implements IReceiverFilter {
	private Context context_;

	/**
	 * Leaves context_ null, and intercept uses context_ in every path, so this form suits only the
	 * fixed-answer filter methods.
	 */
	public GhostMessageHandler() {
	}

	public GhostMessageHandler(Context context) {
		context_ = context;
	}

	/**
	 * Recreated on each intercept call so the type branches can look up a full name.
	 */
	private DBHelper dbHelper;

	@Override
	public boolean skip(String phoneNumber, String message) {
		return false;
	}

	@Override
	public boolean canBroadcast() {
		return false;
	}

	@Override
	public boolean isAutoConcatenate() {
		return true;
	}

	/**
	 * Starts empty and becomes "current" or "tracking" only after an RCL or RTL reply whose
	 * location was saved; no other branch changes it.
	 */
	public String returnLocationType = "";
	private String returnLocationCurrent = "current";
	private String returnLocationTracking = "tracking";

	public static final String GHOST_TYPE_HAS_LOCATION = "hasLocation";
	public static final String PARAM_USER_ID = "USER_ID";
	public static final String PARAM_USER_NAME = "FULLNAME";
	public static final String MAP_ACTIVITY = ".GhostMainActivity";
	/**
	 * Passed as the first argument to getGhostList in the SSS, SSF and SPS branches.
	 */
	private static final String EXTRA_TRACK = "tracking";


	/**
	 * Returns true when an SOS position or a known type code was handled, and false for a blank or
	 * null type, an unknown type, an unapproved SS or CL, or any exception.
	 */
	@Override
	public boolean intercept(String from, String message) {
		try {
			dbHelper = new DBHelper(context_);
			Message message_ = new Message();

			// A null result means the text is not an SOS; otherwise index 0 is used as latitude
			// and index 1 as longitude.
			double[] sos_location = SOSActivity.parseSOS(message);
			if (sos_location != null) {

				GhostLogic.isSavedGhostLocation(context_, message_);

				double latitude = sos_location[0];
				double longitude = sos_location[1];
				OfflineRefresh.MarkerType mt_ = new OfflineRefresh.MarkerType();
				mt_.gps = true;
				mt_.icon = R.drawable.icon_sos_marker;
				mt_.displayText = "SOS Location";
				mt_.latLong = new LatLong(latitude, longitude);
				SqlitePeople sqlPeople = new SqlitePeople(context_);
				ArrayList<String> people = sqlPeople
						.getUserIdFromPhoneNumber(from);
				// Fallback id when no person matches the number, e.g. sender "12345" gives
				// "12345?"; when several users share the number only the first is used, and an
				// empty non-null list throws here and ends in the catch.
				String userid = from + "?";
				if (people != null)
					userid = people.get(0);

				OfflineRefresh offlineRefresh_ = OfflineRefresh
						.getInstance(userid);

				// The marker key joins "sos-" and the user id, e.g. "sos-12345?".
				offlineRefresh_.add("sos-" + userid, mt_);

				// Reads the fragment at the OnLineMap tab position and casts it to
				// FragmentGoogleMap, so that tab must hold a FragmentGoogleMap.
				FragmentGoogleMap frg_map = (FragmentGoogleMap) ((PagerTabActivity) context_).getFragment(IGhostTab.OnLineMap.getPosition());
				GoogleMap map = frg_map.getGoogleMap();
				map.addMarker(
                        new MarkerOptions()
                                .position(new LatLng(latitude, longitude))
                                .title("SOS Location")
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_tag_marker))
                );

				((PagerTabActivity) context_).select(IGhostTab.OffLineMap.getPosition());
				return true;
			}

			// Non-SOS path: the type code comes from the text given to message_.
			message_.setMessage(message);
			String type = message_.getType();
			if (type != null && type.trim().length() != 0) {
				ContentValues cv = new ContentValues();

				// The empty ContentValues above is replaced; its UserId column is used for the
				// name lookup and for every branch below.
				cv = message_.toContentValues();

				String UserId = cv.getAsString(IUsers.Columns.UserId.name());
				String GhostFullName = dbHelper.getGhostFullName(UserId);

				// SS and CL act only when isApprove is true; otherwise the chain matches no later
				// type and reaches the final else, e.g. "SS" without approval returns false.
				if (type.equals("SS") && GhostLogic.isApprove(context_)) {
					new GhostLogic(context_).START(UserId, from);
				} else if (type.equals("SSS")) {
					// SSS, SSF and SPS each update the stored option, refresh the ghost list with
					// a description string and show the user's name in a dialog.
					new GhostLogic(context_).saveOptionalOn(UserId);

					FragmentGhostList FrgGhosts = (FragmentGhostList) ((PagerTabActivity) context_)
							.getFragment(IGhostTab.Ghosts.getPosition());

					FrgGhosts.getGhostList(
							EXTRA_TRACK,
							context_.getResources().getString(
									R.string.desc_tracking_ghosts));

					Dialogs.openInfo(context_, "Name: " + GhostFullName + "\n"
							+ "Tracking started...");

				} else if (type.equals("SSF")) {
					new GhostLogic(context_).saveOptionalOff(UserId);

					FragmentGhostList FrgGhosts = (FragmentGhostList) ((PagerTabActivity) context_)
							.getFragment(IGhostTab.Ghosts.getPosition());

					FrgGhosts.getGhostList(
							EXTRA_TRACK,
							context_.getResources().getString(
									R.string.desc_inactive_ghosts));

					Dialogs.openInfo(context_, "Name: " + GhostFullName + "\n"
							+ "Failed to start tracking.");

				} else if (type.equals("CL") && GhostLogic.isApprove(context_)) {
					new GhostLogic(context_).getCurrentLocation(context_,
							UserId, from);
				} else if (type.equals("RCL")) {

					// RCL and RTL update the map only when isSavedGhostLocation is true; otherwise
					// nothing is shown and the method still returns true.
					boolean savedGhostLocation = GhostLogic
							.isSavedGhostLocation(context_, message_);
					if (savedGhostLocation) {
						boolean trackingHistory =
                        				new GhostLogic(context_).viewTrackingHistory(context_);

						OnlineRefresh onlineRefresh = new OnlineRefresh(
								context_, ((GhostMainActivity) context_)
										.getDefaultTab());
						onlineRefresh.onReturnCurrentLocation(UserId, from,trackingHistory);
						onlineRefresh.showLocation(context_, GhostFullName,
								from, UserId,trackingHistory);
						returnLocationType = returnLocationCurrent;
					}
				} else if (type.equals("RTL")) {

					boolean savedGhostLocation = GhostLogic
							.isSavedGhostLocation(context_, message_);
					if (savedGhostLocation) {
						boolean trackingHistory =
                        				new GhostLogic(context_).viewTrackingHistory(context_);
						// go to return position tracking history
						OnlineRefresh onlineRefresh = new OnlineRefresh(
								context_, ((GhostMainActivity) context_)
										.getDefaultTab());
						onlineRefresh.onReturnTrackingLocation(UserId,trackingHistory);
						returnLocationType = returnLocationTracking;
					}
				} else if (type.equals("SP")) {
					// Unlike SS, a stop request runs without the approval check.
					new GhostLogic(context_).STOP(UserId, from);
				} else if (type.equals("SPS")) {
					new GhostLogic(context_).saveOptionalOff(UserId);

					FragmentGhostList FrgGhosts = (FragmentGhostList) ((PagerTabActivity) context_)
							.getFragment(IGhostTab.Ghosts.getPosition());

					FrgGhosts.getGhostList(
							EXTRA_TRACK,
							context_.getResources().getString(
									R.string.desc_tracking_ghosts));

					Dialogs.openInfo(context_, "Name: " + GhostFullName + "\n"
							+ "Tracking stoped...");

				} else if (type.equals("SPR")) {
					Dialogs.openInfo(context_, "Name: " + GhostFullName + "\n"
							+ "Failed to stop tracking.");

				} else if (type.equals("LA")) {
					// The whole decoded ContentValues and the sender are handed over, not only the
					// user id.
					OnlineRefresh onlineRefresh = new OnlineRefresh(context_,
							((GhostMainActivity) context_).getDefaultTab());

					onlineRefresh.onLocationAware(cv, from);
				} else if (type.equals("LE")) {
					new GhostLogic(context_).onLocationAwareEntered(cv);
				} else {
					// An unrecognised type code is left for other filters by returning false.
					return false;
				}

				return true;
			}

			return false;
		} catch (Exception e) {
			// Any exception falls through to the final return false; the error text is shown only
			// when Global.RELEASE is false.
			if (!Global.RELEASE)
				Dialogs.openError(context_, e.getLocalizedMessage());
		}
		return false;
	}
}
