/*
 * Keeps ad settings in their own private SharedPreferences file, apart from the app's other
 * preferences. It stores one last-shown time per ad type and fixed banner dimensions that both
 * request metadata and layout read.
 */
package com.elvodex.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvodex.livewallpaper.balloonsfree.CustomApplication;
import com.elvodex.livewallpaper.balloonsfree.Prefs;

import java.util.Hashtable;

/**
 * Whether ads are shown, when the last one was shown, and the banner size.
 */
public class AdPrefs {

	// ===========================================================
	// Constants
	// ===========================================================

	private static final String PREFS_NAME = "ad_prefs";
	/**
	 * The ad type is appended to this prefix, so interstitial times are stored under
	 * last_ad_shown_millis_3.
	 */
	private static final String KEY_LAST_AD_SHOWN_MILLIS = "last_ad_shown_millis_";

	/**
	 * The type MyInterstitialAd records its interstitials under.
	 */
	static final int AD_TYPE_INTERSTITIAL = 3;

	/**
	 * At most one interstitial a day.
	 */
	private static final long INTERSTITIAL_DELAY_MILLIS = 24 * 60 * 60 * 1000;

	private static final int BANNER_AD_WIDTH = 320;
	static final int BANNER_AD_HEIGHT = 53;

	// ===========================================================
	// Methods
	// ===========================================================

	/**
	 * Ads are shown in the free version until it is upgraded.
	 */
	public static boolean shouldShowAds() {
		return Prefs.isLite(CustomApplication.getContext());
	}

	private static SharedPreferences getAdPrefs() {
		return CustomApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void setLastAdShownMillis(int type, long millis) {
		// commit() writes before returning, so a read that follows sees the new time.
		getAdPrefs().edit().putLong(KEY_LAST_AD_SHOWN_MILLIS + type, millis).commit();
	}

	private static long getLastAdShownMillis(int type) {
		return getAdPrefs().getLong(KEY_LAST_AD_SHOWN_MILLIS + type, 0);
	}

	public static boolean nextInterstitialDelayReached() {
		// With no time recorded, the stored default 0 makes the difference huge, so the first
		// interstitial is always allowed; after that, 86,400,000 ms must pass since the recorded
		// one. If the clock is set back before the recorded time, the difference goes negative and
		// no interstitial is allowed until the clock catches up.
		return System.currentTimeMillis() - getLastAdShownMillis(AD_TYPE_INTERSTITIAL) >= INTERSTITIAL_DELAY_MILLIS;
	}

	/**
	 * Puts the banner size into the metadata of an ad request.
	 */
	public static void setBannerAdSize(Hashtable<String, String> metadata) {
		metadata.put("width", String.valueOf(BANNER_AD_WIDTH));
		metadata.put("height", String.valueOf(BANNER_AD_HEIGHT));
	}

	/**
	 * Fills size with {width, height} of the banner.
	 */
	public static void getBannerAdSize(int[] size) {
		size[0] = BANNER_AD_WIDTH;
		size[1] = BANNER_AD_HEIGHT;
	}
}
