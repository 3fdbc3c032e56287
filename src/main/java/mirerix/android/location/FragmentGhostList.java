package mirerix.android.location;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import mirerix.android.Message;
import mirerix.android.attendance.R;
import mirerix.database.sqlite.SqliteResolver;
import mirerix.logic.IUsers;

import welronia.visualization.Dialogs;

/**
 * The Ghosts tab: the people of the Users table, by name, in one of four modes: "tracking" (being
 * tracked; a tap asks the ghost's phone to stop), NOT_TRACKING (active, not tracked; a tap asks it
 * to start), GhostMessageHandler.GHOST_TYPE_HAS_LOCATION (with stored positions; a tap shows them on
 * the online map) or, for any other type, the active users (a tap asks for the current location).
 * A long press opens the ghost's form.
 */
public class FragmentGhostList extends Fragment {
	static final String TRACKING = "tracking";
	static final String NOT_TRACKING = "notTracking";
	private String listType_ = "";
	private String listDesc_;
	private TextView desc_;
	private ListView list_;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.track_user_list, container, false);
		desc_ = (TextView) view.findViewById(R.id.textView_desc1);
		list_ = (ListView) view.findViewById(R.id.listView_ghost);
		list_.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				GhostUserInfo ghost = (GhostUserInfo) parent.getItemAtPosition(position);
				GhostLogic logic = new GhostLogic(getActivity());
				try {
					if (GhostMessageHandler.GHOST_TYPE_HAS_LOCATION.equals(listType_))
						new OnlineRefresh(getActivity(), IGhostTab.OnLineMap).showLocation(getActivity(), ghost.getName(),
								ghost.getPhone(), ghost.getUserid(), logic.viewTrackingHistory(getActivity()));
					else
						logic.send(ghost.getPhone(), TRACKING.equals(listType_) ? Message.MT_ServiceStop
								: NOT_TRACKING.equals(listType_) ? Message.MT_ServiceStart : Message.MT_CurrentLocation,
								ghost.getUserid(), null);
				} catch (Exception e) {
					Dialogs.openError(getActivity(), e.getLocalizedMessage());
				}
			}
		});
		list_.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View row, int position, long id) {
				startActivity(new Intent(getActivity(), UserCreationFormActivity.class).putExtra(
						GhostMessageHandler.PARAM_USER_ID, ((GhostUserInfo) parent.getItemAtPosition(position)).getUserid()));
				return true;
			}
		});
		if (listDesc_ == null)
			listDesc_ = getString(R.string.desc_active_ghosts);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		show();
	}

	/** Sets the mode and its description; the list shows them once its view exists. */
	public void getGhostList(String listType, String desc) {
		listType_ = listType;
		listDesc_ = desc;
		if (list_ != null)
			show();
	}

	private void show() {
		String users = "SELECT UserId FROM Users WHERE Status=?";
		String[] args = { IUsers.Constants.Status_ACTIVE.toString() };
		if (TRACKING.equals(listType_)) {
			users = "SELECT UserId FROM Users WHERE Optional=?";
			args[0] = IUsers.Constants.Optional_SERVICEON.toString();
		} else if (NOT_TRACKING.equals(listType_)) {
			users += " AND (Optional IS NULL OR Optional<>?)";
			args = new String[] { args[0], IUsers.Constants.Optional_SERVICEON.toString() };
		} else if (GhostMessageHandler.GHOST_TYPE_HAS_LOCATION.equals(listType_)) {
			users = "SELECT UserId FROM Track";
			args = null;
		}
		ArrayList<GhostUserInfo> ghosts = new ArrayList<GhostUserInfo>();
		Cursor c = getActivity().getContentResolver().query(SqliteResolver.getUri("People"),
				new String[] { "FullName", "UserId", "Phone0", "(SELECT Optional FROM Users u WHERE u.UserId=People.UserId)" },
				"UserId IN (" + users + ")", args, "FullName");
		while (c.moveToNext())
			ghosts.add(new GhostUserInfo(c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
		c.close();
		desc_.setText(listDesc_);
		list_.setAdapter(new CustomGhostListAdapter(ghosts, getActivity(), getResources().getDisplayMetrics()));
	}
}
