/*
 * Stand-in for the AdMob ads SDK (no ad network is reached here). It serves a plain placeholder
 * ad, answering later on the main looper, never inside the call.
 */
package com.google.ads;

public class AdRequest {

	/**
	 * Why no ad came. The placeholder always fills, so the stand-in gives none of these.
	 */
	public enum ErrorCode {
		/**
		 * Only NO_FILL here; AdMob also has INVALID_REQUEST, NETWORK_ERROR and INTERNAL_ERROR.
		 */
		NO_FILL
	}
}
