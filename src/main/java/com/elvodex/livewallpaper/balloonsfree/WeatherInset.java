package com.elvodex.livewallpaper.balloonsfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import com.elvodex.livewallpaper.balloonsfree.location.LocationUtils;
import com.elvodex.livewallpaper.balloonsfree.weathertools.NwsCurrentCondition;
import com.elvodex.livewallpaper.balloonsfree.weathertools.NwsLatLon;
import com.elvodex.livewallpaper.balloonsfree.weathertools.NwsStation;
import com.elvodex.livewallpaper.balloonsfree.weathertools.NwsStationListService;
import com.elvodex.livewallpaper.balloonsfree.weathertools.NwsWeatherService;
import com.elvodex.livewallpaper.balloonsfree.weathertools.WeatherUtils;
import com.elvodex.livewallpaper.tools.FlurryUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.SAXException;

/**
 * Draws the clock and weather bar onto the wallpaper canvas, and refreshes current conditions on
 * one background executor thread. The display fields are written by that thread and read by
 * draw(). Only fetchDrawable() is synchronized.
 */
public class WeatherInset {
	private static final String LOGTAG = Prefs.createLogtag("WeatherInset");

	/**
	 * "h:mm" gives a 12-hour clock with no AM/PM marker, so 14:05 is shown as "2:05".
	 * SimpleDateFormat is not thread-safe, and this instance is used only from draw().
	 */
	private static final SimpleDateFormat SDF = new SimpleDateFormat("h:mm");
	private static final boolean ENABLE_TESTING = false;

	/**
	 * The landscape text column as fractions of screen width. On an 800 px wide screen the left
	 * edge is 276 and the right edge is 505, so text is ellipsized to 229 px.
	 */
	private static final float XOL_TEXT_LEFT_BOUND = 0.345f;
	private static final float XOL_TEXT_RIGHT_BOUND = 0.63125f;

	/**
	 * The portrait text column. On a 480 px wide screen the left edge is 288 and the right edge is
	 * 456, giving 168 px for each text line.
	 */
	private static final float XOP_TEXT_LEFT_BOUND = 0.6f;
	private static final float XOP_TEXT_RIGHT_BOUND = 0.95f;

	// Retry logic so if one station fails we can retry the next one.
	private static final int NEXT_STATION_INDEX_RETRY_COUNT = 3;

	/**
	 * Result codes set by LoadDataTimer.run() and read only by its switch. Any value other than
	 * these falls through to the error branch.
	 */
	private static final int WEATHER_ERROR = -1;
	private static final int WEATHER_SUCCESS = 0;
	private static final int WEATHER_OUT_OF_RANGE = -2;

	private static final String WEATHER_ERROR_MESSAGE = "Error Loading Weather";
	private static final String WEATHER_OUT_OF_RANGE_MESSAGE = "Location Out Of Range";

    // Context of application
    Context context;

    // Resource manager
    ResourceManager rm;
    
	// Calendar object to get current time
    Calendar mCalendar;
    
    // Formatted time string
    private String timeString;
    
    /**
     * Cached copy of the enable pref, which draw() checks. reschedule() reads the pref directly
     * instead.
     */
    private boolean enableWeather = true;
    
    // Weather bar location in relation to position value
    // 0 = top, 1 = middle 1, 2 = middle 2, 3 = bottom
    private int mCurrentWeatherPosition = WeatherUtils.SCREEN_LOCATION_TOP; 

    private LocationUtils locationUtils = null;
    
    // Cache mapping URLs to drawables. By caching these we avoid unnecessarily fetching things
	// over http.
	private final HashMap<String, Drawable> drawableMap = new HashMap<String, Drawable>();

	// Bounds of the weather bar without the vertical offset applied.
	private Rect mWidgetBarRectBase = new Rect();

	// Bounds where the weather bar is drawn: mWidgetBarRectBase shifted by mYOffset.
    private Rect mWidgetBarRect;

    // These are the bounds drawn bitmap for the weather icon.
    private Rect mWeatherIconRect;

    // These are the offsets that are used to calculate where to draw the
    // weather bar so it is always next to the location set in preferences.
    // mXOffset is zero in portrait.
    // 
    // These are initialized in setOffsets() before the first call to draw(),
    // so the initial values set here are irrelevant.
    private int mYOffset = 40;
	/**
	 * Nonzero only in landscape.
	 */
	private int mXOffset = 0;

	// This is a slightly cheesy way of doing double-tap-to-show-weather:
	// track double tap on canvas surface. Since View.setOnClickListener
	// won't work here, we keep track of the time of two touch down
	// events within a short period and take it as a double tap.
	private long mTouchDownTime = 0;
	/**
	 * Position of the first touch down of a possible double-tap, compared against the second.
	 */
	private float mSavedX = 0;
	private float mSavedY = 0;

