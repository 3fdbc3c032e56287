// Plain stand-in for the mapsforge overlay of this name, which no served mapsforge release has (and none
// with setMarker): own code written from this project's callers, with only the members they call. It
// draws nothing itself; it moves the marker given to setMarker, which the caller puts on the map.
package org.mapsforge.map.android.layer;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.model.MapViewPosition;

/** Follows the device's location fixes from the LocationManager's enabled providers. */
public class MyLocationOverlay extends Layer implements LocationListener {
	private final LocationManager locationManager;
	private final MapViewPosition mapViewPosition;
	private Marker marker;
	private LatLong position;
	private boolean snapToLocation;
	private boolean centerAtNextFix;

	/** The bitmap is not drawn: the marker of setMarker shows the fix. */
	public MyLocationOverlay(Context context, MapViewPosition mapViewPosition, Bitmap bitmap) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.mapViewPosition = mapViewPosition;
	}

	/** Starts listening; with centerAtFirstFix the map centres on the first fix even without snapping. */
	public synchronized void enableMyLocation(boolean centerAtFirstFix) {
		centerAtNextFix = centerAtFirstFix;
		for (String provider : locationManager.getProviders(true))
			locationManager.requestLocationUpdates(provider, 1000, 0, this);
	}

	public synchronized void disableMyLocation() {
		locationManager.removeUpdates(this);
	}

	public synchronized void setSnapToLocationEnabled(boolean snapToLocation) {
		this.snapToLocation = snapToLocation;
	}

	public synchronized void setMarker(Marker marker) {
		this.marker = marker;
	}

	/** The last fix, or null before the first one. */
	@Override
	public synchronized LatLong getPosition() {
		return position;
	}

	@Override
	public synchronized void onLocationChanged(Location location) {
		position = new LatLong(location.getLatitude(), location.getLongitude());
		if (marker != null) {
			marker.setLatLong(position);
			marker.requestRedraw();
		}
		if (snapToLocation || centerAtNextFix)
			mapViewPosition.setCenter(position);
		centerAtNextFix = false;
	}

	/** Listener callbacks that are abstract before API 30 (the app runs from API 14). */
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}

	@Override
	public void draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point topLeftPoint) {
	}
}
