/*
 * Provides static network and sorting helpers around the NWS weather XML. getWeather downloads one
 * station's current observation over HTTP and parses it with NwsWeatherHandler. getLatLonForZip
 * downloads the zip code lookup and parses it with NwsZipCodeHandler. sortNwsStationCodes measures
 * each station's distance from a point, stores it on the station and sorts the list nearest first.
 * Each call builds its own SAX parser.
 */
package com.elvodex.livewallpaper.balloonsfree.weathertools;

import com.elvodex.livewallpaper.balloonsfree.Prefs;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class NwsWeatherService {

	// ===========================================================
	// Constants
	// ===========================================================
	
	/**
	 * Base URL of the NWS zip code to lat/lon lookup; the zip code is appended
	 */
	public static final String NWS_ZIPCODE_LOOKUP_BASE_XML_URL = "http://graphical.weather.gov/xml/sample_products/browser_interface/ndfdXMLclient.php?listZipCodeList=";
	
	/**
	 * Base URL of the NWS current conditions; "<station>.xml" is appended
	 */
	public static final String NWS_CURRENT_CONDITIONS_BASE_XML_URL = "http://www.weather.gov/xml/current_obs/";
	
	private static final String LOGTAG = Prefs.createLogtag("NwsWeatherService");
	/**
	 * The comparator holds no state, so one shared instance serves every sort.
	 */
	private static final NwsDistanceFromCurrentLatLonAscComparator STATION_DIST_ASC_COMPARATOR = new NwsDistanceFromCurrentLatLonAscComparator();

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
	 * Retrieves the current weather conditions from the NWS for a given station code.
	 * @param stationCode
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 * @throws Exception
	 */
	public static NwsCurrentCondition getWeather(String stationCode) throws ParserConfigurationException, SAXException, IOException, Exception {
		URL url;
		InputStream in = null;
		try {
			// The station code goes between the base and the extension, e.g. "ABCD" gives the base
			// URL followed by "ABCD.xml".
			url = new URL(String.format("%s%s.xml", NWS_CURRENT_CONDITIONS_BASE_XML_URL, stationCode));
			HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
			// No user prompts, redirects followed, plain GET; connect sends the request before the
			// status is read.
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			// Only status 200 is parsed; any other status throws IOException before the parser is
			// created.
			if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				in = httpConn.getInputStream();
			} else {
				throw new IOException("Can't handle this response. Try again.");
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp = spf.newSAXParser();
		XMLReader xr = sp.getXMLReader();
		// Remote XML: don't resolve external entities
		xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		NwsWeatherHandler nwsWh = new NwsWeatherHandler();
		xr.setContentHandler(nwsWh);
		// The finally block closes the stream whether parsing succeeds or throws.
		try {
			xr.parse(new InputSource(in));
		} finally {
			if (in != null) {
				in.close();
			}
		}
		// Fields whose elements were absent from the XML are still null on the returned object.
		return nwsWh.getCurrentCondition();
	}
	
	/**
	 * Retrieve the lat/lon of a location based off of the ZipCode
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public static NwsLatLon getLatLonForZip(String zipcode) throws ParserConfigurationException, SAXException, IOException {
		// The zip code is appended as is, e.g. "12345" goes right after listZipCodeList=.
		URL url = new URL(String.format("%s%s", NWS_ZIPCODE_LOOKUP_BASE_XML_URL, zipcode));
		
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp = spf.newSAXParser();
		XMLReader xr = sp.getXMLReader();
		// Remote XML: don't resolve external entities
		xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		NwsZipCodeHandler nwsZch = new NwsZipCodeHandler();
		xr.setContentHandler(nwsZch);
		// No explicit status check happens here; an HTTP error status surfaces as IOException from
		// openStream.
		InputStream in = url.openStream();
		try {
			xr.parse(new InputSource(in));
		} finally {
			// Closed after parsing even when the parse throws.
			in.close();
		}
		return nwsZch.getLatLon();
	}

	/**
	 * Mutates both the stations and the list: each station gets its distance from nwsLatLon, then
	 * the list is sorted ascending, e.g. distances 900, 120, 450 end as 120, 450, 900. nwsLatLon
	 * and every station must hold parseable coordinates, or the loop throws.
	 */
	public static void sortNwsStationCodes(List<NwsStation> allStations, NwsLatLon nwsLatLon) throws ParserConfigurationException, SAXException, IOException {
		
		double closestDistance = Double.MAX_VALUE;
		for (int i = 0; i < allStations.size(); i++) {
			NwsStation tempStation = allStations.get(i);
			// The reference coordinates are parsed from text again on every iteration.
			double newDistance = WeatherUtils.distance(nwsLatLon.getLatitude(), nwsLatLon.getLongitude(), tempStation.getLatitude(), tempStation.getLongitude());
			// Stored before sorting because the comparator reads this field rather than
			// recomputing it.
			tempStation.setDistanceFromCurrentLatLon(newDistance);
			if(newDistance < closestDistance){
				closestDistance = newDistance;
			}
		}
		// Collections.sort is stable, so stations at equal distance keep their input order.
		Collections.sort(allStations, STATION_DIST_ASC_COMPARATOR);
	}
	
	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================
}
