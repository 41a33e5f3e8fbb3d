/*
 * Holds a latitude and longitude pair as strings, set from a two-element string array, from
 * doubles, or one coordinate at a time. isSet tells whether both are present, and the double
 * getters parse the text on each call.
 */
package com.elvodex.livewallpaper.balloonsfree.weathertools;

public class NwsLatLon {
	
	// ===========================================================
	// Constants
	// ===========================================================
	
	
	// ===========================================================
	// Fields
	// ===========================================================
	
	private String latitude;
	private String longitude;
	
	
	// ===========================================================
	// Constructors
	// ===========================================================
	public NwsLatLon(){
	}
	
	/**
	 * Element 0 is latitude and element 1 longitude, the order
	 * LocationUtils.getLatLongFromLocation produces. A null or shorter array leaves both fields
	 * null, and extra elements are ignored.
	 */
	public NwsLatLon(String[] latLon){
		if(latLon != null && latLon.length >= 2){
			setLatitude(latLon[0]);
			setLongitude(latLon[1]);
		}
	}
	
	// ===========================================================
	// Getter & Setter
	// ===========================================================
	
	public boolean isSet(){
		// Checks only presence: both must be non-null and non-empty. Text such as "abc" passes
		// here yet makes getLatitude throw NumberFormatException.
		return (this.latitude != null && !this.latitude.equals("") && this.longitude != null && !this.longitude.equals(""));
	}
	
	/**
	 * Latitude in the String format
	 */
	public String getLatitudeString(){
		return this.latitude;
	}
	
	/**
	 * Latitude in the double format
	 */
	public double getLatitude(){
		// Parses on each call; throws when the latitude is unset or not numeric.
		return Double.parseDouble(this.latitude);
	}
	
	public void setLatitude(String latitude){
		this.latitude = latitude;
	}
	
	/**
	 * Longitude in the String format
	 */
	public String getLongitudeString(){
		return this.longitude;
	}
	
	/**
	 * Longitude in the double format
	 */
	public double getLongitude(){
		return Double.parseDouble(this.longitude);
	}
	
	public void setLongitude(String longitude){
		this.longitude = longitude;
	}
	
	/**
	 * Converts with String.valueOf, e.g. 40.5 becomes "40.5", which the double getters parse back
	 * to the same value.
	 */
	public void setLatLon(double latitude, double longitude){
		this.latitude = String.valueOf(latitude);
		this.longitude = String.valueOf(longitude);
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("\nNwsLatLon [");
		
		sb.append("\n\t").append(String.format("latitude: %s", this.getLatitudeString()));
		sb.append("\n\t").append(String.format("longitude: %s", this.getLongitudeString()));
		
		sb.append("\n\t\n]");
		return sb.toString();
	}
	
	// ===========================================================
	// Methods
	// ===========================================================
	
	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

}
