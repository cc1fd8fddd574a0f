/*
 * Shows one saved place from the Intent extras: its title, its note and, when a picture path is
 * set, that picture loaded from its URI, turned to match its EXIF orientation and scaled to 90% of
 * the screen width. If the full-size load runs out of memory, a downsampled decode of the file is
 * used instead. vText collects the status text shown in tvUrl: a picture problem first, then a
 * no-coordinates notice when either coordinate is -200 or lower. The buttons open MapActivity,
 * prefill an SMS with a map link, or delete the place through DBHandler and finish with RESULT_OK.
 */
package com.lorrovan.findmyplaceslight;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.IOException;

public class LocationDetailsActivity extends Activity {

	/**
	 * Keys shared with the activities that start this one; the map button below uses the same key
	 * strings written out literally.
	 */
	public static final String EXTRA_SUBJECT = "subject_extra";
	public static final String EXTRA_BODY = "body_extra";
	public static final String EXTRA_PATH = "path_extra";
	public static final String EXTRA_LAT = "lat_extra";
	public static final String EXTRA_LONG = "long_extra";
	public static final String EXTRA_ID = "id_extra";
	public static final String EXTRA_ACTION = "action_extra";
	public static final String EXTRA_FROM = "from_extra";

	protected static final int CODE_SHOW_MAP = 10;
	
	/**
	 * Created with this activity as its Context; the database itself is opened only when a
	 * DBHandler method runs.
	 */
	DBHandler mDB = new DBHandler(this);
	
	private String vAction;
	private String vFrom;
	
	private String vTitle;
	private String vUrl;
	private int vId;
	private double vLat;
	private double vLong;
	/**
	 * Set to 1 when picture loading starts and back to 0 by any failure branch, so 1 afterwards
	 * means no catch block ran.
	 */
	private int vImageExist=0;
	/**
	 * "0" means no status message yet; the coordinates check tests for it before appending its own
	 * text.
	 */
	private String vText = "0";
	private String vSms;
	
