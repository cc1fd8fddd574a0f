/*
 * Holds the helpers that the other test classes import statically, plus tests of the list screen's
 * own buttons and menu. startLauncher finds the launcher activity from the manifest; openRow and
 * opened start whatever activity the last one asked for, and returnTo hands back its result, so a
 * test moves through the screens in the order a user would. opened only peeks at the pending
 * start, which leaves it for returnTo to consume. store writes rows directly through DBHandler,
 * and fix feeds GPS fixes through the shadow LocationManager.
 */
package com.lorrovan.findmyplaceslight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as a device would: the manifest's launcher, on the app's own database, and prints
 * what the list screen shows. Its helpers take the other tests through the app's screens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Resolves MAIN/LAUNCHER through the PackageManager and starts that activity. */
	static Activity startLauncher() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		// The manifest must declare exactly one launcher activity for this package.
		assertEquals(1, found.size());
		Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name)
				.asSubclass(Activity.class);
		// The activity is built with the MAIN intent, as a launch from the home screen would give
		// it.
		return Robolectric.buildActivity(launcher, main).setup().get();
	}

	/** The titles that the list screen shows. */
	static List<String> titles(Activity list) {
		ListView view = list.findViewById(R.id.locationsList);
		// Idling lets the adapter lay out its rows before they are read.
		ShadowLooper.idleMainLooper();
		List<String> shown = new ArrayList<String>();
		// getChildCount counts only the rows laid out on screen, so a long list is read only as
		// far as it fits.
		for (int i = 0; i < view.getChildCount(); i++)
			shown.add(((TextView) view.getChildAt(i)).getText().toString());
		return shown;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps a row of the list and starts the details screen that it asks for. */
	static LocationDetailsActivity openRow(Activity list, int position) {
		ListView rows = list.findViewById(R.id.locationsList);
		// getChildAt counts among the visible rows, which matches the list position only while the
		// list is scrolled to the top.
		rows.performItemClick(rows.getChildAt(position), position, 0);
		return opened(list, LocationDetailsActivity.class);
	}

	/** Starts the activity that {@code from} asked for, as the system would. */
	static <T extends Activity> T opened(Activity from, Class<T> type) {
		// peek leaves the request queued so that returnTo can take it later.
		Intent next = shadowOf(from).peekNextStartedActivityForResult().intent;
		// Fails if the previous activity asked for a different screen.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Hands the result of the finished activity back to the one that started it. */
	static void returnTo(Activity from, Activity finished) {
		// Consumes the pending request that opened peeked at.
		ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
		// The finished activity's result code and data are passed on as it set them.
		shadowOf(from).receiveResult(request.intent, shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	static void store(String title, double lat, double lng, String path) {
		ContentValues cv = new ContentValues();
		cv.put(LocationsTable.COL_TITLE, title);
		cv.put(LocationsTable.COL_LAT, lat);
		cv.put(LocationsTable.COL_LONG, lng);
		// The note comes from the title, "note of Bridge" for "Bridge", so tests can check it
		// without passing one.
		cv.put(LocationsTable.COL_NOTE, "note of " + title);
		cv.put(LocationsTable.COL_PATH, path);
		// Written straight to the database, as if it had been saved earlier; activities started
		// afterwards read it.
		new DBHandler(RuntimeEnvironment.getApplication()).addLocation(cv);
	}

	/** A GPS fix, as the device's LocationManager gives it. */
	static void fix(Activity activity, double lat, double lng) {
		// Advancing the main looper's clock by one second first runs work due in that time and
		// keeps consecutive fixes a second apart.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		android.location.Location location = new android.location.Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		// Both the wall-clock time and the elapsed time are set, so the fix carries the time it
		// was made.
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(location);
		// Runs what the fix posted, so the activity's screen is updated when fix returns.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void launcherListsSavedTitles() throws Exception {
		store("Car park", 48.8584, 2.2945, "no pic");
		Activity list = startLauncher();
		List<String> shown = titles(list);
		System.out.println("List of places: " + shown);
		assertEquals(List.of("Car park"), shown);

		store("Harbour", 43.3, 5.4, "no pic");
		LocationDetailsActivity details = openRow(list, 0);
		assertEquals("Car park", text(details, R.id.tSubject));
		// Back finishes the details screen, and returnTo hands its result to the list, which then
		// shows the row stored after launch.
		details.onBackPressed();
		returnTo(list, details);
		assertEquals(List.of("Car park", "Harbour"), titles(list));
	}

	@Test
	public void exitGoesToTheHomeScreen() throws Exception {
		Activity list = startLauncher();
		shadowOf(list).clickMenuItem(R.id.itemExit);
		Intent home = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		// The Exit menu item starts the home screen.
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void fullVersionOpensTheStorePage() throws Exception {
		Activity list = startLauncher();
		list.findViewById(R.id.buttonFullVer).performClick();
		// The full-version button opens the store page through ACTION_VIEW.
		Intent store = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.example.findmyplaces", store.getDataString());
	}
}
