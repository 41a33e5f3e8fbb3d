/*
 * Holds one current weather observation as strings, filled field by field by NwsWeatherHandler
 * while it parses the conditions XML. The temperature setters store the raw text and then derive a
 * rounded display string with a degree suffix. Coordinates and the observation time stay as text
 * and are parsed only when their numeric getters run. getCityAndState reverse-geocodes the
 * coordinates through LocationUtils and falls back to the station name.
 */
package com.elvodex.livewallpaper.balloonsfree.weathertools;

import android.annotation.SuppressLint;
import android.util.Log;

import com.elvodex.livewallpaper.balloonsfree.CustomApplication;
import com.elvodex.livewallpaper.balloonsfree.Prefs;
import com.elvodex.livewallpaper.balloonsfree.location.LocationUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NwsCurrentCondition {

	// ===========================================================
	// Constants
	// ===========================================================

	private static final String LOGTAG = Prefs.createLogtag("NwsCurrentCondition");
	/**
	 * Degree sign followed by the unit letter, appended to rounded temperatures.
	 */
	private static final String DEGREES_F = "\u00B0F";
	private static final String DEGREES_C = "\u00B0C";

	/**
	 * Pattern for RFC 822 style stamps: abbreviated weekday, day, abbreviated month, four-digit
	 * year, 24-hour time and a numeric zone offset.
	 */
	private static final String NWS_DATE_FORMAT_STRING = "EEE, dd MMM yyyy HH:mm:ss Z";
	/**
	 * Locale.US makes English day and month names parse whatever the device language. The
	 * formatter is one static instance shared by every condition object.
	 */
	private static final SimpleDateFormat NWS_DATE_FORMATTER = new SimpleDateFormat(NWS_DATE_FORMAT_STRING, Locale.US);
	
	// ===========================================================
	// Fields
	// ===========================================================

	private String nwsWeatherName;
	private String nwsIconBaseUrl;
	private String nwsIconName;
	/**
	 * Raw temperature text as received; displayTempF is derived from it in setInternalTempF.
	 */
	private String internalTempF;
	private String displayTempF;
	private String internalTempC;
	private String displayTempC;
	private String stationName;
	private String stationId;
	private String latitude;
	private String longitude;
	private String observationTime;
	
	// ===========================================================
	// Constructors
	// ===========================================================

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public String getNwsWeatherName() {
		return nwsWeatherName;
	}

	public void setNwsWeatherName(String nwsWeatherName) {
		this.nwsWeatherName = nwsWeatherName;
	}

	public String getNwsIconBaseUrl() {
		return nwsIconBaseUrl;
	}

	public void setNwsIconBaseUrl(String nwsIconBaseUrl) {
		this.nwsIconBaseUrl = nwsIconBaseUrl;
	}

	public String getNwsIconName() {
		return nwsIconName;
	}

	public void setNwsIconName(String nwsIconName) {
		this.nwsIconName = nwsIconName;
	}

	public String getInternalTempF() {
		return internalTempF;
	}

	/**
	 * Stores the raw text first, then builds the display string. A non-numeric value throws
	 * NumberFormatException from the display step after the raw field is already set.
	 */
	public void setInternalTempF(String tempF) {
		this.internalTempF = tempF;
		setDisplayTempF(this.internalTempF);
	}

	public String getDisplayTempF() {
		return displayTempF;
	}

	@SuppressLint("DefaultLocale")
	public void setDisplayTempF(String tempF) {
		// %.0f rounds to a whole degree, e.g. "72.6" becomes "73°F"; null input throws from
		// Float.parseFloat.
		this.displayTempF = String.format("%.0f%s", Float.parseFloat(tempF), DEGREES_F);
	}

	public String getInternalTempC() {
		return internalTempC;
	}

	/**
	 * Same order as setInternalTempF: the raw text is kept, then the Celsius display string is
	 * derived.
	 */
	public void setInternalTempC(String tempC) {
		this.internalTempC = tempC;
		setDisplayTempC(this.internalTempC);
	}

	public String getDisplayTempC() {
		return displayTempC;
	}

	@SuppressLint("DefaultLocale")
	public void setDisplayTempC(String tempC) {
		// Rounds the same way as the Fahrenheit path, e.g. "-3.4" becomes "-3°C".
		this.displayTempC = String.format("%.0f%s", Float.parseFloat(tempC), DEGREES_C);
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	/**
	 * Latitude in the String format
	 */
	public String getLatitudeString() {
		return this.latitude;
	}

	/**
	 * Latitude in the double format
	 */
	public double getLatitude() {
		// Parses on every call. An unset latitude throws NullPointerException, and non-numeric
		// text throws NumberFormatException.
		return Double.parseDouble(this.latitude);
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	/**
	 * Longitude in the String format
	 */
	public String getLongitudeString() {
		return this.longitude;
	}

	/**
	 * Longitude in the double format
	 */
	public double getLongitude() {
		// Same parsing rules as getLatitude, applied to the longitude text.
		return Double.parseDouble(this.longitude);
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/**
	 * Human readable time
	 */
	public String getObservationTimeString() {
		return observationTime;
	}
	
	public void setObservationTimeString(String observationTime){
		this.observationTime = observationTime;
	}
	
	/**
	 * Milliseconds since the epoch, or -1 if the time can't be parsed
	 */
	public long getObservationTime(){
		// -1 is the failure value callers see when the stored text doesn't match the pattern.
		long dateMs = -1;
		try {
			// Lenient parsing lets out-of-range fields roll over instead of failing, e.g. a day of
			// 32 moves into the next month.
			NWS_DATE_FORMATTER.setLenient(true);
			Date date = NWS_DATE_FORMATTER.parse(getObservationTimeString());
			dateMs = date.getTime();
		} catch (ParseException ex) {
			// Logged at info level only; the method then returns the -1 default.
			Log.i(LOGTAG, String.format("Error parsing date of %s for %s tweet", getObservationTimeString(), this.stationId));
		}
		return dateMs;
	}
	
	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	// ===========================================================
	// Methods
	// ===========================================================


	public String getCityAndState() {
		// Needs both coordinates set, since getLatitude and getLongitude parse them. The lookup
		// returns null on failure or no match, and the station name is used then.
		String cityState = LocationUtils.getCityStateFromLatLong(CustomApplication.getContext(), getLatitude(), getLongitude());
		if(cityState == null){
			cityState = getStationName();
		}
		return cityState;
	}
	
	@SuppressLint("DefaultLocale")
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("\nNwsCurrentCondition [");
		
		sb.append("\n\t").append(String.format("stationName: %s", this.stationName));
		sb.append("\n\t").append(String.format("stationId: %s", this.stationId));
		sb.append("\n\t").append(String.format("internalTempF: %s", this.getInternalTempF()));
		sb.append("\n\t").append(String.format("internalTempC: %s", this.getInternalTempC()));
		sb.append("\n\t").append(String.format("displayTempF: %s", this.getDisplayTempF()));
		sb.append("\n\t").append(String.format("displayTempC: %s", this.getDisplayTempC()));
		sb.append("\n\t").append(String.format("nwsWeatherName: %s", this.nwsWeatherName));
		sb.append("\n\t").append(String.format("observationTimeString: %s", this.observationTime));
		// Building this string parses the observation time and, a few lines on, runs a geocoder
		// lookup. So it does real work and throws if the coordinates are unset.
		sb.append("\n\t").append(String.format("observationTime: %d", this.getObservationTime()));
		sb.append("\n\t").append(String.format("latitude: %s", this.getLatitudeString()));
		sb.append("\n\t").append(String.format("longitude: %s", this.getLongitudeString()));
		sb.append("\n\t").append(String.format("cityStateLookup: %s", this.getCityAndState()));
		sb.append("\n\t").append(String.format("nwsIconBaseUrl: %s", this.nwsIconBaseUrl));
		sb.append("\n\t").append(String.format("nwsIconName: %s", this.nwsIconName));
		
		sb.append("\n\t\n]");
		return sb.toString();
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================
}
