package com.elvodex.livewallpaper.balloonsfree;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;

import com.elvodex.livewallpaper.tools.FlurryUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * A Balloon that advertises a seasonal upgrade pack. It will appear
 * at an interval if there are active upsale dates and the pack
 * isn't unlocked yet
 */
public class UpsaleBalloon extends Balloon {

	// Interval between upsale balloon appearances
	private static final long UPSALE_BALLOON_INTERVAL = 24 * 60 * 60 * 1000; // One day in millis
	
	// Set this to true to simulate the current day being March 9
	// Note: This does not affect anything within In-App Billing
	private static final boolean USE_TEST_DATE = false;
	/**
	 * TEST_MONTH counts months from 1 (3 is March). The date checks subtract 1 to match
	 * Calendar.MONTH. With 3/9 only the Easter window matches.
	 */
	private static final int TEST_MONTH = 3;
	private static final int TEST_DAY = 9;

	// Whether the upsale balloon is currently shown
	private boolean enableUpsale = false;
	
	/**
	 * Bitmap filtering is only used for scaled drawing.
	 */
	Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG
			| Paint.FILTER_BITMAP_FLAG);
	
    private Handler handler = new Handler();
	
	public UpsaleBalloon(Context context, ResourceManager rm, Random gen, int id, float offsetFactor) {
		super(context, rm, gen, id, offsetFactor);
		
		// The first appearance waits one full interval, 86,400,000 ms after construction. Until
		// then enableUpsale stays false and nothing is drawn.
		rescheduleUpsaleBalloon();
	}

	@Override
	public void draw(Canvas c, float xoffset) {
		
		if (enableUpsale) {
			// The parallax offset is scaled by offsetFactor and added to every translate below.
			xOffset = offsetFactor*xoffset;
			
	        update(xoffset);
	        
	        if (popping && visible) {
	        	matrix.setTranslate(left+popOffsetX+xOffset, top+popOffsetY);
	        	c.drawBitmap(rm.popBitmaps[theme][popIndex], matrix, null);
	        }
	        else if (visible) {
	            // draw the balloon
	        	matrix.setTranslate(left+xOffset, top);
	        	
	        	if (scale == 1) {
	        		c.drawBitmap(rm.balloonBitmaps[theme][type], matrix, null);
	        	}
	        	else {
	        		// scale the matrix and draw it
	            	matrix.postScale(scale, scale, getCenterX(), getCenterY());
	            	c.drawBitmap(rm.balloonBitmaps[theme][type], matrix, scalePaint);
	        	}
	        }
		}
	}
	
    @Override
    protected void resetTheme() {
    	theme = getCurrentUpsaleTheme();
    	
    	// This means there is no Upsale offering right now
    	if (theme == 0) {
    		enableUpsale = false;
    	}
    	
        resetType();
    }
	
	@Override
	public boolean onTapped(MotionEvent event) {
		
        boolean tapped = enableUpsale && super.onTapped(event);

        // tapped it, so do true effects
        if(tapped) {
        	// A tap opens the popup only when billing is supported and the current theme isn't
        	// unlocked yet. The one-day wait then starts over.
        	if (Prefs.skuSupportsIAB()) {
	        	if (shouldUseUpsaleBalloon()) {
	        		Map<String, String> map = new HashMap<String, String>();
		    		map.put("upsale_type", Balloon.getThemeString(theme));
		    		FlurryUtils.logEvent("upsale_balloon_tapped", map);
	        		
	        		showUpsaleActivity();
	                rescheduleUpsaleBalloon();
	        	}
        	}
        }

        return tapped;
	}
	
    private void rescheduleUpsaleBalloon() {
        // Removing first keeps at most one pending start.
        handler.removeCallbacks(startUpsaleRunnable);
        handler.postDelayed(startUpsaleRunnable, UPSALE_BALLOON_INTERVAL);
    }
    
    Runnable startUpsaleRunnable = new Runnable() {
        @Override
        public void run() {
            // Make sure in-app billing is supported
        	// and that we should show the upsale version
            if (Prefs.skuSupportsIAB()
                    && shouldUseUpsaleBalloon()) {
                enableUpsale = true;
                reset(false);	// change the upsale type
            }
        }
    };
    
    private void showUpsaleActivity() {
		Intent i = new Intent(context, UpsaleActivity.class);
		i.putExtra(context.getResources().getString(R.string.upsale_type_extra), theme);
		// Starting an activity from a context that isn't an Activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

    @Override
    protected void onFinishedPopping() {
    	// we no longer want to show it after it's popped
    	enableUpsale = false;
    }

    /**
     * Whether to show an upsale balloon: there is an upsale theme
     * for the current date that hasn't been unlocked yet.
     */
    private boolean shouldUseUpsaleBalloon() {
    	int upsaleTheme = getCurrentUpsaleTheme();
    	
        if (upsaleTheme != 0
                && !Prefs.isThemeUnlocked(context, upsaleTheme)
                ) {
            return true;
        }
        
        return false;	// We don't want to show an upsale balloon
    }
    
    // 1 = Christmas, 2 = Valentines, 3 = Easter, 0 = no upsale right now
    private int getCurrentUpsaleTheme() {
    	// The windows don't overlap: Jan 1-Feb 14, Feb 15-Apr 8, Nov 1-Dec 25. Apr 9-Oct 31 and
    	// Dec 26-31 return 0.
    	if (isWithinValentinesUpsaleDate()) {
    		return 2;
    	}
    	else if (isWithinEasterUpsaleDate()) {
    	    return 3;
    	}
    	else if (isWithinChristmasUpsaleDate()) {
    		return 1;
    	}
    	
    	return 0;
    }

    // Christmas upsale occurs at the beginning and throughout the month of November
    // and up until December 25th
    private boolean isWithinChristmasUpsaleDate() {
    	Calendar currentCal = Calendar.getInstance();
        int month = currentCal.get(Calendar.MONTH); // 0 to 11 where 0 is January
        int day = currentCal.get(Calendar.DAY_OF_MONTH);
        
        if (USE_TEST_DATE) {
	        month = TEST_MONTH - 1; // change month to match Jan - 0
	        day = TEST_DAY;
        }
        
        // December 25 is still inside the window. December 26 returns false.
        return (month == Calendar.NOVEMBER
        		|| (month == Calendar.DECEMBER && day <= 25)
        		);
    }
    
    // Valentines day upsale occurs from 1st day of January
    // and up until February 14th
    private boolean isWithinValentinesUpsaleDate() {
		Calendar currentCal = Calendar.getInstance();
        int month = currentCal.get(Calendar.MONTH); // 0 to 11 where 0 is January
        int day = currentCal.get(Calendar.DAY_OF_MONTH);
        
        if (USE_TEST_DATE) {
            month = TEST_MONTH - 1; // change month to match Jan - 0
            day = TEST_DAY;
        }
        
        return (month == Calendar.JANUARY
                || (month == Calendar.FEBRUARY && day <= 14)
                );
    }
    
    // Easter upsale occurs after the Valentines upsale ends
    // and up until April 8th
    private boolean isWithinEasterUpsaleDate() {
        Calendar currentCal = Calendar.getInstance();
        int month = currentCal.get(Calendar.MONTH); // 0 to 11 where 0 is January
        int day = currentCal.get(Calendar.DAY_OF_MONTH);
        
        if (USE_TEST_DATE) {
            month = TEST_MONTH - 1; // change month to match Jan - 0
            day = TEST_DAY;
        }
        
        // Together with the other two checks, this makes the window Feb 15 through Apr 8.
        return ((month == Calendar.FEBRUARY && day > 14)
                || month == Calendar.MARCH
                || (month == Calendar.APRIL && day <= 8)
                );
    }

}
