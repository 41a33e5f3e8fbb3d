/*
 * Gives out a new AdRequest with nothing set on each call.
 */
package com.elvodex.ads;

import com.google.ads.AdRequest;

/**
 * Builds AdMob requests.
 */
public class AdMobManager {

	public static AdRequest createNewAdRequest() {
		return new AdRequest();
	}
}
