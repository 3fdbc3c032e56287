/*
 * Binds GhostUserInfo items to row_design rows with the same holder reuse as CustomGhostAdapter.
 * On each bind it also starts a slide-in animation. A row is inflated only when no recycled view
 * is given, and its four TextViews are cached in a GhostHolder stored as the view tag.
 */
package mirerix.android.location;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import mirerix.android.attendance.R;
import mirerix.logic.IUsers;

public class CustomGhostListAdapter extends ArrayAdapter<GhostUserInfo> {
	private List<GhostUserInfo> ghostList;
	private Context context;
	private final static String TRACKING_TEXT = "tracking";
	private DisplayMetrics metrics_;
	
	public CustomGhostListAdapter(List<GhostUserInfo> ghostList, Context context, DisplayMetrics metrics) {
		super(context, R.layout.row_design, ghostList);
		this.ghostList = ghostList;
		this.context = context;
		metrics_ = metrics;
	}
	
	@Override
	public int getCount() {
		return ghostList.size();
	}

	@Override
	public GhostUserInfo getItem(int position) {
		return ghostList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the items' hash codes, so equal hash codes give equal ids.
		return ghostList.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		GhostHolder holder = null;
		
		try {
			if (convertView == null) {
				LayoutInflater inflator = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflator.inflate(R.layout.row_design, null);

				TextView nameView = (TextView) view.findViewById(R.id.nameValue);
				TextView userIdView = (TextView) view.findViewById(R.id.userIdValue);
				TextView phoneView = (TextView) view.findViewById(R.id.userPhoneValue);
				TextView track = (TextView) view.findViewById(R.id.txtTracking);

				holder = new GhostHolder();
				holder.nameView = nameView;
				holder.userIdView = userIdView;
				holder.phoneView = phoneView;
				holder.tracking = track;
				view.setTag(holder);
			} else
				holder = (GhostHolder) view.getTag();

			GhostUserInfo u = ghostList.get(position);
			holder.nameView.setText(u.getName());
			holder.userIdView.setText(u.getUserid());
			holder.phoneView.setText(u.getPhone());
			// The label is set only for the on and off constants. Other values keep whatever the
			// reused row showed before.
			if (u.getTrack().equals(IUsers.Constants.Optional_SERVICEON.toString())) {
				holder.tracking.setVisibility(View.VISIBLE);
				holder.tracking.setText(TRACKING_TEXT);
			}
			else if(u.getTrack().equals(IUsers.Constants.Optional_SERVICEOFF.toString())){
				holder.tracking.setVisibility(View.INVISIBLE);
				holder.tracking.setText("");
			}
		} catch (Exception e) {
		}
		// The animation is loaded and attached outside the try on every call, so recycled rows
		// animate again each time they are bound.
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
		view.setAnimation(animation);
		return view;
	}
	
	private static class GhostHolder {
		public TextView nameView;
		public TextView userIdView;
		private TextView phoneView;
		public TextView tracking;
	}
}
