/*
 * Adapts a list of TrackerInfo records to rows of the tracker row layout for a ListView. Each row
 * shows the name, id, phone and tracker type, plus a tracking label whose visibility follows the
 * record's tracking value. Row views are reused: their TextViews are looked up once, when the row
 * is inflated, and kept in a holder stored as the view's tag. Any failure while filling a row is
 * shown in an error dialog, and the view is returned anyway, possibly only partly filled.
 */
package mirerix.android.location.tracker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import mirerix.android.attendance.R;
import mirerix.logic.IEntity;

import welronia.visualization.Dialogs;

public class CustomTrackerAdapter extends ArrayAdapter<TrackerInfo> {

	private List<TrackerInfo> trackerList;
	private Context context;
	private static final String TRACKING_TEXT = "tracking";

	public CustomTrackerAdapter(List<TrackerInfo> trackerList, Context context) {
		super(context, R.layout.mirerix_tracker_row_design, trackerList);
		this.trackerList = trackerList;
		this.context = context;
	}

	public int getCount() {

		return trackerList.size();
	}

	public TrackerInfo getItem(int position) {

		return trackerList.get(position);
	}

	public long getItemId(int position) {
		// The id is the item's hashCode, so it depends on how TrackerInfo computes that hash, and
		// two items with equal hashes share an id.
		return trackerList.get(position).hashCode();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		try {
			TrackerHolder holder = new TrackerHolder();

			// First let's verify the convertView is not null
			if (convertView == null) {
				// This a new view we inflate the new layout
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.mirerix_tracker_row_design,
						null);
				// Now we can fill the layout with the right values
				TextView name_ = (TextView) view
						.findViewById(R.id.txtEntityName);
				TextView userId_ = (TextView) view
						.findViewById(R.id.txtEntityId);
				TextView phone_ = (TextView) view
						.findViewById(R.id.txtEntityPhone);
				TextView tracking_ = (TextView) view
						.findViewById(R.id.txtEntityTracking);
				TextView type_ = (TextView) view
						.findViewById(R.id.txtTrackerType);

				holder.nameView = name_;
				holder.idView = userId_;
				holder.phoneView = phone_;
				holder.trackingView = tracking_;
				holder.trackerTypeView = type_;
				
				// The holder is stored as the tag so that a recycled view skips the findViewById
				// lookups; the else branch relies on every view handed back having been inflated
				// here.
				view.setTag(holder);
			} else {
				holder = (TrackerHolder) view.getTag();
			}

			TrackerInfo trackerInfo = trackerList.get(position);
			holder.nameView.setText(trackerInfo.getName());
			holder.idView.setText(trackerInfo.getId());
			holder.phoneView.setText(trackerInfo.getPhone());
			holder.trackerTypeView.setText(trackerInfo.getType());

			// A tracking value that matches neither constant leaves the label exactly as the
			// reused view last had it, so it keeps the visibility and text from an earlier row.
			if (trackerInfo.getTracking().equals(
					IEntity.Constants.Optional_SERVICEON.toString())) {
				holder.trackingView.setVisibility(View.VISIBLE);
				holder.trackingView.setText(TRACKING_TEXT);
			}else if(trackerInfo.getTracking().equals(
					IEntity.Constants.Optional_SERVICEOFF.toString()))  {
				holder.trackingView.setVisibility(View.INVISIBLE);	
				holder.trackingView.setText("");
			}

		} catch (Exception e) {
			// Errors are reported per row, so one bad record opens a dialog but does not stop the
			// list from drawing its other rows.
			Dialogs.openError(context, e.getLocalizedMessage());
		}
		return view;
	}

	private static class TrackerHolder {
		public TextView nameView;
		public TextView idView;
		public TextView phoneView;
		public TextView trackingView;
		public TextView trackerTypeView;
	}
}
