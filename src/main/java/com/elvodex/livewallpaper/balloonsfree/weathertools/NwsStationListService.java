/*
 * Reads the station index bundled in the app's assets and parses it with NwsStationListHandler
 * into the full station list. The handler must be set as the reader's content handler before parse
 * is called. It receives the parse events during that call and holds the result afterwards.
 */
package com.elvodex.livewallpaper.balloonsfree.weathertools;

import com.elvodex.livewallpaper.balloonsfree.CustomApplication;
import com.elvodex.livewallpaper.balloonsfree.Prefs;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class NwsStationListService {

	// ===========================================================
	// Constants
	// ===========================================================
	
	private static final String LOGTAG = Prefs.createLogtag("NwsStationListService");
	/**
	 * Name of the XML file opened through the application context's AssetManager.
	 */
	private static final String ASSETS_STATION_LIST_XML = "wx_station_index.xml";

	// ===========================================================
	// Fields
	// ===========================================================

	// ===========================================================
	// Constructors
	// ===========================================================

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	// ===========================================================
	// Methods
	// ===========================================================

	/**
	 * Parses all station IDs from the NWS from a locally bundled copy of the file
	 * @return Full list of stations
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public static List<NwsStation> getAllStations() throws ParserConfigurationException, SAXException, IOException {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp = spf.newSAXParser();
		XMLReader xr = sp.getXMLReader();
		NwsStationListHandler nwsSlh = new NwsStationListHandler();
		xr.setContentHandler(nwsSlh);
		// Runs synchronously: parse returns only after the whole file is read. A missing asset
		// raises IOException, and malformed XML raises SAXException, both passed to the caller.
		xr.parse(new InputSource(CustomApplication.getContext().getAssets().open(ASSETS_STATION_LIST_XML)));
		// The handler's list is complete here, with one NwsStation per station element in document
		// order.
		return nwsSlh.getAllStations();
	}
	
	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================
	
}
