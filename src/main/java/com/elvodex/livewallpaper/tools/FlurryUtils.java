/*
 * Writes session starts, session ends and events to the Android log under one tag made by
 * Prefs.createLogtag. Every method is static and keeps no state.
 */
package com.elvodex.livewallpaper.tools;

import android.content.Context;
import android.util.Log;

import com.elvodex.livewallpaper.balloonsfree.Prefs;

import java.util.Map;

/**
 * Analytics sessions and events. No analytics service is used: each session start and end and
 * each event with its parameters is written to the log.
 */
public class FlurryUtils {

	// ===========================================================
	// Constants
	// ===========================================================

	private static final String LOGTAG = Prefs.createLogtag("FlurryUtils");

	// ===========================================================
	// Methods
	// ===========================================================

	public static void onStartSession(Context context) {
		// Only the context's simple class name is logged, for example SettingsActivity.
		Log.i(LOGTAG, "session start: " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.i(LOGTAG, "session end: " + context.getClass().getSimpleName());
	}

	public static void logEvent(String eventName) {
		Log.i(LOGTAG, "event: " + eventName);
	}

	public static void logEvent(String eventName, Map<String, String> parameters) {
		// The map is printed with its own toString, in the form {key=value}.
		Log.i(LOGTAG, "event: " + eventName + " " + parameters);
	}

	public static String boolToString(boolean value) {
		// Spells the flag out as a string for event parameter maps.
		return value ? "true" : "false";
	}
}
