/*
 * Describes one weather station from the bundled station list, with its identity, state and
 * coordinates kept as text. NwsWeatherService.sortNwsStationCodes stores on it a distance from a
 * reference point, in the unit where M is 1. That distance starts at -1, meaning not yet measured.
 * The comparator sorts on this distance, and isDistanceGreaterThanMaxAllowed checks it against a
 * limit of 500 KM.
 */
package com.elvodex.livewallpaper.balloonsfree.weathertools;

import android.annotation.SuppressLint;

public class NwsStation {

	// ===========================================================
	// Constants
	// ===========================================================
	
	public static final double M = 1D;
	/**
	 * Scaled from M, so 1000 in the base unit; the conversion factors below treat that unit as
	 * meters.
	 */
	public static final double KM = 1000 * M;
	/**
	 * 500 * 1000 = 500000 base units, the cutoff used by isDistanceGreaterThanMaxAllowed.
	 */
	public static final double MAX_DISTANCE_TO_STATION = 500 * KM;
	/**
	 * Multipliers from meters used by toString, e.g. 123456 gives about 123 km and 77 miles.
	 */
	public static final double METERS_TO_KILOMETERS_CONVERSION_FACTOR = 0.001;
	public static final double METERS_TO_MILES_CONVERSION_FACTOR = 0.00062137119;
	
	// ===========================================================
	// Fields
	// ===========================================================

	private String stationId;
	private String stationName;
	private String state;
	private String latitude;
	private String longitude;
	/**
	 * Stays -1 until set from outside; the class never computes it itself.
	 */
	private double distanceFromCurrentLatLon;
	
	// ===========================================================
	// Constructors
	// ===========================================================
	public NwsStation(){
		// Starts every station in the unmeasured state, so a distance check made before sorting
		// reports not too far.
		resetDistanceFromCurrentLatLon();
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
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
		// Parses on every call; unset or non-numeric text throws.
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
	
	public double getDistanceFromCurrentLatLon(){
		return this.distanceFromCurrentLatLon;
	}
	
	public void setDistanceFromCurrentLatLon(double distanceFromCurrentLatLon){
		this.distanceFromCurrentLatLon = distanceFromCurrentLatLon;
	}
	
	public void resetDistanceFromCurrentLatLon(){
		// Negative sentinel: it fails the greater-than-max test and sorts before any real
		// distance.
		this.distanceFromCurrentLatLon = -1D;
	}

	public boolean isDistanceGreaterThanMaxAllowed() {
		// Strict comparison, so exactly 500000 is allowed and 650000 is not.
		return this.distanceFromCurrentLatLon > MAX_DISTANCE_TO_STATION;
	}
	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	
	@SuppressLint("DefaultLocale")
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("\nNwsStation [");
		
		sb.append("\n\t").append(String.format("stationId: %s", this.stationId));
		sb.append("\n\t").append(String.format("stationName: %s", this.stationName));
		sb.append("\n\t").append(String.format("state: %s", this.state));
		sb.append("\n\t").append(String.format("latitude: %s", this.getLatitudeString()));
		sb.append("\n\t").append(String.format("longitude: %s", this.getLongitudeString()));
		sb.append("\n\t").append(String.format("distanceFromCurrentLatLon: %.0fKm (%.0f miles)", (distanceFromCurrentLatLon * METERS_TO_KILOMETERS_CONVERSION_FACTOR), (distanceFromCurrentLatLon * METERS_TO_MILES_CONVERSION_FACTOR)));
		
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