	// For the Samsung tap-and-go event--see below
	private float mDeltaX = 0;
	private float mDeltaY = 0;

	/**
	 * Starts visible and is flipped by a double-tap. While false, draw() does nothing, including
	 * the forced refresh.
	 */
	private boolean mShowWeather = true;

	// If true, tap the live wallpaper to show the weather text.
	private boolean mTapToShowText;

	// Interval at which the weather is refreshed in the background.
	private long mRefreshInterval;

	private boolean mCelsius = false;
	private String mZip;

	/**
	 * True while LoadDataTimer.run() is working. The constructor, setPreferences() and draw() all
	 * check it before calling reschedule().
	 */
	private boolean mRefreshing = false;

	// This array will hold latitude and longitude values
	// from the location service.
	private String[] mLatLonStringArray = null;
	
	private boolean mUseLocation = false;
	
	// These are “global” to this thread instance so they can be used
	// in both the display thread and the data refresh thread.
	private volatile boolean mWeatherLoading = true;
	private volatile boolean mWeatherError = false;
	private String mWeatherErrorMessage = "";

	protected final Paint mTextTimePaint = new Paint();
	protected final TextPaint mTextWeatherPaint = new TextPaint();
	protected final Paint mRectPaint = new Paint();


	// Runs the periodic weather refreshes while we're running
	private ScheduledExecutorService mRefreshTimer = Executors.newScheduledThreadPool(1);

	private String mCityText = "";
	private String mConditionText = "";

	private NwsCurrentCondition mCurrentCondition;
	private Bitmap mConditionImage;

	private List<NwsStation> allStations = null;
	private long lastWeatherWidgetUpdateMillis;

	/**
	 * A nine-patch, so the background stretches to any bar size without distorting its edges.
	 */
	private NinePatchDrawable mWidgetBarImage;

    public WeatherInset(Context context, ResourceManager rm) {
    	
    	// Save the context locally
		this.context = context;
    	
    	// Set screen and resource utils
		this.rm = rm;
   	
    	// Reused and reset to the current time on every draw() call.
    	mCalendar = Calendar.getInstance();

    	locationUtils = new LocationUtils(this.context);

    	mWidgetBarRect = new Rect();
    	mWeatherIconRect = new Rect();

    	// Runs with the default position 0. setPreferences() runs it again after reading the
    	// position pref, but only when weather is enabled.
    	setOffsets();

    	// This key matches none of the refresh keys, so the call only loads the prefs. The first
    	// refresh is scheduled further down in this constructor.
    	setPreferences("emptyABCD");

		setPaints();

		// The cast requires this resource to be a nine-patch. Any other drawable type throws
		// ClassCastException.
		mWidgetBarImage = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.widget_black_bg);

		// On load get all stations
		try {
			// Loaded once. If this fails, allStations stays null for the life of this object,
			// because nothing here reloads it.
			allStations = NwsStationListService.getAllStations();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		} catch (SAXException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// Set up the background load/refresh
		if (!mRefreshing) {
			// mRefreshing is still false at this point, so the first refresh is always scheduled,
			// to run 100 ms from now.
			reschedule();
		}

		// Initialize this to the last saved widget update time
		// if we have it.
		lastWeatherWidgetUpdateMillis = WeatherUtils.getLastWeatherWidgetUpdateMillis();
    }
    
    /**
     * key is the name of the changed preference and must not be null, since key.equals() is called
     * on it. Only "zip_only", "use_location" and "refresh_interval" restart the refresh timer.
     */
    public void setPreferences(String key) {
    	enableWeather = Prefs.getEnableWeather(context);
    	// When weather is disabled, no other pref is re-read, and a running timer is stopped; draw()
    	// starts it again once weather is enabled and the refresh interval has passed.
    	if (Prefs.getEnableWeather(context)) {
			// Read the weather prefs into fields.
	    	mRefreshInterval = WeatherUtils.getWeatherRefreshIntervalMillis();
	    	mTapToShowText = WeatherUtils.getTapToShowPrefValue();
	
			mUseLocation = WeatherUtils.getUseLocationPrefValue();
			mZip = WeatherUtils.getZipOnlyPrefValue();
			mCelsius = WeatherUtils.getUseCelsiusPrefValue();
			
			mCurrentWeatherPosition = WeatherUtils.getWidgetLocationInt();
	
			// Only reschedule if the key is zip_only, use_location or refresh_interval
			// (other keys have no effect on the weather source or refresh interval).
			if (key.equals("zip_only") || key.equals("use_location") || key.equals("refresh_interval")) {
	
				// Set up the background load/refresh
				if (!mRefreshing) {
					reschedule();
				}
	
				// Kind of cheesy but it gets the loading bar to show for at least a tiny bit
				// on a preference change. Also note this gets set back to false immediately
				// upon getting new weather info.
				mWeatherLoading = true;
			}
			setOffsets();
    	} else {
    		mRefreshTimer.shutdown();
    	}
    }
    
