/*
 * Shows a destination taken from the launching intent on a Google map and guides the user toward
 * it using GPS fixes and a compass-rotated position marker. onCreate reads the unit preference and
 * the destination extras, places the destination marker and centres the camera there. onResume
 * checks Play Services and the GPS provider, then registers the location listener and the
 * orientation sensor; onPause and onDestroy unregister both. Each fix goes through
 * MyLocationListener, which calls showDistance to write the distance text and redraws the position
 * marker, and onSensorChanged rotates that same marker.
 */
package com.lorrovan.findmyplaceslight;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapActivity extends Activity implements
		OnSharedPreferenceChangeListener, SensorEventListener  {

	// for GPS tracking
	private LocationManager mLocationManager; // Get Location
	private LocationListener mLocationListener; // Location Change Listener
	/**
	 * Passed with the 1000 ms interval to requestLocationUpdates in onResume, so fixes are
	 * requested no more often than about once a second and after roughly one metre of movement.
	 */
	private static final long MINIMUM_DISTANCE_FOR_UPDATES = 1; // 1 Meter
	private static final long MINIMUM_TIME_BETWEEN_UPDATES = 1000; // 1 Sec
	private static final float DISTANCE_START_ROUTING = 500;// 500 meter
	/**
	 * showDistance compares the raw metre distance against this; below 3 m it shows the arrival
	 * text and stops location updates.
	 */
	private static final float DISTANCE_ARRIVED = 3; // 3 m
	
	/**
	 * Request code handed to the Play Services error dialog in onResume.
	 */
	final int RQS_GooglePlayServices = 1;

	Context context;
	TextView txtbox;
	private GoogleMap map;
	private double vLat;
	private double vLong;
	private LatLng orig;
	private LatLng dest;
	private LatLng curr;
	private String vDestName;
	LatLngBounds bounds;
	/**
	 * Starting zoom for the destination view; the first fixes lower it one step at a time until
	 * the destination fits on screen.
	 */
	private int myZoom = 16;
	private Marker mDestinationMarker;
	private Marker mPositionMarker;
	/**
	 * Read once in onCreate; showDistance uses metric only for the exact value meters / kilometers
	 * and miles and feet for anything else.
	 */
	private String vMeasure;

	// compass
	private SensorManager mSensorManager; 
	
	private float vDistance;
	
	/**
	 * Counts fixes received; only while it is below 3 does the listener zoom out to fit the
	 * destination.
	 */
	private int vChangeCnt = 0;
	private boolean vIsOnline;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		txtbox = (TextView) findViewById(R.id.infotxt);

		context = this;
		// define distances measurement
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.registerOnSharedPreferenceChangeListener(this);
		vMeasure = prefs.getString(getString(R.string.pref_measure), "meters / kilometers");
		// The translated labels of the metric choice are mapped to the English value so the single
		// string comparison in showDistance picks metric in each of these languages.
		if(vMeasure.equals("metros / kilómetros") || vMeasure.equals("mètres / kilomètres") || vMeasure.equals("метры / километры"))
			vMeasure = "meters / kilometers";

		// define GPS
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE); // Initialize
																						// Location
																						// manager
		mLocationListener = new MyLocationListener();

		// define compass
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
				
		mLocationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// isOnline also shows a toast when no connected network is found.
		vIsOnline = isOnline();

		// Parse Parameters
		Intent intentReceived = getIntent();
		// A missing lat_extra or long_extra key reads as 0.0 and a missing subject_extra as null.
		if (intentReceived.getExtras() != null
				&& !intentReceived.getExtras().isEmpty()) {
			vLat = intentReceived.getExtras().getDouble("lat_extra");
			vLong = intentReceived.getExtras().getDouble("long_extra");
			vDestName = intentReceived.getExtras().getString("subject_extra");
			dest = new LatLng(vLat, vLong);
		} else {
			// Without a destination there is nothing to mark or guide to.
			txtbox.setText(getString(R.string.result_fail));
			// Returning here leaves dest and map null, so later fixes only record curr and then
			// stop in the listener.
			return;
		}

		// Get destination location - open map
		if (map == null) {
			map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map))
					.getMap();
		}

		// Mark destination on the map
		if (map != null) {
			mDestinationMarker = map
					.addMarker(new MarkerOptions()
							.position(dest)
							.title(getString(R.string.destination))
							.snippet(vDestName));
			map.setMyLocationEnabled(true);
			map.getUiSettings().setZoomControlsEnabled(false);
			map.getUiSettings().setAllGesturesEnabled(true);
			map.getUiSettings().setRotateGesturesEnabled(false);
			// Starts centred on the destination at zoom 16 before any fix arrives.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(dest, myZoom));
		}
		txtbox.setText(getString(R.string.distance_calculating));
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getApplicationContext());

		Dialog errorDialog = null;
		// Any result other than SUCCESS asks Play Services for a resolution dialog; that call can
		// return null, hence the second check.
		if (resultCode != ConnectionResult.SUCCESS)
			errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this,
					RQS_GooglePlayServices);
		if (errorDialog != null)
			errorDialog.show();
		// With GPS off, the user can open the location settings screen or decline, in which case
		// the text asks to turn GPS on; updates are requested either way.
		if (!mLocationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.settings);
			builder.setMessage(R.string.gps_off);
			builder.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent i = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(i);
						}
					});

			builder.setNegativeButton(R.string.no,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							txtbox.setText(getString(R.string.turn_on_gps));
						}
					});
			builder.create().show();
		}
		mLocationManager.requestLocationUpdates(
				LocationManager.GPS_PROVIDER,
				MINIMUM_TIME_BETWEEN_UPDATES,
				MINIMUM_DISTANCE_FOR_UPDATES, mLocationListener);
		// TYPE_ORIENTATION reports azimuth in degrees in values[0], which onSensorChanged uses to
		// rotate the position marker.
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_FASTEST);
	}

	/**
	 * Returns true only when an active network exists and is connected; otherwise it shows a long
	 * toast and returns false.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nInfo = cm.getActiveNetworkInfo();
		if (nInfo != null && nInfo.isConnected()) {
			return true;
		} else {
			// Toast
			Toast toast = Toast.makeText(getApplicationContext(),
					R.string.data_access_disabled, Toast.LENGTH_LONG);
			toast.show();

		}
		return false;
	}

	/*
	 * Internal class for location estimation
	 */
	private class MyLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			// Show distance to the destination
			vChangeCnt++;
			// curr is set before the dest check, so it holds the latest fix even when no
			// destination was given.
			curr = new LatLng(location.getLatitude(), location.getLongitude());
			if (dest == null)
				return;
			vDistance = showDistance(curr, dest);
			// Without a map only the distance is shown.
			if (map == null)
				return;
			// A visible previous marker is removed before a new one is added at curr with the
			// navigate icon.
			if(mPositionMarker!= null)
				if(mPositionMarker.isVisible())
					mPositionMarker.remove();
			mPositionMarker = map.addMarker(new MarkerOptions().position(curr)
							.title(getString(R.string.my_position))
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.navigate)));

			// Start fit cursor to my location

			LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;

			// Make sure you can see your location
			 if (!bounds.contains(curr)) {
			 // Pans without changing zoom, and only when the fix has left the visible region.
			 map.animateCamera(CameraUpdateFactory.newLatLng(curr));
			 }

			// Make sure you can see my place
			bounds = map.getProjection().getVisibleRegion().latLngBounds;

			// The counter is incremented before this test, so it holds for the first and second
			// fix. Each pass recentres on curr one zoom level lower until the visible region
			// contains dest, and the built-in my-location layer is switched off, leaving the
			// custom marker.
			if (vChangeCnt < 3) {
				map.setMyLocationEnabled(false);
				while (!bounds.contains(dest) ) {
					myZoom--;
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(
							curr, myZoom));
					bounds = map.getProjection().getVisibleRegion().latLngBounds;
				}
			}
			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}

		@Override
		public void onProviderEnabled(String provider) {}

		@Override
		public void onProviderDisabled(String provider) {}
	}

	/**
	 * Computes the distance in metres with Location.distanceBetween, writes it to the text view in
	 * the chosen units and returns the metre value. Above 1000 m, metric shows kilometres to one
	 * decimal: 2345 m gives round(23.45) = 23, then 2.3 km. Above 1609 m, imperial shows miles:
	 * 3218 m gives round(20.0) = 20, then 2.0 mi. Otherwise it shows feet, so 100 m gives 328 ft.
	 */
	public float showDistance(LatLng orig, LatLng dest) {
		float[] distance = new float[1];
		Location.distanceBetween(orig.latitude, orig.longitude, dest.latitude,
				dest.longitude, distance);
		
		if(vMeasure.equals("meters / kilometers")){
			if(distance[0]> 1000){
				float showDistance = Math.round(distance[0]/100)/10f;
				txtbox.setText(getString(R.string.distance_is) + " "+ showDistance + " " + getString(R.string.kilometers));
			}
			else {
				int showDistance = Math.round(distance[0]);
				txtbox.setText(getString(R.string.distance_is) + " "+ showDistance + " " + getString(R.string.meters));
			}
		}
		else {
			if(distance[0]> 1609){
				float showDistance = Math.round(distance[0]/160.9)/10f;
				txtbox.setText(getString(R.string.distance_is)+ " " + showDistance + " " + getString(R.string.miles));
			}
			else {
				int showDistance = (int) Math.round((distance[0]/0.3048));
				txtbox.setText(getString(R.string.distance_is)+ " " +showDistance + " " + getString(R.string.feet));
			}
		}
	
		// stop GPS routing
		if(distance[0]<DISTANCE_ARRIVED){
			// The arrival message overwrites the distance text, and no further fixes arrive until
			// onResume requests updates again.
			txtbox.setText(getString(R.string.arrived));
			mLocationManager.removeUpdates(mLocationListener);
		}
		return distance[0];
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// get the angle around the z-axis rotated
        float degree = Math.round(event.values[0]);

        // The angle is rounded to whole degrees; the marker exists only after the first fix, so
        // earlier sensor events change nothing.
        if(mPositionMarker!=null)
        if(mPositionMarker.isVisible())
        	mPositionMarker.setRotation(degree);
    }

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    // Stops both sources while the activity is hidden; onResume registers them again.
	    mLocationManager.removeUpdates(mLocationListener);
	    mSensorManager.unregisterListener(this);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		mLocationManager.removeUpdates(mLocationListener);
		mSensorManager.unregisterListener(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Save UI state changes to the savedInstanceState.
	    // This bundle will be passed to onCreate if the process is
	    // killed and restarted.
	    outState.putString("subject", vDestName);
	    // Saves the destination fields, which onRestoreInstanceState reads back under the same
	    // keys.
	    outState.putDouble("latitude", vLat);
	    outState.putDouble("longitude", vLong);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    // Restore UI state from the savedInstanceState.
	    // This bundle has also been passed to onCreate.
	    vDestName = savedInstanceState.getString("subject");
	    vLat = savedInstanceState.getDouble("latitude");
	    vLong = savedInstanceState.getDouble("longitude");
	}

}
