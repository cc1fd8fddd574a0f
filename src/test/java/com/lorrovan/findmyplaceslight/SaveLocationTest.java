package com.lorrovan.findmyplaceslight;

import static com.lorrovan.findmyplaceslight.StartTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SaveLocationTest {

	@Test
	public void newPlaceIsSavedAndListed() throws Exception {
		Activity list = startLauncher();
		list.findViewById(R.id.buttonNew).performClick();
		assertEquals(LocationsListActivity.REQUEST_CODE_NEW,
				shadowOf(list).peekNextStartedActivityForResult().requestCode);
		SaveLocationActivity save = opened(list, SaveLocationActivity.class);
		assertEquals("I", save.getIntent().getStringExtra(SaveLocationActivity.EXTRA_ACTION));
		EditText title = save.findViewById(R.id.editSubject);
		TextView status = save.findViewById(R.id.textCoordinatesStatus);
		assertEquals(save.getString(R.string.location_title), title.getText().toString());

		fix(save, 48.0, 2.0);
		assertEquals(save.getString(R.string.coordinatesTakenWait), status.getText().toString());
		fix(save, 48.0, 2.00002);
		assertEquals(save.getString(R.string.coordinatesTaken), status.getText().toString());
		assertEquals(save.getString(R.string.latitude) + " 48.0", ((TextView) save.findViewById(R.id.textLatitude)).getText());

		title.setText("Hotel");
		((EditText) save.findViewById(R.id.editBody)).setText("room 12");
		save.findViewById(R.id.buttonOK).performClick();
		assertEquals(save.getString(R.string.result_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(save.isFinishing());
		returnTo(list, save);
		assertEquals(List.of("Hotel"), titles(list));
		Location row = LocationsListActivity.myLocations[0];
		assertEquals("room 12", row.getNote());
		assertEquals(48.0, row.getLat(), 1e-9);
		assertEquals(2.00002, row.getLong(), 1e-9);
		assertEquals("no pic", row.getvPath());
	}
}
