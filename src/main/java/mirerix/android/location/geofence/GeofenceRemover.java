package mirerix.android.location.geofence;

import android.app.Activity;

import java.util.List;

/** Removes geofences from GeofenceUtils.ACTIVE; a request ends at once, so none is ever in progress. */
public class GeofenceRemover {
	public GeofenceRemover(Activity activity) {
	}

	public void removeGeofencesById(List<String> ids) throws IllegalArgumentException, UnsupportedOperationException {
		if (ids == null || ids.isEmpty())
			throw new IllegalArgumentException("No geofence ids");
		for (String id : ids)
			GeofenceUtils.ACTIVE.remove(id);
	}
}
