/*
 * Plain holder for one location record: a user id, a track stamp, and a fine and a coarse
 * latitude, longitude and altitude. Each constructor fills a subset; fields it does not set keep
 * Java defaults, 0.0 for the doubles and null for the strings. Getters and setters give direct
 * access with no checks or conversions.
 */
package mirerix.android.location;

class LocationInformation {
	private double fineAltitude;
	private double coarseLatitude;
	private String UserId;
	private String TrackStamp;
	private double fineLatitude;
	private double fineLongitude;
	private double coarseLongitude;
	private double coarseAltitude;

	public LocationInformation(){
		
	}

	/**
	 * Fine fix with owner and stamp; the coarse values stay 0.0.
	 */
	public LocationInformation(String UserId_, String TrackStamp_,
			double fineLatitude_, double fineLongitude_, double fineAltitude_) {
		UserId = UserId_;
		TrackStamp = TrackStamp_;
		fineLatitude = fineLatitude_;
		fineLongitude = fineLongitude_;
		fineAltitude = fineAltitude_;
	}

	/**
	 * Sets all eight fields at once.
	 */
	public LocationInformation(String UserId_, String TrackStamp_,
			double fineLatitude_, double fineLongitude_, double fineAltitude_,
			double coarseLatitude_, double coarseLongitude_,
			double coarseAltitude_) {
		UserId = UserId_;
		TrackStamp = TrackStamp_;
		fineLatitude = fineLatitude_;
		fineLongitude = fineLongitude_;
		fineAltitude = fineAltitude_;

		coarseLatitude = coarseLatitude_;
		coarseLongitude = coarseLongitude_;
		coarseAltitude = coarseAltitude_;
	}

	/**
	 * Two doubles set the fine position, e.g. (1.5, 2.5) gives fineLatitude 1.5 and fineLongitude
	 * 2.5 and leaves the altitude at 0.0.
	 */
	public LocationInformation(double fineLatitude_, double fineLongitude_) {
		fineLatitude = fineLatitude_;
		fineLongitude = fineLongitude_;
	}

	/**
	 * Three doubles go to the coarse fields instead, e.g. (1.5, 2.5, 3.0) leaves every fine value
	 * at 0.0; only the argument count selects which set is filled.
	 */
	public LocationInformation(double coarseLatitude_, double coarseLongitude_,
			double coarseAltitude_) {
		coarseLatitude = coarseLatitude_;
		coarseLongitude = coarseLongitude_;
		coarseAltitude = coarseAltitude_;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String UserId_) {
		UserId = UserId_;
	}

	public String getTrackStamp() {
		return TrackStamp;
	}

	public void setTrackStamp(String TrackStamp_) {
		TrackStamp = TrackStamp_;
	}

	public double getFineLatitude() {
		return fineLatitude;
	}

	public void setFineLatitude(double fineLatitude_) {
		fineLatitude = fineLatitude_;
	}

	public double getFineLongitude() {
		return fineLongitude;
	}

	public void setFineLongitude(double fineLongitude_) {
		fineLongitude = fineLongitude_;
	}

	public double getFineAltitude() {
		return fineAltitude;
	}

	public void setFineAltitude(double fineAltitude_) {
		fineAltitude = fineAltitude_;
	}

	public double getCoarseLatitude() {
		return coarseLatitude;
	}

	public void setCoarseLatitude(double coarseLatitude_) {
		coarseLatitude = coarseLatitude_;
	}

	public double getCoarseLongitude() {
		return coarseLongitude;
	}

	public void setCoarseLongitude(double coarseLongitude_) {
		coarseLongitude = coarseLongitude_;
	}

	public double getCoarseAltitude() {
		return coarseAltitude;
	}

	public void setCoarseAltitude(double coarseAltitude_) {
		coarseAltitude = coarseAltitude_;
	}

}
