/*
 * Checks the rules behind the wallpaper without drawing anything. It covers how Prefs turns stored
 * strings into counts and speeds, and which settings the free version fixes until app_upgrade is
 * bought. It also checks where balloons and clouds respawn. Offset tweens and AnimationHelper are
 * tested by setting the static Timing.currentFrameStartTime by hand, which stands in for real time
 * between calls.
 */
package com.elvodex.livewallpaper.balloonsfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elvodex.billing.Consts;
import com.elvodex.billing.ResponseHandler;
import com.elvodex.livewallpaper.tools.Timing;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class WallpaperRulesTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	@Test
	public void balloonCountTakesNumbersOrNamesAndAnyOtherValueAs25() {
		// With nothing stored, the balloon count is 10.
		assertEquals(10, Prefs.getBalloonCount(context));
		String[] saved = { "0", "None", "10", "15", "Medium", "25", "High", "7" };
		// Numbers and names map to counts: "0" and "None" give 0, "Medium" gives 15 and "High"
		// gives 25. An unknown value such as "7" also gives 25.
		int[] counts = { 0, 0, 10, 15, 15, 25, 25, 25 };
		for (int i = 0; i < saved.length; i++) {
			prefs.edit().putString("balloon_count", saved[i]).commit();
			assertEquals(saved[i], counts[i], Prefs.getBalloonCount(context));
		}
	}

	@Test
	public void freeVersionFixesSpeedsCloudsNightAndWeatherUntilUpgraded() {
		prefs.edit().putString("cloud_count", "3").putString("cloud_speed", "3").putString("balloon_speed", "2")
				.putBoolean("night_mode", true).putBoolean("enable_weather", true).commit();
		// In the free version the stored "3" values are ignored: clouds stay at 2 and both speeds
		// at 1, and night mode and weather read as off.
		assertEquals(2, Prefs.getCloudCount(context));
		assertEquals(1, Prefs.getCloudSpeed(context));
		assertEquals(1, Prefs.getBalloonSpeed(context));
		assertFalse(Prefs.getNightModeEnabledPref(context) || Prefs.getEnableWeather(context));

		// After the upgrade purchase, the same stored values are returned as saved.
		ResponseHandler.purchaseResponse(context, Consts.PurchaseState.PURCHASED, "app_upgrade", "order-1", 1L, "");
		assertEquals(3, Prefs.getCloudCount(context));
		assertEquals(3, Prefs.getCloudSpeed(context));
		assertEquals(2, Prefs.getBalloonSpeed(context));
		assertTrue(Prefs.getNightModeEnabledPref(context) && Prefs.getEnableWeather(context));
		prefs.edit().putString("balloon_speed", "Fast").commit();
		// Once upgraded, the balloon speed is parsed as a number, so a name throws
		// NumberFormatException.
		assertThrows(NumberFormatException.class, () -> Prefs.getBalloonSpeed(context));
	}

	@Test
	public void balloonAboveTheTopComesBackBelowAndCloudPastTwoWidthsAtTheLeftEdge() {
		ResourceManager rm = new ResourceManager(context);
		rm.loadResources();
		Balloon balloon = new Balloon(context, rm, new Random(), 0, 1f);
		balloon.speed = 1;
		// With its top at 1 - height, one pixel of the balloon shows. One step at speed 1 takes it
		// exactly to -height, which does not yet respawn it.
		balloon.setTop(1 - balloon.getHeight());
		balloon.update(0);
		assertEquals(-balloon.getHeight(), balloon.getTop(), 0f);
		balloon.update(0);
		// The next step goes past -height, and the balloon is respawned at a top between 800 and
		// 900, below the screen.
		assertTrue(balloon.getTop() >= 800 && balloon.getTop() < 900);

		Cloud cloud = new Cloud(context, rm, new Random(), 0, 1f);
		cloud.speed = 1;
		// A step from 959 reaches 960, two 480 px widths, which is still kept. The step after it
		// wraps the cloud to -width, just off the left edge.
		cloud.setLeft(959);
		cloud.update(0);
		assertEquals(960, cloud.getLeft(), 0f);
		cloud.update(0);
		assertEquals(-cloud.getWidth(), cloud.getLeft(), 0f);
	}

	@Test
	public void offsetsSnapFirstThenTweenWithDecelerationToTheTarget() {
		Timing.currentFrameStartTime = 1000;
		OffsetsChangedHelper helper = new OffsetsChangedHelper(false);
		// The first offset change jumps straight to 0.25 without a tween.
		helper.onOffsetsChanged(0.25f, 0.5f, 0.25f, 0f, 0, 0);
		assertTrue(helper.offsetsChanged());
		assertEquals(0.25f, helper.getCurrentOffsetX(), 0f);

		helper.onOffsetsChanged(1f, 0.5f, 0.25f, 0f, 0, 0);
		// The tween from 0.25 to 1 began at 1000, so at 1750 it is halfway through, at 0.25 +
		// 0.875 * 0.75 = 0.90625.
		Timing.currentFrameStartTime = 1750;
		assertTrue(helper.offsetsChanged());
		// Halfway through 1.5 s the decelerating tween (factor 1.5) has covered 1 - 0.5^3 of the way.
		assertEquals(0.25f + 0.875f * 0.75f, helper.getCurrentOffsetX(), 1e-5f);
		Timing.currentFrameStartTime = 2500;
		// At 2500, 1.5 s have passed: the tween is over and the offset rests at the target.
		assertFalse(helper.offsetsChanged());
		assertEquals(1f, helper.getCurrentOffsetX(), 0f);
	}

	@Test
	public void animationRunsItsDurationRestartsOnlyWhenForcedAndUsesTheEdgeInterpolator() {
		AnimationHelper animation = new AnimationHelper();
		animation.setDuration(1000);
		animation.setEdgeInterpolator(AnimationHelper.I_DECELERATE);
		Timing.currentFrameStartTime = 0;
		animation.start();
		Timing.currentFrameStartTime = 250;
		// A start without force while the animation is running keeps the original start time. At
		// 250 it is therefore a quarter through, with value 0.25.
		animation.start();
		animation.update();
		assertEquals(0.25f, animation.getValue(), 1e-6f);
		// A forced start restarts from 250, so at 750 half the duration has passed. The edge
		// interpolator maps that to 0.75.
		animation.start(true);
		Timing.currentFrameStartTime = 750;
		animation.setInterpolatorType(AnimationHelper.ITYPE_EDGE);
		animation.update();
		assertEquals(0.75f, animation.getValue(), 1e-6f);
		// At 1250 the full 1000 ms since the restart have passed, so the animation stops.
		Timing.currentFrameStartTime = 1250;
		animation.update();
		assertFalse(animation.isRunning());
		// The finished animation keeps its end value.
		assertEquals(1f, animation.getValue(), 0f);
	}
}
