/*
 * Main screen listing every saved place by title. A SimpleCursorAdapter shows the cursor from
 * DBHandler.getAllLocations, and the same call fills the static myLocations array that the click
 * handler reads by list position. Tapping an item opens LocationDetailsActivity with that place's
 * fields as extras, and the New button opens SaveLocationActivity. When any child activity
 * returns, onActivityResult swaps in a fresh cursor, which also rebuilds myLocations so positions
 * stay aligned. The current cursor is closed in onDestroy.
 */
package com.lorrovan.findmyplaceslight;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import java.util.ArrayList;

public class LocationsListActivity extends Activity {

	/**
	 * Action codes sent in the EXTRA_ACTION extra to the activities started from here.
	 */
	protected static final String ACTION_INSERT="I";
	protected static final String ACTION_EDIT="E";
	protected static final String ACTION_SEARCH="S";
	protected static final String ACTION_DELETE="D";
	
    
    /**
     * Request codes for the child activities; onActivityResult reloads the list for every code
     * alike.
     */
    protected static final int REQUEST_CODE_NEW=99;
    protected static final int REQUEST_CODE_EDIT=90;
    
    private ListView mLocationsList;
	private int mLastClickedItem;
	private ArrayAdapter<Location> mAdapter;
	
    DBHandler mDB = new DBHandler(this);

	/**
	 * Filled by DBHandler.getAllLocations from the same query as the adapter's cursor, so index i
	 * is row i of the list.
	 */
	public static	Location[] myLocations;  
  	SimpleCursorAdapter cursorAdapter;
  	ArrayList<Location> mArrayLocations;
  	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locations_list);
		
		// "title" matches LocationsTable.COL_TITLE; SimpleCursorAdapter also needs an "_id"
		// column, which the all-columns query provides.
		String[] from = new String[] {"title"};  
		int[] to = new int[] { R.id.listItemTextView };  
		
		cursorAdapter=new SimpleCursorAdapter(this, R.layout.location_list_item, mDB.getAllLocations(), from, to);
  
		mLocationsList = (ListView) findViewById(R.id.locationsList);
	    mLocationsList.setAdapter(cursorAdapter);
		    
		  mLocationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent,
								View viewPressed, int position, long id) {
				      // Get the item that was clicked
			            Location currLocation = myLocations[position];
						// Start the DetailActivity using an explicit Intent
						Intent callEdit = new Intent(LocationsListActivity.this,
								LocationDetailsActivity.class);
						callEdit.putExtra(LocationDetailsActivity.EXTRA_ID, currLocation.getvId());
						callEdit.putExtra(LocationDetailsActivity.EXTRA_SUBJECT, currLocation.getTitle());
						callEdit.putExtra(LocationDetailsActivity.EXTRA_BODY, currLocation.getNote());
						callEdit.putExtra(LocationDetailsActivity.EXTRA_PATH, currLocation.getvPath());
	                	callEdit.putExtra(LocationDetailsActivity.EXTRA_LAT, currLocation.getLat());
	                	callEdit.putExtra(LocationDetailsActivity.EXTRA_LONG, currLocation.getLong());
	                	callEdit.putExtra(LocationDetailsActivity.EXTRA_ACTION, ACTION_EDIT);	
	                	callEdit.putExtra(LocationDetailsActivity.EXTRA_FROM, "E");
						startActivityForResult(callEdit, REQUEST_CODE_EDIT);
				}
			});
		  
		  // Returning true consumes the long press, so no item click follows it.
		  mLocationsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
					View viewPressed, int position, long id) {
					return true;
				}
			});
		  
		  findViewById(R.id.buttonNew).setOnClickListener(new View.OnClickListener() {  
			  
	            @Override  
	            public void onClick(View v) {  
	            	Intent callNew = new Intent(LocationsListActivity.this, SaveLocationActivity.class);
	            	callNew.putExtra(SaveLocationActivity.EXTRA_ACTION, ACTION_INSERT);
	            	startActivityForResult(callNew, REQUEST_CODE_NEW);
	            }
	        });
		  
		  findViewById(R.id.buttonFullVer).setOnClickListener(new View.OnClickListener() {  
			  
	            @Override  
	            public void onClick(View v) {  
	            	// Opens an app store page for another edition of the app with whichever app
	            	// handles the link.
	            	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.findmyplaces"));
	            	startActivity(browserIntent);
	            }
	        });
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.locations_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
	    case R.id.itemExit:
	    	// go to the home screen
	    	Intent startMain = new Intent(Intent.ACTION_MAIN);
		    startMain.addCategory(Intent.CATEGORY_HOME);
		    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(startMain);
	        return true;
	    case R.id.itemSettings:
	    	startActivity(new Intent(this, SettingsActivity.class));
	        return true;
	    // Every other item is reported as handled too.
	    default:
	        return true;
	    }
	}
	 
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	 {
	  super.onActivityResult(requestCode, resultCode, data);
	  // reload the list from the DB
	  cursorAdapter.changeCursor(mDB.getAllLocations());
	     }
		 
	 protected void onDestroy() {
		    super.onDestroy();
		     // Closes the cursor that the latest reload left in the adapter.
		     cursorAdapter.getCursor().close();
		 }
	
	
}
