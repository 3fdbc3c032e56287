// Plain stand-in for the Google Play services class of this name, which cannot be had here: own code
// written from this project's callers, with only the members they call; nothing is drawn (no renderer).
package com.google.android.gms.location;

/** A region to watch; no location service is here to watch it, so it keeps only its request id. */
public interface Geofence {
	int GEOFENCE_TRANSITION_ENTER = 1;
	int GEOFENCE_TRANSITION_EXIT = 2;

	String getRequestId();

	class Builder {
		private String requestId_;

		public Builder setRequestId(String requestId) {
			requestId_ = requestId;
			return this;
		}

		public Builder setTransitionTypes(int transitionTypes) {
			return this;
		}

		public Builder setCircularRegion(double latitude, double longitude, float radius) {
			return this;
		}

		public Builder setExpirationDuration(long durationMs) {
			return this;
		}

		public Geofence build() {
			final String id = requestId_;
			return new Geofence() {
				public String getRequestId() {
					return id;
				}
			};
		}
	}
}
