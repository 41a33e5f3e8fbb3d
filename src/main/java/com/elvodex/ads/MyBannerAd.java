/*
 * Draws a banner ad into a supplied Canvas and slides it up from below the bottom screen edge.
 * When ads are enabled it builds an MMAdView and requests an ad. Each returned ad view is measured
 * and laid out at the computed banner size. resetPosition fixes the size, the horizontal
 * placement, a base top just below the screen and a negative maxSlide. update(factor) then sets
 * top as a fraction of maxSlide, so draw places the banner and a translucent strip behind it at
 * that height. handleTouch tests taps against the strip computed by the last draw. Ad callbacks
 * update the load state and are forwarded to every registered listener.
 */
package com.elvodex.ads;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.elvodex.livewallpaper.balloonsfree.CustomApplication;
import com.elvodex.livewallpaper.balloonsfree.Prefs;
import com.elvodex.livewallpaper.balloonsfree.ResourceManager;
import com.google.ads.AdRequest;
import com.millennialmedia.android.MMAdView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MyBannerAd implements MMAdView.MMAdListener {
	private static final String LOGTAG = Prefs.createLogtag("MyBannerAd");
	
	/**
	 * FAILED is set only by MMAdFailed. IDLE is set after each request and after the first
	 * returned ad. LOADED is set only from the second returned ad on, and adIsLoaded reads it.
	 */
	private static final int STATE_FAILED = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_LOADED = 1;
	
	/**
	 * Unscaled pixels, multiplied by ResourceManager.scale in resetPosition to give the strip's
	 * margin above and below the banner.
	 */
	private static final int AD_BORDER_TOP_BOTTOM_PADDING = 5;
	
	private ResourceManager rm;
	private float top;
	private int baseTop;
	private float left;
	/**
	 * Negative distance: top = maxSlide * factor, so factor 0 leaves the banner below the screen
	 * and factor 1 lifts it by the full amount.
	 */
	private float maxSlide;
	private boolean isPreview;
	private int state;
	/**
	 * Makes the first MMAdReturned leave state IDLE, so adIsLoaded stays false until a second ad
	 * returns.
	 */
	private boolean firstTimeLoaded;
	private Paint adBorderPaint;
	
	private int width;
	private int height;
	private float scaledAdBorderTopBottomPadding;
	private RectF adBorderBounds;
	private RectF bounds;
	private AdRequest adRequest;
	private MMAdView myAdView;
	private int[] size = new int[2];
	private List<MMAdView.MMAdListener> mAdListeners = null;
	
	public MyBannerAd(ResourceManager rm) {
		mAdListeners = new ArrayList<MMAdView.MMAdListener>();
		adBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		adBorderBounds = new RectF();
		bounds = new RectF();
		
		this.rm = rm;
		// Starts in preview mode, which adds an extra 100 * scale lift to maxSlide.
		isPreview = true;
		state = STATE_IDLE;
		firstTimeLoaded = true;
		// When ads are off, myAdView stays null until requestNewAd builds it.
		if (AdPrefs.shouldShowAds()) {
			init();
			requestNewAd();
		}
	}
	
	private void init() {
		// Translucent black fill for the strip drawn behind the banner.
		adBorderPaint.setColor(Color.parseColor("#AA000000"));
		adBorderPaint.setStyle(Paint.Style.FILL);
		
		Hashtable<String, String> metadataMap = new Hashtable<String, String>();
		// AdPrefs fills the metadata map, which is handed to the MMAdView constructor.
		AdPrefs.setBannerAdSize(metadataMap);
		myAdView = new MMAdView(CustomApplication.getContext(), MyMillenialMediaManager.BANNER_BOTTOM_APID, "MMBannerAdBottom", -1, metadataMap);
		myAdView.setListener(this);
		myAdView.setIgnoresDensityScaling(false);
		myAdView.setId(1897808289);
	}

	public void requestNewAd() {
		if (AdPrefs.shouldShowAds()) {
			if (myAdView == null) {
				init();
			}
			// Each request resets state to IDLE, so adIsLoaded is false until the next
			// MMAdReturned.
			myAdView.callForAd();
			state = STATE_IDLE;
		}
	}
	
	public void setIsPreview(boolean isPreview) {
		this.isPreview = isPreview;
	}
	
	/**
	 * The arguments are not read; everything comes from ResourceManager and AdPrefs. Example: a
	 * 480x800 screen at scale 1.5 gives width 480 and padding 7.5.
	 */
	public void resetPosition(float baseLeft, float baseTop) {
		AdPrefs.getBannerAdSize(size);
		if (ResourceManager.isPortrait()) {
			this.width = Math.min(ResourceManager.screenWidth, ResourceManager.screenHeight);
			this.height = (int)(AdPrefs.BANNER_AD_HEIGHT * ResourceManager.scale);
		} else {
			this.width = Math.min(ResourceManager.screenWidth, ResourceManager.screenHeight);
			this.height = (int)(AdPrefs.BANNER_AD_HEIGHT * ResourceManager.scale);
		}
		this.scaledAdBorderTopBottomPadding = AD_BORDER_TOP_BOTTOM_PADDING * ResourceManager.scale;
		if (ResourceManager.isPortrait()) {
			this.left = 0;
		} else {
			// In landscape the banner is centred in a minDimension-wide column: an 800-wide screen
			// with minDimension 480 gives left = 160.
			this.left = ResourceManager.screenWidth / 2.0f - ResourceManager.minDimension / 2.0f;
		}
		// The strip's top (baseTop - padding) lands at the bottom screen edge, so at factor 0
		// nothing shows. Example: 800 + 7.5 = 807.5, truncated to 807.
		this.baseTop = (int)(ResourceManager.screenHeight + scaledAdBorderTopBottomPadding);
		if (isPreview || ResourceManager.isPortrait()) {
			// With padding 7.5, scale 1.5 and a banner height of 75, this gives -(75 + 150 + 15) =
			// -240.
			this.maxSlide = -(this.height + 100 * ResourceManager.scale + scaledAdBorderTopBottomPadding * 2);
		} else {
			this.maxSlide = -(this.height + scaledAdBorderTopBottomPadding * 2);
			
		}
	}

	public void update(float factor) {
		// factor 0.5 with maxSlide -240 puts the banner 120 pixels above its resting position.
		top = maxSlide * factor;
	}
	
	public void draw(Canvas canvas) {
		// now draw with our border
		bounds.set(left, (top + baseTop), left + width, (top + baseTop + height));
		// The strip spans the full screen width, while the banner itself is only width wide.
		adBorderBounds.set(0, bounds.top - scaledAdBorderTopBottomPadding, ResourceManager.screenWidth, bounds.bottom + scaledAdBorderTopBottomPadding);
		canvas.drawRect(adBorderBounds, adBorderPaint);
		// The translation makes the view's origin, where it was laid out, land at the banner
		// position. save/restore keeps the translation from affecting later drawing.
		canvas.save();
		canvas.translate(left, (top + baseTop));
		myAdView.draw(canvas);
		canvas.restore();
	}

	public boolean handleTouch(int x, int y) {
		boolean result;
		// Uses the full-width strip from the last draw. Before any draw the RectF is empty, so
		// contains returns false.
		if (adBorderBounds.contains(x, y)) {
			myAdView.performClick();
			result = true;
		} else {
			result = false;
		}
		return result;
	}
	
	public boolean adIsLoaded() {
		return (state == STATE_LOADED);
	}

	@Override
	public void MMAdCachingCompleted(MMAdView adView, boolean success) {
		callMMAdCachingCompleted(adView, success);
	}

	@Override
	public void MMAdClickedToOverlay(MMAdView adView) {
		callMMAdClickedToOverlay(adView);
	}

	@Override
	public void MMAdFailed(MMAdView adView) {
		state = STATE_FAILED;
		callMMAdFailed(adView);
	}

	@Override
	public void MMAdOverlayLaunched(MMAdView adView) {
		callMMAdOverlayLaunched(adView);
	}

	@Override
	public void MMAdRequestIsCaching(MMAdView adView) {
		callMMAdRequestIsCaching(adView);
	}

	@Override
	public void MMAdReturned(MMAdView adView) {
		if (firstTimeLoaded) {
			firstTimeLoaded = false;
			state = STATE_IDLE;
		} else {
			state = STATE_LOADED;
		}
		
		// setup the adview
		resetPosition(0,0);
		
		// Adopts the view passed to the callback for later drawing and clicks.
		myAdView = adView;
		ViewGroup.LayoutParams parentParams = myAdView.getLayoutParams();
		parentParams.width = width;
		parentParams.height = height;
		myAdView.setLayoutParams(parentParams);
		// EXACTLY specs force the view to the banner size whatever it would measure itself. Layout
		// is at (0,0) because draw translates to the real position.
		int parentWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
	    int parentHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
	    myAdView.measure(parentWidthMeasureSpec, parentHeightMeasureSpec);
		myAdView.layout(0, 0, width, height);

		// Each child is forced to the ad view's measured size in the same way.
		for (int i = 0; i < myAdView.getChildCount(); i++) {
			View view = myAdView.getChildAt(i);
			ViewGroup.LayoutParams frameParams = view.getLayoutParams();
			frameParams.width = myAdView.getWidth();
			frameParams.height = myAdView.getHeight();
			view.setLayoutParams(frameParams);
			
			int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(myAdView.getWidth(), View.MeasureSpec.EXACTLY);
			int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(myAdView.getHeight(), View.MeasureSpec.EXACTLY);
			view.measure(widthMeasureSpec, heightMeasureSpec);
			view.layout(0, 0, width, height);
		}
		
		resetPosition(0, 0);
		callMMAdReturned(adView);
	}
	
	/**
	 * Gives a readable form of a layout dimension, e.g. 320 becomes "320px".
	 */
	public String getLayoutParamsString(int layoutParamsInt) {
		String result;
		switch (layoutParamsInt) {
		case ViewGroup.LayoutParams.MATCH_PARENT:
			result = "FILL_PARENT (MATCH_PARENT)";
			break;
		case ViewGroup.LayoutParams.WRAP_CONTENT:
			result = "WRAP_CONTENT";
			break;
		default:
			result = String.valueOf(layoutParamsInt) + "px";
		}
		return result;
	}
	
	// forward ad events to the registered listeners
	public void addAdListener(MMAdView.MMAdListener adListener) {
		// null is ignored. Duplicates are kept, and such a listener receives each event once per
		// registration.
		if (adListener != null) {
			mAdListeners.add(adListener);
		}
	}

	public void removeAdListener(MMAdView.MMAdListener adListener) {
		if (adListener != null) {
			// List.remove drops only the first matching registration.
			mAdListeners.remove(adListener);
		}
	}
	
	/**
	 * Listeners must not add or remove themselves inside a callback, since the for-each iterator
	 * would throw ConcurrentModificationException.
	 */
	private void callMMAdCachingCompleted(MMAdView adView, boolean success) {
		for (MMAdView.MMAdListener adListener : mAdListeners) {
			adListener.MMAdCachingCompleted(adView, success);
		}
	}
	
	private void callMMAdClickedToOverlay(MMAdView adView) {
		for (MMAdView.MMAdListener adListener : mAdListeners) {
			adListener.MMAdClickedToOverlay(adView);
		}
	}
	
	private void callMMAdFailed(MMAdView adView) {
		for (MMAdView.MMAdListener adListener : mAdListeners) {
			adListener.MMAdFailed(adView);
		}
	}
	
	private void callMMAdOverlayLaunched(MMAdView adView) {
		for (MMAdView.MMAdListener adListener : mAdListeners) {
			adListener.MMAdOverlayLaunched(adView);
		}
	}
	
	private void callMMAdRequestIsCaching(MMAdView adView) {
		for (MMAdView.MMAdListener adListener : mAdListeners) {
			adListener.MMAdRequestIsCaching(adView);
		}
	}

	private void callMMAdReturned(MMAdView adView) {
		for (MMAdView.MMAdListener adListener : mAdListeners) {
			adListener.MMAdReturned(adView);
		}
	}

}
