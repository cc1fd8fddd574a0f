/*
 * Checks the details screen for stored rows: title, note, photo, the messages for a missing photo
 * or missing coordinates, the SMS link and deletion. Rows go in through StartTest.store and are
 * opened from the launcher list by position, in the order they were stored. DecodingMedia replaces
 * MediaStore.Images.Media.getBitmap for the whole class so that the photo is decoded from its
 * file. turnedPhoto gives a JPEG whose EXIF orientation changes its shape when it is shown
 * upright.
 */
package com.lorrovan.findmyplaceslight;

import static com.lorrovan.findmyplaceslight.StartTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/** A saved place's details, its SMS and its deletion. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SavedPlaceTest.DecodingMedia.class)
public class SavedPlaceTest {

	/**
	 * The host's MediaStore decodes the photo as the platform does; Robolectric's own answers a
	 * blank 100x100 bitmap whatever the file holds.
	 */
	@Implements(MediaStore.Images.Media.class)
	public static class DecodingMedia {
		@Implementation
		protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
			try (InputStream in = new FileInputStream(uri.getPath())) {
				return BitmapFactory.decodeStream(in);
			}
		}
	}

	/** A real 40x20 JPEG whose EXIF orientation says it was taken turned by 90 degrees. */
	private static File turnedPhoto() throws IOException {
		File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "turned.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A blank bitmap 40 wide and 20 high, compressed at quality 90 into a real JPEG file.
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ExifInterface exif = new ExifInterface(photo.getPath());
		// The pixels stay 40x20; only a reader that applies this tag shows the photo as 20x40.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		return photo;
	}

	@Test
	public void rowShowsTitleNoteAndTurnedPhoto() throws Exception {
		store("Bridge", 1.5, 2.5, Uri.fromFile(turnedPhoto()).toString());
		LocationDetailsActivity details = openRow(startLauncher(), 0);
		assertEquals("Bridge", text(details, R.id.tSubject));
		assertEquals("note of Bridge", text(details, R.id.tBody));
		Bitmap shown = ((BitmapDrawable) ((ImageView) details.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
		// The photo is scaled to 90% of the screen width: for widthPixels of 1000 that is 900.
		int width = (int) (details.getResources().getDisplayMetrics().widthPixels * 0.9);
		assertEquals(width, shown.getWidth());
		// Upright, the photo is 20x40, twice as tall as wide, so its height is 2 × 900 = 1800 in
		// that example.
		assertEquals(2 * width, shown.getHeight());
	}

	@Test
	public void detailsMessages() throws Exception {
		// A file Uri pointing at a file that does not exist.
		store("Lost photo", 1, 2, Uri.fromFile(new File("/nowhere/gone.jpg")).toString());
		// Latitude -200 is outside any real range, and the screen reads it as no coordinates
		// saved.
		store("Indoors", -200, -200, "no pic");
		store("No path", 3, 4, null);
		Activity list = startLauncher();
		LocationDetailsActivity details = openRow(list, 0);
		assertEquals(details.getString(R.string.no_image_found), text(details, R.id.textUrl));
		assertEquals(View.INVISIBLE, details.findViewById(R.id.imageView1).getVisibility());
		// A missing photo hides the image, but the place still has coordinates, so Show stays
		// enabled.
		assertTrue(details.findViewById(R.id.buttonShow).isEnabled());

		details = openRow(list, 1);
		// The two messages are joined by a period and two spaces.
		assertEquals(details.getString(R.string.no_image) + ".  " + details.getString(R.string.no_coordinates_saved),
				text(details, R.id.textUrl));
		assertFalse(details.findViewById(R.id.buttonShow).isEnabled());
		// Without coordinates, neither Show nor Send is enabled.
		assertFalse(details.findViewById(R.id.buttonSend).isEnabled());

		details = openRow(list, 2);
		// A null path gets the same message as "no pic".
		assertEquals(details.getString(R.string.no_image), text(details, R.id.textUrl));
	}

	@Test
	public void sendTextsTheMapLink() throws Exception {
		// 120 characters, longer than the SMS body keeps.
		String title = "A".repeat(120);
		store(title, 48.8584, 2.2945, "no pic");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		LocationDetailsActivity details = openRow(startLauncher(), 0);
		details.findViewById(R.id.buttonSend).performClick();
		Intent sms = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		// The body is the title's first 100 characters, then ": " and a map link built from the
		// stored latitude and longitude.
		assertEquals("A".repeat(100) + ": https://google.com/maps/place/48.8584,2.2945", sms.getStringExtra("sms_body"));

		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
		// On a device without telephony, Send is disabled.
		assertFalse(openRow(startLauncher(), 0).findViewById(R.id.buttonSend).isEnabled());
	}

	@Test
	public void deleteRemovesRowAndPhoto() throws Exception {
		File photo = turnedPhoto();
		store("Bridge", 1.5, 2.5, Uri.fromFile(photo).toString());
		store("Harbour", 43.3, 5.4, "no pic");
		Activity list = startLauncher();
		LocationDetailsActivity details = openRow(list, 0);
		details.findViewById(R.id.buttonDelete).performClick();
		assertEquals(details.getString(R.string.result_delete_ok), ShadowToast.getTextOfLatestToast());
		// Deleting the row also deletes its photo file.
		assertFalse(photo.exists());
		returnTo(list, details);
		// After the result comes back, the list reloads and shows only the remaining row.
		assertEquals(List.of("Harbour"), titles(list));
	}
}