    private void setPaints() {
        // Set up Paint to draw text
        mTextTimePaint.setARGB(255, 255, 255, 255);
        if (ResourceManager.isPortrait()) {
            mTextTimePaint.setTextSize((int) (ResourceManager.screenWidth * 0.14583f));
        } else {
        	mTextTimePaint.setTextSize((int) (ResourceManager.screenHeight * 0.14583f));
        }
        mTextTimePaint.setFakeBoldText(false);
        mTextTimePaint.setAntiAlias(true);

		mTextWeatherPaint.setARGB(255, 255, 255, 255);
		if (ResourceManager.isPortrait()) {
            mTextWeatherPaint.setTextSize((int) (ResourceManager.screenWidth * 0.041667f));
		} else {
			mTextWeatherPaint.setTextSize((int) (ResourceManager.screenHeight * 0.041667f));
		}
		mTextWeatherPaint.setAntiAlias(true);

        mRectPaint.setARGB(255, 255, 255, 255);
    }
    
    // Called from the constructor, setPreferences and onSurfaceChanged.
    private void setOffsets() {

		// Only positions 0 to 3 are handled. Any other value leaves mYOffset as it was. On an 800
		// px tall portrait screen, position 2 gives 400.
		if (ResourceManager.isPortrait()) { // PORTRAIT
			mXOffset = 0;

	        if (mCurrentWeatherPosition == WeatherUtils.SCREEN_LOCATION_TOP) {
	        	mYOffset = (int) (ResourceManager.screenHeight * 0.04f);
	        } else if (mCurrentWeatherPosition == WeatherUtils.SCREEN_LOCATION_TOP_MIDDLE) {
	        	mYOffset = (int) (ResourceManager.screenHeight * 0.28f);
	        } else if (mCurrentWeatherPosition == WeatherUtils.SCREEN_LOCATION_BOTTOM_MIDDLE) {
	        	mYOffset = (int) (ResourceManager.screenHeight * 0.50f);
	        } else if (mCurrentWeatherPosition == WeatherUtils.SCREEN_LOCATION_BOTTOM) {
	        	mYOffset = (int) (ResourceManager.screenHeight * 0.725f);
	        }

		} else { // LANDSCAPE

			// The landscape X offset is derived from the screen height, not the width.
			mXOffset = (int) (ResourceManager.screenHeight * 0.0625f);

			if (mCurrentWeatherPosition == WeatherUtils.SCREEN_LOCATION_TOP) {
	        	mYOffset = (int) (ResourceManager.screenHeight * 0.0625f);
	        } else if (mCurrentWeatherPosition == WeatherUtils.SCREEN_LOCATION_TOP_MIDDLE) {
	        	mYOffset = (int) (ResourceManager.screenHeight * 0.29f);
	        } else if (mCurrentWeatherPosition == WeatherUtils.SCREEN_LOCATION_BOTTOM_MIDDLE) {
	        	mYOffset = (int) (ResourceManager.screenHeight * 0.52f);
	        } else if (mCurrentWeatherPosition == WeatherUtils.SCREEN_LOCATION_BOTTOM) {
	        	mYOffset = (int) (ResourceManager.screenHeight * 0.75f);
	        }
        }
    }

	public void onSurfaceChanged() {
        // Setup offsets appropriately
        setOffsets();

		// Setup new text size based on the new orientation
		setPaints();
    }