	private TextView tvTitle;
	private TextView tvDesc;
	private TextView tvUrl;
	private TextView tvErrMsg;
	private ImageView ivPic;
	private Button btnShow;
	private Button btnSend;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_details);
		
		// Get the dimensions of the screen
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Screen width in pixels, used later as the target for scaling the picture.
		int dWidth = metrics.widthPixels;
        
		Intent intentReceived = getIntent();
		
		tvTitle = (TextView)findViewById(R.id.tSubject);
		tvDesc = (TextView)findViewById(R.id.tBody);
		tvUrl = (TextView)findViewById(R.id.textUrl);
		ivPic = (ImageView)findViewById(R.id.imageView1);
		btnShow = (Button)findViewById(R.id.buttonShow);
		tvErrMsg = (TextView) findViewById(R.id.imgErrorMsg);
		
		btnSend = (Button)findViewById(R.id.buttonSend);
		// Check if phone supports sending sms
	    PackageManager pm = getPackageManager();
	    // Devices without telephony cannot send the SMS, so that button is disabled.
	    if (!pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
	        btnSend.setEnabled(false);
	    }
		
		Bitmap imBitmap = null;
		Bitmap scaledBm;
		
		// Without extras every field keeps its default and the views keep their layout text, but
		// the button handlers are still installed.
		if (intentReceived.getExtras() != null
				&& intentReceived.getExtras().isEmpty() == false)
		{
			
			vLat=intentReceived.getExtras().getDouble(EXTRA_LAT);
			vLong=intentReceived.getExtras().getDouble(EXTRA_LONG);
			vId=intentReceived.getExtras().getInt(EXTRA_ID);
			vUrl=intentReceived.getExtras().getString(EXTRA_PATH);
			vTitle=intentReceived.getExtras().getString(EXTRA_SUBJECT);
			tvTitle.setText(vTitle);
			tvDesc.setText(intentReceived.getExtras().getString(EXTRA_BODY));
			if (vUrl == null || vUrl.equals("no pic")) {
					tvUrl.setVisibility(View.VISIBLE);
					vText=getString(R.string.no_image);
					tvUrl.setText(vText);
					ivPic.setVisibility(View.INVISIBLE);
			} else
			{
				   Log.i("image path",vUrl);
				// Load Bitmap from Uri
				  	try {
					vImageExist=1;
					// The URI string with its first seven characters dropped;
					// decodeSampledBitmapFromUri makes the same cut before calling decodeFile.
					String pictureUrl = vUrl.substring(7);
					Bitmap loadedBm;
					try {
						// The full-size load is the only step covered by this out-of-memory
						// fallback; the fallback's result may be null if the file can't be
						// decoded.
						loadedBm = MediaStore.Images.Media.getBitmap(getContentResolver(), 
								Uri.parse(vUrl));
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
						// fall back to a downsampled image
						loadedBm = decodeSampledBitmapFromUri(160, 160);
					}
					
		     // An unreadable file makes the ExifInterface constructor throw an IOException, which
		     // the outer IOException branch turns into a message.
		     ExifInterface exifReader= new ExifInterface(pictureUrl);		     
		    
		     int orientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION,
		    		    ExifInterface.ORIENTATION_UNDEFINED);
		     // Any Exception while transforming falls back to the untransformed bitmap, and a null
		     // loadedBm ends up as a null imBitmap here.
		     try {
		            Matrix matrix = new Matrix();
				    // In the mirrored cases the mirror is applied after the rotation, so TRANSPOSE
				    // means a 90-degree turn, then a horizontal flip. UNDEFINED and any other
				    // value leave the identity matrix.
				    switch (orientation) {
				        case ExifInterface.ORIENTATION_NORMAL:
				        	break;
				        case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
				            matrix.postScale(-1, 1);
				            break;
				        case ExifInterface.ORIENTATION_ROTATE_180:
				            matrix.postRotate(180);
				            break;
				        case ExifInterface.ORIENTATION_FLIP_VERTICAL:
				            matrix.postRotate(180);
				            matrix.postScale(-1, 1);
				            break;
				        case ExifInterface.ORIENTATION_TRANSPOSE:
				            matrix.postRotate(90);
				            matrix.postScale(-1, 1);
				            break;
				        case ExifInterface.ORIENTATION_ROTATE_90:
				            matrix.postRotate(90);
				            break;
				        case ExifInterface.ORIENTATION_TRANSVERSE:
				            matrix.postRotate(270);
				            matrix.postScale(-1, 1);
				            break;
				        case ExifInterface.ORIENTATION_ROTATE_270:
				            matrix.postRotate(270);
				            break;
				    }
				    
				    // For the 90 and 270 degree cases the result has its width and height swapped.
				    imBitmap= Bitmap.createBitmap(loadedBm, 0, 0, loadedBm.getWidth(), loadedBm.getHeight(), matrix, false);  
				
				 } catch (Exception e) {
			        e.printStackTrace();
			        imBitmap = loadedBm;
			    }
					
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
						tvUrl.setVisibility(View.VISIBLE);
						tvUrl.setText(R.string.downloading_problem);
						vText=getString(R.string.downloading_problem);
						ivPic.setVisibility(View.INVISIBLE);
						vImageExist=0;
					} catch (Exception e) {
									// FileNotFoundException is tested before IOException because
									// it is a subclass of IOException.
									if (e instanceof FileNotFoundException) {
										e.printStackTrace();
							            tvUrl.setVisibility(View.VISIBLE);
										tvUrl.setText(R.string.no_image_found);
										vText=getString(R.string.no_image_found);
										ivPic.setVisibility(View.INVISIBLE);
										vImageExist=0;
									} else if (e instanceof IOException) {
										e.printStackTrace();
							            tvUrl.setVisibility(View.VISIBLE);
										tvUrl.setText(R.string.downloading_problem);
										vText=getString(R.string.downloading_problem);
										ivPic.setVisibility(View.INVISIBLE);
										vImageExist=0;
									} else {
										e.printStackTrace();
										tvUrl.setVisibility(View.VISIBLE);
										tvUrl.setText("Unknown downloading problem!!!");
										vText="Unknown downloading problem!!!";
										ivPic.setVisibility(View.INVISIBLE);
										vImageExist=0;
										Toast toast = Toast.makeText(getApplicationContext(), "error3", Toast.LENGTH_LONG);
									  	toast.show();
									}
								}
					// vImageExist stays 1 only if loading finished without reaching any of the
					// catch blocks above, which have already set their own message.
					if ((imBitmap!=null)&&(vImageExist==1)) {

							    int photoW = imBitmap.getWidth();
							    int photoH = imBitmap.getHeight();

							    // scale the picture to 90% of the screen width
							    float scaleFactor = (float)(dWidth*0.9/photoW);
							    int photoWsc = (int)(photoW*scaleFactor);
				                int photoHsc = (int)(photoH*scaleFactor);
				                
				    			scaledBm = Bitmap.createScaledBitmap(imBitmap, photoWsc, photoHsc, true);
				                Log.d("FMP", "photoWsc: "+photoWsc+" photoHsc:"+photoHsc);
				                ivPic.setImageBitmap(scaledBm);
					} else if (vImageExist==1) {
							 	tvUrl.setVisibility(View.VISIBLE);
				                tvUrl.setText(R.string.downloading_problem);
				                vText=getString(R.string.downloading_problem);
						    }
					}
			
		    // Either coordinate at -200 or lower is treated as "no coordinates", so the map and
		    // SMS buttons are both disabled.
		    if ((vLat <=(-200))||(vLong <=(-200))) {
				btnShow.setEnabled(false);
				btnSend.setEnabled(false);
				tvUrl.setVisibility(View.VISIBLE);
				// With no earlier message only the notice is shown; otherwise it is appended after
				// the picture message.
				if (vText.equals("0")) {
					vText=getString(R.string.no_coordinates_saved);
		    	}
		    	else {
		    		vText=vText+".  "+getString(R.string.no_coordinates_saved);
		    	}
		    	tvUrl.setText(vText);
			}
				
			vAction=intentReceived.getExtras().getString(EXTRA_ACTION);
			vFrom=intentReceived.getExtras().getString(EXTRA_FROM);
		
		}
		
		findViewById(R.id.buttonShow).setOnClickListener(new View.OnClickListener() {  
			  
            @Override  
            public void onClick(View v) {  
				Intent mapIntent = new Intent (LocationDetailsActivity.this,MapActivity.class);  
				
				mapIntent.putExtra("lat_extra", vLat);
				mapIntent.putExtra("long_extra", vLong);
				mapIntent.putExtra("subject_extra", vTitle);
				
				startActivityForResult(mapIntent, CODE_SHOW_MAP);
            }
        });
		
		findViewById(R.id.buttonSend).setOnClickListener(new View.OnClickListener() {  
			  
            @Override  
            public void onClick(View v) {
				if (vTitle.length()<101) {
					// Titles of up to 100 characters are sent whole, longer ones are cut to their
					// first 100, then the link built from the coordinates is appended.
					vSms = vTitle + ": https://google.com/maps/place/" + vLat+","+vLong;
				}
				else {
					vSms = vTitle.substring(0,100) + ": https://google.com/maps/place/" + vLat+","+vLong;
				}
				Intent smsIntent = new Intent(Intent.ACTION_VIEW);
			    // This MIME type with ACTION_VIEW opens an SMS composer with the text prefilled.
			    smsIntent.setType("vnd.android-dir/mms-sms");
			    smsIntent.putExtra("sms_body", vSms);
			    startActivity(smsIntent); 
            }
        });
		
		findViewById(R.id.buttonDelete).setOnClickListener(new View.OnClickListener() {  
		  
            @Override  
            public void onClick(View v) {  
            	ContentValues cv = new ContentValues(); 
            	String sId = String.valueOf(vId);
            	// The keys equal LocationsTable.COL_ID and COL_PATH; the id goes in as a String,
            	// which deleteLocation parses back.
            	cv.put("_id",sId);
            	cv.put("img_path",vUrl);
                boolean vRes = mDB.deleteLocation(cv);
                String vResult;
                if (vRes) vResult=getString(R.string.result_delete_ok);
                else vResult=getString(R.string.result_fail);
                Toast toast = Toast.makeText(getApplicationContext(), vResult, Toast.LENGTH_SHORT);
                toast.show();
                // RESULT_OK is returned whether the delete worked or not; the toast is the only
                // sign of failure.
                Intent returnIntent = new Intent();
      			setResult(RESULT_OK,returnIntent);
      			finish();
            }
        });
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.location_details, menu);
		return true;
	}
	
	/**
	 * Picks the decode step from the shorter side. For a 4000x3000 image and a 160x160 request:
	 * width > height, so the result is round(3000/160) = round(18.75) = 19, which the decoder
	 * rounds down to the power of two 16, giving 250x187. A very thin image can yield 0, which the
	 * decoder treats as 1.
	 */
	public static int calculateInSampleSize(

            BitmapFactory.Options options, int reqWidth, int reqHeight) {

    // Raw height and width of image

    final int height = options.outHeight;

    final int width = options.outWidth;

    int inSampleSize = 1;

 

    if (height > reqHeight || width > reqWidth) {

        if (width > height) {

            inSampleSize = Math.round((float)height / (float)reqHeight);

        } else {

            inSampleSize = Math.round((float)width / (float)reqWidth);

        }

    }

    return inSampleSize;

	}

	public Bitmap decodeSampledBitmapFromUri(int reqWidth, int reqHeight) {
 
    // First decode with inJustDecodeBounds=true to check dimensions
    final BitmapFactory.Options options = new BitmapFactory.Options();
    // This first pass only fills outWidth and outHeight, without allocating pixels.
    options.inJustDecodeBounds = true;

    String path=vUrl.substring(7);
	BitmapFactory.decodeFile(path, options);
 
    // Calculate inSampleSize
    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
 
    // Decode bitmap with inSampleSize set
    options.inJustDecodeBounds = false;

 	// Returns null if the file cannot be decoded.
 	Bitmap imBitmap = BitmapFactory.decodeFile(path, options);
 
 return imBitmap;
 
}


}
