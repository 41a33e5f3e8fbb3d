/*
 * Shows full-screen interstitial ads through two independent paths. The Activity constructor
 * builds an InterstitialAd, loads it with a request from AdMobManager and registers itself, so
 * onReceiveAd shows the ad once it arrives; its other callbacks do nothing. The no-argument
 * constructor instead checks AdPrefs for enabled ads and an elapsed delay before fetching an
 * MMAdView interstitial. That view's listener displays it only after caching succeeds, logging an
 * event through FlurryUtils and storing the show time in AdPrefs.
 */
package com.elvodex.ads;

import android.app.Activity;

import com.elvodex.livewallpaper.balloonsfree.CustomApplication;
import com.elvodex.livewallpaper.balloonsfree.Prefs;
import com.elvodex.livewallpaper.tools.FlurryUtils;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.millennialmedia.android.BasicMMAdListener;
import com.millennialmedia.android.MMAdView;

public class MyInterstitialAd implements AdListener {
	private static final String LOGTAG = Prefs.createLogtag("MyInterstitialAd");
	
	private InterstitialAd interstitialAd;
	private AdRequest adRequest;
	
	public MyInterstitialAd(Activity activity) {
		// Interstitial ad
		interstitialAd = new InterstitialAd(activity, "YOUR_ADMOB_AD_UNIT_ID");
        // new AdRequest object and add targeting information
        adRequest = AdMobManager.createNewAdRequest();
		// request an interstitial ad
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(this);
	}
	
	public MyInterstitialAd() {
		// Both conditions must hold; otherwise the instance does nothing.
		if (AdPrefs.shouldShowAds() && AdPrefs.nextInterstitialDelayReached()) {
			loadAndShow();
		}
	}
	
	private void loadAndShow() {
		MMAdView interAdView = new MMAdView(CustomApplication.getContext(), MyMillenialMediaManager.INTERSTITIAL_APID, "MMFullScreenAdTransition", true, null);
        interAdView.setId(1897808289);
        interAdView.fetch();
        interAdView.setListener(new BasicMMAdListener() {
        	@Override
            public void MMAdCachingCompleted(MMAdView adview, boolean success) {
        		// A failed cache shows nothing and leaves the last-shown time unchanged.
        		if (success) {
        			FlurryUtils.logEvent("live_wallpaper_preview_interstitial_ad_shown");
    				AdPrefs.setLastAdShownMillis(AdPrefs.AD_TYPE_INTERSTITIAL, System.currentTimeMillis());
        			adview.display();
        		}
        	}
        });
        
	}
	
	@Override
	public void onReceiveAd(Ad ad) {
		// The identity check ensures only this instance's own ad is shown.
		if (ad == interstitialAd) {
			interstitialAd.show();
		}
	}
	
	@Override
	public void onDismissScreen(Ad ad) {
		
	}
	
	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		
	}
	
	@Override
	public void onLeaveApplication(Ad ad) {
		
	}
	
	@Override
	public void onPresentScreen(Ad ad) {
		
	}

}
