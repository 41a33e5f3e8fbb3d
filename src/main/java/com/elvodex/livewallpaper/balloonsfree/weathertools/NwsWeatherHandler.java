/*
 * Builds one NwsCurrentCondition from a current-observation XML document during a SAX parse.
 * startDocument creates the object, and character data collects in a buffer. Each end tag whose
 * local name matches a known key copies the trimmed text into the matching setter. Matching
 * ignores nesting depth, so a repeated element name overwrites the earlier value.
 */
package com.elvodex.livewallpaper.balloonsfree.weathertools;

import com.elvodex.livewallpaper.balloonsfree.Prefs;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NwsWeatherHandler extends DefaultHandler {

	// ===========================================================
	// Constants
	// ===========================================================
	
	/*
	 * KEYS
	 */

	private static final String KEY_LOCATION = "location";
	/**
	 * Its text is the stamp that getObservationTime later parses with the RFC 822 style pattern.
	 */
	private static final String KEY_OBSERVATION_TIME = "observation_time_rfc822";
	private static final String KEY_STATION_ID = "station_id";
	private static final String KEY_LATITUDE = "latitude";
	private static final String KEY_LONGITUDE = "longitude";
	private static final String KEY_WEATHER = "weather";
	private static final String KEY_TEMP_F = "temp_f";
	private static final String KEY_TEMP_C = "temp_c";
	private static final String KEY_ICON_URL_BASE = "icon_url_base";
	private static final String KEY_ICON_URL_NAME = "icon_url_name";
	
	private static final String LOGTAG = Prefs.createLogtag("NwsWeatherHandler");
	
	// ===========================================================
	// Fields
	// ===========================================================

	private NwsCurrentCondition nwsCurrentCondition = null;
	
	/**
	 * Collects text split across several characters calls; emptied at each end tag.
	 */
	private StringBuilder content = new StringBuilder();
	
	// ===========================================================
	// Constructors
	// ===========================================================

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public NwsCurrentCondition getCurrentCondition() {
		// Null until a parse has started.
		return this.nwsCurrentCondition;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void startDocument() throws SAXException {
		// A new object per document, so values from an earlier parse don't carry over.
		this.nwsCurrentCondition = new NwsCurrentCondition();
	}
	
	@Override
	public void endDocument() throws SAXException {
	}
	
	/**
	 * Nothing to do at start tags; all assignment happens when an element closes and its text is
	 * complete.
	 */
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		// Clearing here keeps one element's text out of the next; whitespace between tags is
		// removed by trim.
		String contentTrimmed = content.toString().trim();
		content = new StringBuilder();
		
		// The location text becomes the station name, which getCityAndState falls back on.
		if(localName.equals(KEY_LOCATION)){
			this.nwsCurrentCondition.setStationName(contentTrimmed);
		} else if(localName.equals(KEY_STATION_ID)){
			this.nwsCurrentCondition.setStationId(contentTrimmed);
		} else if(localName.equals(KEY_OBSERVATION_TIME)){
			this.nwsCurrentCondition.setObservationTimeString(contentTrimmed);
		} else if(localName.equals(KEY_LATITUDE)) {
			this.nwsCurrentCondition.setLatitude(contentTrimmed);
		} else if(localName.equals(KEY_LONGITUDE)) {
			this.nwsCurrentCondition.setLongitude(contentTrimmed);
		} else if(localName.equals(KEY_WEATHER)) {
			this.nwsCurrentCondition.setNwsWeatherName(contentTrimmed);
		} else if(localName.equals(KEY_TEMP_F)) {
			// These setters parse the number, so empty or non-numeric temperature text throws
			// NumberFormatException and ends the parse.
			this.nwsCurrentCondition.setInternalTempF(contentTrimmed);
		} else if(localName.equals(KEY_TEMP_C)) {
			this.nwsCurrentCondition.setInternalTempC(contentTrimmed);
		} else if(localName.equals(KEY_ICON_URL_BASE)) {
			this.nwsCurrentCondition.setNwsIconBaseUrl(contentTrimmed);
		} else if (localName.equals(KEY_ICON_URL_NAME)) {
			this.nwsCurrentCondition.setNwsIconName(contentTrimmed);
		}
	}

	@Override
	public void characters(char ch[], int start, int length) {
		// Appends each chunk, since one element's text may come in pieces.
		content.append(ch, start, length);
	}

	// ===========================================================
	// Methods
	// ===========================================================

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================
}
