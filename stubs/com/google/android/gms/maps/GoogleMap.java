/*
 * Stand-in for Google Play services (not the real library): the map is drawn by the Google Play
 * services app, which no machine here has. Only the members that MapActivity calls.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Keeps the markers and the camera; the visible region is worked out in Web Mercator. */
public final class GoogleMap {
	private static final double TILE_SIZE = 256;
	private static final float MIN_ZOOM = 0, MAX_ZOOM = 21;

	private final MapFragment fragment;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private LatLng target = new LatLng(0, 0);
	private float zoom = MIN_ZOOM;
	private boolean myLocationEnabled;

	GoogleMap(MapFragment fragment) {
		this.fragment = fragment;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, markers);
		markers.add(marker);
		return marker;
	}

	/** The markers that the map shows now. */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(markers);
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void moveCamera(CameraUpdate update) {
		target = update.target;
		if (!Float.isNaN(update.zoom))
			zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
	}

	/** Nothing is drawn, so the animation ends where it starts. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return new CameraPosition(target, zoom);
	}

	public Projection getProjection() {
		View view = fragment.getView();
		double world = TILE_SIZE * Math.pow(2, zoom);
		double halfW = view.getWidth() / 2.0, halfH = view.getHeight() / 2.0;
		double x = (target.longitude + 180) / 360 * world;
		double sin = Math.sin(Math.toRadians(target.latitude));
		double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
		double west = -180, east = 180;
		if (2 * halfW < world) {
			west = (x - halfW) / world * 360 - 180;
			east = (x + halfW) / world * 360 - 180;
		}
		LatLng southwest = new LatLng(latitude(Math.min(world, y + halfH) / world), west);
		LatLng northeast = new LatLng(latitude(Math.max(0, y - halfH) / world), east);
		return new Projection(new VisibleRegion(new LatLngBounds(southwest, northeast)));
	}

	private static double latitude(double y) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
	}
}
