/*
 * Hosts an offline Mapsforge map in a support Fragment, where a long press opens a dialog that
 * saves a destination tag or a landmark at that spot, depending on which of two preferences is on.
 * Each saved mark is written through SqliteMark, added to OfflineRefresh as a marker entry keyed
 * by mark id, and redrawn by calling the static OfflineRefresh.OFFLINE hook with the current GPS,
 * network and circle flags. A tag the admin user assigns to themselves is also registered as a
 * Play services geofence; a tag assigned to another user is sent to that user by SMS instead.
 * Tapping a marker asks for confirmation, then sets the record's status to deleted and removes the
 * marker, and for tags the geofence as well. onCreateView must run first, because it builds the
 * widget, the radius and the geofence helpers that every later method uses.
 */
package mirerix.android.location.offline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.LayerManager;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.model.MapViewPosition;
import org.mapsforge.map.model.common.PreferencesFacade;
import org.mapsforge.map.rendertheme.XmlRenderThemeStyleMenu;

import mirerix.MirerixException;
import mirerix.android.Global;
import mirerix.android.Message;
import mirerix.android.PagerTabActivity;
import mirerix.android.QuickUtil;
import mirerix.android.Trial;
import mirerix.android.attendance.R;
import mirerix.android.location.CustomGhostSpinnerAdapter;
import mirerix.android.location.DBHelper;
import mirerix.android.location.FragmentGoogleMap;
import mirerix.android.location.GhostLogic;
import mirerix.android.location.GhostUserInfo;
import mirerix.android.location.IGhostTab;
import mirerix.android.location.OfflineRefresh;
import mirerix.android.location.geofence.GeofenceRemover;
import mirerix.android.location.geofence.GeofenceRequester;
import mirerix.android.location.geofence.GeofenceUtils;
import mirerix.android.location.geofence.SimpleGeofence;
import mirerix.android.sms.SMS;
import mirerix.event.IFragment;
import mirerix.logic.IMark;
import mirerix.logic.sqlite.SqliteMark;
import mirerix.logic.sqlite.SqlitePeople;
import mirerix.util.Date;
import mirerix.util.MemoryTable;
import mirerix.util.Util;

import welronia.visualization.Dialogs;

public class MapsforgeViewerFragment extends Fragment implements IFragment {

	protected static final int DIALOG_ENTER_COORDINATES = 23746088;
	/**
	 * Rebuilt on every long press from the active users table and handed to the tag dialog as the
	 * spinner's data.
	 */
	private ArrayList<GhostUserInfo> userDetailsList = new ArrayList<GhostUserInfo>();
	/**
	 * Map widget inflated in onCreateView; every marker, lock and refresh call in this class goes
	 * through it.
	 */
	protected MapsforgeWidget mw_;
	protected ArrayList<MapViewPosition> mapViewPositions = new ArrayList<MapViewPosition>();
	protected ArrayList<MapView> mapViews = new ArrayList<MapView>();
	protected TileCache tileCache;
	protected XmlRenderThemeStyleMenu renderThemeStyleMenu;
	protected SharedPreferences sharedPreferences;
	protected PreferencesFacade preferencesFacade;		
	/**
	 * onCreateView appends the widget's layer manager here, so the list gains one entry each time
	 * the view is created.
	 */
	public ArrayList<LayerManager> layerManagers = new ArrayList<LayerManager>();

	private View view_;
	/**
	 * Tab index while this tab is selected and -1 otherwise; onTabSelected sets it only after the
	 * refresh and marker steps succeed.
	 */
	private int position_ = -1;
	private OnMapActionListener mapListener_ = null;
	/**
	 * gps_ and net_ record the location sources last requested and are passed to onOfflineRefresh
	 * whenever the widget asks for a refresh; buttons and dialogs change them only when OFFLINE is
	 * non-null.
	 */
	private boolean gps_ = true;
	private boolean net_ = true;
	/**
	 * Stays false in this class, so widget-triggered refreshes never ask for circles, while the
	 * tag dialog and displayTagMarkers pass true directly.
	 */
	private boolean circle = false;
	private Activity activity_;
	/**
	 * Radius kept as text and parsed with Float.parseFloat for each marker and Float.valueOf for
	 * each geofence, so a non-numeric value makes those steps throw.
	 */
	private String RADIUS;
	/**
	 * ghostId_ and ghostPhone_ are filled by the tag dialog's spinner; ghostId_ decides whether a
	 * new tag is saved for the admin user or for another user.
	 */
	public String ghostId_;
	public String ghostPhone_;
	/**
	 * 12 hours times DateUtils.HOUR_IN_MILLIS (3,600,000) gives 43,200,000 ms of lifetime for each
	 * geofence.
	 */
	private static final long GEOFENCE_EXPIRATION_IN_HOURS = 12;

