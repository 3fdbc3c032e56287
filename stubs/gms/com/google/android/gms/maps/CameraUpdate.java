// Plain stand-in for the Google Play services class of this name, which cannot be had here: own code
// written from this project's callers, with only the members they call; nothing is drawn (no renderer).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move: a new target, a new zoom, or both; null leaves that part as it is. */
public final class CameraUpdate {
	final LatLng target;
	final Float zoom;

	CameraUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
