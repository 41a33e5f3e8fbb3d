/*
 * Runs the weather bar of a full-version engine against a local NWS server. The JVM's HTTP proxy
 * settings route all of the code's plain HTTP requests to that server. Each test stores a zip code
 * and optionally a last GPS fix, then builds a WallpaperHost. It waits in bar() for the inset's
 * background refresh to finish, then records the texts the inset draws. Private inset fields and
 * fetchDrawable are reached by reflection.
 */
package com.elvodex.livewallpaper.balloonsfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.elvodex.billing.Consts;
import com.elvodex.billing.ResponseHandler;
import com.sun.net.httpserver.HttpServer;

import gov.weather.standin.NwsStandInServer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherInsetTest {

	/**
	 * Android's SAX parser gives handlers the local names of elements; the JDK's does so only when
	 * namespace aware. Chosen by the javax.xml.parsers.SAXParserFactory property.
	 */
	public static class LocalNameSAXParserFactory extends SAXParserFactory {
		/**
		 * newDefaultInstance ignores the system property, so this factory does not look itself up
		 * again.
		 */
		private final SAXParserFactory jdk = SAXParserFactory.newDefaultInstance();

		public LocalNameSAXParserFactory() {
			jdk.setNamespaceAware(true);
		}

		@Override
		public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
			// Parsers come from the namespace-aware JDK factory, so handlers receive local element
			// names.
			return jdk.newSAXParser();
		}

		@Override
		public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
			// Features are passed through to the JDK factory that builds the parsers.
			jdk.setFeature(name, value);
		}

		@Override
		public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
			return jdk.getFeature(name);
		}
	}

	public static void useAndroidSaxParser() {
		// SAXParserFactory.newInstance checks this system property first, so the parsing code gets
		// LocalNameSAXParserFactory.
		System.setProperty("javax.xml.parsers.SAXParserFactory", LocalNameSAXParserFactory.class.getName());
	}

	private NwsStandInServer nws;
	private WallpaperHost host;
	private WeatherInset inset;

	@Before
	public void setUp() throws Exception {
		useAndroidSaxParser();
		nws = NwsStandInServer.start();
		// HttpURLConnection reads these properties, so plain HTTP requests to any host reach the
		// local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(nws.getPort()));
	}

	@After
	public void tearDown() {
		// The properties are cleared so that later tests connect directly again.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		nws.stop();
	}

	/** The full version with the given zip and, where not null, the device's last fix at lat/lon. */
	private void start(String zip, double[] fix) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The upgrade purchase unlocks weather, which the free version keeps off.
		ResponseHandler.purchaseResponse(app, Consts.PurchaseState.PURCHASED, "app_upgrade", "order-1", System.currentTimeMillis(), "");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("zip_only", zip).commit();
		if (fix != null) {
			Location location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(fix[0]);
			location.setLongitude(fix[1]);
			location.setAccuracy(10);
			location.setTime(System.currentTimeMillis());
			// The shadow LocationManager hands this fix back as the GPS provider's last known
			// location.
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		}
		// The host is built after the preferences and the fix are in place, so the engine's inset
		// starts out with them.
		host = new WallpaperHost();
		inset = (WeatherInset) host.field("mWeatherInset");
	}

	private Object field(String name) throws Exception {
		Field field = WeatherInset.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(inset);
	}

	/** The texts the bar draws, once its background refresh has ended (at most 10 s). */
	private List<String> bar() throws Exception {
		// Polls every 100 ms, at most 100 times, until neither loading nor refreshing is in
		// progress.
		for (int i = 0; i < 100 && ((Boolean) field("mWeatherLoading") || (Boolean) field("mRefreshing")); i++) {
			Thread.sleep(100);
		}
		final List<String> texts = new ArrayList<String>();
		// This canvas records the string of every drawText call. Other drawing still goes to the
		// frame bitmap.
		inset.draw(new Canvas(host.frame) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	@Test
	public void knownZipShowsItsStationsWeatherInFahrenheitOrCelsius() throws Exception {
		start("75270", null);
		List<String> texts = bar();
		// The city is drawn ellipsized to the bar's text column.
		assertEquals("Dallas Love Field, TX", field("mCityText"));
		// The station for 75270 reports "Fair" at 72°F.
		assertTrue(texts.toString(), texts.contains("Fair"));
		assertTrue(texts.contains("72\u00B0F"));

		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("use_celsius", true).commit();
		// 72°F is (72 - 32) * 5 / 9 = 22.2, shown as 22°C. The bar picks up use_celsius without a
		// restart.
		assertTrue(bar().contains("22\u00B0C"));
	}

	@Test
	public void locationFixIsUsedBeforeZip() throws Exception {
		// San Antonio: its station KSAT has no observation, so the next nearest, Austin, is asked.
		start("75270", new double[] { 29.53, -98.47 });
		List<String> texts = bar();
		assertEquals("Austin-Bergstrom International Airport, TX", field("mCityText"));
		assertTrue(texts.toString(), texts.contains("Light Rain"));
		assertTrue(texts.contains("65\u00B0F"));
	}

	@Test
	public void unknownZipShowsError() throws Exception {
		start("00000", null);
		// Zip 00000 has no coordinates, so no station can be found.
		assertTrue(bar().contains("Error Loading Weather"));
	}

	@Test
	public void farPlaceIsOutOfRange() throws Exception {
		// At latitude 0, longitude -140, even the nearest station, PHOG, lies beyond the allowed
		// distance.
		start("75270", new double[] { 0, -140 });
		assertTrue(bar().contains("Location Out Of Range"));
	}

	@Test
	public void doubleTapHidesAndShowsBar() throws Exception {
		start("75270", null);
		assertTrue(bar().contains("Fair"));
		// A device's clock counts from boot; Robolectric's starts near 0, within a double tap's 300 ms.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		host.tap(100, 400);
		host.tap(100, 400);
		// Two taps in quick succession hide the bar, so it draws no text. Two more show it again.
		assertEquals(0, bar().size());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		host.tap(100, 400);
		host.tap(100, 400);
		assertTrue(bar().contains("Fair"));
	}

	@Test
	public void iconBodyThatIsNoPictureIsAskedForAgain() throws Exception {
		start("75270", null);
		// A real icon is fetched from the local server, so that the second answer below is a real
		// picture.
		InputStream in = new URL("http://127.0.0.1:" + nws.getPort() + "/images/wtf/small/skc.png").openStream();
		final byte[] picture = in.readAllBytes();
		in.close();
		// An icon host that answers an error page once, then the picture.
		final AtomicInteger asked = new AtomicInteger();
		HttpServer icons = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		icons.createContext("/", exchange -> {
			// Both answers carry status 200: the first is an HTML page, and every later one is the
			// picture.
			byte[] body = asked.getAndIncrement() == 0 ? "<html>Busy</html>".getBytes() : picture;
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		icons.start();
		try {
			Method fetchDrawable = WeatherInset.class.getDeclaredMethod("fetchDrawable", String.class);
			fetchDrawable.setAccessible(true);
			String url = "http://127.0.0.1:" + icons.getAddress().getPort() + "/skc.png";
			// A body that does not decode as a picture yields null. The failure is not kept, so
			// the next call asks again and gets the icon.
			assertNull(fetchDrawable.invoke(inset, url));
			assertNotNull(fetchDrawable.invoke(inset, url));
		} finally {
			icons.stop(0);
		}
	}

	@Test
	public void refreshStopsWhileWeatherIsOffAndWhenTheWallpaperIsDestroyed() throws Exception {
		start("75270", null);
		assertTrue(bar().contains("Fair"));
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("enable_weather", false).commit();
		// Turning weather off shuts down the refresh executor as soon as the preference is
		// written.
		assertTrue(((ScheduledExecutorService) field("mRefreshTimer")).isShutdown());

		// Turned on again, the bar's next frame after the refresh interval starts the refresh again.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("enable_weather", true).commit();
		Field last = WeatherInset.class.getDeclaredField("lastWeatherWidgetUpdateMillis");
		last.setAccessible(true);
		// A last-update time of 0 makes a refresh due on the next draw.
		last.setLong(inset, 0);
		assertTrue(bar().contains("Fair"));
		assertFalse(((ScheduledExecutorService) field("mRefreshTimer")).isShutdown());

		// Destroying the service shuts down the inset's refresh executor.
		host.service.onDestroy();
		assertTrue(((ScheduledExecutorService) field("mRefreshTimer")).isShutdown());
	}
}