    /**
     * Only ACTION_DOWN matters. Two downs less than 300 ms apart and under 100 px apart on both
     * axes toggle mShowWeather. mTouchDownTime is reset only when a down arrives 300 ms or more
     * after it, so every further down within 300 ms of the first one toggles again.
     */
    public void onTouchEvent(MotionEvent event) {
    	// Bail early if disabled in Settings.
    	if (mTapToShowText) {
    		switch (event.getAction()) {

	    	case MotionEvent.ACTION_DOWN:
	    		// If it's been less than 300ms since the last down touch
	    		// and it's in the same spot, export it as a double-tap.
	    		if (SystemClock.elapsedRealtime() - mTouchDownTime < 300) {

	    			// The Samsung Galaxy S devices have a problem where sometimes
	    			// on a tap and rotate motion, it occasionally thinks it's
	    			// "tap and hold." This code below attempts to prevent this
	    			// by only counting as a double-tap if the touch down events
	    			// happen in the roughly the same place.
	
	    			// Find out the diff between the first and second touches.
	    			mDeltaX = Math.abs(event.getX() - mSavedX);
	    			mDeltaY = Math.abs(event.getY() - mSavedY);
	
	    			// Set this pretty high, 100px. Also, it might be that the
	    			// events inside the double tap below have virtually no way
	    			// of screwing up if the first double tap isn't spaced far
	    			// enough apart, in which case this test is kind of pointless.
	    			if (mDeltaX < 100 && mDeltaY < 100) {

	    				// We're good, switch the booleans around to either show
	    				// or hide the weather based on the current value of mShowWeather.
	    				if (mShowWeather) {
	    					mShowWeather = false;
	    				} else {
	    					mShowWeather = true;
	    				}
	
	    				// Flurry stuff
	    				Map<String, String> params = new HashMap<String, String>();
	        			params.put("weather_shown", FlurryUtils.boolToString(mShowWeather));
	        			FlurryUtils.logEvent("homescreen_double_tap", params);

	    			}
    			} else {
    				// If it's been more than 300ms, start counting again
    				// for double tap.
    				mTouchDownTime = SystemClock.elapsedRealtime();
    				mSavedX = event.getX();
    				mSavedY = event.getY();
    			}
	    		break;

	    	case MotionEvent.ACTION_MOVE:
	    	case MotionEvent.ACTION_UP:
	    	case MotionEvent.ACTION_CANCEL:
	    	case MotionEvent.ACTION_OUTSIDE:
	    	default:
	    		break;
	    	}
		}
    }

    /**
     * Called for every frame. Loading takes precedence over an error, and an error over data.
     * Every bar starts by updating mWidgetBarRect for the current orientation.
     */
    public void draw(Canvas c) {

		// Only draw when weather is enabled and shown
		if (enableWeather && mShowWeather) {

			// Set up the background load/refresh
			if (!mRefreshing && shouldUpdateWeather()) {
				Log.i(LOGTAG, "force updating weather");
				// Save this so we know when to kick it off again
				lastWeatherWidgetUpdateMillis = System.currentTimeMillis();
				WeatherUtils.setLastWeatherWidgetUpdateMillis(lastWeatherWidgetUpdateMillis);
				reschedule();
			}

            // Reset the calendar for every draw call
        	mCalendar.setTimeInMillis(System.currentTimeMillis());
        	// Get the formatted time string
            timeString = SDF.format(mCalendar.getTime());

			if (mWeatherLoading) {
				if (ResourceManager.isPortrait()) { // PORTRAIT
					updatePortraitBgRect();
					drawLoadingWeatherBarPortrait(c);
				} else {  // LANDSCAPE
					updateLandscapeBgRect();
					drawLoadingWeatherBarLandscape(c);
				}
			} else if (mWeatherError) {
				if (ResourceManager.isPortrait()) { // PORTRAIT
					updatePortraitBgRect();
					drawErrorWeatherBarPortrait(c);
				} else {  // LANDSCAPE
					updateLandscapeBgRect();
					drawErrorWeatherBarLandscape(c);
				}
			} else {
				if (ResourceManager.isPortrait()) { // PORTRAIT
					updatePortraitBgRect();
					drawWeatherBarPortrait(c);
				} else {  // LANDSCAPE
					updateLandscapeBgRect();
					drawWeatherBarLandscape(c);
				}
			}
        } // Else leave it all invisible.
    }

	/**
	 * Example: with the last update at 1,000,000 ms and an interval of 900,000 ms, this returns
	 * true once the clock passes 1,900,000 ms.
	 */
	private boolean shouldUpdateWeather() {
		// If it's been longer than our refresh interval
		// then return true.
		return System.currentTimeMillis() > lastWeatherWidgetUpdateMillis + mRefreshInterval;
	}

    private void drawErrorWeatherBarPortrait(Canvas c) {
		drawWeatherBarBg(c, mWidgetBarRect);

		// Y values are text baselines, offset by mYOffset so the text moves with the bar.
		c.drawText(timeString, (int) ((ResourceManager.screenWidth * 0.0625f)) + mXOffset,
				(int) (ResourceManager.screenHeight * 0.115f) + mYOffset, mTextTimePaint);

		mTextWeatherPaint.setFakeBoldText(false);
		c.drawText(mWeatherErrorMessage, mXOffset + (int) (ResourceManager.screenWidth * 0.5f),
				(int) (ResourceManager.screenHeight * 0.09367f) + mYOffset, mTextWeatherPaint);
		// Bold is restored after the non-bold message line.
		mTextWeatherPaint.setFakeBoldText(true);
    }

