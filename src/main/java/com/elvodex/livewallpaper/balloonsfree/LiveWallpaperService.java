package com.elvodex.livewallpaper.balloonsfree;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.elvodex.ads.AdManager;
import com.elvodex.ads.MyInterstitialAd;
import com.elvodex.livewallpaper.tools.FlurryUtils;
import com.elvodex.livewallpaper.tools.Timing;

import java.util.Random;

/**
 * Main Live Wallpaper Service class that starts up the thread running the
 * wallpaper
 *
 */
public class LiveWallpaperService extends WallpaperService 
{
	/**
	 * All three balloon layers and both cloud layers are filled to full capacity. Only the first
	 * mBalloonCount / mCloudCount entries are drawn and hit-tested, but every slot is built and
	 * gets preference changes.
	 */
	private Balloon[] mLayer1Balloons = new Balloon[BALLOON_COUNT_PER_LAYER];
	private Balloon[] mLayer3Balloons = new Balloon[BALLOON_COUNT_PER_LAYER];
	private Cloud[] mLayer2Clouds = new Cloud[CLOUD_COUNT_PER_LAYER];
	private Balloon[] mLayer5Balloons = new Balloon[BALLOON_COUNT_PER_LAYER];
	private Cloud[] mLayer4Clouds = new Cloud[CLOUD_COUNT_PER_LAYER];
	private WeatherInset mWeatherInset;
	private SoundButton mSoundButton;
	public AdManager mAdManager;
	
	private static final String TAG = Prefs.createLogtag("LWS");

    // Game timing class
	public Timing mTiming;
	
	// Generates random values
	private Random mGenerator;

	// Main reource manager class
	private ResourceManager mResManager;
	
	// Global wallpaper settings
	private int mBalloonCount;
	private int mCloudCount;
	/**
	 * These size the arrays above. The init and preference loops walk the full capacity rather
	 * than the user-chosen counts.
	 */
	private static final int BALLOON_COUNT_PER_LAYER = 25;
	private static final int CLOUD_COUNT_PER_LAYER = 3;
	
	private UpsaleBalloon mUpsaleBalloon;

	int count = 0;

	@Override
	public void onCreate() {
		super.onCreate();

		CustomApplication.initializeStaticAppWideData();
		
		// Initialize game timing class
		mTiming = new Timing();
		
		// Seed the random number generator
		mGenerator = new Random(System.currentTimeMillis());
		
		// Setup resource manager
		mResManager = new ResourceManager(getApplicationContext());
		// Balloons, clouds, the sound button and the weather inset all take mResManager, so it is
		// created and loaded before any of them.
		mResManager.loadResources();

		// Setup ads, then initial values for balloon position, etc.
		mAdManager = new AdManager(getApplicationContext(), mResManager);
		initBalloons();
		initClouds();
		
		mSoundButton = new SoundButton(getApplicationContext(), mResManager, mGenerator);
		
		mWeatherInset = new WeatherInset(getApplicationContext(), mResManager);
	}
	
	/** Sets up initial positions of all balloons
	 * 
	 */
	private void initBalloons() {
		for (int i = 0; i < BALLOON_COUNT_PER_LAYER; i++) {
			// The fourth argument is the layer index and the fifth a per-layer factor that falls
			// with depth (1.0, 0.7, 0.4). The back layer is drawn first in onDraw.
			mLayer1Balloons[i] = new Balloon(this, mResManager, mGenerator, 0, 1.0f);
			mLayer3Balloons[i] = new Balloon(this, mResManager, mGenerator, 1, 0.7f);
			mLayer5Balloons[i] = new Balloon(this, mResManager, mGenerator, 2, 0.4f);
		}
		
		mUpsaleBalloon = new UpsaleBalloon(this, mResManager, mGenerator, 0, 1.0f);
	}
	
