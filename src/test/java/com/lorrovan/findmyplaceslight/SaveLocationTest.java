package com.lorrovan.findmyplaceslight;

import static com.lorrovan.findmyplaceslight.StartTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** A new place, with its photo. */
@RunWith(RobolectricTestRunner.class)
public class SaveLocationTest {

	/**
	 * The host's media provider: for a target below 30 the platform asks it to index a file://
	 * camera output before the camera starts, and hands the camera the Uri it answers: here the
	 * file's own.
	 */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Returning true marks the provider as started so that it can answer calls.
		 */
		public boolean onCreate() { return true; }
		public Bundle call(String method, String path, Bundle extras) {
			Bundle indexed = new Bundle();
			indexed.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return indexed;
		}
		/**
		 * Nothing else is asked of the media provider, so the other operations answer empty.
		 */
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String where, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	@Before
	public void hostHasAMediaScanner() {
		ProviderInfo media = new ProviderInfo();
		media.authority = MediaStore.AUTHORITY;
		// Registered before each test under the MediaStore authority, so it is already there when
		// the activity builds a capture intent.
		Robolectric.buildContentProvider(MediaScanner.class).create(media);
	}

	/** Plays the camera's part: writes the photo where it was asked to, and answers. */
	private static File takePhoto(SaveLocationActivity save, int resultCode) throws Exception {
		save.findViewById(R.id.buttonMakePhoto).performClick();
		// peek leaves the request queued; the receiveResult call below removes it, so the next
		// takePhoto sees the new request and not this one.
		Intent camera = shadowOf(save).peekNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Only a file Uri can be turned into the File path used below.
		assertEquals("file", output.getScheme());
		File photo = new File(output.getPath());
		if (resultCode == Activity.RESULT_OK) {
			// The Pictures directory may not exist yet in the test file system, and the stream
			// cannot open without it.
			photo.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(photo)) {
				// Three bytes are enough, since the tests check the file's existence and path, not
				// its image.
				out.write(new byte[] {1, 2, 3});
			}
		}
		// The null data intent matches a camera that wrote to EXTRA_OUTPUT, so the activity has to
		// remember the path itself.
		shadowOf(save).receiveResult(shadowOf(save).getNextStartedActivityForResult().intent, resultCode, null);
		return photo;
	}

	private static int rows(Activity activity) {
		return new DBHandler(activity).countLocations();
	}

	/** The first saved row, as the app reads it for its list. */
	private static Location firstRow(Activity activity) {
		// getAllLocations refreshes the static myLocations array that the list reads; the cursor
		// is closed at once because only that array is used.
		new DBHandler(activity).getAllLocations().close();
		return LocationsListActivity.myLocations[0];
	}

	private static AlertDialog dialogSaying(Activity activity, int message) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(message), shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs the work that the click posts to the main looper before the test checks the
		// outcome.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void newPlaceIsSavedAndListed() throws Exception {
		Activity list = startLauncher();
		list.findViewById(R.id.buttonNew).performClick();
		assertEquals(LocationsListActivity.REQUEST_CODE_NEW,
				shadowOf(list).peekNextStartedActivityForResult().requestCode);
		SaveLocationActivity save = opened(list, SaveLocationActivity.class);
		// "I" is the action that the list passes for a new place.
		assertEquals("I", save.getIntent().getStringExtra(SaveLocationActivity.EXTRA_ACTION));
		assertEquals(save.getString(R.string.location_title), text(save, R.id.editSubject));

		fix(save, 48.0, 2.0);
		// One fix is not enough: the status asks the user to wait for another.
		assertEquals(save.getString(R.string.coordinatesTakenWait), text(save, R.id.textCoordinatesStatus));
		fix(save, 48.0, 2.00002);
		// The second fix is 0.00002 degrees east, about 1.5 m at latitude 48, and the status now
		// reports the coordinates taken.
		assertEquals(save.getString(R.string.coordinatesTaken), text(save, R.id.textCoordinatesStatus));
		assertEquals(save.getString(R.string.latitude) + " 48.0", text(save, R.id.textLatitude));

		((EditText) save.findViewById(R.id.editSubject)).setText("Hotel");
		((EditText) save.findViewById(R.id.editBody)).setText("room 12");
		save.findViewById(R.id.buttonOK).performClick();
		assertEquals(save.getString(R.string.result_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(save.isFinishing());
		returnTo(list, save);
		assertEquals(List.of("Hotel"), titles(list));
		Location row = LocationsListActivity.myLocations[0];
		assertEquals("room 12", row.getNote());
		assertEquals(48.0, row.getLat(), 1e-9);
		// The stored longitude is the latest fix's, not the first one's.
		assertEquals(2.00002, row.getLong(), 1e-9);
		// With no photo taken, the path column holds "no pic".
		assertEquals("no pic", row.getvPath());
	}

	@Test
	public void photoIsSavedWithThePlace() throws Exception {
		Activity list = startLauncher();
		list.findViewById(R.id.buttonNew).performClick();
		SaveLocationActivity save = opened(list, SaveLocationActivity.class);
		File photo = takePhoto(save, Activity.RESULT_OK);
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				photo.getParentFile());
		// The name is MyLocation_, then eight digits, an underscore, six digits and .jpg.
		assertTrue(photo.getName(), photo.getName().matches("MyLocation_\\d{8}_\\d{6}\\.jpg"));
		assertEquals(save.getString(R.string.photo_saved), text(save, R.id.imgErrorMsg));

		fix(save, 51.5, -0.12);
		fix(save, 51.5, -0.12002);
		save.findViewById(R.id.buttonOK).performClick();
		returnTo(list, save);
		// The row keeps the photo as its file Uri string.
		assertEquals(Uri.fromFile(photo).toString(), LocationsListActivity.myLocations[0].getvPath());
		assertTrue(photo.exists());
	}

	@Test
	public void okChecksTitleAndFix() {
		SaveLocationActivity save = Robolectric.setupActivity(SaveLocationActivity.class);
		EditText title = save.findViewById(R.id.editSubject);
		title.setText("");
		save.findViewById(R.id.buttonOK).performClick();
		assertEquals(save.getString(R.string.no_name_warning), ShadowToast.getTextOfLatestToast());
		// An empty title only shows a toast: the screen stays open and nothing is stored.
		assertFalse(save.isFinishing());

		title.setText("Bench");
		save.findViewById(R.id.buttonOK).performClick();
		// With no fix, the dialog's negative button keeps the screen open to wait and the positive
		// one saves without coordinates.
		click(dialogSaying(save, R.string.no_coords_warning), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(save.isFinishing());
		save.findViewById(R.id.buttonOK).performClick();
		click(dialogSaying(save, R.string.no_coords_warning), DialogInterface.BUTTON_POSITIVE);
		assertTrue(save.isFinishing());
		assertEquals(1, rows(save));

		save = Robolectric.setupActivity(SaveLocationActivity.class);
		fix(save, 10, 10);
		save.findViewById(R.id.buttonOK).performClick();
		// After a single fix, the not-precise dialog's buttons work the other way round: positive
		// stays to wait for more fixes, negative saves.
		click(dialogSaying(save, R.string.alert_not_precise), DialogInterface.BUTTON_POSITIVE);
		assertFalse(save.isFinishing());
		save.findViewById(R.id.buttonOK).performClick();
		click(dialogSaying(save, R.string.alert_not_precise), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(save.isFinishing());
		assertEquals(2, rows(save));
	}

	@Test
	public void retakeAndCancelDeletePhotos() throws Exception {
		SaveLocationActivity save = Robolectric.setupActivity(SaveLocationActivity.class);
		File first = takePhoto(save, Activity.RESULT_OK);
		Thread.sleep(1000); // the photo's name has one-second resolution
		File second = takePhoto(save, Activity.RESULT_OK);
		// Retaking deletes the previous photo, so only the latest stays on disk.
		assertFalse(first.exists());
		assertTrue(second.exists());
		takePhoto(save, Activity.RESULT_CANCELED);
		// A cancelled capture leaves the earlier photo in place.
		assertTrue(second.exists());
		save.findViewById(R.id.buttonCancel).performClick();
		// Cancel deletes the photo taken for this unsaved place, returns RESULT_CANCELED and
		// stores no row.
		assertFalse(second.exists());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(save).getResultCode());
		assertEquals(0, rows(save));

		save = Robolectric.setupActivity(SaveLocationActivity.class);
		takePhoto(save, Activity.RESULT_CANCELED);
		assertEquals(save.getString(R.string.photo_not_saved), text(save, R.id.imgErrorMsg));
		fix(save, 10, 10);
		// Two fixes make the coordinates precise, so OK saves with no dialog.
		fix(save, 10, 10.00001);
		save.findViewById(R.id.buttonOK).performClick();
		assertEquals("no pic", firstRow(save).getvPath());
	}

	@Test
	public void rotationKeepsFieldsFixAndPhoto() throws Exception {
		ActivityController<SaveLocationActivity> controller = Robolectric.buildActivity(SaveLocationActivity.class).setup();
		File photo = takePhoto(controller.get(), Activity.RESULT_OK);
		fix(controller.get(), 45.1, 7.6);
		((EditText) controller.get().findViewById(R.id.editBody)).setText("gate B");
		// recreate destroys the activity and builds it again from its saved state, as a rotation
		// does.
		SaveLocationActivity turned = controller.recreate().get();
		assertEquals("gate B", text(turned, R.id.editBody));
		assertEquals(turned.getString(R.string.coordinatesTaken), text(turned, R.id.textCoordinatesStatus));
		turned.findViewById(R.id.buttonOK).performClick();
		// Only one fix was taken before the rotation, so OK still warns that the fix is not
		// precise; negative saves anyway.
		click(dialogSaying(turned, R.string.alert_not_precise), DialogInterface.BUTTON_NEGATIVE);
		Location row = firstRow(turned);
		assertEquals(45.1, row.getLat(), 1e-9);
		// The latitude and the photo path both survive the rotation.
		assertEquals(Uri.fromFile(photo).toString(), row.getvPath());
	}

	@Test
	public void gpsOffAndKeyboard() {
		LocationManager gps = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		SaveLocationActivity save = Robolectric.setupActivity(SaveLocationActivity.class);
		// With GPS off, a dialog opens at once; declining it leaves the status asking the user to
		// turn GPS on.
		click(dialogSaying(save, R.string.gps_off), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(save.getString(R.string.turn_on_gps), text(save, R.id.textCoordinatesStatus));

		View layout = save.findViewById(R.id.LinearLayout1);
		// A touch while no view has focus and the keyboard is hidden must not fail.
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		InputMethodManager keyboard = save.getSystemService(InputMethodManager.class);
		shadowOf(save).setCurrentFocus(save.findViewById(R.id.editSubject));
		keyboard.showSoftInput(save.findViewById(R.id.editSubject), 0);
		// With a field focused and the keyboard shown, a touch on the layout hides the keyboard.
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
	}
}