	private void drawErrorWeatherBarLandscape(Canvas c) {
		drawWeatherBarBg(c, mWidgetBarRect);

		c.drawText(timeString, (float) (mXOffset + (0.042 * ResourceManager.screenHeight)),
				mYOffset + (int) (ResourceManager.screenHeight * 0.177f), mTextTimePaint);

		mTextWeatherPaint.setFakeBoldText(false);
		c.drawText(mWeatherErrorMessage, mXOffset + (int) (ResourceManager.screenWidth * 0.35129f),
				mYOffset + (int) (ResourceManager.screenHeight * 0.14f), mTextWeatherPaint);
		mTextWeatherPaint.setFakeBoldText(true);
	}

	// Draw method for loading weather message when first starting the app
	// or changing a pref. This repeats a bit of what drawWeatherBarPortrait() does.
	private void drawLoadingWeatherBarPortrait(Canvas c) {

		drawWeatherBarBg(c, mWidgetBarRect);

		// Time
		c.drawText(timeString, (int) ((ResourceManager.screenWidth * 0.0625f)) + mXOffset,
				(int) (ResourceManager.screenHeight * 0.115f) + mYOffset, mTextTimePaint);

		// Top weather line text
		mTextWeatherPaint.setFakeBoldText(false);
		c.drawText("Loading Weather", mXOffset + (int) (ResourceManager.screenWidth * 0.5f),
				(int) (ResourceManager.screenHeight * 0.09367f) + mYOffset, mTextWeatherPaint);
		mTextWeatherPaint.setFakeBoldText(true);
	}

	private void drawLoadingWeatherBarLandscape(Canvas c) {
		drawWeatherBarBg(c, mWidgetBarRect);

		c.drawText(timeString, (float) (mXOffset + (0.042 * ResourceManager.screenHeight)),
				mYOffset + (int) (ResourceManager.screenHeight * 0.177f), mTextTimePaint);

		mTextWeatherPaint.setFakeBoldText(false);
		c.drawText("Loading Weather", mXOffset + (int) (ResourceManager.screenWidth * 0.35129f),
				mYOffset + (int) (ResourceManager.screenHeight * 0.14f), mTextWeatherPaint);
		mTextWeatherPaint.setFakeBoldText(true);
	}

	private void drawWeatherBarPortrait(Canvas c) {

		// The city, condition and temperature lines share this left edge and width.
		final int xopTextLeftBound = (int) (ResourceManager.screenWidth * XOP_TEXT_LEFT_BOUND);
		final int xopTextRightBound = (int) (ResourceManager.screenWidth * XOP_TEXT_RIGHT_BOUND);
		final int xopTextableSpace = xopTextRightBound - xopTextLeftBound;

		mWeatherIconRect.set(mXOffset + (int) (ResourceManager.screenWidth * 0.448f),
				(int) (ResourceManager.screenHeight * 0.044f) + mYOffset,
					mXOffset + (int) (ResourceManager.screenWidth * 0.593f),
					(int) (ResourceManager.screenHeight * 0.126f) + mYOffset);

		// Reading the temperature requires mCurrentCondition to be set. If the temperature is
		// null, the error state is set and nothing is drawn this frame, so the next frame draws
		// the error bar.
		final String temp;
		if (!mCelsius) {
			temp = mCurrentCondition.getDisplayTempF();
		} else {
			temp = mCurrentCondition.getDisplayTempC();
		}

		// Make sure we have enough to draw
		if (temp == null) {
			handleWeatherError();
		} else {
			drawWeatherBarBg(c, mWidgetBarRect);

			// A null source rect scales the whole bitmap into mWeatherIconRect.
			c.drawBitmap(mConditionImage, null, mWeatherIconRect, mRectPaint);
			c.drawText(timeString, mXOffset + (int) (ResourceManager.screenWidth * 0.0625f),
					(int) (ResourceManager.screenHeight * 0.115f) + mYOffset, mTextTimePaint);

			// Bold must be set before ellipsize(), because ellipsize() measures the text with this
			// paint.
			mTextWeatherPaint.setFakeBoldText(true);
			String ellipsizedCityText = TextUtils.ellipsize(mCityText, mTextWeatherPaint, xopTextableSpace, TextUtils.TruncateAt.END).toString();
			c.drawText(ellipsizedCityText, mXOffset + xopTextLeftBound,
					(int) (ResourceManager.screenHeight * 0.0644f) + mYOffset, mTextWeatherPaint);

			mTextWeatherPaint.setFakeBoldText(false);
			String ellipsizedConditionText = TextUtils.ellipsize(mConditionText, mTextWeatherPaint, xopTextableSpace, TextUtils.TruncateAt.END).toString();
			c.drawText(ellipsizedConditionText, mXOffset + xopTextLeftBound,
					(int) (ResourceManager.screenHeight * 0.09367f) + mYOffset, mTextWeatherPaint);

			mTextWeatherPaint.setFakeBoldText(true);
			c.drawText(temp, mXOffset + xopTextLeftBound,
					(int) (ResourceManager.screenHeight * 0.12295f) + mYOffset, mTextWeatherPaint);
		}
    }

