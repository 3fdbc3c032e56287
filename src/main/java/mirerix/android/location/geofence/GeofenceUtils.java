package mirerix.android.location.geofence;

import com.google.android.gms.location.Geofence;

import java.util.Hashtable;

public final class GeofenceUtils {
	public enum REMOVE_TYPE {
		LIST
	}

	public enum REQUEST_TYPE {
		ADD
	}

	/**
	 * The geofences requested and not removed, by request id. No location service is here to watch
	 * them, so this table stands for its list.
	 */
	public static final Hashtable<String, Geofence> ACTIVE = new Hashtable<String, Geofence>();
}
