/*
 * Static helpers for the weather feature: temperature conversion, great-circle distance, readable
 * durations, and typed access to the app's default SharedPreferences. The refresh logic is a
 * chain: getWeatherRefreshInterval reads the stored label, getWeatherRefreshIntervalMillis maps it
 * to milliseconds, and shouldUpdateWeather compares the current time with the last stored update
 * time plus that interval. Every preference getter reads through CustomApplication.getContext(),
 * so that context must be available before any of them run.
 */
package com.elvodex.livewallpaper.balloonsfree.weathertools;

import android.preference.PreferenceManager;
import android.util.Log;

import com.elvodex.livewallpaper.balloonsfree.CustomApplication;
import com.elvodex.livewallpaper.balloonsfree.Prefs;

public class WeatherUtils {

	private static final String LOGTAG = Prefs.createLogtag("WeatherUtils");
	/**
	 * These labels are the exact stored values of the refresh_interval preference, which
	 * getWeatherRefreshIntervalMillis matches with equals; any other stored text falls back to one
	 * hour.
	 */
	public static final String W_REFRESH_INTERVAL_15_MINUTES = "15 minutes";
	public static final String W_REFRESH_INTERVAL_30_MINUTES = "30 minutes";
	public static final String W_REFRESH_INTERVAL_60_MINUTES = "60 minutes";

	public static final long SECOND_MILLIS = 1000L;
	public static final long MINUTE_MILLIS = SECOND_MILLIS * 60L;
	public static final long HOUR_MILLIS = MINUTE_MILLIS * 60L;
	public static final long DAY_MILLIS = HOUR_MILLIS * 24L;
	public static final long WEEK_MILLIS = DAY_MILLIS * 7L;

	static final boolean SHOW_XML_PARSING = false;
	static final float CELSIUS_FAHRENHEIT_FACTOR = 1.8f;

	/**
	 * Ordered from top to bottom; getWidgetLocationInt returns one of these four values.
	 */
	public static final int SCREEN_LOCATION_TOP = 0;
	public static final int SCREEN_LOCATION_TOP_MIDDLE = 1;
	public static final int SCREEN_LOCATION_BOTTOM_MIDDLE = 2;
	public static final int SCREEN_LOCATION_BOTTOM = 3;

	/**
	 * The cast truncates toward zero: 100°F gives 68 / 1.8 = 37.78, returned as 37.
	 */
	public static int fahrenheitToCelsius(int tFahrenheit) {
		return (int) ((tFahrenheit - 32) / CELSIUS_FAHRENHEIT_FACTOR);
	}

	/**
	 * This also truncates: 37°C gives 66.6 + 32 = 98.6, returned as 98.
	 */
	public static int celsiusToFahrenheit(int tCelsius) {
		return (int) (tCelsius * CELSIUS_FAHRENHEIT_FACTOR + 32);
	}

