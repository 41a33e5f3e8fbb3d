/*
 * Tests the NWS weather tools apart from the wallpaper. It checks the station list read from the
 * bundled index, and the parsing of observation and zip-code answers from the local server reached
 * through the HTTP proxy properties. It also checks that sorting by distance puts the nearest
 * station first and marks those too far away. Parsing relies on the local-name SAX factory, which
 * setUp installs before each test.
 */
package com.elvodex.livewallpaper.balloonsfree.weathertools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elvodex.livewallpaper.balloonsfree.WeatherInsetTest;

import gov.weather.standin.NwsStandInServer;

import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NwsWeatherServiceTest {

	@Before
	public void setUp() {
		// The observation XML is read with SAX handlers that expect local element names.
		WeatherInsetTest.useAndroidSaxParser();
	}

	@Test
	public void stationListIsReadFromTheBundledIndex() throws Exception {
		List<NwsStation> stations = NwsStationListService.getAllStations();
		// The bundled index holds 37 stations, with KDAL first.
		assertEquals(37, stations.size());
		NwsStation first = stations.get(0);
		assertEquals("KDAL", first.getStationId());
		assertEquals("Dallas Love Field", first.getStationName());
		assertEquals("TX", first.getState());
		assertEquals(32.8471, first.getLatitude(), 0);
		assertEquals(-96.8518, first.getLongitude(), 0);
	}

	@Test
	public void observationAndZipAnswersAreParsed() throws Exception {
		NwsStandInServer nws = NwsStandInServer.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		// The proxy properties send the service's requests to the local server.
		System.setProperty("http.proxyPort", String.valueOf(nws.getPort()));
		try {
			NwsCurrentCondition chicago = NwsWeatherService.getWeather("KORD");
			assertEquals("KORD", chicago.getStationId());
			assertEquals("Chicago O'Hare International Airport, IL", chicago.getCityAndState());
			assertEquals("Light Snow", chicago.getNwsWeatherName());
			assertEquals("29\u00B0F", chicago.getDisplayTempF());
			// 29°F is (29 - 32) * 5 / 9 = -1.67, shown rounded as -2°C.
			assertEquals("-2\u00B0C", chicago.getDisplayTempC());
			// The icon base URL is read from the answer and points at the local server's port.
			assertEquals("http://127.0.0.1:" + nws.getPort() + "/images/wtf/small/", chicago.getNwsIconBaseUrl());
			assertEquals("sn.png", chicago.getNwsIconName());
			assertTrue(chicago.getObservationTime() > 0);

			NwsLatLon zip = NwsWeatherService.getLatLonForZip("60601");
			assertEquals(41.89, zip.getLatitude(), 0);
			assertEquals(-87.62, zip.getLongitude(), 0);
			// An unknown zip yields an unset NwsLatLon rather than an exception.
			assertFalse(NwsWeatherService.getLatLonForZip("00000").isSet());
			try {
				// The 404 for KSAT surfaces as an IOException, the case in which WeatherInset
				// moves on to the next nearest station.
				NwsWeatherService.getWeather("KSAT");
				fail("a station without an observation answers 404");
			} catch (IOException expected) {
			}
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			nws.stop();
		}
	}

	@Test
	public void stationsAreSortedNearestFirstAndFarOnesAreOutOfRange() throws Exception {
		List<NwsStation> stations = NwsStationListService.getAllStations();
		// NwsLatLon takes latitude and longitude as strings, in that order.
		NwsLatLon newYork = new NwsLatLon(new String[] { "40.75", "-73.99" });
		NwsWeatherService.sortNwsStationCodes(stations, newYork);
		assertEquals("KJFK", stations.get(0).getStationId());
		for (int i = 1; i < stations.size(); i++) {
			// Each station must lie no farther than the one after it.
			assertTrue(stations.get(i - 1).getDistanceFromCurrentLatLon() <= stations.get(i).getDistanceFromCurrentLatLon());
		}
		assertFalse(stations.get(0).isDistanceGreaterThanMaxAllowed());

		NwsWeatherService.sortNwsStationCodes(stations, new NwsLatLon(new String[] { "0", "-140" }));
		// Sorting again with a far point puts PHOG first, and even it is beyond the maximum
		// allowed distance.
		assertEquals("PHOG", stations.get(0).getStationId());
		assertTrue(stations.get(0).isDistanceGreaterThanMaxAllowed());
	}
}
