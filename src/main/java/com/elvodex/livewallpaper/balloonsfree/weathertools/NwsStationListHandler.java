/*
 * Turns the station index XML into a list of NwsStation objects during a SAX parse. startDocument
 * creates the list, and a station start tag opens a new station. End tags of that station's child
 * elements copy their trimmed text into it, and the station end tag appends it to the list.
 * Character data collects in one buffer that each end tag reads and empties.
 */
package com.elvodex.livewallpaper.balloonsfree.weathertools;

import com.elvodex.livewallpaper.balloonsfree.Prefs;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NwsStationListHandler extends DefaultHandler {

	// ===========================================================
	// Constants
	// ===========================================================
	
	/*
	 * KEYS
	 */

	private static final String KEY_STATION = "station";
	private static final String KEY_STATION_ID = "station_id";
	private static final String KEY_STATION_NAME = "station_name";
	private static final String KEY_STATE = "state";
	private static final String KEY_LATITUDE = "latitude";
	private static final String KEY_LONGITUDE = "longitude";
	
	private static final String LOGTAG = Prefs.createLogtag("NwsWeatherHandler");
	
	// ===========================================================
	// Fields
	// ===========================================================

	private List<NwsStation> allStations = null;
	/**
	 * Non-null only between a station start tag and its end tag; the child branches below rely on
	 * that.
	 */
	private NwsStation tempStation = null;
	
	/**
	 * Gates field assignment, so elements with the same names outside a station element are
	 * ignored.
	 */
	private boolean inStation = false;
	
	/**
	 * Text can arrive in several characters calls for one element, so it is accumulated here.
	 */
	private StringBuilder content = new StringBuilder();
	
	// ===========================================================
	// Constructors
	// ===========================================================

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public List<NwsStation> getAllStations() {
		// Null before a parse starts; the list is complete only after the parse returns.
		return allStations;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void startDocument() throws SAXException {
		// A fresh list per document, so a reused handler returns only the latest parse's stations.
		this.allStations = new ArrayList<NwsStation>();
	}
	
	@Override
	public void endDocument() throws SAXException {
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		if(localName.equals(KEY_STATION)){
			this.inStation = true;
			this.tempStation = new NwsStation();
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		// Reading and clearing at every end tag keeps one element's text out of the next.
		// Whitespace gathered between tags lands in the next element's text, and trim removes it,
		// e.g. " ABC " becomes "ABC".
		String contentTrimmed = content.toString().trim();
		content = new StringBuilder();

		if(this.inStation) {
			if(localName.equals(KEY_STATION)){
				this.inStation = false;
				// The finished station goes into the list and the reference is dropped, so the
				// next station start tag builds a new object.
				this.allStations.add(tempStation);
				this.tempStation = null;
			} else if(localName.equals(KEY_STATION_ID)){
				this.tempStation.setStationId(contentTrimmed);
			} else if(localName.equals(KEY_STATION_NAME)){
				this.tempStation.setStationName(contentTrimmed);
			} else if(localName.equals(KEY_LATITUDE)){
				this.tempStation.setLatitude(contentTrimmed);
			} else if(localName.equals(KEY_LONGITUDE)){
				this.tempStation.setLongitude(contentTrimmed);
			} else if(localName.equals(KEY_STATE)){
				this.tempStation.setState(contentTrimmed);
			}
		}
	}

	@Override
	public void characters(char ch[], int start, int length) {
		// Appends each chunk; the complete text is read at the element's end tag.
		content.append(ch, start, length);
	}

	// ===========================================================
	// Methods
	// ===========================================================

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================
}
