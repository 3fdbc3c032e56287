package mirerix.android.location;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import mirerix.android.attendance.R;

/**
 * The online map tab. The map exists from construction, so markers can be drawn before the tab
 * has been shown.
 */
public class FragmentGoogleMap extends Fragment {
	private final GoogleMap map_ = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(inflater.getContext());
	}

	public GoogleMap getGoogleMap() {
		return map_;
	}

	public GoogleMap getMap() {
		return map_;
	}

	/** A destination tag, titled with its name; the snippet holds the mark id. */
	public void addDesTagMarker(GoogleMap map, LatLng position, String title, String markId) {
		map.addMarker(new MarkerOptions().position(position).title(title).snippet(markId)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_tag_marker)));
	}
}