	private void drawWeatherBarLandscape(Canvas c) {

		final int xolTextLeftBound = (int) (ResourceManager.screenWidth * XOL_TEXT_LEFT_BOUND);
		final int xolTextRightBound = (int) (ResourceManager.screenWidth * XOL_TEXT_RIGHT_BOUND);
		final int xolTextableSpace = xolTextRightBound - xolTextLeftBound;

		// Top left corner location
		final int XOL_ICON_LEFT_LOCATION = (mXOffset + (int) (ResourceManager.screenWidth * 0.2518f));
		final int YOL_ICON_TOP_LOCATION = (mYOffset + (int) (ResourceManager.screenHeight * 0.0583f));

		// Square icon sized from the screen height
		final int XOL_ICON_SIZE = (int) (ResourceManager.screenHeight * 0.14583f);

		mWeatherIconRect.set(XOL_ICON_LEFT_LOCATION, YOL_ICON_TOP_LOCATION,
				XOL_ICON_LEFT_LOCATION + XOL_ICON_SIZE, YOL_ICON_TOP_LOCATION + XOL_ICON_SIZE);

		final String temp;
		if (!mCelsius) {
			temp = mCurrentCondition.getDisplayTempF();
		} else {
			temp = mCurrentCondition.getDisplayTempC();
		}

		// Make sure we have enough to draw
		if (temp == null) {
			handleWeatherError();
		} else {
			drawWeatherBarBg(c, mWidgetBarRect);

			c.drawBitmap(mConditionImage, null, mWeatherIconRect, mRectPaint);
			c.drawText(timeString, (float) (mXOffset + (0.042 * ResourceManager.screenHeight)),
					mYOffset + (int) (ResourceManager.screenHeight * 0.177f), mTextTimePaint);

			mTextWeatherPaint.setFakeBoldText(true);
			String ellipsizedCityText = TextUtils.ellipsize(mCityText, mTextWeatherPaint, xolTextableSpace, TextUtils.TruncateAt.END).toString();
			c.drawText(ellipsizedCityText, mXOffset + xolTextLeftBound,
					mYOffset + (int) (ResourceManager.screenHeight * 0.11458f), mTextWeatherPaint);

			mTextWeatherPaint.setFakeBoldText(false);
			String ellipsizedConditionText = TextUtils.ellipsize(mConditionText, mTextWeatherPaint, xolTextableSpace, TextUtils.TruncateAt.END).toString();
			c.drawText(ellipsizedConditionText, mXOffset + xolTextLeftBound,
					mYOffset + (int) (ResourceManager.screenHeight * 0.16667f), mTextWeatherPaint);

			mTextWeatherPaint.setFakeBoldText(true);
			// The landscape temperature uses the larger time paint and its own x position, not the
			// text column.
			c.drawText(temp, mXOffset + (int) (ResourceManager.screenWidth * 0.635f),
					mYOffset + (int) (ResourceManager.screenHeight * 0.177100f), mTextTimePaint);
		}
    }

    // Compute the weather bar bounds for the current orientation
    private void updatePortraitBgRect() {
		// The “base” rect has no vertical offset; mWidgetBarRect
		// shifts it down by mYOffset.
    	mWidgetBarRectBase.set((int) (ResourceManager.screenWidth * .05f) + 0,
    			(int) (ResourceManager.screenHeight * .0325f),
    			ResourceManager.screenWidth - (int) (ResourceManager.screenWidth * .05f),
    			(int) (ResourceManager.screenHeight * 0.14f));

    	mWidgetBarRect.set(mWidgetBarRectBase.left + 0, mYOffset + mWidgetBarRectBase.top,
    			mWidgetBarRectBase.right + 0, mYOffset + mWidgetBarRectBase.bottom);
    }

