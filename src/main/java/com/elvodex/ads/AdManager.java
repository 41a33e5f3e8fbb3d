/*
 * Drives the wallpaper's single MyBannerAd from the draw loop. update() runs once per frame and
 * sets mShown and the slide progress; draw() and handleTouch() then act only while mShown is true.
 * onPreferenceChanged() requests an ad when ads are on but none is loaded. update() must run
 * before draw() in each frame, because draw() reads the state that update() left.
 */
package com.elvodex.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.elvodex.livewallpaper.balloonsfree.ResourceManager;
import com.millennialmedia.android.BasicMMAdListener;
import com.millennialmedia.android.MMAdView;

/**
 * Runs the wallpaper's banner ad: decides each frame whether it shows, slides it in from the
 * bottom, draws it and passes taps on to it.
 */
public class AdManager {

	// ===========================================================
	// Constants
	// ===========================================================

	/**
	 * Time the banner takes to slide fully in.
	 */
	private static final long SLIDE_IN_MILLIS = 1000;

	// ===========================================================
	// Fields
	// ===========================================================

	private MyBannerAd mBannerAd;
	/**
	 * Written by update() on the drawing thread, read by handleTouch() on the main thread.
	 */
	private volatile boolean mShown = false;
	/**
	 * Uptime at which the banner last went from hidden to shown; only update() writes it.
	 */
	private long mShownSinceMillis;

	// ===========================================================
	// Constructors
	// ===========================================================

	public AdManager(Context context, ResourceManager rm) {
		mBannerAd = new MyBannerAd(rm);
		// MyBannerAd counts an ad as loaded only from the second one returned, so a returned ad
		// that left it unloaded is followed by another request.
		mBannerAd.addAdListener(new BasicMMAdListener() {
			@Override
			public void MMAdReturned(MMAdView adView) {
				if (!mBannerAd.adIsLoaded()) {
					mBannerAd.requestNewAd();
				}
			}
		});
	}

	// ===========================================================
	// Methods
	// ===========================================================

	public void setIsPreview(boolean isPreview) {
		mBannerAd.setIsPreview(isPreview);
	}

	public void resetPosition(float baseLeft, float baseTop) {
		mBannerAd.resetPosition(baseLeft, baseTop);
	}

	/**
	 * The banner shows while ads are on and one is loaded; from the frame it first shows it
	 * slides in over SLIDE_IN_MILLIS.
	 */
	public void update(float xOffset) {
		boolean show = AdPrefs.shouldShowAds() && mBannerAd.adIsLoaded();
		long now = SystemClock.uptimeMillis();
		if (show && !mShown) {
			// Set only on the hidden-to-shown edge, so hiding the banner and showing it again
			// restarts the slide from zero.
			mShownSinceMillis = now;
		}
		mShown = show;
		if (show) {
			// Progress is the elapsed time over SLIDE_IN_MILLIS, capped at 1: 400 ms after showing
			// it is 0.4, and from 1000 ms on it stays at 1. uptimeMillis does not jump when the
			// wall clock is changed.
			mBannerAd.update(Math.min(1f, (now - mShownSinceMillis) / (float) SLIDE_IN_MILLIS));
		} else {
			mBannerAd.update(0f);
		}
	}

	public void draw(Canvas canvas, float xOffset) {
		if (mShown) {
			mBannerAd.draw(canvas);
		}
	}

	/**
	 * True when the shown banner takes the tap.
	 */
	public boolean handleTouch(MotionEvent event) {
		// While the banner is hidden it is never asked, so the tap falls through to the caller.
		return mShown && mBannerAd.handleTouch((int) event.getX(), (int) event.getY());
	}

	/**
	 * Asks for a new ad when ads are on and none is loaded.
	 */
	public void onPreferenceChanged(String key) {
		if (AdPrefs.shouldShowAds() && !mBannerAd.adIsLoaded()) {
			mBannerAd.requestNewAd();
		}
	}
}
