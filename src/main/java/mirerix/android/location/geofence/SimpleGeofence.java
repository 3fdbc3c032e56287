package mirerix.android.location.geofence;

import com.google.android.gms.location.Geofence;

/** A circular region with its expiry (ms) and transition types, made into a Geofence. */
public class SimpleGeofence {
	private final String id_;
	private final double latitude_;
	private final double longitude_;
	private final float radius_;
	private final long expiration_;
	private final int transitionType_;

	public SimpleGeofence(String id, double latitude, double longitude, float radius, long expiration, int transitionType) {
		id_ = id;
		latitude_ = latitude;
		longitude_ = longitude;
		radius_ = radius;
		expiration_ = expiration;
		transitionType_ = transitionType;
	}

	public Geofence toGeofence() {
		return new Geofence.Builder().setRequestId(id_).setTransitionTypes(transitionType_)
				.setCircularRegion(latitude_, longitude_, radius_).setExpirationDuration(expiration_).build();
	}
}