	/**
	 * Created empty in onCreateView, appended by onRegisterClicked and trimmed by request id in
	 * removeDesTag; each add request sends the whole list.
	 */
	List<Geofence> mCurrentGeofences;

	/*
	 * Use to set an expiration time for a geofence. After this amount of time
	 * Location Services stops tracking the geofence.
	 */
	private static final long GEOFENCE_EXPIRATION_IN_MILLISECONDS = GEOFENCE_EXPIRATION_IN_HOURS * DateUtils.HOUR_IN_MILLIS;
	// Geofence being added
	private SimpleGeofence mGeofence;
	// Add geofences handler
	private GeofenceRequester mGeofenceRequester;
	// Remove geofences handler
	private GeofenceRemover mGeofenceRemover;
	// Store the current type of remove request
	private GeofenceUtils.REMOVE_TYPE mRemoveType;
	// Store the list of geofences to remove
	private List<String> mGeofenceIdsToRemove;
	/**
	 * Set to ADD at the start of onRegisterClicked.
	 */
	private GeofenceUtils.REQUEST_TYPE mRequestType;



	/**
	 * RADIUS and the geofence helpers are created before the layout is inflated, because the
	 * dialogs and markers opened later read them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Read only here, so a changed radius preference takes effect the next time the view is
		// created.
		RADIUS = new GhostLogic(getActivity()).getTagCircleRadius(getActivity());
		// Instantiate storage for current geofences
		mCurrentGeofences = new ArrayList<Geofence>();

		// Instantiate a Geofence requester
		mGeofenceRequester = new GeofenceRequester(getActivity());
		// Instantiate a Geofence remover
		mGeofenceRemover = new GeofenceRemover(getActivity());
		// Kept for callbacks that run later, such as the toast in onTabSelected and the DBHelper
		// calls in marker taps.
		activity_ = getActivity();

		view_ = inflater.inflate(R.layout.mirerix_mapsforge_mapviewer,
				container, false);

		mw_ = (MapsforgeWidget) view_.findViewById(R.id.mapView);
		mw_.enableDownload(true);
		mw_.autoTrack(false);
		layerManagers.add(mw_.getLayerManager());
		// The same listener is also kept in mapListener_.
		mw_.setMapListener(mapListener_ = new OnMapActionListener() {
			@Override
			public boolean onTap(LatLong loc, String name, boolean showLoc) {
				return false;
			}

			// Holds whatever setData receives so that getData can return it.
			Object o_ = null;

			// Reloads the user list, formats the coordinates and opens the tag dialog or the
			// landmark dialog; with both preferences off nothing opens. It returns false every
			// time, and any exception is only printed.
			@Override
			public boolean onLongTap(LatLong loc, String name) {
				String latitude_ = "";
				String longitude_ = "";
				try {
					userDetailsList.clear();

					// Row columns are read by position: columns 1, 0 and 2 go to GhostUserInfo in
					// that order.
					MemoryTable mt = new DBHelper(getActivity())
							.getActiveUsersDetails();
					if (mt != null) {
						for (int i = 0; i < mt.rowCount(); i++) {
							userDetailsList
									.add(new GhostUserInfo(mt.fetch(i)[1].toString(), mt.fetch(i)[0]
											.toString(), mt.fetch(i)[2].toString()));
						}
						// Sorting happens only when the query returned a table; a null table
						// leaves the list empty.
						new GhostLogic(activity_).sortList(userDetailsList);
					}
					// Text longer than 10 characters is rounded to 7 decimals, e.g. 12.345678912
					// (12 characters) becomes "12.3456789" while 12.34 stays "12.34"; Locale.US
					// keeps a dot as the separator, which Double.parseDouble needs when the
					// dialogs parse these strings.
					if (String.valueOf(loc.latitude).length() > 10) {
						latitude_ = String.format(Locale.US, "%.7f", loc.latitude);
					} else {
						latitude_ = String.valueOf(loc.latitude);
					}
					if (String.valueOf(loc.longitude).length() > 10) {
						longitude_ = String.format(Locale.US, "%.7f", loc.longitude);
					} else {
						longitude_ = String.valueOf(loc.longitude);
					}
					
					// The destag preference is checked first, so the tag dialog wins when both
					// preferences are on.
					if (new GhostLogic(getActivity()).getPreferences(getActivity(),
							getResources().getString(R.string.destag))) {

						showTagDialog(latitude_, longitude_,getActivity().getString(R.string.tag_title_value), userDetailsList);

					} else if (new GhostLogic(getActivity()).getPreferences(
							getActivity(),
							getResources().getString(R.string.markland))) {

						showMarkLandDialog(latitude_, longitude_,getActivity().getString(R.string.mark_name), userDetailsList);
					}

				} catch (final MirerixException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}

			// fullReload is ignored; the hook always receives the stored flags, and true is
			// returned even when OFFLINE is null.
			@Override
			public boolean onRefresh(boolean fullReload) {
				if (OfflineRefresh.OFFLINE != null) {
					OfflineRefresh.OFFLINE.onOfflineRefresh(mw_, gps_, net_,circle);
				}
				return true;
			}

			@Override
			public void setData(Object o) {
				o_ = o;
			}

			@Override
			public Object getData() {
				return o_;
			}
		});
		createControlPanel();
		return view_;
	}

	/**
	 * Adds three buttons to the widget's control panel for GPS only, network only and both. Each
	 * one refreshes with circle off and stores its choice so later widget refreshes use the same
	 * sources.
	 */
	private void createControlPanel() {
		ImageButton gpsPosition = new ImageButton(mw_.getContext());
		gpsPosition.setBackgroundResource(R.drawable.icon_gps_blue);
		gpsPosition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (OfflineRefresh.OFFLINE != null) {
					OfflineRefresh.OFFLINE.onOfflineRefresh(mw_, true, false,false);
					// The flags change only after the hook has been called, so with no hook the
					// earlier choice is kept.
					gps_ = true;
					net_ = false;
				}
			}
		});

		ImageButton netPosition = new ImageButton(mw_.getContext());
		netPosition.setBackgroundResource(R.drawable.icon_celltower);
		netPosition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (OfflineRefresh.OFFLINE != null) {
					OfflineRefresh.OFFLINE.onOfflineRefresh(mw_, false, true,false);
					gps_ = false;
					net_ = true;
				}
			}
		});

		ImageButton btnGpsNet = new ImageButton(mw_.getContext());
		btnGpsNet.setBackgroundResource(R.drawable.icon_cell_gps);
		btnGpsNet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (OfflineRefresh.OFFLINE != null) {
					OfflineRefresh.OFFLINE.onOfflineRefresh(mw_, true, true,false);
					gps_ = true;
					net_ = true;
				}
			}
		});

		ControlPanel cp = mw_.getControlPanel();
		cp.addView(gpsPosition, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		cp.addView(netPosition, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		cp.addView(btnGpsNet, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * In the "ghostrack" app the map is locked unless Trial.checkNonTrialVersion returns true. It
	 * then refreshes and redraws saved markers; an Exception or an Error shows a toast and leaves
	 * position_ unchanged.
	 */
	@Override
	public void onTabSelected(int position) {
		try {
			if (Global.APP_ID.equals("ghostrack")) {		
				boolean lock = Trial.checkNonTrialVersion(getActivity());
				mw_.lock(!lock);
			}
			mw_.refresh(false);
			showMarkers(getActivity());
			position_ = position;
		} catch (Exception e) {
			QuickUtil.toastS(activity_, e.getLocalizedMessage());
		} catch (Error err) {
			QuickUtil.toastS(activity_, err.getLocalizedMessage());
		}
	}

	@Override
	public void onTabUnSelected(int position) {
		position_ = -1;
	}

	/**
	 * The register step saves the _latitude and _longitude arguments; edits to the two coordinate
	 * fields are never read back. The spinner selection sets ghostId_, which picks the branch on
	 * register.
	 */
	private void showTagDialog(String _latitude, String _longitude,
			String tagName, ArrayList<GhostUserInfo> ghostUserInfos)
			throws MirerixException {

		final Dialog custom = new Dialog(getActivity());
		custom.setContentView(R.layout.mirerix_ghost_geofence_register_dialog);
		// "#40ffffff" is white with an alpha of 0x40, so the map shows through the dialog.
		custom.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#40ffffff")));

		final EditText latitude = (EditText) custom
				.findViewById(R.id.edt_latitude);
		latitude.setText(_latitude);
		final EditText longitude = (EditText) custom
				.findViewById(R.id.edt_longitude);
		longitude.setText(_longitude);

		final Spinner ghost = (Spinner) custom.findViewById(R.id.spGhosts);
		CustomGhostSpinnerAdapter adapter = new CustomGhostSpinnerAdapter(
				getActivity(), R.layout.spinner_rows, ghostUserInfos,
				getResources());
		ghost.setAdapter(adapter);

		// The id and phone come from the TextViews of the selected row view, so they are whatever
		// the adapter row shows; the id is trimmed and the phone is not.
		ghost.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selecteditemView, int position, long id) {
				ghostPhone_ = ((TextView) selecteditemView
						.findViewById(R.id.ghostPhone)).getText().toString();
				ghostId_ = ((TextView) selecteditemView
						.findViewById(R.id.ghostId)).getText().toString()
						.trim();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		final EditText address = (EditText) custom
				.findViewById(R.id.edt_tagaddress);
		address.setHint(getActivity().getString(R.string.tag_title));
		address.setText(tagName);
		Button btnRegister = (Button) custom.findViewById(R.id.btn_register);
		Button btncancle = (Button) custom.findViewById(R.id.btn_regcancel);
		custom.setTitle(getActivity().getString(R.string.tag_dialog_title));

		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					String _tagName = address.getText().toString().trim();
					// The new key becomes the mark id, the OfflineRefresh key and, for the admin
					// user, the geofence request id.
					String markId = Util.generateKey(9, false);
					String _userId = new DBHelper(getActivity())
							.getAdminUserId();
					
					// In the admin branch the mark is saved under the admin id, a geofence is
					// registered and the online Google map also gets a marker. In the other branch
					// the mark is saved under the selected user, no geofence is registered and the
					// user is sent an SMS.
					if (ghostId_.equals(_userId)) {
						ContentValues values = new ContentValues();
						values.put(IMark.Columns.UserId.name(), _userId);
						values.put(IMark.Columns.MarkId.name(), markId);
						values.put(IMark.Columns.CreateDate.name(), 
								new Date().toString());
						values.put(IMark.Columns.MarkName.name(), _tagName);
						values
								.put(IMark.Columns.Status.name(),
										IMark.Constants.Status_ACTIVE
												.toString());
						values.put(IMark.Columns.FineLatitude.name(),
								_latitude);
						values.put(IMark.Columns.FineLongitude.name(),
								_longitude);
						SqliteMark sqliteMark = new SqliteMark(getActivity());
						sqliteMark.merge(markId, QuickUtil.filterValues(values,
								IMark.Columns.toArray()));
						
						// The geofence id is the mark id, which lets removeDesTag remove it by the
						// same id.
						onRegisterClicked(view, Double.parseDouble(_latitude),
								Double.parseDouble(_longitude), markId, RADIUS);
						// The cast requires the pager's OnLineMap tab to be a FragmentGoogleMap; a
						// failure lands in the generic catch after the mark has been saved and the
						// geofence requested.
						FragmentGoogleMap frgMap = (FragmentGoogleMap)((PagerTabActivity) getActivity()).getFragment(IGhostTab.OnLineMap.getPosition());
						frgMap.addDesTagMarker(frgMap.getMap(), new LatLng(Double.parseDouble(_latitude), Double.parseDouble(_longitude)), _tagName,markId);
						OfflineRefresh.MarkerType type = new OfflineRefresh.MarkerType();
						type.userid = _userId; // user Id
						type.icon = R.drawable.ic_tag_marker;
						type.displayText = _tagName;
						type.latLong = new LatLong(Double
								.parseDouble(_latitude), Double
								.parseDouble(_longitude));
						type.name = markId;// marker Id
						type.circle = false;
						// A non-numeric RADIUS throws NumberFormatException here, which is
						// printed, and the dialog stays open.
						type.radius = Float.parseFloat(RADIUS);
						type.markerListener = new MarkerMapActionListener(mw_);
						// MarkerMapActionListener.onTap reads index 0 of this array as the mark
						// id.
						type.markerListener.setData(new String[] { markId,
								_userId });
						// Entries are grouped per user id, so the marker is stored under the
						// admin's instance.
						OfflineRefresh or = OfflineRefresh.getInstance(_userId);
						or.add(markId, type);
					} else {

						ContentValues values = new ContentValues();
						values.put(IMark.Columns.UserId.name(), ghostId_);
						values.put(IMark.Columns.MarkId.name(), markId);
						values.put(IMark.Columns.CreateDate.name(), 
								new Date().toString());
						values.put(IMark.Columns.MarkName.name(), _tagName);
						values
								.put(IMark.Columns.Status.name(),
										IMark.Constants.Status_ACTIVE
												.toString());
						values.put(IMark.Columns.FineLatitude.name(),
								_latitude);
						values.put(IMark.Columns.FineLongitude.name(),
								_longitude);

						SqliteMark sqliteMark = new SqliteMark(getActivity());
						sqliteMark.merge(markId, QuickUtil.filterValues(values,
								IMark.Columns.toArray()));

						OfflineRefresh.MarkerType type = new OfflineRefresh.MarkerType();
						// userid holds the admin id here while the entry goes into the selected
						// user's OfflineRefresh instance.
						type.userid = _userId; // user Id
						type.gps = true;
						type.icon = R.drawable.ic_tag_marker;
						type.displayText = _tagName;
						type.latLong = new LatLong(Double
								.parseDouble(_latitude), Double
								.parseDouble(_longitude));
						// In this branch the marker name is the tag text, whereas the admin branch
						// uses the mark id.
						type.name = _tagName;
						type.circle = false;
						type.radius = Float.parseFloat(RADIUS);
						type.markerListener = new MarkerMapActionListener(mw_);
						type.markerListener.setData(new String[] { markId,
								ghostId_ });
						OfflineRefresh or = OfflineRefresh
								.getInstance(ghostId_);
						or.add(markId, type);

						SMS sms = new SMS(getActivity());
						SqlitePeople sqlitePeople = new SqlitePeople(
								getActivity());
						// The SMS body carries only the mark id, coordinates and name, under
						// message type "LA".
						ContentValues _values = new ContentValues();
						_values.put(IMark.Columns.MarkId.name(), markId);
						_values.put(IMark.Columns.FineLatitude.name(),
								_latitude);
						_values.put(IMark.Columns.FineLongitude.name(),
								_longitude);
						_values.put(IMark.Columns.MarkName.name(), _tagName);

						Message message = new Message();
						message.setType("LA");
						message.setMessage(_values);
						// The destination number comes from the people table by ghostId_, not from
						// the ghostPhone_ read off the spinner row.
						String toPhone = sqlitePeople
								.getUserPhoneNumber(ghostId_);

						sms.sendSMS(toPhone, message.getMessage());
						Toast.makeText(getActivity(),
								"Contacting Ghost at " + toPhone,
								Toast.LENGTH_SHORT).show();
					}
					// Both branches end with a refresh that draws circles.
					if (OfflineRefresh.OFFLINE != null) {
						OfflineRefresh.OFFLINE.onOfflineRefresh(mw_, true,
								true,true);
						gps_ = true;
						net_ = true;
					}
					// The dialog closes only after every step succeeds; any caught exception
					// leaves it open for another try.
					custom.dismiss();
				} catch (MirerixException e) {
					Dialogs
							.openError(getActivity(), e.getLocalizedMessage());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		btncancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				custom.dismiss();
			}
		});
		custom.show();
	}
	
	/**
	 * Builds a SimpleGeofence that fires on entry and exit and expires after 12 hours, using the
	 * radius parsed from text. Nothing happens when GhostLogic reports Play services unavailable.
	 */
	public void onRegisterClicked(View view, double latitude, double longitude,
			String geofenceId, String radius) {
		
		mRequestType = GeofenceUtils.REQUEST_TYPE.ADD;

		/*
		 * Test for Google Play services after setting the request type.
		 */
		if (new GhostLogic(getActivity()).servicesConnected(getActivity())) {
			// Create a new geofence
			mGeofence = new SimpleGeofence(geofenceId, Double
					.valueOf(latitude), Double.valueOf(longitude), Float
					.valueOf(radius), GEOFENCE_EXPIRATION_IN_MILLISECONDS,
					Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT);

			// Removed tags are dropped from mCurrentGeofences. Each registration resends every
			// geofence still in the list, not just the new one.
			mCurrentGeofences.add(mGeofence.toGeofence());

			// Send a request to add the current geofences.
			// Fail if there's already a request in progress
			try {
				// If this throws, the new geofence stays in mCurrentGeofences and is resent with
				// the next registration.
				mGeofenceRequester.addGeofences(mCurrentGeofences);
			} catch (UnsupportedOperationException e) {
				// Notify user that previous request hasn't finished.
				Toast.makeText(getActivity(),
						R.string.add_geofences_already_requested_error,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Uses the same preference order as the long press, so only one marker set is drawn. Any
	 * failure is shown in an error dialog.
	 */
	public void showMarkers(Context context) {
		try {
			if (new GhostLogic(context).getPreferences(context,
					getResources().getString(R.string.destag))) {
				displayTagMarkers(context);
			}else if (new GhostLogic(context).getPreferences(context,
					getResources().getString(R.string.markland))) {
				displayMarkLandMarkers(context);
			}
		} catch (Exception e) {
			Dialogs
					.openError(getActivity(), e
							.getLocalizedMessage());
		}
	}

	public MapsforgeWidget getWidget() {
		return mw_;
	}

	/**
	 * Attached to each saved marker, with data set to the two-element array [mark id, user id]. A
	 * tap opens the removal dialog that matches the current preference and then runs the default
	 * tap handling; both handlers return true.
	 */
	class MarkerMapActionListener extends MapsforgeWidget.DefaultMapActionListener {

		public MarkerMapActionListener(MapsforgeWidget mfw) {
			super(mfw);
		}

		@Override
		public boolean onTap(LatLong loc, String name, boolean showLoc) {	
			
			String markId = ((String[]) getData())[0];
			if (new GhostLogic(getActivity()).getPreferences(getActivity(),
					getResources().getString(R.string.destag))) {
				removeDesTag(markId);
			} else if (new GhostLogic(getActivity()).getPreferences(
					getActivity(), getResources().getString(R.string.markland))) {
				try {
					// The mark's name is fetched from the database so the confirmation dialog can
					// show it.
					removeMarkLand(markId, new DBHelper(activity_)
							.getMarkName(markId), activity_);
					new DBHelper(activity_).getMarkName(name);
				} catch (MirerixException e) {
					e.printStackTrace();
				}
			}
			super.onTap(loc, name, showLoc);
			return true;
		}

		/**
		 * Shows a toast before the default long-press handling.
		 */
		@Override
		public boolean onLongTap(LatLong loc, String name) {
			Toast.makeText(getActivity(), "Marker Long Press....",
					Toast.LENGTH_LONG).show();
			super.onLongTap(loc, name);
			return true;
		}
	}

	@Override
	public void onDestroy() {	
		super.onDestroy();
	}

	/**
	 * Confirming removes the id from mCurrentGeofences first, and only then checks Play services.
	 * When GhostLogic reports services unavailable, the geofence removal, the status change and
	 * the marker removal are all skipped.
	 */
	public void removeDesTag(final String markid) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getResources().getString(R.string.tag_remove_title));
		builder.setMessage(
				getResources().getString(R.string.tag_remove_message));
		builder.setPositiveButton(
				getResources().getString(R.string.button_yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						mGeofenceIdsToRemove = Collections
								.singletonList(markid);
						mRemoveType = GeofenceUtils.REMOVE_TYPE.LIST;
						// The loop runs backwards so that removing an entry doesn't shift the
						// indices still to be visited; every entry with a matching id is removed.
						for (int i = mCurrentGeofences.size() - 1; i >= 0; i--) {
							if (mCurrentGeofences.get(i).getRequestId().equals(markid)) {
								mCurrentGeofences.remove(i);
							}
						}
						if (new GhostLogic(getActivity())
								.servicesConnected(getActivity())) {
							try {
								mGeofenceRemover
										.removeGeofencesById(mGeofenceIdsToRemove);
							} catch (IllegalArgumentException e1) {
								e1.printStackTrace();
							} catch (UnsupportedOperationException e) {
								// Notify user that previous request hasn't
								// finished.
								Toast
										.makeText(
												getActivity(),
												R.string.remove_geofences_already_requested_error,
												Toast.LENGTH_LONG).show();
							}

							try {

								// The owner's id is looked up from the marker so that the merged
								// row keeps its UserId.
								String userid = new GhostLogic(getActivity())
										.getUserIdFromMarker(
												getActivity(), markid);

								ContentValues values = new ContentValues();
								values.put(IMark.Columns.UserId.name(), userid);
								values.put(IMark.Columns.MarkId.name(), markid);
								values
										.put(
												IMark.Columns.Status
														.name(),
												IMark.Constants.Status_DELETED
														.toString());

								SqliteMark sqliteMark = new SqliteMark(
										getActivity());
								sqliteMark.merge(markid, QuickUtil
										.filterValues(values, IMark.Columns
												.toArray()));
								// unsetMarker is called with the mark id, which is the key the
								// markers were added under.
								mw_.unsetMarker(markid);
								if (OfflineRefresh.OFFLINE != null) {
									mw_.refresh(true);
								}
							} catch (MirerixException e) {}
						}
					}
				});
		builder.setNegativeButton(
				getResources().getString(R.string.button_no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		final AlertDialog alert = builder.create();
		// ColorDrawable(0) is fully transparent, so only the dialog's content is drawn.
		alert.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		alert.show();

	}

	/**
	 * Works like removeDesTag without any geofence step: on confirm it sets the mark's status to
	 * deleted, removes the marker and refreshes the widget. The dialog is built with the given
	 * context, while the lookups use getActivity().
	 */
	public void removeMarkLand(final String markid, String markName,
			Context context) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(
				getResources().getString(R.string.mark_remove_title));
		builder.setMessage(markName + "\n"
				+ getResources().getString(R.string.mark_remove_message));
		builder.setPositiveButton(
				getResources().getString(R.string.button_yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						try {

							String userid = new GhostLogic(getActivity())
									.getUserIdFromMarker(getActivity(), markid);

							ContentValues values = new ContentValues();
							values.put(IMark.Columns.UserId.name(), userid);
							values.put(IMark.Columns.MarkId.name(), markid);
							values
									.put(IMark.Columns.Status.name(),
											IMark.Constants.Status_DELETED
													.toString());

							SqliteMark sqliteMark = new SqliteMark(
									getActivity());
							sqliteMark.merge(markid, QuickUtil.filterValues(
									values, IMark.Columns.toArray()));
							mw_.unsetMarker(markid);
							
							if (OfflineRefresh.OFFLINE != null) {
								mw_.refresh(false);
							}
						} catch (MirerixException e) {}
					}
				});
		builder.setNegativeButton(
				getResources().getString(R.string.button_no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		final AlertDialog alert = builder.create();
		alert.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		alert.show();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onChangeLocale() {

	}

	/**
	 * Reuses the geofence register layout, hides the user spinner (INVISIBLE keeps its space) and
	 * relabels the buttons yes and no. Confirming saves a landmark under the admin id, adds its
	 * marker and refreshes with circle off.
	 */
	protected void showMarkLandDialog(String _latitude, String _longitude,
			String markName, ArrayList<GhostUserInfo> ghostUserInfos)
			throws MirerixException {

		final Dialog cusDialog = new Dialog(getActivity());
		cusDialog.setContentView(R.layout.mirerix_ghost_geofence_register_dialog);
		cusDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#40ffffff")));

		final EditText latitude = (EditText) cusDialog
				.findViewById(R.id.edt_latitude);
		latitude.setText(_latitude);
		final EditText longitude = (EditText) cusDialog
				.findViewById(R.id.edt_longitude);
		longitude.setText(_longitude);

		final Spinner ghost = (Spinner) cusDialog.findViewById(R.id.spGhosts);
		ghost.setVisibility(View.INVISIBLE);

		final EditText address = (EditText) cusDialog
				.findViewById(R.id.edt_tagaddress);
		address.setHint(getResources().getString(R.string.mark_title));
		address.setText(markName);
		Button btnMarkLand = (Button) cusDialog.findViewById(R.id.btn_register);
		Button btncancle = (Button) cusDialog.findViewById(R.id.btn_regcancel);

		btnMarkLand
				.setText(getResources().getString(R.string.button_yes));
		btncancle.setText(getResources()
				.getString(R.string.button_no));
		cusDialog
				.setTitle(
						getResources().getString(
								R.string.mark_dialog_title));

		btnMarkLand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					String markName_ = address.getText().toString().trim();

					// The new key is both the database key and the OfflineRefresh key for this
					// landmark.
					String markId = Util.generateKey(9, false);

					String userId = new DBHelper(getActivity())
							.getAdminUserId();
					ContentValues values = new ContentValues();
					values.put(IMark.Columns.MarkId.name(), markId);
					values.put(IMark.Columns.UserId.name(), userId);
					values.put(IMark.Columns.CreateDate.name(),
							new Date().toString());
					values.put(IMark.Columns.MarkName.name(), markName_);
					// Landmarks are saved with Status_TRUE, while tags use Status_ACTIVE.
					values.put(IMark.Columns.Status.name(),
							IMark.Constants.Status_TRUE.toString());
					values.put(IMark.Columns.FineLatitude.name(), _latitude);
					values.put(IMark.Columns.FineLongitude.name(), _longitude);

					SqliteMark sqliteMark = new SqliteMark(getActivity());
					sqliteMark.merge(markId, QuickUtil.filterValues(values,
							IMark.Columns.toArray()));

					OfflineRefresh.MarkerType type = new OfflineRefresh.MarkerType();
					type.userid = userId; // user Id
					type.icon = R.drawable.icon_tag_land;
					type.displayText = markName_;
					type.latLong = new LatLong(Double.parseDouble(_latitude),
							Double.parseDouble(_longitude));
					// The marker name is the landmark text, and the mark id travels in the
					// listener data.
					type.name = markName_;
					type.circle = false;
					type.radius = Float.parseFloat(RADIUS);
					type.markerListener = new MarkerMapActionListener(mw_);
					type.markerListener.setData(new String[] { markId, userId });
					OfflineRefresh or = OfflineRefresh.getInstance(userId);
					or.add(markId, type);
					if (OfflineRefresh.OFFLINE != null) {
						OfflineRefresh.OFFLINE.onOfflineRefresh(mw_, true,
								true,false);
						gps_ = true;
						net_ = true;
					}
					// The dialog closes only when every step succeeds.
					cusDialog.dismiss();
				} catch (MirerixException e) {
					Dialogs
							.openError(getActivity(), e.getLocalizedMessage());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		btncancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cusDialog.dismiss();
			}
		});

		cusDialog.show();
	}

	/**
	 * Loads the active geofence points and adds one tag marker per row, keyed by mark id under the
	 * admin user, then refreshes once with circles on. mCurrentGeofences is left untouched here,
	 * so geofences are registered only from the dialog. Any exception is rethrown as a plain
	 * Exception carrying only its message, which showMarkers shows.
	 */
	public void displayTagMarkers(Context context) throws Exception {
		try {
			MemoryTable mt = new DBHelper(context).getActiveGeofencePoint();
			if (mt != null) {
				for (int i = 0; i < mt.rowCount(); i++) {
					Object[] row = mt.fetch(i);
					// If a coordinate cell doesn't parse as a number, parseDouble throws, and the
					// rows after it are not added.
					double lat = Double.parseDouble(QuickUtil.toString(row[mt
							.getColumnIndex(IMark.Columns.FineLatitude
									.toString())], ""));
					double lon = Double.parseDouble(QuickUtil.toString(row[mt
							.getColumnIndex(IMark.Columns.FineLongitude
									.toString())], ""));
					String address = QuickUtil.toString(row[mt
							.getColumnIndex(IMark.Columns.MarkName.toString())],
							"");
					String geofenceid = QuickUtil.toString(row[mt
							.getColumnIndex(IMark.Columns.MarkId.toString())],
							"");
					// The admin id is fetched for each row, so every marker goes into the admin's
					// instance whatever user the row belongs to.
					String userId = new DBHelper(context).getAdminUserId();
					OfflineRefresh.MarkerType type = new OfflineRefresh.MarkerType();
					type.userid = userId; // user Id
					type.icon = R.drawable.ic_tag_marker;
					// The label is a fixed "GPS Location"; the mark's name goes into name.
					type.displayText = "GPS Location";
					type.latLong = new LatLong(lat, lon);
					type.name = address;
					type.circle = false;
					type.radius = Float.parseFloat(RADIUS);
					type.markerListener = new MarkerMapActionListener(mw_);	
					type.markerListener
							.setData(new String[] { geofenceid, userId });
					OfflineRefresh or = OfflineRefresh.getInstance(userId);
					or.add(geofenceid, type);
				}
				// Refresh and flag updates happen only when the query returned a table.
				if (OfflineRefresh.OFFLINE != null) {
					OfflineRefresh.OFFLINE.onOfflineRefresh(mw_, true, true,true);
					gps_ = true;
					net_ = true;
				}
			}
		} catch (Exception e) {
			throw new Exception(e.getLocalizedMessage());
		}
	}

	/**
	 * Same steps as displayTagMarkers, but for active landmark points, with the landmark icon and
	 * a refresh that draws no circles.
	 */
	public void displayMarkLandMarkers(Context context) throws Exception {
		try {
			MemoryTable mt = new DBHelper(context).getActiveMarkLandPoint();
			if (mt != null) {
				for (int i = 0; i < mt.rowCount(); i++) {

					Object[] row = mt.fetch(i);
					double lat = Double.parseDouble(QuickUtil.toString(row[mt
							.getColumnIndex(IMark.Columns.FineLatitude
									.toString())], ""));
					double lon = Double.parseDouble(QuickUtil.toString(row[mt
							.getColumnIndex(IMark.Columns.FineLongitude
									.toString())], ""));
					String address = QuickUtil.toString(row[mt
							.getColumnIndex(IMark.Columns.MarkName.toString())],
							"");
					String geofenceid = QuickUtil.toString(row[mt
							.getColumnIndex(IMark.Columns.MarkId.toString())],
							"");
					// Looked up again for every row; all markers go into the admin's
					// OfflineRefresh instance.
					String userId = new DBHelper(context).getAdminUserId();

					OfflineRefresh.MarkerType type = new OfflineRefresh.MarkerType();
					type.userid = userId; // user Id
					type.icon = R.drawable.icon_tag_land;
					type.displayText = "GPS Location";
					type.latLong = new LatLong(lat, lon);
					type.name = address;
					
					type.circle = false;
					type.radius = Float.parseFloat(RADIUS);
					type.markerListener = new MarkerMapActionListener(mw_);

					type.markerListener
							.setData(new String[] { geofenceid, userId });
					OfflineRefresh or = OfflineRefresh.getInstance(userId);
					or.add(geofenceid, type);

				}
				// One refresh after all rows are added, so the markers appear together.
				if (OfflineRefresh.OFFLINE != null) {
					OfflineRefresh.OFFLINE.onOfflineRefresh(mw_, true, true,false);
					gps_ = true;
					net_ = true;
				}
			}
		} catch (Exception e) {
			throw new Exception(e.getLocalizedMessage());
		}
	}
}
