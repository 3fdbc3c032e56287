/*
 * Tracks the device position through the platform LocationManager. The constructor calls refresh,
 * which picks the best provider for an empty Criteria, stores its last known fix and registers
 * this object for updates. Later fixes arrive through onLocationChanged and replace location_. The
 * two setters register again with the new value, so they rely on refresh having set manager_ and
 * provider_. toString and parse convert to and from "geo longitude latitude altitude" text, and a
 * static helper gives the distance between two coordinates.
 */
package mirerix.android.gps;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class GPSLocation implements LocationListener {
	private String provider_;
	private LocationManager manager_;
	private Location location_;
	private Context context_;
	/**
	 * Seconds between updates; every request multiplies it by 1000 because the platform takes
	 * milliseconds, so the default 5 becomes 5000.
	 */
	private int updateInterval_ = 5;
	/**
	 * Minimum movement between updates, in meters as the platform API takes it.
	 */
	private float distanceInterval_ = 100;
	
	public GPSLocation(Context context) {
		context_ = context;
		
		refresh();
	}
	
	public void setUpdateInterval(int v){
		updateInterval_ = v;
		manager_.requestLocationUpdates(provider_, updateInterval_ * 1000, distanceInterval_, this);
	}
	
	public void setDistanceInterval(float v){
		distanceInterval_=v;
		manager_.requestLocationUpdates(provider_, updateInterval_ * 1000, distanceInterval_, this);
	}
	
	/**
	 * Stops the updates that refresh asked for, so the manager lets go of this listener and its
	 * context. Returns this, for callers that only want the fix already read.
	 */
	public GPSLocation removeUpdates(){
		manager_.removeUpdates(this);
		return this;
	}
	
	public boolean refresh(){
		manager_ = (LocationManager) context_.getSystemService(Context.LOCATION_SERVICE);

		Criteria criteria = new Criteria();
		// An empty Criteria sets no requirements, and false lets a disabled provider be chosen.
		provider_ = manager_.getBestProvider(criteria, false);
		location_ = manager_.getLastKnownLocation(provider_);

		manager_.requestLocationUpdates(provider_, updateInterval_ * 1000, distanceInterval_, this);

		// The result only says whether a cached fix existed; updates stay registered either way.
		if(location_ != null){
			onLocationChanged(location_);
			return true;
		}
		else{
			return false;
		}
	}

	//
	//return "geo longitude latitude altitude"
	//
	@Override
	public String toString(){
		// Longitude comes before latitude, the same order parse reads.
		return location_ == null ?
			"" :
		"geo " + location_.getLongitude() +" "+ location_.getLatitude() +" "+ location_.getAltitude();
	}

	//location string shoud be 
	//"geo longitude latitude altitude"
	public Location parse(String locationString){
		Location location = null;
		// "geo 10.5 20.25 30" gives longitude 10.5, latitude 20.25, altitude 30. Input not
		// starting with "geo" gives null, and "geo 10.5" gives a Location with no coordinates set,
		// because both need three tokens. A bad number throws NumberFormatException.
		String[] tokens = locationString.split("[\\s]+");
		if(tokens[0].equalsIgnoreCase("geo")){
			location = new Location((String)null);
			if(tokens.length > 2){
				location.setLongitude(Double.parseDouble(tokens[1]));
				location.setLatitude(Double.parseDouble(tokens[2]));
			}
			if(tokens.length > 3){
				location.setAltitude(Double.parseDouble(tokens[3]));
			}
		}

		return location;
	}

	public Location getLocation(){
		return location_;
	}
	
	@Override
	public void onLocationChanged(Location loc) {
		location_ = loc;
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	
	// Returns the great circle distance in nautical miles (60 per degree of arc),
	// computed with the haversine formula.
	public static final double getGreatCircleDistance(double lat1, double long1, double lat2, double long2) {
		lat1 = Math.toRadians(lat1);
		long1 = Math.toRadians(long1);
		lat2 = Math.toRadians(lat2);
		long2 = Math.toRadians(long2);
		double angle, distn, h = 0.0;


		angle = Math.acos(Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2)
				* Math.cos(long1 - long2));

		angle = Math.toDegrees(angle);
		distn = 60 * angle;

		// Haversine form; Math.min keeps the asin argument at most 1 when rounding pushes it over.
		h = 2
				* Math.asin(Math.min(
						1.0,
						Math.sqrt(Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2)
								* Math.pow(Math.sin((long2 - long1) / 2), 2))));
		h = Math.toDegrees(h);
		// One degree of arc counts as 60 nautical miles, so two points one degree of latitude
		// apart on the same meridian give 60.
		distn = 60 * h;

		return distn;
	}
}
