/*
 * Checks WeatherUtils under Robolectric: whole-degree temperature conversions, the distance in
 * meters between two latitude/longitude points, and how the string preferences refresh_interval
 * and widget_location map to a refresh period and a screen position.
 */
package com.elvodex.livewallpaper.balloonsfree.weathertools;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherUtilsTest {

	/**
	 * Stores a string in the application's default SharedPreferences, where the checks below
	 * expect WeatherUtils to read it.
	 */
	private static void set(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
	}

	@Test
	public void conversionsTruncateAndDistanceIsInMeters() {
		assertEquals(10, WeatherUtils.fahrenheitToCelsius(50));
		// 33 F is about 0.56 C, so 0 shows the fraction is dropped rather than rounded.
		assertEquals(0, WeatherUtils.fahrenheitToCelsius(33));
		assertEquals(50, WeatherUtils.celsiusToFahrenheit(10));
		// One degree of arc is 60 nautical miles.
		assertEquals(111120, WeatherUtils.distance(32, -97, 33, -97), 0.01);
		assertEquals(0, WeatherUtils.distance(32, -97, 32, -97), 0.01);
	}

	@Test
	public void refreshIntervalAndWidgetLocationMapping() {
		// Robolectric starts each test with empty preferences, so this is the value when
		// refresh_interval is unset.
		assertEquals(15 * WeatherUtils.MINUTE_MILLIS, WeatherUtils.getWeatherRefreshIntervalMillis());
		set("refresh_interval", "30 minutes");
		assertEquals(30 * WeatherUtils.MINUTE_MILLIS, WeatherUtils.getWeatherRefreshIntervalMillis());
		set("refresh_interval", "60 minutes");
		assertEquals(WeatherUtils.HOUR_MILLIS, WeatherUtils.getWeatherRefreshIntervalMillis());
		set("refresh_interval", "2 hours");
		// A label beyond 60 minutes still yields one hour, not the 15-minute default.
		assertEquals(WeatherUtils.HOUR_MILLIS, WeatherUtils.getWeatherRefreshIntervalMillis());

		String[] labels = { "Top", "Middle-Top", "Middle-Bottom", "Bottom" };
		// Each label's index is its expected value, from Top at 0 to Bottom at 3.
		for (int position = 0; position < labels.length; position++) {
			set("widget_location", labels[position]);
			assertEquals(position, WeatherUtils.getWidgetLocationInt());
		}
		set("widget_location", "Left");
		// An unknown label falls back to the top position.
		assertEquals(WeatherUtils.SCREEN_LOCATION_TOP, WeatherUtils.getWidgetLocationInt());
	}
}
