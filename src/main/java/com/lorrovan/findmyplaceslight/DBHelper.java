/*
 * Creates the app's SQLite database file: on its first open SQLiteOpenHelper calls onCreate, which
 * runs LocationsTable.TABLE_CREATE.
 */
package com.lorrovan.findmyplaceslight;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper{
	
	private static final String DataBaseName = "car_locations_db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade, which here changes nothing in the
	 * schema.
	 */
	private static final int DataBaseVersion = 1;

	public DBHelper(Context context){
		 super(context, DataBaseName, null, DataBaseVersion);
	}
	
    @Override
    public void onCreate(SQLiteDatabase mydb) {
      try{
    	  	mydb.execSQL(LocationsTable.TABLE_CREATE);
      	 }catch (SQLiteException ex) {  //SQL exception
		      Log.e("FindMyPlaces", ex.getMessage());
		      throw ex;
		   }
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase mydb, int oldVersion, int newVersion) {
    }
    
	
}
