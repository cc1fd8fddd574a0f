/*
 * Drives MapActivity the way a user reaches it: the test stores a row, the launcher list opens,
 * the first row's details open, and the Show button starts the map. Fixes from StartTest.fix and
 * orientation events from the shadow SensorManager then move the markers and the camera and set
 * the distance text, which the tests read back. Each test stores its own place first, because
 * showOnMap opens row 0. Every fix is due north of the destination, so one degree of latitude is
 * about 111.2 km.
 */
package com.lorrovan.findmyplaceslight;

import static com.lorrovan.findmyplaceslight.StartTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.preference.ListPreference;
import android.provider.Settings;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

/** The guide to a place on the map, in the chosen units. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

	/** From the list to the place's details, then its Show button. */
	private static MapActivity showOnMap(Activity list) {
		// Row 0 is the single place that each test stores, so the details are those of the place
		// just saved.
		LocationDetailsActivity details = openRow(list, 0);
		details.findViewById(R.id.buttonShow).performClick();
		return opened(details, MapActivity.class);
	}

	private static GoogleMap map(MapActivity guide) {
		// The map is reached through the fragment in the activity's layout, so the markers and
		// camera that the activity sets can be read here.
		return ((MapFragment) guide.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	@Test
	public void guidesToThePlace() throws Exception {
		SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		// Adds an orientation sensor so the activity has a compass to register with; without it
		// getDefaultSensor below would find none.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		store("Harbour", 43.2965, 5.3698, "no pic");
		MapActivity guide = showOnMap(startLauncher());
		GoogleMap map = map(guide);
		Marker destination = map.getMarkers().get(0);
		assertEquals(guide.getString(R.string.destination), destination.getTitle());
		assertEquals("Harbour", destination.getSnippet());
		// Before any fix, the camera is centred on the destination at zoom 16.
		assertEquals(16, map.getCameraPosition().zoom, 0);

		// 43.3100 − 43.2965 = 0.0135 degrees of latitude, about 1.50 km, which is printed in
		// kilometres with one decimal.
		fix(guide, 43.3100, 5.3698);
		assertEquals("Distance: 1.5 km", text(guide, R.id.infotxt));
		// With the user 1.5 km away, the camera zooms out below 16 so that the destination stays
		// inside the visible region.
		assertTrue(map.getCameraPosition().zoom < 16);
		assertTrue(map.getProjection().getVisibleRegion().latLngBounds.contains(destination.getPosition()));
		fix(guide, 43.3000, 5.3698);
		// After two fixes there are two markers, the destination and the user's position, so there
		// is not one marker per fix.
		assertEquals(2, map.getMarkers().size());
		Marker position = map.getMarkers().get(1);
		assertEquals(guide.getString(R.string.my_position), position.getTitle());
		assertEquals(43.3, position.getPosition().latitude, 1e-9);

		Sensor compass = sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(compass, new float[] {90.4f, 0, 0}).build());
		// A heading of 90.4 degrees reaches the position marker as a rotation of exactly 90.
		assertEquals(90, position.getRotation(), 0);

		// 0.00001 degrees, about 1.1 m, from the destination counts as arrived.
		fix(guide, 43.29651, 5.3698);
		assertEquals(guide.getString(R.string.arrived), text(guide, R.id.infotxt));
		// Once arrived, moving about 390 m away again leaves the arrived message in place.
		fix(guide, 43.3000, 5.3698);
		assertEquals(guide.getString(R.string.arrived), text(guide, R.id.infotxt));
	}

	@Test
	public void metresBelowOneKilometre() throws Exception {
		store("Harbour", 43.2965, 5.3698, "no pic");
		MapActivity guide = showOnMap(startLauncher());
		// Called directly with two points 0.0045 degrees apart, about 500 m; below one kilometre
		// the distance is printed in whole metres.
		guide.showDistance(new LatLng(43.3010, 5.3698), new LatLng(43.2965, 5.3698));
		assertEquals("Distance: 500 m", text(guide, R.id.infotxt));
	}

	@Test
	public void noNetworkAndGpsOff() throws Exception {
		// With no active network and GPS off, opening the map must warn twice: a toast about data
		// access and a dialog about GPS.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		store("Harbour", 43.2965, 5.3698, "no pic");
		MapActivity guide = showOnMap(startLauncher());
		assertEquals(guide.getString(R.string.data_access_disabled), ShadowToast.getTextOfLatestToast());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(guide.getString(R.string.gps_off), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the positive button's handler, which starts the location source settings
		// screen.
		ShadowLooper.idleMainLooper();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(guide).getNextStartedActivity().getAction());

		// Started with no details intent, the map has no destination, so a fix reports result_fail
		// instead of a distance.
		MapActivity noPlace = Robolectric.setupActivity(MapActivity.class);
		fix(noPlace, 43.3000, 5.3698);
		assertEquals(noPlace.getString(R.string.result_fail), text(noPlace, R.id.infotxt));
	}

	@Test
	public void milesAndFeetFromTheSettings() throws Exception {
		store("Harbour", 43.2965, 5.3698, "no pic");
		Activity list = startLauncher();
		shadowOf(list).clickMenuItem(R.id.itemSettings);
		SettingsActivity settings = opened(list, SettingsActivity.class);
		ListPreference units = (ListPreference) settings.findPreference(settings.getString(R.string.pref_measure));
		// Until changed, the units are "meters / kilometers".
		assertEquals("meters / kilometers", units.getValue());
		// setValue stores the choice in the shared preferences that MapActivity reads when it
		// opens next.
		units.setValue("miles / feet");

		MapActivity guide = showOnMap(list);
		// 0.03 degrees ≈ 3.34 km ≈ 2.07 miles, printed with one decimal.
		fix(guide, 43.3265, 5.3698);
		assertEquals("Distance: 2.1 miles", text(guide, R.id.infotxt));
		// 500 m ≈ 1640.4 feet; at this short distance it is printed in whole feet.
		guide.showDistance(new LatLng(43.3010, 5.3698), new LatLng(43.2965, 5.3698));
		assertEquals("Distance: 1640 feet", text(guide, R.id.infotxt));
	}
}
