/*
 * Keeps the saved-places table in SQLite through a DBHelper built from the caller's Context,
 * offering a full read, inserts, deletes, a highest-id lookup and a row count. getAllLocations
 * returns a cursor over every row and also rebuilds the static LocationsListActivity.myLocations
 * array from that same cursor, so list positions and array indexes line up. The write methods open
 * a writable database, log and rethrow any SQLiteException, and close the database in finally.
 * deleteLocation removes a row only after any attached picture file has been removed or found
 * missing.
 */
package com.lorrovan.findmyplaceslight;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class DBHandler {
	
	/**
	 * Hands out readable or writable database handles; each method asks for one when it runs.
	 */
	private DBHelper dbhelper;  
	
	//Constructor
	public DBHandler(Context context){
		dbhelper = new DBHelper(context);
	}
	
	public Cursor getAllLocations()
	{	
	// Fills LocationsListActivity.myLocations and returns the cursor for the list adapter;
	// the caller is responsible for closing the cursor
	SQLiteDatabase mydb = dbhelper.getReadableDatabase();
	// All columns and all rows in SQLite's default order; the array below and the returned cursor
	// share that order.
	Cursor myCursor = mydb.query(LocationsTable.TABLE_NAME, null, null, null, null, null, null);
	int LocationsQuantity = myCursor.getCount();
	int cnt = 0;
	
	// On an empty table moveToFirst fails, so myLocations keeps whatever it held before, while the
	// empty cursor is still returned.
	if (myCursor.moveToFirst()&&(LocationsQuantity>0) ) {
		LocationsListActivity.myLocations=new Location[LocationsQuantity];
		int vId;
    	String vTitle;
    	double vLat;
    	double vLong;
    	String vNote;
    	String vPath;
    		
		// Columns are looked up by name, so their order in TABLE_CREATE does not matter here.
		vId=myCursor.getInt(myCursor.getColumnIndex(LocationsTable.COL_ID));
		vTitle=myCursor.getString(myCursor.getColumnIndex(LocationsTable.COL_TITLE));
		vLat=myCursor.getDouble(myCursor.getColumnIndex(LocationsTable.COL_LAT));
		vLong=myCursor.getDouble(myCursor.getColumnIndex(LocationsTable.COL_LONG));
		vNote=myCursor.getString(myCursor.getColumnIndex(LocationsTable.COL_NOTE));
		vPath=myCursor.getString(myCursor.getColumnIndex(LocationsTable.COL_PATH));
		LocationsListActivity.myLocations[cnt]=new Location(vId, vTitle, vLat, vLong, vNote, vPath);
		// cnt is raised before each fill, so with three rows the entries land at indexes 0, 1 and
		// 2.
		while (myCursor.moveToNext()) {
			cnt++;	
			vId=myCursor.getInt(myCursor.getColumnIndex(LocationsTable.COL_ID));
			vTitle=myCursor.getString(myCursor.getColumnIndex(LocationsTable.COL_TITLE));
			vLat=myCursor.getDouble(myCursor.getColumnIndex(LocationsTable.COL_LAT));
			vLong=myCursor.getDouble(myCursor.getColumnIndex(LocationsTable.COL_LONG));
			vNote=myCursor.getString(myCursor.getColumnIndex(LocationsTable.COL_NOTE));
			vPath=myCursor.getString(myCursor.getColumnIndex(LocationsTable.COL_PATH));
			LocationsListActivity.myLocations[cnt]=new Location(vId, vTitle, vLat, vLong, vNote, vPath);
		}	
	  } 
	
	
    // The cursor is left past its last row; SimpleCursorAdapter moves it as it needs.
    return myCursor;
	
	}
	
public boolean deleteAllLocations(){
		    	
		// vRes is never set false; a failure shows up as the rethrown exception instead.
		boolean vRes = true;
		SQLiteDatabase mydb = dbhelper.getWritableDatabase();
		try{
				// A null where clause deletes every row.
				mydb.delete(LocationsTable.TABLE_NAME,null,null);
			}catch (SQLiteException ex) {  //SQL exception
				Log.e("FindMyPlaces", ex.getMessage());
			    throw ex;
			   } finally {
				      mydb.close(); // close database
			      }
		return vRes;
	}
	

public boolean deleteLocation(ContentValues cv){
	// deletes the picture file first, then the DB row
	
	boolean vRes = true;
	boolean deletePic = true;
	
	// The caller stores the id as a String; getAsInteger parses it, and a missing key makes the
	// unboxing throw.
	int vId=cv.getAsInteger(LocationsTable.COL_ID);
	String vUrl = cv.getAsString(LocationsTable.COL_PATH);
	
	// Both null and the marker "no pic" mean the place has no picture file.
	if ((vUrl!= null) && (!vUrl.equals("no pic"))) {
		Uri uri = Uri.parse(vUrl);
		// Uri.getPath turns the stored URI string into the file system path that File needs.
		File fdelete = new File(uri.getPath());
		if (fdelete.exists()) {
			// A file that is already missing leaves deletePic true, so the row is still deleted.
			deletePic=fdelete.delete();
			}
	    }
	
	// When the picture could not be deleted, the row is kept and false is returned so the caller
	// can report the failure.
	if (deletePic) {
		SQLiteDatabase mydb = dbhelper.getWritableDatabase();
		try{
				mydb.delete(LocationsTable.TABLE_NAME, LocationsTable.COL_ID + " = " +  vId, null);
		
			}catch (SQLiteException ex) {  //SQL exception
			    Log.e("FindMyPlaces", ex.getMessage());
			    throw ex;
			   } finally {
				      mydb.close(); // close database
			      }
		 } else
	    	{
	    	 vRes=false;
	    	}
		return vRes;
	}


public boolean addLocation(ContentValues cv){
	
	boolean vRes = true;
	SQLiteDatabase mydb = dbhelper.getWritableDatabase();
	
	try {
		mydb.insert(LocationsTable.TABLE_NAME, null, cv);
		 
		 } catch (SQLiteException ex) {  //SQL exception
		      Log.e("FindMyPlaces", ex.getMessage());
		      throw ex;
		   } finally {
			      mydb.close(); // close database
		      }
	return vRes;
}

public int getMaxId() {
	
   int vId=0;

SQLiteDatabase mydb = dbhelper.getReadableDatabase();
// Sorting by id descending with a limit of "1" yields the single highest id; an empty table leaves
// the result at 0.
Cursor myCursor = mydb.query(LocationsTable.TABLE_NAME, null, null, null, null, null, LocationsTable.COL_ID+" DESC","1");

if (myCursor.moveToFirst()&&(myCursor.getCount()>0) ) 
	{   		
		vId=myCursor.getInt(myCursor.getColumnIndex(LocationsTable.COL_ID));
		
	  } 

myCursor.close();

return vId;
}


public int countLocations() {
	
   int vCnt=0;
   SQLiteDatabase mydb = dbhelper.getReadableDatabase();
   // Rows are fetched only to be counted; the sort order has no effect on the count.
   Cursor myCursor = mydb.query(LocationsTable.TABLE_NAME, null, null, null, null, null, LocationsTable.COL_ID+" DESC", null);
   
   vCnt = myCursor.getCount();
   
   myCursor.close();
   return vCnt;
   
}

}
