/*
 * Collects element text into content between element boundaries. At the end of latLonList, it
 * turns the first coordinate pair into the NwsLatLon that getLatLon returns; until then the field
 * holds a default NwsLatLon.
 */
package com.elvodex.livewallpaper.balloonsfree.weathertools;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the NWS zip code lookup. Its latLonList element holds "lat,lon" for the zip
 * code, or nothing when the zip code is unknown; then getLatLon returns an unset NwsLatLon.
 */
public class NwsZipCodeHandler extends DefaultHandler {

	// ===========================================================
	// Constants
	// ===========================================================

	private static final String KEY_LAT_LON_LIST = "latLonList";

	// ===========================================================
	// Fields
	// ===========================================================

	private NwsLatLon latLon = new NwsLatLon();

	/**
	 * Accumulates text across characters() calls, because SAX may split one text node into several
	 * chunks.
	 */
	private StringBuilder content = new StringBuilder();

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public NwsLatLon getLatLon() {
		// Read once parsing finishes; before latLonList ends, this is the default instance.
		return latLon;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		// Starting afresh at each element keeps text that came before a child element out of the
		// child's content.
		content = new StringBuilder();
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		// A parser that is not namespace aware gives the name in qName only.
		String name = (localName == null || localName.length() == 0) ? qName : localName;
		if (name.equals(KEY_LAT_LON_LIST)) {
			// Several zip codes give space-separated pairs; the first one is used.
			String[] pairs = content.toString().trim().split("\\s+");
			this.latLon = new NwsLatLon(pairs[0].split(","));
		}
		// Cleared after each end tag, so the parent's trailing text does not pile onto the
		// child's.
		content = new StringBuilder();
	}

	@Override
	public void characters(char ch[], int start, int length) {
		content.append(ch, start, length);
	}
}
