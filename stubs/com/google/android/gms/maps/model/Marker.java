/*
 * Stand-in for Google Play services (not the real library): the map is drawn by the Google Play
 * services app, which no machine here has. Only the members that MapActivity calls.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final LatLng position;
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;
	private final List<Marker> shownOn;
	private float rotation;
	private boolean visible = true;

	/** Made by GoogleMap.addMarker; remove() takes it off the map's list. */
	public Marker(MarkerOptions options, List<Marker> shownOn) {
		position = options.position;
		title = options.title;
		snippet = options.snippet;
		icon = options.icon;
		this.shownOn = shownOn;
	}

	public void remove() {
		shownOn.remove(this);
		visible = false;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	public float getRotation() {
		return rotation;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