	private void updateLandscapeBgRect() {
		// The “base” rect has no vertical offset; mWidgetBarRect
		// shifts it down by mYOffset.
    	mWidgetBarRectBase.set((int) (ResourceManager.screenWidth * .05f) + 0,
    			(int) (ResourceManager.screenHeight * .04f),
    			ResourceManager.screenWidth - (int) (ResourceManager.screenWidth * .14f),
    			(int) (ResourceManager.screenHeight * 0.22f));

    	mWidgetBarRect.set(mWidgetBarRectBase.left + 0, mYOffset + mWidgetBarRectBase.top,
    			mWidgetBarRectBase.right + 0, mYOffset + mWidgetBarRectBase.bottom);
    }
    
    private void drawWeatherBarBg(Canvas c, Rect bounds) {
    	// NinePatchDrawable requires setBounds before drawing
		mWidgetBarImage.setBounds(bounds);
		mWidgetBarImage.draw(c);
    }

	/**
	 * Stops the background refresh when the wallpaper service is destroyed.
	 */
	public void onDestroy() {
		mRefreshTimer.shutdown();
	}

	/**
	 * shutdown() stops the old executor from starting further runs but does not interrupt a run
	 * already in progress. The new task first runs after 100 ms, then mRefreshInterval ms after
	 * each run ends. mRefreshInterval must be positive, or scheduleWithFixedDelay() throws
	 * IllegalArgumentException. With weather disabled, the old executor is stopped and nothing
	 * replaces it.
	 */
	private void reschedule() {
		if (mRefreshTimer != null) {
			mRefreshTimer.shutdown();
		}
			if (Prefs.getEnableWeather(context)){
			mRefreshTimer = Executors.newScheduledThreadPool(1);
			mRefreshTimer.scheduleWithFixedDelay(new LoadDataTimer(), 100, mRefreshInterval, TimeUnit.MILLISECONDS);
			}
	}

	/**
	 * Used only as a Runnable on the scheduled executor.
	 */
	private class LoadDataTimer extends TimerTask {

		@Override
		public void run() {

			// Record the update time so draw() doesn't force another refresh
			lastWeatherWidgetUpdateMillis = System.currentTimeMillis();
			WeatherUtils.setLastWeatherWidgetUpdateMillis(lastWeatherWidgetUpdateMillis);

			// Lower the thread priority and move it to the background
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);

			mRefreshing = true;

			int weatherResult;
			try {

				NwsLatLon latLon = null;
				boolean foundLatLon;

				// Last station tried, used for the out of range check
				NwsStation closestStation = null;

				// Always get the Zip var in here...it can be changed by the
				// Prefs method in realtime, so we want to make sure we have
				// it and use it at the point of call rather than cache it.
				mZip = WeatherUtils.getZipOnlyPrefValue();

				// Location is tried first. If it yields no set lat/lon, the ZIP lookup below is
				// used instead.
				if (mUseLocation){
					
					// get lat and long
					mLatLonStringArray = locationUtils.getLatLongFromLocation(context);
					// if successful
					if (mLatLonStringArray != null){
						// create latlon
						latLon = new NwsLatLon(mLatLonStringArray);
						foundLatLon = latLon.isSet();
					}else{
						foundLatLon = false;
					}
				}else {
					foundLatLon = false;
				}
				
				// If we failed to get location but we got mZip try to use it
				if (!foundLatLon){
					// Checked exceptions thrown from here are caught below and become
					// WEATHER_ERROR.
					latLon = NwsWeatherService.getLatLonForZip(mZip);
				}
				
				// If we have a lat/lon object and it is set
				if (latLon != null && latLon.isSet()) {

					// Sort all stations by distance from lat/lon
					NwsWeatherService.sortNwsStationCodes(allStations, latLon);

					int stationIndexPosition = 0;
					int retries = 0;
                    boolean failed;
					// Tries at most three stations, at indices 0, 1 and 2, moving to the next one
					// on any exception. It stops at the first station whose fetch returns without
					// throwing.
					do {
                        failed = false;
						try {
							// Get the next closest station
							final NwsStation nextClosestStation = allStations.get(stationIndexPosition);

							closestStation = nextClosestStation;

							// We may still fail here
							mCurrentCondition = NwsWeatherService.getWeather(nextClosestStation.getStationId());

						} catch (ParserConfigurationException e) {
							stationIndexPosition++;
							failed = true;
							e.printStackTrace();
						} catch (SAXException e) {
							stationIndexPosition++;
							failed = true;
							e.printStackTrace();
						} catch (IOException e) {
							stationIndexPosition++;
							failed = true;
							e.printStackTrace();
                        } catch (Exception e) {
                            stationIndexPosition++;
                            failed = true;
                            e.printStackTrace();
                        }

						retries++;

					} while (stationIndexPosition < NEXT_STATION_INDEX_RETRY_COUNT && failed);

					// If it's not in range then we know why: the station is too far away to be useful.
					if (closestStation != null && closestStation.isDistanceGreaterThanMaxAllowed()) {
						weatherResult = WEATHER_OUT_OF_RANGE;
					} else {
						// The last station's fetch must have worked (else mCurrentCondition is an
						// earlier one), and city and weather name are required.
						// handleWeatherSuccess() can still turn the result into an error when the
						// icon is missing.
						if (failed || mCurrentCondition == null || mCurrentCondition.getCityAndState() == null
								|| mCurrentCondition.getNwsWeatherName() == null) {
							weatherResult = WEATHER_ERROR;
						} else {
							weatherResult = WEATHER_SUCCESS;
						}
					}
				} else {
					// No usable lat/lon from location or ZIP
					weatherResult = WEATHER_ERROR;
				}

			}  catch (ParserConfigurationException e) {
				weatherResult = WEATHER_ERROR;
				e.printStackTrace();
			} catch (SAXException e) {
				weatherResult = WEATHER_ERROR;
				e.printStackTrace();
			} catch (IOException e) {
				weatherResult = WEATHER_ERROR;
				e.printStackTrace();
			} 

