/*
 * Lets the user record a named place with a note, the current GPS coordinates and an optional
 * photo, stores them as one row through DBHandler, and finishes with a result. GPS fixes arrive
 * through the inner listener, which counts them and passes each one to
 * showCurrentLocation(Location). That method updates the shared coordinate fields and sets the
 * accuracy flag when two successive fixes lie within two metres of each other. The OK button reads
 * those fields to choose between warning dialogs and saveData. The photo URI is chosen before the
 * camera starts and corrected in onActivityResult, and Cancel and Back delete the photo it points
 * to. Location updates are requested in onResume and removed in onPause and onDestroy.
 */
package com.lorrovan.findmyplaceslight;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveLocationActivity extends Activity {

	public static final String EXTRA_SUBJECT = "subject_extra";
	public static final String EXTRA_BODY = "body_extra";
	public static final String EXTRA_PATH = "path_extra";
	public static final String EXTRA_ACTION = "action_extra";
	public static final String EXTRA_ID = "id_extra";	

	/**
	 * Passed to requestLocationUpdates as the minimum movement in metres between updates; the long
	 * is widened to the float that call takes.
	 */
	private static final long MINIMUM_DISTANCE_FOR_UPDATES = 1;
	private static final long MINIMUM_TIME_BETWEEN_UPDATES = 1000; // Milliseconds 
	/**
	 * Request code used by both camera launchers and checked in onActivityResult, which handles no
	 * other request.
	 */
	private static int TAKE_PICTURE = 1;
	  
	private EditText mSubject;
	private EditText mBody;
	private TextView mStatus;
	private TextView tvImageMsg;
	private TextView tvLatitude;
	private TextView tvLongitude;
	private TextView tvDistance;
	private Button btnSend;
	private LocationManager mLocationManager;
	private LocationListener mLocationListener;
	/**
	 * Counts fixes delivered to the listener. Both showCurrentLocation methods ignore a location
	 * while this is zero, so the no-argument version called from onResume and the OK button shows
	 * nothing before the first fix arrives.
	 */
	private int vCnt = 0;
	Context context;
	/**
	 * Built in a field initializer with this activity as its argument, before onCreate has run.
	 */
	DBHandler mDB = new DBHandler(this);
	// save latitude and longitude
	private double vrLat = -200;
	private double vrLong = -200;
	private double vPrevLat = -200;
	private double vPrevLong = -200;
	/**
	 * Largest distance in metres between two successive fixes that still counts as a steady
	 * position.
	 */
	private final double vAccurate = 2; // accuracy parameter
	/**
	 * Only showCurrentLocation(Location) sets this true; both showCurrentLocation methods reset it
	 * to false when a fix has no predecessor or has moved more than vAccurate.
	 */
	private boolean vAccurateFlag = false;  
	private Uri outputFileUri;
	// The photo taken before the camera was opened again; it stays until the new shot succeeds.
	private Uri previousFileUri;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save_location);
		// keep screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		//set touch listener to hide keyboard
		 setupUI(findViewById(R.id.LinearLayout1));
	
		Intent intent = getIntent();
		
		mSubject = (EditText) findViewById(R.id.editSubject);
		mSubject.setText(getString(R.string.location_title));
		
		mBody = (EditText) findViewById(R.id.editBody);
		
		mStatus = (TextView) findViewById(R.id.textCoordinatesStatus);
		
		tvImageMsg = (TextView) findViewById(R.id.imgErrorMsg);
		tvLatitude = (TextView) findViewById(R.id.textLatitude);
		tvLongitude = (TextView) findViewById(R.id.textLongitude);
		tvDistance = (TextView) findViewById(R.id.textDistance);
		tvDistance.setVisibility(View.INVISIBLE); 
	    
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// listener for location updates
		mLocationListener = new MyLocationListener();
		context = this; 

		// cancel button
		findViewById(R.id.buttonCancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Nothing is saved on cancel, so the photo taken on this screen is
						// deleted; the result of the delete is not checked.
						if (outputFileUri != null) {
						deleteImage(outputFileUri.toString());	
						}
						Intent returnIntent = new Intent();
						setResult(RESULT_CANCELED,returnIntent);
						finish();
					}
				});
		
		// ok button
		findViewById(R.id.buttonOK).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// force display coordinates
						showCurrentLocation();

						String vSubject = mSubject.getText().toString();
						// check subject is not empty
						if(vSubject.length() < 1){
							Toast toast=Toast.makeText(getApplicationContext(), R.string.no_name_warning, Toast.LENGTH_LONG);
				            toast.show();
						} 
						else if (vrLat <= -200 || vrLong <= -200) {
							
							AlertDialog.Builder abuilder = new AlertDialog.Builder(v.getContext());
		            	    abuilder.setCancelable(false);
		            	    abuilder.setTitle(R.string.warning);
		            	    abuilder.setMessage(R.string.no_coords_warning);  
		            	    
		            	    abuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		            	        public void onClick(DialogInterface dialog, int which) {
		            	            saveData();
		            	        }
		            	    });
		            	    abuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		            	        public void onClick(DialogInterface dialog, int which) {
		            	        }
		            	    });                     
		            	    AlertDialog alert = abuilder.create();
			   		        alert.show();	
						} 
						else {
							// Coordinates are present but the last two fixes were not confirmed
							// within vAccurate. Here Yes only closes the dialog while fixes keep
							// arriving, and No saves the current coordinates.
							if (vAccurateFlag == false) {
								AlertDialog.Builder abuilder = new AlertDialog.Builder(v.getContext());
			            	    abuilder.setCancelable(false);
			            	    abuilder.setTitle(R.string.warning);
			            	    abuilder.setMessage(R.string.alert_not_precise);  
			            	    
			            	    abuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			            	        public void onClick(DialogInterface dialog, int which) {
			            	            // don't do anything
			            	        }
			            	    });
			            	    abuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			            	        public void onClick(DialogInterface dialog, int which) {
			            	        saveData();
			            	        }
			            	    });                     
			            	    AlertDialog alert = abuilder.create();
				   		        alert.show();	
							} else {
							
                            //if location received
                            saveData();
							}
						}
					}
				});



		// take picture
		findViewById(R.id.buttonMakePhoto).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {	
						saveFullImage();

					}
				});
		
	} // on create


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save_location, menu);
        return true;
    }
    
    @Override
    public void onBackPressed() {
    	 //	finish without saving, and without the photo taken here, as Cancel does
    	if (outputFileUri != null)
    		deleteImage(outputFileUri.toString());
    	Intent returnIntent = new Intent();
		setResult(RESULT_CANCELED,returnIntent);
		finish();
    }
    
    
    // camera turn click block
    public void CameraTurnClick(){
    	// Starts the camera without EXTRA_OUTPUT, so outputFileUri is not changed; its result
    	// still reaches onActivityResult under the same request code.
    	Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(cameraIntent, TAKE_PICTURE);
    }
	
     
	/**
	 * Builds one row from the form, the coordinates (possibly still the -200 sentinel) and the
	 * photo URI, inserts it through mDB.addLocation, shows a toast with the outcome and closes the
	 * screen.
	 */
	private void saveData() {
		
		// add location to db
		// Sql result
		boolean vRes = false;
		
	  	// prepare content values
	  	 ContentValues cv = new ContentValues();
	  	  
	  	 String subject = mSubject.getText().toString();
	  	 String body = mBody.getText().toString();
	  	 
	  	 String url;
	  	 if(outputFileUri!=null)
	  		url = outputFileUri.toString();
	  	 else
	  		url = "no pic";
		 
		 // insert values
		  cv.put("title", subject);
		  cv.put("latitude", vrLat);
		  cv.put("longitude", vrLong);
		  cv.put("note", body);
		  // "no pic" marks a row without a photo; deleteImage treats the same string as nothing to
		  // delete.
		  cv.put("img_path", url);
		 
		  // if success
		 vRes = mDB.addLocation(cv);
		  
		 // result
		 String vResult = ""; 
		 
		 // add result message
		 if (vRes == true) {
			 vResult = getString(R.string.result_ok);
		 } else {
			 vResult = getString(R.string.result_fail);
		 }
		
		// show toast
  		Toast toast=Toast.makeText(getApplicationContext(), vResult, Toast.LENGTH_LONG);
  		toast.show();
		 
		 //	return result and finish
	    	Intent returnIntent = new Intent();
	    	// The result code is RESULT_OK whether or not the insert succeeded; only the toast
	    	// text differs.
	    	setResult(RESULT_OK,returnIntent);
			finish();
		
	}
	
	/**
	 * Keeps the previous photo until the new shot succeeds, so a retake leaves only the newest
	 * file and a cancelled one the previous. Names have one-second resolution in yyyyMMdd_HHmmss
	 * form.
	 */
	private void saveFullImage() {
		previousFileUri = outputFileUri;
		
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "MyLocation_"+timeStamp + ".jpg";
		
		// The file is not created here; the camera app writes the picture to this path through
		// EXTRA_OUTPUT.
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), imageFileName);
		// The URI is set before the camera runs. onActivityResult puts the previous one back if
		// the shot is cancelled, so saveData then stores it, or "no pic" if there was none.
		outputFileUri = Uri.fromFile(file);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		
		startActivityForResult(intent, TAKE_PICTURE); //start Intent for result
	}
	
	/**
	 * Turns a file URI string back into a path and deletes that file. It returns true when there
	 * is nothing to delete (null, "no pic" or a missing file), otherwise the result of
	 * File.delete.
	 */
	private boolean deleteImage(String vUrl)
	{	 	
		boolean vRes = true;  
		
		// if file exists, delete it
		if (vUrl != null && !vUrl.equals("no pic")) {
			File fileName = new File(
				Uri.parse(vUrl).getPath());
			
			if (fileName.exists()) { // file exists
				vRes = fileName.delete();
			}
		}  		
   return vRes;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == TAKE_PICTURE) {
            tvImageMsg.setVisibility(View.VISIBLE);         
            if (resultCode == RESULT_OK) {
            	 tvImageMsg.setText(R.string.photo_saved);
            	 // A retake in the same second writes the same file, which stays.
            	 if (previousFileUri != null && !previousFileUri.equals(outputFileUri))
            		 deleteImage(previousFileUri.toString());
            } else {
            	tvImageMsg.setText(R.string.photo_not_saved);
            	// With the earlier URI back in place, a later Cancel or Back deletes the earlier
            	// photo, and saveData stores it.
            	outputFileUri = previousFileUri;
            }
            
            // for previews
            if(data != null && data.hasExtra("data"))
            {
                Bitmap selectedImage = (Bitmap) data.getExtras().get("data");        
            }
		}
	}
	/**
	 * The GPS check runs on every resume, so after the user returns from the settings screen the
	 * dialog appears again if GPS is still off. Updates are requested either way.
	 */
	@Override
  	protected void onResume() {
  		super.onResume();
  		//check gps on 
  	  if ( mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER )== false ) {
  		// gps is not enabled
  		  AlertDialog.Builder builder = new AlertDialog.Builder(SaveLocationActivity.this);
  		  builder.setTitle(R.string.settings);
  		  	builder.setMessage(R.string.gps_off);
            // add a button
  		  	builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	Intent i = new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            	startActivity(i);
              
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	mStatus.setText(getString(R.string.turn_on_gps));
              
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
  	  }
  		// Paired with removeUpdates in onPause, so the listener only receives fixes while the
  		// screen is in the foreground.
  		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 
  				MINIMUM_TIME_BETWEEN_UPDATES, 
  				MINIMUM_DISTANCE_FOR_UPDATES, 
  				mLocationListener);
  		
  		// show current location
          showCurrentLocation();
  	}
  	
  	@Override
	public void onPause(){
		super.onPause();
		mLocationManager.removeUpdates(mLocationListener);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	  
		mLocationManager.removeUpdates(mLocationListener);  
	}
	
  	
  	
  	/**
  	 * Reads the last known GPS fix instead of waiting for a new one. It never sets vAccurateFlag
  	 * true and shows the numbers without labels, but it can clear the flag: if the last known fix
  	 * lies 3 m from the previous one, the flag drops to false.
  	 */
  	protected void showCurrentLocation() {

  	   	Location location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
  		float[] vDistance = new float[1];
  		// Stays 200 when there is no previous fix, so the distance field then shows 200.
  		vDistance[0] = 200;        
		if (location != null && vCnt>0) {

		
		//save latitude and longitude and compare with last value
		vrLat = location.getLatitude();
		vrLong = location.getLongitude();
		
		// get distance between locations 
		if (vPrevLat > -200 && vPrevLong > -200) {
		Location.distanceBetween(vrLat, vrLong, vPrevLat, vPrevLong, vDistance);}
		
		// Example: with no previous fix the status says to wait, a move of 1.5 m gives the taken
		// status, and a move of 3 m clears the flag.
		if ( vPrevLat == -200 || vPrevLong == -200 || vDistance[0] > vAccurate) {
			  	mStatus.setText(getString(R.string.coordinatesTakenWait));
			  	vAccurateFlag = false;	
			  } else {
				  mStatus.setText(getString(R.string.coordinatesTaken));
			  }
		
		// update text view
		tvLatitude.setText(String.valueOf(vrLat));
  	    tvLongitude.setText(String.valueOf(vrLong));
  	    tvDistance.setText(String.valueOf(vDistance[0]));
  	   
  	    
  	    // remember previous location
  	    vPrevLat = vrLat;
  	    vPrevLong = vrLong;
		}
	}
  	
  	// Update text fields from a location fix.
  	protected void showCurrentLocation(Location location) {

  		// Same default as in the no-argument version: with no earlier fix the distance field shows
  		// 200.
  		float[] vDistance = new float[1];
  		vDistance[0] = 200;        
		if (location != null && vCnt>0) {

		
		//save latitude and longitude and compare with last value
		vrLat = location.getLatitude();
		vrLong = location.getLongitude();
		
		// get distance between locations 
		if (vPrevLat > -200 && vPrevLong > -200) {
		Location.distanceBetween(vrLat, vrLong, vPrevLat, vPrevLong, vDistance);}
		
		// Example: fixes 1.5 m apart pass the check, because 1.5 is not more than 2, and set the
		// flag; fixes 2.5 m apart clear it, and the OK button then warns.
		if ( vPrevLat == -200 || vPrevLong == -200 || vDistance[0] > vAccurate) {
			  	mStatus.setText(getString(R.string.coordinatesTakenWait));
			  	vAccurateFlag = false;	
			  } else {
				  mStatus.setText(getString(R.string.coordinatesTaken));
				  vAccurateFlag = true;	
			  }
		
		// update text view
		tvLatitude.setText(getString(R.string.latitude) + " " + String.valueOf(vrLat));
  	    tvLongitude.setText(getString(R.string.longitude) + " " + String.valueOf(vrLong));
  	    tvDistance.setText(String.valueOf(vDistance[0]));
  	   
  	    
  	    // remember previous location
  	    vPrevLat = vrLat;
  	    vPrevLong = vrLong;
		}
	}
  	
  	//save form fields, coordinates and image path
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    // Only the form text, the coordinates and the photo URI are kept. After recreation vCnt,
	    // the previous fix and vAccurateFlag start from their initial values, so the next fix
	    // counts as the first.
	    super.onSaveInstanceState(outState);
	    outState.putString("subject", mSubject.getText().toString());
	    outState.putString("body", mBody.getText().toString());
	    outState.putDouble("latitude", vrLat);
	    outState.putDouble("longitude", vrLong);
	    if(outputFileUri!=null)
		  	outState.putString("url", outputFileUri.toString());
	}  
	
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
 
        mSubject.setText(savedInstanceState.getString("subject"));
        mBody.setText(savedInstanceState.getString("body"));
        vrLat = savedInstanceState.getDouble("latitude");
        vrLong = savedInstanceState.getDouble("longitude");
        // The status shows the restored coordinates as taken, but vAccurateFlag is still false, so
        // the OK button warns until two close fixes arrive.
        if (vrLat > -200 && vrLong  > -200 )
        { mStatus.setText(getString(R.string.coordinatesTaken));}
        String vUri = savedInstanceState.getString("url"); 
        // The length check leaves outputFileUri null for an empty or one-character string.
        if(vUri!=null && vUri.length() > 1)
        {
        	outputFileUri = Uri.parse(vUri);
        }
    }
  	
	
  	// manage locations
  	private class MyLocationListener implements LocationListener {
  		
  		@Override
        public void onLocationChanged(Location location) {
  			
        	//show coordinates on view 
        	vCnt = vCnt+1;
        	// vCnt is increased before the call, so the first fix already passes the vCnt > 0
        	// check.
        	showCurrentLocation(location);
        }
  		


		@Override
		public void onProviderDisabled(String provider) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

		@Override
		public void onStatusChanged(String provider, int status,
				Bundle extras) {
			
		} 


		}
	
	// hide keyboard when touch elsewhere
	public static void hideSoftKeyboard(Activity activity) 
	{
	    // Hides the keyboard only when some view holds focus, because its window token is needed.
	    InputMethodManager inputMethodManager = 
	        (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
	    if (activity.getCurrentFocus() != null)
	        inputMethodManager.hideSoftInputFromWindow(
	            activity.getCurrentFocus().getWindowToken(), 0);
	}
	
	/**
	 * Walks the view tree recursively from the given root. Each view that is not an EditText gets
	 * a touch listener that hides the keyboard and returns false, so the touch is not consumed and
	 * the view still handles it. The listener replaces any touch listener the view already had.
	 * EditTexts are skipped, so tapping one keeps the keyboard open.
	 */
	public void setupUI(View view) {

	    //Set up touch listener for non-text box views to hide keyboard.
		 if(!(view instanceof EditText)) {

		        view.setOnTouchListener(new View.OnTouchListener() {

		            public boolean onTouch(View v, MotionEvent event) {
		                hideSoftKeyboard(SaveLocationActivity.this);
		                return false;
		            }

		        });
		    }

		    //If a layout container, iterate over children and seed recursion.
		    if (view instanceof ViewGroup) {

		        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

		            View innerView = ((ViewGroup) view).getChildAt(i);

		            setupUI(innerView);
		        

		    }
		 }
	}
  	
	}
