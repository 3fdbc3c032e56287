// Plain stand-in for the Google Play services class of this name, which cannot be had here: own code
// written from this project's callers, with only the members they call; nothing is drawn (no renderer).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	private LatLng position_;
	private String title_;
	private String snippet_;
	private BitmapDescriptor icon_;

	public MarkerOptions position(LatLng position) {
		position_ = position;
		return this;
	}

	public MarkerOptions title(String title) {
		title_ = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		snippet_ = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		icon_ = icon;
		return this;
	}

	public LatLng getPosition() {
		return position_;
	}

	public String getTitle() {
		return title_;
	}

	public String getSnippet() {
		return snippet_;
	}

	public BitmapDescriptor getIcon() {
		return icon_;
	}
}
