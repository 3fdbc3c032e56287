package mirerix.android.location.geofence;

import android.app.Activity;

import com.google.android.gms.location.Geofence;

import java.util.List;

/** Adds geofences to GeofenceUtils.ACTIVE; a request ends at once, so none is ever in progress. */
public class GeofenceRequester {
	public GeofenceRequester(Activity activity) {
	}

	public void addGeofences(List<Geofence> geofences) throws UnsupportedOperationException {
		for (Geofence g : geofences)
			GeofenceUtils.ACTIVE.put(g.getRequestId(), g);
	}
}
