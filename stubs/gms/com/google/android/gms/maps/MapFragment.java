// Plain stand-in for the Google Play services class of this name, which cannot be had here: own code
// written from this project's callers, with only the members they call; nothing is drawn (no renderer).
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** One GoogleMap per fragment; its view is a plain empty View. */
public class MapFragment extends Fragment {
	private final GoogleMap map_ = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(inflater.getContext());
	}

	public GoogleMap getMap() {
		return map_;
	}
}
