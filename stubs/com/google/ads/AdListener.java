/*
 * Stand-in for the AdMob ads SDK (no ad network is reached here). It serves a plain placeholder
 * ad, answering later on the main looper, never inside the call.
 */
package com.google.ads;

public interface AdListener {

	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode);

	void onPresentScreen(Ad ad);

	void onDismissScreen(Ad ad);

	void onLeaveApplication(Ad ad);
}
