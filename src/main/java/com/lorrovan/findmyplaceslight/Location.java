/*
 * Holds one saved place (id, title, latitude, longitude, note and picture path), built row by row
 * by DBHandler.getAllLocations and read when a list item is clicked.
 */
package com.lorrovan.findmyplaceslight;

public class Location {

	/**
	 * Matches the _id column of the table.
	 */
	private int vId;
	private String vTitle;
	private double vLat;
	private double vLong;
	private String vNote;
	/**
	 * Either a picture URI string, the marker "no pic", or null.
	 */
	private String vPath;

	/**
	 * The path is null here, which LocationDetailsActivity handles the same way as "no pic".
	 */
	public Location(int vId, String vTitle, double vLat, double vLong, String vNote)  // No picture
	{
		this.vId=vId;
		this.vTitle=vTitle;
		this.vLat=vLat;
		this.vLong=vLong;
		this.vNote=vNote;
		this.vPath=null;
	}
	
	public Location(int vId, String vTitle, double vLat, double vLong, String vNote, String vPath)
	{
		this.vId=vId;
		this.vTitle=vTitle;
		this.vLat=vLat;
		this.vLong=vLong;
		this.vNote=vNote;
		this.vPath=vPath;
	}
	
	/**
	 * Leaves the numbers at 0 and the strings null until the setters run.
	 */
	public Location()
	{

	}

	public int getvId() {
		return vId;
	}

	public void setvId(int vId) {
		this.vId = vId;
	}

	public String getTitle() {
		return vTitle;
	}

	public void setTitle(String vTitle) {
		this.vTitle = vTitle;
	}

	public double getLat() {
		return vLat;
	}

	public void setLat(double vLat) {
		this.vLat = vLat;
	}

	public double getLong() {
		return vLong;
	}

	public void setLong(double vLong) {
		this.vLong = vLong;
	}

	public String getNote() {
		return vNote;
	}

	public void setNote(String vNote) {
		this.vNote = vNote;
	}	
	
	public String getvPath() {
		return vPath;
	}

	public void setvPath(String vPath) {
		this.vPath = vPath;
	}

}
