/*
 * Stand-in for Google Play services (not the real library): the map is drawn by the Google Play
 * services app, which no machine here has. Only the members that MapActivity calls.
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public boolean contains(LatLng point) {
		if (point.latitude < southwest.latitude || point.latitude > northeast.latitude)
			return false;
		double west = southwest.longitude, east = northeast.longitude;
		// The bounds may cross the 180th meridian, where west lies east of east.
		return west <= east ? point.longitude >= west && point.longitude <= east
				: point.longitude >= west || point.longitude <= east;
	}
}