	// converts lat/lon in degrees to distance in meters
	public static double distance(double lat1, double lon1, double lat2,
			double lon2) {
		// Spherical law of cosines: this is the cosine of the central angle between the two
		// points, which acos turns into the angle itself.
		double theta = lon1 - lon2;
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2))
				+ Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2))
				* Math.cos(deg2rad(theta));
		dist = Math.acos(dist);
		dist = rad2deg(dist);
		// 60 nautical miles per degree, 1852 meters per nautical mile
		dist = dist * 60 * 1852.0;

		// Example: two points on the same meridian, one degree of latitude apart, give an angle of
		// 1 degree, so the result is 1 * 60 * 1852 = 111,120 meters.
		return (dist);
	}

	private static double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}

	private static double rad2deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}

	public static String getDurationBreakdown(long millis) {

		// Negative input is only logged; the breakdown still runs on it.
		if (millis < 0) {
			Log.i(LOGTAG,
					String.format("Duration must be greater than zero! It is %d",
							millis));
		}

		int milli;
		int seconds;
		int minutes;
		int hours;
		int days;
		// Each step takes the remainder for one unit and divides the rest down to the next unit.
		// Example: 90,061,001 ms leaves 1 ms, 1 s, 1 min, 1 h and 1 day, giving "1 day 1 hour 1
		// minute 1 second " with a trailing space.
		milli = (int) millis % 1000;
		millis /= 1000;

		seconds = (int) millis % 60;
		millis /= 60;

		minutes = (int) (millis % 60);
		millis /= 60;

		hours = (int) (millis % 24);
		millis /= 24;

		// Days wrap at 365, so 400 days shows as 35 days.
		days = (int) (millis % 365);

		StringBuilder sb = new StringBuilder();
		boolean somethingAdded = false;
		if (days > 0) {
			sb.append(days);
			sb.append(getPluralOrSingle(days, " day ", " days "));
			somethingAdded = true;
		}
		if (hours > 0) {
			sb.append(hours);
			sb.append(getPluralOrSingle(hours, " hour ", " hours "));
			somethingAdded = true;
		}
		if (minutes > 0) {
			sb.append(minutes);
			sb.append(getPluralOrSingle(minutes, " minute ", " minutes "));
			somethingAdded = true;
		}
		if (seconds > 0) {
			sb.append(seconds);
			sb.append(getPluralOrSingle(seconds, " second ", " seconds "));
			somethingAdded = true;
		}
		// Milliseconds appear only when every larger unit is zero, so 500 gives "500ms", while
		// exactly 1000 gives "1 second ".
		if (!somethingAdded) {
			sb.append(milli);
			sb.append("ms");
		}

		return (sb.toString());
	}

	private static String getPluralOrSingle(int value, String singular,
			String plural) {
		return value == 1 ? singular : plural;
	}

	public static boolean getTapToShowPrefValue() {
		return PreferenceManager.getDefaultSharedPreferences(
				CustomApplication.getContext()).getBoolean(
				"tap_to_show_text", true);
	}

	public static boolean getUseLocationPrefValue() {
		return PreferenceManager.getDefaultSharedPreferences(
				CustomApplication.getContext()).getBoolean(
				"use_location", true);
	}

	public static String getZipOnlyPrefValue() {
		return PreferenceManager.getDefaultSharedPreferences(
				CustomApplication.getContext()).getString(
				"zip_only", "75270");
	}

	public static boolean getUseCelsiusPrefValue() {
		return PreferenceManager.getDefaultSharedPreferences(
				CustomApplication.getContext()).getBoolean(
				"use_celsius", false);
	}

	public static String getWidgetLocationPrefValue() {
		return PreferenceManager.getDefaultSharedPreferences(
				CustomApplication.getContext()).getString(
				"widget_location", "Top");
	}

	/* returns an integer representation of the widget location preference string */
	public static int getWidgetLocationInt() {
		// should match SCREEN_LOCATION_TOP, SCREEN_LOCATION_BOTTOM,
		// etc.

		int widgetLocation = SCREEN_LOCATION_TOP;
		String location = WeatherUtils.getWidgetLocationPrefValue();

		// Any stored text other than these four labels, including a change of case, keeps the
		// default SCREEN_LOCATION_TOP.
		if (location.equals("Top"))
			widgetLocation = SCREEN_LOCATION_TOP;
		else if (location.equals("Middle-Top"))
			widgetLocation = SCREEN_LOCATION_TOP_MIDDLE;
		else if (location.equals("Middle-Bottom"))
			widgetLocation = SCREEN_LOCATION_BOTTOM_MIDDLE;
		else if (location.equals("Bottom"))
			widgetLocation = SCREEN_LOCATION_BOTTOM;

		return widgetLocation;
	}

	public static String getWeatherRefreshInterval() {
		// returns 15, 30 or 60 minutes
		return PreferenceManager.getDefaultSharedPreferences(
				CustomApplication.getContext()).getString(
				"refresh_interval",
				W_REFRESH_INTERVAL_15_MINUTES);
	}

	public static long getWeatherRefreshIntervalMillis() {
		String interval = WeatherUtils.getWeatherRefreshInterval();
		// Example: "15 minutes" yields 15 * 60,000 = 900,000 ms.
		long millis = WeatherUtils.HOUR_MILLIS;
		// default to 1 hour

		if (interval.equals(WeatherUtils.W_REFRESH_INTERVAL_15_MINUTES))
			millis = WeatherUtils.MINUTE_MILLIS * 15;
		else if (interval.equals(WeatherUtils.W_REFRESH_INTERVAL_30_MINUTES))
			millis = WeatherUtils.MINUTE_MILLIS * 30;
		else if (interval.equals(WeatherUtils.W_REFRESH_INTERVAL_60_MINUTES))
			millis = WeatherUtils.HOUR_MILLIS;

		return millis;
	}

	/**
	 * -1 means no update has been stored yet.
	 */
	public static long getLastWeatherWidgetUpdateMillis() {
		return PreferenceManager.getDefaultSharedPreferences(
				CustomApplication.getContext()).getLong(
				"last_weather_widget_update_millis", -1);
	}

	public static void setLastWeatherWidgetUpdateMillis(long timeInMillis) {
		// commit writes synchronously; its success result is discarded.
		PreferenceManager
				.getDefaultSharedPreferences(CustomApplication.getContext())
				.edit()
				.putLong(
						"last_weather_widget_update_millis",
						timeInMillis).commit();
	}

	public static boolean shouldUpdateWeather() {
		long lastWeatherUpdate = getLastWeatherWidgetUpdateMillis();
		long interval = getWeatherRefreshIntervalMillis();

		// With the -1 default the threshold is interval - 1, far in the past, so the first check
		// returns true. Otherwise, with last = 1,000,000 and interval = 900,000, it turns true
		// once the clock passes 1,900,000.
		return (System.currentTimeMillis() > (lastWeatherUpdate + interval));
	}

}
