/*
 * Holds the placement IDs used when creating banner and interstitial MMAdView instances.
 */
package com.elvodex.ads;

public class MyMillenialMediaManager {
	public static final String INTERSTITIAL_APID = "YOUR_MM_INTERSTITIAL_APID";
	public static final String BANNER_BOTTOM_APID = "YOUR_MM_BANNER_BOTTOM_APID";
	
}
