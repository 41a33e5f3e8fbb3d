/*
 * Stand-in for the Millennial Media ads SDK (no ad network is reached here). It serves a plain
 * placeholder ad, answering later on the main looper, never inside the call.
 */
package com.millennialmedia.android;

/**
 * A listener that does nothing, for callers that want only some of the events.
 */
public class BasicMMAdListener implements MMAdView.MMAdListener {

	@Override
	public void MMAdReturned(MMAdView adView) {
	}

	@Override
	public void MMAdFailed(MMAdView adView) {
	}

	@Override
	public void MMAdClickedToOverlay(MMAdView adView) {
	}

	@Override
	public void MMAdOverlayLaunched(MMAdView adView) {
	}

	@Override
	public void MMAdRequestIsCaching(MMAdView adView) {
	}

	@Override
	public void MMAdCachingCompleted(MMAdView adView, boolean success) {
	}
}
