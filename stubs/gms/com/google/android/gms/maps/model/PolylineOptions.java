// Plain stand-in for the Google Play services class of this name, which cannot be had here: own code
// written from this project's callers, with only the members they call; nothing is drawn (no renderer).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolylineOptions {
	private final List<LatLng> points_ = new ArrayList<LatLng>();
	private int color_;
	private float width_;

	public PolylineOptions add(LatLng... points) {
		points_.addAll(Arrays.asList(points));
		return this;
	}

	public PolylineOptions color(int color) {
		color_ = color;
		return this;
	}

	public PolylineOptions width(float width) {
		width_ = width;
		return this;
	}

	public List<LatLng> getPoints() {
		return points_;
	}

	public int getColor() {
		return color_;
	}

	public float getWidth() {
		return width_;
	}
}
