// Plain stand-in for the Google Play services class of this name, which cannot be had here: own code
// written from this project's callers, with only the members they call; nothing is drawn (no renderer).
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

/** Keeps the markers and lines added and where the camera was last sent. */
public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface CancelableCallback {
	}

	private final List<MarkerOptions> markers_ = new ArrayList<MarkerOptions>();
	private final List<PolylineOptions> polylines_ = new ArrayList<PolylineOptions>();
	private LatLng target_;
	private float zoom_;

	/** Nothing is drawn, so the type changes nothing. */
	public void setMapType(int type) {
	}

	public void addMarker(MarkerOptions options) {
		markers_.add(options);
	}

	public void addPolyline(PolylineOptions options) {
		polylines_.add(options);
	}

	public void clear() {
		markers_.clear();
		polylines_.clear();
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null) target_ = update.target;
		if (update.zoom != null) zoom_ = update.zoom;
	}

	/** Ends at once, as moveCamera; the callback is not called. */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		moveCamera(update);
	}

	public List<MarkerOptions> getMarkers() {
		return markers_;
	}

	public List<PolylineOptions> getPolylines() {
		return polylines_;
	}

	/** null until the camera is sent to a position. */
	public LatLng getCameraTarget() {
		return target_;
	}

	public float getCameraZoom() {
		return zoom_;
	}
}
