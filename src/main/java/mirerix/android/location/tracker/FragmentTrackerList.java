/*
 * Shows the trackers stored in the local database in a ListView, in one of two modes chosen by
 * listType_. In one mode it lists every saved tracker, and a tap opens an action menu; in the
 * other it lists only trackers with a stored location, and a tap shows that tracker's position
 * through OnlineRefresh. onAttach stores the context, onCreateView inflates and binds the views,
 * and getTrackers switches the mode and sets the heading, so getTrackers needs the view to exist
 * first. Each refresh clears the shared trackerDetails list, refills it from a MemoryTable, sorts
 * it by name and hands it to a new CustomTrackerAdapter. Failures are rethrown as plain Exceptions
 * that carry only the message, and are caught in listeners or lifecycle methods, which show them
 * in an error dialog.
 */
package mirerix.android.location.tracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mirerix.android.Global;
import mirerix.android.attendance.R;
import mirerix.android.location.DBHelper;
import mirerix.android.location.GhostLogic;
import mirerix.android.location.IGhostTab;
import mirerix.android.location.OnlineRefresh;
import mirerix.database.sqlite.SqliteResolver;
import mirerix.event.IFragment;
import mirerix.util.MemoryTable;

import welronia.visualization.Dialogs;

public class FragmentTrackerList extends Fragment implements IFragment {
	private static final String EXTRA_TRACKER_HAS_LOCATION = "trackerHasLocation";
	private static final String EXTRA_TRACKER = "tracker";
	private static final String PARAM_TRACKER_PASSWORD = "TRACKER_PASSWORD";
	private static final String PARAM_TRACKER_IMEI = "TRACKER_IMEI";
	private static final String PARAM_TRACKER_TYPE = "TRACKER_TYPE";
	private static final String PARAM_TRACKER_PHONE = "TRACKER_PHONE";
	private static final String PARAM_TRACKER_NAME = "TRACKER_NAME";
	private static final String PARAM_TRACKER_ID = "TRACKER_ID";
	private Context _context;
	private DBHelper dbHelper;
	private ListView listView;
	private List<TrackerInfo> trackerDetails = new ArrayList<TrackerInfo>();
	private ViewGroup container_;
	private View view_ = null;
	private ImageView help;
	/**
	 * Mode switch read by the click and help listeners and by showTrackerList. A value other than
	 * the two EXTRA_ constants makes taps and the help icon do nothing, while showTrackerList
	 * treats it as the full list.
	 */
	public String listType_ = EXTRA_TRACKER;
	public String listDesc_ = "Trackers";
	public String trackerDesc_ = "";
	/**
	 * Background drawable resource applied when the view is created; the default -1 means no
	 * background is set.
	 */
	public int background_ = -1;
	private TextView txtTrackerDesc;
	/**
	 * Reused for every tap in tracker mode; each tap overwrites all six keys before the bundle
	 * goes to the action dialog and, from there, into the started activities.
	 */
	Bundle bundle = new Bundle();
	private final String BACK_PRESSED = "BACKPRESSED";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return getView(inflater, container, savedInstanceState);
	}

	private View getView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		try {
			container_ = container;
			// _context is refreshed from getActivity here as well as in onAttach, and findViewById
			// needs view_ set first because it looks up views inside it.
			trackerDesc_ = getResources().getString(R.string.desc_tracker);
			_context = getActivity();
			dbHelper = new DBHelper(_context);
			view_ = inflater.inflate(R.layout.track_user_list, container, false);
			findViewById();

			// Applied only when background_ was set to a resource before this view was created.
			if (background_ >= 0)
				setBackground(background_);

		} catch (Exception e) {
			// If inflation failed, view_ can still be null, and that null is what onCreateView
			// returns.
			Dialogs.openError(_context, e.getLocalizedMessage());
		}
		return view_;
	}

	private void setBackground(int background) {

		LinearLayout linlay = (LinearLayout) view_
				.findViewById(R.id.linlay_GhostList);
		linlay.setBackgroundResource(background);
	}

	/**
	 * Binds the views and sets up their listeners.
	 * 
	 */

	private void findViewById() throws Exception {
		try {
			txtTrackerDesc = (TextView) view_.findViewById(R.id.textView_desc1);
			listView = (ListView) view_.findViewById(R.id.listView_ghost);
			listView.setDividerHeight(0);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						// The adapter is cast back to read the tapped item, which relies on the
						// list only ever being given a CustomTrackerAdapter; with a null adapter
						// there are no rows to tap.
						CustomTrackerAdapter adapter_ = (CustomTrackerAdapter) parent.getAdapter();
						TrackerInfo trackerInfo = adapter_.getItem(position);
						String entityId=trackerInfo.getId(); 
						String entityName = trackerInfo.getName();
						String phone = trackerInfo.getPhone();
						if (listType_.equals(EXTRA_TRACKER)) {

							String trackType = trackerInfo.getType();
							String trackerIMEI = trackerInfo.getImei();
							String trackerPassword = trackerInfo.getPassword();
							bundle.putString(PARAM_TRACKER_ID, entityId);
							bundle.putString(PARAM_TRACKER_NAME, entityName);
							bundle.putString(PARAM_TRACKER_PHONE, phone);
							bundle.putString(PARAM_TRACKER_TYPE, trackType);
							bundle.putString(PARAM_TRACKER_IMEI, trackerIMEI);
							bundle.putString(PARAM_TRACKER_PASSWORD, trackerPassword);

							showSettingDialog(bundle, _context);
						} else if (listType_.equals(EXTRA_TRACKER_HAS_LOCATION)) {
							
							// The fullHistory flag is read from TrackerLogic on each tap and
							// passed to showLocation together with the tracker's name, phone and
							// id.
							TrackerLogic trackerLogic = new TrackerLogic(_context);
							boolean fullHistory = trackerLogic
									.viewTrackingHistory(_context);

							OnlineRefresh onlineRefresh = new OnlineRefresh(
									_context,
									IGhostTab.OnLineMap);
							onlineRefresh.showLocation(_context,
									entityName, phone, entityId, fullHistory);

						}
					} catch (Exception e) {
						Dialogs.openError(_context, e.getLocalizedMessage());
					}

				}
			});

			listView.setSelector(getResources().getDrawable(
					R.drawable.list_view_drawable));

			help = (ImageView) view_.findViewById(R.id.imageView_GhostHelp);
			help.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {
						if (listType_.equals(EXTRA_TRACKER)) {
							Dialogs.openInfo(
									_context,
									_context.getString(R.string.help_tracker_position));
						} 
						else if (listType_.equals(EXTRA_TRACKER_HAS_LOCATION)) {
							Dialogs.openInfo(
									_context,
									_context.getString(R.string.help_tracker_position_has_location));
						}
					} catch (Exception e) {
						Dialogs.openError(_context, e.getLocalizedMessage());
					}
				}
			});
			// Returning false leaves every touch unconsumed, so the list still scrolls and
			// delivers item clicks.
			listView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});

		}

		catch (Exception e) {
			throw new Exception(e.getLocalizedMessage());
		}

	}

	/**
	 * This method is used to get tracker list according to argument passed.
	 * 
	 * @param listType
	 * 
	 * @param listDesc
	 * @throws Exception
	 */
	public void getTrackers(String listType, String listDesc) throws Exception {
		try {

			// Only the two known list types change anything; any other value leaves the mode,
			// heading and list untouched. txtTrackerDesc is bound in onCreateView, so this must
			// run after the view exists.
			if (listType.equals(EXTRA_TRACKER)) {
				listType_ = listType;
				txtTrackerDesc.setText(listDesc);
				txtTrackerDesc.setTextColor(Color.WHITE);
				showTrackerList();
			} else if (listType.equals(EXTRA_TRACKER_HAS_LOCATION)) {

				listType_ = listType;
				txtTrackerDesc.setText(listDesc);
				txtTrackerDesc.setTextColor(Color.WHITE);
				showTrackerListHasLocation();
			}

		} catch (Exception e) {
			throw new Exception(e.getLocalizedMessage());
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			
			// A saved BACKPRESSED flag closes the host activity. The flag is cleared first so the
			// next resume does not finish again, and the code below still runs after finish().
			if (new GhostLogic(getActivity()).getPreferences(getActivity(),
					"BACKPRESSED")) {
				new GhostLogic(getActivity()).savePreferences(getActivity(),
						"BACKPRESSED", false);
				getActivity().finish();
			}
			// Refreshing on every resume makes changes made in the activities started from the
			// menu appear on return; in tracker mode a null table opens TrackerCreationActivity
			// again.
			showTrackerList();
			new DBHelper(_context).getTrackerId(_context);
			
			ArrayList<String> entidirs = new ArrayList<String>();
			String sql = "select EntityId from Entity where Status='A'";
			MemoryTable mt = SqliteResolver.fetchAll(SqliteResolver.URI, this
					.getActivity().getContentResolver(), sql);
			for (int i = 0; i < mt.rowCount(); i++) {
				entidirs.add(mt.fetch(i)[0].toString());
			}

		} catch (Exception e) {
			Dialogs.openError(_context, e.getLocalizedMessage());
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this._context = activity;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onTabSelected(int position) {

	}

	@Override
	public void onTabUnSelected(int position) {

	}

	@Override
	public void onChangeLocale() {
		// Detaching and re-attaching the fragment destroys and recreates its view, so onCreateView
		// reads its resource strings again in the new locale.
		getFragmentManager().beginTransaction().detach(this).attach(this).commit();

	}
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
	/**
	 * This will show a list of trackers saved in database currently. In has-location mode it
	 * shows only the trackers with a stored location.
	 * 
	 * @throws Exception
	 */
	public void showTrackerList() throws Exception {
		try {
			// Has-location mode is redirected here, so callers such as onResume and the delete
			// confirmation refresh whichever list is currently shown.
			if (listType_.equals(EXTRA_TRACKER_HAS_LOCATION)) {
				showTrackerListHasLocation();
				return;
			}

			// The list is cleared and refilled in place, and a new adapter is built each time
			// instead of notifying the old one.
			trackerDetails.clear();

			MemoryTable mt = dbHelper.getTrackerDetails();
			// Only a null table counts as no trackers; a non-null table with zero rows shows an
			// empty list, with no toast and no creation screen.
			if (mt != null) {
				for (int i = 0; i < mt.rowCount(); i++) {
					
					// Columns 0 to 6 feed the seven-argument TrackerInfo constructor, with column
					// 1 passed before column 0; each fetch(i) call reads the row again, and a null
					// cell throws on toString.
					trackerDetails.add(new TrackerInfo(mt.fetch(i)[1].toString(), mt.fetch(i)[0].toString(), mt.fetch(i)[2].toString(),
								mt.fetch(i)[3].toString(), mt.fetch(i)[4].toString(), mt.fetch(i)[5].toString(), mt
										.fetch(i)[6].toString()));
				}

				sortList(trackerDetails);
				
				CustomTrackerAdapter adapter = new CustomTrackerAdapter(
						trackerDetails, _context);
			
				listView.setAdapter(adapter);

			} else {
				// With no table, the list is emptied and the user is sent to
				// TrackerCreationActivity to add a tracker.
				listView.setAdapter(null);

				Toast.makeText(_context, "No tracker found", Toast.LENGTH_LONG)
						.show();
				Intent intent = new Intent(getActivity(),
						TrackerCreationActivity.class);
				startActivity(intent);
			}

		} catch (Exception e) {
			throw new Exception(e.getLocalizedMessage());

		}
	}

	public static final boolean isExistEntity(DBHelper dbHelper)
			throws Exception {
		try {

			MemoryTable mt = dbHelper.getEntitys();
			// True only for a non-null table with at least one row.
			if (mt != null && (mt.rowCount() > 0)) {
				return true;
			} else {

				return false;
			}

		} catch (Exception e) {
			throw new Exception(e.getLocalizedMessage());
		}

	}

	/**
	 * This will show a list of trackers that have a location saved in the track table.
	 * 
	 * @throws Exception
	 */
	private void showTrackerListHasLocation() throws Exception {
		try {

			trackerDetails.clear();

			MemoryTable mt = dbHelper.getTrackerListFromTrackTable();
			if (mt != null) {
				for (int i = 0; i < mt.rowCount(); i++) {
					// Has-location rows carry five columns and use the five-argument TrackerInfo
					// constructor, again passing column 1 before column 0.
					trackerDetails.add(new TrackerInfo(mt.fetch(i)[1].toString(), mt.fetch(i)[0].toString(), mt.fetch(i)[2].toString(), mt
							.fetch(i)[3].toString(), mt.fetch(i)[4].toString()));
				}

				sortList(trackerDetails);
				CustomTrackerAdapter adapter = new CustomTrackerAdapter(
						trackerDetails, _context);
				listView.setAdapter(adapter);

			} else {
				// Unlike the full list, a null result here only empties the list, with no toast
				// and no redirect.
				listView.setAdapter(null);

			}

		} catch (Exception e) {
			throw new Exception(e.getLocalizedMessage());

		}

	}

	public void showSettingDialog(final Bundle bundle, final Context context) {
		
		// The position of each entry in this resource array is the which index handled below, so
		// the array's order must match the branches for 0 to 4.
		String[] items = getResources().getStringArray(R.array.array_trackerlist_item_action);
		
		String dTitleName = this.getResources().getString(
				R.string.tracker_dialog_title_name);
		String dTitleModel = this.getResources().getString(
				R.string.tracker_dialog_title_model);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.create();
		
		final String trackerId = bundle.getString(PARAM_TRACKER_ID);
		final String trackerType=bundle.getString(PARAM_TRACKER_TYPE);
		final String trackerName = bundle.getString(PARAM_TRACKER_NAME);
		// The title spans two lines: the name label and tracker name, a newline, then the model
		// label and tracker type.
		builder.setTitle(dTitleName+" "+trackerName+"\n"+dTitleModel+" "+trackerType);
		
		// Indexes: 0 requests the current position, 1 opens TrackerCreationActivity with the
		// bundle, 2 opens TrackerSettingsActivity, 3 asks to confirm deletion, 4 opens
		// TrackerOnlineSettingsActivity; any other index does nothing.
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {

					if (which == 0) {
						TrackerLogic trackerLogic = new TrackerLogic(context);
						trackerLogic.getCurrentPositon(context, trackerId);

					} else if (which == 1) {
						Intent intent = new Intent(getActivity(),
								TrackerCreationActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					} else if (which == 2) {
						Intent intent = new Intent(getActivity(),
								TrackerSettingsActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					} else if (which == 3) {
						String deleteMsg = getResources().getString(
								R.string.tracker_dialog_delete);
						showConfirmationDialog(trackerType, trackerId, trackerName, deleteMsg, context);
					} else if (which == 4) {
                        Intent intent = new Intent(context, TrackerOnlineSettingsActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
				} catch (Exception e) {
					Dialogs.openError(context, e.getLocalizedMessage());
				}
			}

		});

		builder.setIcon(R.drawable.ic_tracker);
		builder.show();

	}

	public void showConfirmationDialog(String trackerType,final String trackerId,
			final String trackerName, String message, final Context context)
			throws Exception {

		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					context);

			// set title
			alertDialogBuilder.setTitle("Confirmation");

			// The title built from these labels replaces the Confirmation title set above, because
			// the later setTitle call wins.
			String dTitleName = this.getResources().getString(
					R.string.tracker_dialog_title_name);
			String dTitleModel = this.getResources().getString(
					R.string.tracker_dialog_title_model);

			String title = dTitleName
					+ " " + trackerName + "\n"
					+ dTitleModel + " " +trackerType;
			String btnText = this.getResources().getString(
					R.string.tracker_dialog_button_ok);
			alertDialogBuilder.setMessage(message).setTitle(title)
					.setPositiveButton(btnText,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									try {

										TrackerLogic trackerLogic = new TrackerLogic(
												context);
										// After deleting, the list is rebuilt so the removed
										// tracker disappears; if deleteTracker throws, dismiss is
										// skipped and the error is shown in a dialog.
										trackerLogic
												.deleteTracker(trackerId);
										dialog.dismiss();

										showTrackerList();

									} catch (Exception e) {
										Dialogs.openError(context,
												e.getLocalizedMessage());
									}
								}
							});

			alertDialogBuilder.setIcon(Global.APP_ICON);

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();

			// show it
			alertDialog.show();
		} catch (Exception e) {
			throw new Exception(e.getLocalizedMessage());
		}

	}

	private void sortList(List<TrackerInfo> ghostList) throws Exception {
		try {
			// Sorts by name ignoring case, so names that differ only in case end up next to each
			// other; a null name throws, and the failure is rethrown as a plain Exception.
			Collections.sort(ghostList, new Comparator<TrackerInfo>() {

				@Override
				public int compare(TrackerInfo one, TrackerInfo two) {

					return one.getName().compareToIgnoreCase(two.getName());
				}

			});
		} catch (Exception e) {
			throw new Exception(e.getLocalizedMessage());
		}

	}

}
