/*
 * Drives the engine end to end through WallpaperHost: taps, launcher offsets and preference
 * changes, with the effects checked in drawn pixels, the shadowed vibrator and the shadowed media
 * player. Each test starts from host(), which leaves an empty sky and the offset at -240. place()
 * then puts a motionless front balloon at chosen screen coordinates. Helpers read private engine
 * and SoundManager state by reflection.
 */
package com.elvodex.livewallpaper.balloonsfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.elvodex.billing.Consts;
import com.elvodex.billing.InAppUtils;
import com.elvodex.billing.ResponseHandler;
import com.elvodex.livewallpaper.sound_handler.SoundManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperEngineTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** A host whose first frame is drawn (offset centred: front balloons shift 240 px left) on an empty sky. */
	private WallpaperHost host(boolean preview) throws Exception {
		WallpaperHost host = new WallpaperHost(preview);
		host.clearSky();
		host.drawFrame();
		return host;
	}

	/** Puts a front balloon, held still, at (x, y) on screen while the offset is -240. */
	private Balloon place(WallpaperHost host, int index, int x, int y) throws Exception {
		Balloon balloon = ((Balloon[]) host.field("mLayer1Balloons"))[index];
		// With speed 0 the balloon stays at the same spot over the later frames, so pixel checks
		// can aim at it.
		balloon.speed = 0;
		// Adding 240 cancels the -240 offset, so the balloon appears at screen x.
		balloon.setLeft(x + 240);
		balloon.setTop(y);
		return balloon;
	}

	private ShadowMediaPlayer player() throws Exception {
		Field field = SoundManager.class.getDeclaredField("mMediaPlayer");
		field.setAccessible(true);
		// The player is a static field, so it is read with a null target object.
		return shadowOf((MediaPlayer) field.get(null));
	}

	private boolean vibrated() {
		// Robolectric's shadow vibrator reports whether a vibration is currently running.
		return shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
	}

	private float xOffset(WallpaperHost host) throws Exception {
		// mXOffset is the engine's current horizontal offset in pixels, -240 after the first
		// frame.
		Field field = host.engine.getClass().getDeclaredField("mXOffset");
		field.setAccessible(true);
		return field.getFloat(host.engine);
	}

	@Test
	public void tappedBalloonPopsWithSoundAndComesBackFromBelow() throws Exception {
		WallpaperHost host = host(false);
		Balloon balloon = place(host, 0, 40, 400);
		host.drawFrame();

		// A tap on empty sky must neither pop anything nor vibrate.
		host.tap(300, 600);
		assertFalse(balloon.popping || vibrated());

		// A tap at the balloon's centre hits it.
		host.tap(40 + balloon.getWidth() / 2, 400 + balloon.getHeight() / 2);
		assertTrue(balloon.popping && vibrated());
		// The pop sound must have started on SoundManager's player, with the first pop resource as
		// its source.
		assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
		assertEquals(DataSource.toDataSource(context, Uri.parse("android.resource://" + context.getPackageName()
				+ "/" + R.raw.balloon_pop_01)), player().getDataSource());

		// The frame after the tap shows pop frame 1, drawn at the balloon's position shifted by
		// popOffsetX and popOffsetY.
		host.drawFrame();
		Bitmap pop = ((ResourceManager) host.field("mResManager")).popBitmaps[0][1];
		assertEquals(WallpaperDrawTest.centrePixel(pop), host.frame.getPixel(40 + balloon.popOffsetX + pop.getWidth() / 2,
				400 + balloon.popOffsetY + pop.getHeight() / 2));
		// Four more frames end the pop. The balloon is then respawned at or below the bottom edge,
		// and the next frame moves it up.
		for (int i = 0; i < 4; i++) host.drawFrame();
		assertFalse(balloon.popping);
		float top = balloon.getTop();
		assertTrue(top >= WallpaperHost.HEIGHT);
		host.drawFrame();
		assertTrue(balloon.getTop() < top);
	}

	@Test
	public void offsetChangeMovesTheLayersButNotInPreview() throws Exception {
		// The same steps run once as the home screen and once as a preview.
		for (boolean preview : new boolean[] { false, true }) {
			WallpaperHost host = host(preview);
			Balloon balloon = place(host, 0, 40, 400);
			Cloud cloud = ((Cloud[]) host.field("mLayer2Clouds"))[0];
			cloud.speed = 0;
			cloud.setLeft(300);
			cloud.setTop(100);

			// The tween runs 1.5 s; each frame places the layers by the time of the frame before.
			host.engine.onOffsetsChanged(0f, 0.5f, 0.25f, 0f, 0, 0);
			// After 500 ms of the 1.5 s tween, two frames are drawn so that the second one places
			// the layers by the first one's time.
			Thread.sleep(500);
			host.drawFrame();
			host.drawFrame();
			float midway = xOffset(host);
			// About 1.2 s more of frames brings the total past the 1.5 s of the tween.
			for (long end = System.currentTimeMillis() + 1200; System.currentTimeMillis() < end; Thread.sleep(20)) {
				host.drawFrame();
			}
			float x = xOffset(host);
			if (preview) {
				// A preview ignores offset changes, so the offset stays at -240.
				assertEquals(-240f, midway, 0f);
				assertEquals(-240f, x, 0f);
				continue;
			}
			// Midway the offset lies strictly between the start and the target.
			assertTrue(midway > -240 && midway < -1);
			// 5 px of tolerance absorbs timing jitter near the end of the tween.
			assertEquals(0f, x, 5f);
			ResourceManager rm = (ResourceManager) host.field("mResManager");
			// The balloon is drawn at its left plus the offset and the cloud at 300 plus 0.85 of
			// it, so both sprites follow the new offset.
			assertEquals(WallpaperDrawTest.centrePixel(rm.balloonBitmaps[0][balloon.getType()]), host.frame.getPixel(
					(int) (balloon.getLeft() + x) + balloon.getWidth() / 2, 400 + balloon.getHeight() / 2));
			assertEquals(WallpaperDrawTest.centrePixel(rm.cloudBitmaps[0][cloud.getType()]), host.frame.getPixel(
					(int) (300 + 0.85f * x) + cloud.getWidth() / 2, 100 + cloud.getHeight() / 2));
		}
	}

	@Test
	public void changedSettingsReachTheRunningEngine() throws Exception {
		WallpaperHost host = host(false);
		ResourceManager rm = (ResourceManager) host.field("mResManager");
		// Only the first "Low" = 10 balloons of a layer are drawn.
		Balloon eleventh = place(host, 12, 40, 400);
		// Index 12 lies past the default count of 10, so nothing of it is drawn and the background
		// shows at its centre.
		int at = 400 + eleventh.getHeight() / 2;
		host.drawFrame();
		int sky = host.frame.getPixel(100, 200);
		assertEquals(rm.backgroundBitmap.getPixel(40 + eleventh.getWidth() / 2, at), host.frame.getPixel(40 + eleventh.getWidth() / 2, at));
		// "Medium" counts 15 balloons, which includes index 12. The running engine picks up the
		// change on the next frame, without a restart.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("balloon_count", "Medium").commit();
		host.drawFrame();
		assertEquals(WallpaperDrawTest.centrePixel(rm.balloonBitmaps[0][eleventh.getType()]), host.frame.getPixel(40 + eleventh.getWidth() / 2, at));

		// A purchase of item 1 is recorded before the Christmas theme is chosen.
		ResponseHandler.purchaseResponse(context, Consts.PurchaseState.PURCHASED, InAppUtils.getItemId(1), "order-1", 1L, "");
		Prefs.setTheme(context, Balloon.THEME_CHRISTMAS);
		host.drawFrame();
		int christmas = host.frame.getPixel(100, 200);
		assertNotEquals(sky, christmas);
		// The new background is loaded into rm.backgroundBitmap and drawn.
		assertEquals(rm.backgroundBitmap.getPixel(100, 200), christmas);
		// Balloons already in the sky take on the new theme too.
		assertEquals(Balloon.THEME_CHRISTMAS, eleventh.theme);

		// Night mode is for the full version only.
		ResponseHandler.purchaseResponse(context, Consts.PurchaseState.PURCHASED, "app_upgrade", "order-2", 2L, "");
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("night_mode", true).commit();
		host.drawFrame();
		int night = host.frame.getPixel(100, 200);
		// With the full version bought, night mode replaces the Christmas background in the next
		// frame.
		assertNotEquals(christmas, night);
		assertEquals(rm.backgroundBitmap.getPixel(100, 200), night);
	}

	@Test
	public void soundButtonTurnsSoundOff() throws Exception {
		WallpaperHost host = host(false);
		ResourceManager rm = (ResourceManager) host.field("mResManager");
		SoundButton button = (SoundButton) host.field("mSoundButton");
		int x = (int) button.getCenterX(), y = (int) button.getCenterY();
		// The button starts out showing sound-on, the first of its two bitmaps.
		assertEquals(WallpaperDrawTest.centrePixel(rm.btnSoundBitmaps[0]), host.frame.getPixel(x, y));

		host.tap(x, y);
		host.drawFrame();
		assertFalse(Prefs.getSoundEnabled());
		assertEquals(WallpaperDrawTest.centrePixel(rm.btnSoundBitmaps[1]), host.frame.getPixel(x, y));
		// The two button bitmaps differ at the centre, so the checks before can tell the states
		// apart.
		assertNotEquals(WallpaperDrawTest.centrePixel(rm.btnSoundBitmaps[0]), WallpaperDrawTest.centrePixel(rm.btnSoundBitmaps[1]));

		Balloon balloon = place(host, 0, 40, 400);
		host.drawFrame();
		host.tap(40 + balloon.getWidth() / 2, 400 + balloon.getHeight() / 2);
		assertTrue(balloon.popping);
		// With sound off a pop still happens, but the player is not started.
		assertNotEquals(ShadowMediaPlayer.State.STARTED, player().getState());
	}
}
