/*
 * Gives the table and column names used by DBHandler, the cursor adapter and the intents, plus the
 * statement DBHelper runs to create the table.
 */
package com.lorrovan.findmyplaceslight;

public class LocationsTable {
	
 public static final String TABLE_NAME = "my_locations";
 /**
  * The name "_id" is the one that Android cursor adapters require.
  */
 public static final String COL_ID = "_id";
 public static final String COL_TITLE = "title";
 public static final String COL_LAT= "latitude";
 public static final String COL_LONG = "longitude";
 public static final String COL_NOTE = "note";
 public static final String COL_PATH = "img_path";
 
 /**
  * Column names here are written out literally and must stay equal to the constants above;
  * autoincrement keeps ids of deleted rows from being reused.
  */
 public static final String TABLE_CREATE =
                 "CREATE TABLE my_locations (_id integer primary key autoincrement, title text, latitude float, longitude float, note text, img_path text); ";
                 
}