	/** Sets up initial positions of all clouds
	 * 
	 */
	private void initClouds() {
		for (int i = 0; i < CLOUD_COUNT_PER_LAYER; i++) {
			// The cloud factors 0.85 and 0.55 fall between the balloon factors (1.0 > 0.85 > 0.7 >
			// 0.55 > 0.4), matching how clouds are drawn between balloon layers.
			mLayer2Clouds[i] = new Cloud(this, mResManager, mGenerator, 0, 0.85f);
			mLayer4Clouds[i] = new Cloud(this, mResManager, mGenerator, 1, 0.55f);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unload bitmaps and stop the weather refresh when the wallpaper is unloaded
		mResManager.unloadResources();
		mWeatherInset.onDestroy();
	}

	@Override
	public Engine onCreateEngine() {
		// Create the wallpaper service engine
		return new LiveWallpaperEngine();
	}

	/**
	 * Main wallpaper class
	 * 
	 */
	class LiveWallpaperEngine extends Engine implements
			SharedPreferences.OnSharedPreferenceChangeListener {
		// a Thread that actually draws onto the wallpaper surface
		private CanvasThread mThread;
		
		private int mCount = 0;
		
		// Offset of balloons used for scrolling animation
		private float mXOffset = 0.0f;
		
		private boolean mReloadBg = false;
		
		private OffsetsChangedHelper mOffsetsChangedHelper;

		LiveWallpaperEngine() {
			// One drawing thread per engine. It is started in onSurfaceCreated and joined in
			// onDestroy.
			mThread = new CanvasThread(getSurfaceHolder(), this);
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			prefs.registerOnSharedPreferenceChangeListener(this);
			
			mWeatherInset.setPreferences("asdfasdfasdf");
			// The counts are service fields shared by every engine this service creates, and
			// onDraw and onTouchEvent loop up to them, so they are set before the first frame.
			setPreferences(prefs);
		}
		
		private void setPreferences(SharedPreferences prefs) {
			
			// Retrieve preference values
			mBalloonCount = Prefs.getBalloonCount(getApplicationContext());
			mCloudCount = Prefs.getCloudCount(getApplicationContext());
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			setPreferences(prefs);
			
			// The background is only flagged here and reloaded at the start of the next onDraw, on
			// the drawing path.
			if (key.equals("night_mode") || key.equals("theme"))			
				mReloadBg = true;
			
			// Weather has new settings applied
			if (key.equals("enable_weather") ||
				key.equals("tap_to_show_text") ||
				key.equals("use_celsius") ||
				key.equals("use_location") ||
				key.equals("zip_only") ||
				key.equals("refresh_interval") ||
				key.equals("widget_location")) {
					mWeatherInset.setPreferences(key);
			}
			
			//Notify balloons of any preference changes
			for (int i = 0; i < BALLOON_COUNT_PER_LAYER; i++) {
				mLayer1Balloons[i].onPreferenceChanged(key);
				mLayer3Balloons[i].onPreferenceChanged(key);
				mLayer5Balloons[i].onPreferenceChanged(key);
			}
			
			//Notify clouds of any preference changes
			for (int i = 0; i < CLOUD_COUNT_PER_LAYER; i++) {
				mLayer2Clouds[i].onPreferenceChanged(key);
				mLayer4Clouds[i].onPreferenceChanged(key);
			}
			
			mUpsaleBalloon.onPreferenceChanged(key);
			mAdManager.onPreferenceChanged(key);
			mSoundButton.onPreferenceChanged(key);
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
			
			// In preview the helper pins the offset to the centre instead of following launcher
			// scrolling.
			mOffsetsChangedHelper = new OffsetsChangedHelper(isPreview());
			
			mAdManager.setIsPreview(isPreview());
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);
			// Stop the loop, then wait for the thread to finish, retrying after interrupts, so no
			// frame is still being drawn once the engine is gone.
			boolean retry = true;
			mThread.setRunning(false);
			
			while (retry) {
				try {
					mThread.join();
					retry = false;
				} catch (InterruptedException e) {
				}
			}
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			if(visible){
				FlurryUtils.onStartSession(LiveWallpaperService.this);
				// Drawing pauses and the analytics session ends whenever the wallpaper is hidden.
				mThread.setPaused(false);
			} else {
				FlurryUtils.onEndSession(LiveWallpaperService.this);
				mThread.setPaused(true);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			// Screen dimensions are refreshed first, then the overlays are placed again for the
			// new surface size.
			mResManager.setDimensions();
			mWeatherInset.onSurfaceChanged();
			mSoundButton.resetPosition(0.0f, 0.0f);
			mAdManager.resetPosition(0.0f, 0.0f);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			
			mThread.setRunning(true);
			
			// The thread may already have been started by an earlier surface
			try{
				mThread.start();
			} catch(IllegalThreadStateException s){
			}
			
			if (isPreview()) {
				new MyInterstitialAd();
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xStep, float yStep, int xPixels, int yPixels) {
			mOffsetsChangedHelper.onOffsetsChanged(xOffset, yOffset, xStep, yStep, xPixels, yPixels);
		}

		@Override
		public Bundle onCommand(String action, int x, int y, int z,
				Bundle extras, boolean resultRequested) {
			return super.onCommand(action, x, y, z, extras, resultRequested);
		}
		
		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			
			mOffsetsChangedHelper.onTouchChangeOffsets(event);
			
			mWeatherInset.onTouchEvent(event);
			
			// Only ACTION_DOWN is hit-tested. The ad takes the tap first, the sound button sees it
			// without consuming it, then the upsale balloon, then balloons from front layer to
			// back. At most one balloon reacts.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: 
					//Pass down event to Ad
					if (mAdManager.handleTouch(event)) {
						return;
					}

					//Give Sound Button a shot at the tap event
					mSoundButton.handleTouch(event);
				
					// The upsale balloon is drawn above every layer, so it is tested before them.
					if (!mUpsaleBalloon.onTapped(event)) {
					
						//Run through the top layer of balloons (from last to first)
						//and see if you have clicked a balloon
						for (int i = mBalloonCount - 1; i >= 0; i--) {		
							if (mLayer1Balloons[i].onTapped(event)) {
								return;
							}
						}
		
						//Run through the middle layer of balloons (from last to first)
						//and see if you have clicked a balloon
						for (int i = mBalloonCount - 1; i >= 0; i--) {		
							if (mLayer3Balloons[i].onTapped(event)) {
								return;
							}
						}
					
						//Run through the bottom layer of balloons (from last to first)
						//and see if you have clicked a balloon
						for (int i = mBalloonCount - 1; i >= 0; i--) {		
							if (mLayer5Balloons[i].onTapped(event)) {
								return;
							}
						}
					}
					
					break;
			}
		}

		public void onDraw(Canvas c) {
			// A theme or night-mode change is applied on the drawing path before anything is
			// drawn.
			if (mReloadBg) {
				mResManager.reloadBackground();
				mReloadBg = false;
			}
			
			// Cancel all offset changes if canvas is null
			if (c != null) {
				if (mOffsetsChangedHelper.offsetsChanged()) {
					// With screenWidth 480, an offset of 0.0 gives 0, 0.5 gives -240 and 1.0 gives
					// -480. The value is kept between frames when the helper reports no change.
					mXOffset = -(ResourceManager.screenWidth * mOffsetsChangedHelper.getCurrentOffsetX());
				}
				c.save();
							
				c.drawColor(Color.BLACK);
				 
				// Until bitmaps are loaded only black is drawn and game timing is not advanced,
				// though fps data is still saved.
				if (mResManager.bitmapsLoaded) {
					// Update game timing
					mTiming.update();
					
					// Update ads (and determine if we're going to draw them)
					mAdManager.update(0.0f);

					drawBackground(c);
					
					// Drawn back to front: layer 5, clouds 4, layer 3, clouds 2, layer 1, then the
					// overlays on top.
					for (int i = 0; i < mBalloonCount; i++) {
						mLayer5Balloons[i].draw(c, mXOffset);
					}
	
					for (int i = 0; i < mCloudCount; i++) {
						mLayer4Clouds[i].draw(c, mXOffset);
					}
					
					for (int i = 0; i < mBalloonCount; i++) {
						mLayer3Balloons[i].draw(c, mXOffset);
					}
					
					for (int i = 0; i < mCloudCount; i++) {
						mLayer2Clouds[i].draw(c, mXOffset);
					}
					
					for (int i = 0; i < mBalloonCount; i++) {
						mLayer1Balloons[i].draw(c, mXOffset);
					}
					
					mUpsaleBalloon.draw(c, mXOffset);
					
					mWeatherInset.draw(c);
					
					mSoundButton.draw(c, 0);
					
					mAdManager.draw(c, 0);
					
				}
				
				c.restore();
			}

			// Save timing data
			mTiming.updateFps();
		}
		
		/** Draws global game pieces in the background
		 * 
		 * @param c Canvas to draw to
		 */
		private void drawBackground(Canvas c){
			// Drawing a recycled bitmap throws, so the background is skipped if it has been
			// recycled.
			if (!mResManager.backgroundBitmap.isRecycled()) {
					c.drawBitmap(mResManager.backgroundBitmap, 0, 0, null);
			}
		}
	}
}
