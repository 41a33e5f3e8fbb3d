/*
 * Draws one of two bitmaps depending on a cached sound flag, flips the stored flag on a tap that
 * lands on the button, and places itself from the screen size and weather settings. reset()
 * computes the position and runs on construction, on resetPosition and when weather placement
 * changes. onPreferenceChanged keeps the cached flag in step with the stored one.
 */
package com.elvodex.livewallpaper.balloonsfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.elvodex.livewallpaper.balloonsfree.weathertools.WeatherUtils;

import java.util.Random;

/**
 * On-screen button that turns the pop sound on and off. It sits in the top right corner, or in
 * the bottom right corner while the weather bar is shown in the top half. The ad banner, which
 * slides in at the bottom, only shows in the free version, where weather is off.
 */
public class SoundButton extends Sprite {

	/**
	 * Distance from the screen's right edge, as a share of the shorter screen side.
	 */
	private static final float SIDE_MARGIN_FACTOR = 0.04f;

	/**
	 * Distance from the top or bottom edge, as a share of the screen height; the weather bar uses
	 * the same top offset to stay clear of the status bar.
	 */
	private static final float TOP_BOTTOM_MARGIN_FACTOR = 0.04f;

	/**
	 * Cached copy of the stored setting, read in draw() each frame to pick the bitmap.
	 */
	private boolean soundEnabled;

	public SoundButton(Context context, ResourceManager rm, Random gen) {
		super(context, rm, gen);
		soundEnabled = Prefs.getSoundEnabled();
		reset(true);
	}

	/**
	 * Places the button again for the current screen size.
	 */
	public void resetPosition(float baseLeft, float baseTop) {
		this.baseLeft = baseLeft;
		this.baseTop = baseTop;
		reset(false);
	}

	@Override
	public void reset(boolean fromPrefs) {
		width = rm.btnSoundBitmaps[0].getWidth();
		height = rm.btnSoundBitmaps[0].getHeight();
		// Worked values on a 480 by 800 screen with minDimension 480: the side margin is (int)
		// 19.2 = 19 px and the top or bottom margin is 32 px.
		int sideMargin = (int) (ResourceManager.minDimension * SIDE_MARGIN_FACTOR);
		int topBottomMargin = (int) (ResourceManager.screenHeight * TOP_BOTTOM_MARGIN_FACTOR);
		left = ResourceManager.screenWidth - width - sideMargin;
		// Widget locations numbered up to SCREEN_LOCATION_TOP_MIDDLE move the button to the
		// bottom.
		if (Prefs.getEnableWeather(context)
				&& WeatherUtils.getWidgetLocationInt() <= WeatherUtils.SCREEN_LOCATION_TOP_MIDDLE) {
			top = ResourceManager.screenHeight - height - topBottomMargin;
		} else {
			top = topBottomMargin;
		}
	}

	@Override
	public void draw(Canvas canvas, float xOffset) {
		Bitmap bitmap = soundEnabled ? rm.btnSoundBitmaps[0] : rm.btnSoundBitmaps[1];
		canvas.drawBitmap(bitmap, getLeftX(), getTopY(), null);
	}

	/**
	 * A tap inside the button toggles the sound setting.
	 *
	 * @return true if the tap toggled the sound
	 */
	public boolean handleTouch(MotionEvent event) {
		// Only ACTION_DOWN counts, so the move and up events of the same tap do not toggle it
		// again.
		if (event.getAction() == MotionEvent.ACTION_DOWN && isWithinBounds(event.getX(), event.getY())) {
			// Flips the stored value, not the cached one, so a stale cache cannot turn the tap
			// into a no-op.
			soundEnabled = !Prefs.getSoundEnabled();
			Prefs.setSoundEnabled(soundEnabled);
			return true;
		}
		return false;
	}

	public void onPreferenceChanged(String key) {
		if ("sound_enabled".equals(key)) {
			soundEnabled = Prefs.getSoundEnabled();
		} else if ("enable_weather".equals(key) || "widget_location".equals(key)) {
			// The weather bar moved or came or went
			reset(false);
		}
	}
}
