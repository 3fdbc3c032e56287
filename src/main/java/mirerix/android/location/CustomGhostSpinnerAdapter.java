package mirerix.android.location;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import mirerix.android.attendance.R;

/**
 * Ghosts for a spinner, each row showing name, user id and phone in the given layout's ghostName,
 * ghostId and ghostPhone.
 */
public class CustomGhostSpinnerAdapter extends ArrayAdapter<GhostUserInfo> {
	private int layoutId_;

	public CustomGhostSpinnerAdapter(Context context, int layoutId, ArrayList<GhostUserInfo> ghosts, Resources resources) {
		super(context, layoutId, ghosts);
		layoutId_ = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(layoutId_, parent, false);
		GhostUserInfo g = getItem(position);
		((TextView) row.findViewById(R.id.ghostName)).setText(g.getName());
		((TextView) row.findViewById(R.id.ghostId)).setText(g.getUserid());
		((TextView) row.findViewById(R.id.ghostPhone)).setText(g.getPhone());
		return row;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}
}