			switch (weatherResult) {
			case WEATHER_SUCCESS:
				if (!handleWeatherSuccess()) {
					handleWeatherError();
				}
				break;

			case WEATHER_OUT_OF_RANGE:
				handleWeatherOutOfRange();
				break;

			case WEATHER_ERROR:
			default:
				handleWeatherError();
				break;
			}

			// Cleared last, so no reschedule happens while a fetch is still writing the display
			// fields.
			mRefreshing = false;
		}//run
	}//LoadDataTimer

	/**
	 * Differs from handleWeatherError() only in the message shown.
	 */
	private void handleWeatherOutOfRange() {
		mWeatherError = true;
		mWeatherErrorMessage = WEATHER_OUT_OF_RANGE_MESSAGE;
		mWeatherLoading = false;
	}

	private void handleWeatherError() {
		mWeatherError = true;
		mWeatherErrorMessage = WEATHER_ERROR_MESSAGE;
		mWeatherLoading = false;
	}

	/**
	 * Returns false if the city, the condition or the icon is missing. Null text is replaced with
	 * "" so draw() never passes null to ellipsize(). Loading and error are cleared only when all are
	 * there, and a false return makes the caller set the error state.
	 */
	private boolean handleWeatherSuccess() {
		boolean info = true;

		mCityText = mCurrentCondition.getCityAndState();
		mConditionText = mCurrentCondition.getNwsWeatherName();
		Drawable drawable = this.fetchDrawable(mCurrentCondition.getNwsIconBaseUrl() + mCurrentCondition.getNwsIconName());
		// The icon fetch returns null on failure; the last icon is then kept, so draw() never meets
		// a null icon before the caller sets the error state
		if (drawable != null) {
			mConditionImage = ((BitmapDrawable)drawable).getBitmap();
		}

		if (mCityText == null) {
			info = false;
			mCityText = "";
		}
		if (mConditionText == null) {
			info = false;
			mConditionText = "";
		}
		if (drawable == null) {
			info = false;
		}

		// Clear any error and loading messages
		if (info) {
			mWeatherLoading = false;
			mWeatherError = false;
			mWeatherErrorMessage = "";
		}

		return info;
	}

	/**
	 * Synchronized because it reads and writes drawableMap. The cache has no size limit, so each
	 * distinct icon URL stays cached for the life of this object. Exceptions are swallowed, and
	 * the method then returns null; a body that is no picture is not cached either.
	 */
	private synchronized Drawable fetchDrawable(String urlString) {
		Drawable drawable = null;

		if (urlString != null) {
			if (drawableMap.containsKey(urlString)) {
				drawable = drawableMap.get(urlString);
			} else {
				try {
					final InputStream in = this.fetch(urlString);
					final Drawable fetchedDrawable = Drawable.createFromStream(in, "src");
					in.close();
					if (fetchedDrawable != null) {
						drawableMap.put(urlString, fetchedDrawable);
					}
					drawable = fetchedDrawable;
				} catch (Exception e) {

				}
			}
		}

		return drawable;
	}

	/**
	 * Uses a new client for each request and returns the response body whatever the HTTP status
	 * is.
	 */
	private InputStream fetch(String urlString) throws MalformedURLException, IOException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet request = new HttpGet(urlString);
		HttpResponse response = httpClient.execute(request);
		return response.getEntity().getContent();
	}
}
