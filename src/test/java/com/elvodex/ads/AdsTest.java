/*
 * Robolectric tests of the ad flow on a 480 by 800 dp mdpi screen with native graphics, so drawn
 * pixels can be read back and compared with the ad colour. Each test starts a local
 * NwsStandInServer and reaches it through the HTTP proxy properties, which are cleared after the
 * test. Tests start a WallpaperHost, idle the main looper so posted ad answers arrive, and draw
 * frames while advancing the shadow clock.
 */
package com.elvodex.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;

import com.elvodex.billing.Consts;
import com.elvodex.billing.ResponseHandler;
import com.elvodex.livewallpaper.balloonsfree.Balloon;
import com.elvodex.livewallpaper.balloonsfree.WallpaperHost;

import gov.weather.standin.NwsStandInServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsTest {

	/** The placeholder ad's colour. */
	static final int AD = Color.rgb(255, 200, 40);

	private NwsStandInServer nws;

	/** The weather bar's feeds go to the loopback stand-in. */
	@Before
	public void pointWeatherAtStandIn() throws Exception {
		nws = NwsStandInServer.start();
		// Plain HTTP connections honour these system properties, so the weather feeds reach the
		// local server instead of the network.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(nws.getPort()));
	}

	@After
	public void stopStandIn() {
		// Cleared so the proxy setting does not carry into later tests.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		nws.stop();
	}

	/** Starts the free wallpaper, lets the ad stand-in answer and draws the first frame. */
	private static WallpaperHost startAndDraw() throws Exception {
		WallpaperHost host = new WallpaperHost();
		// Runs the callbacks posted during start-up, including the ad's answer.
		ShadowLooper.idleMainLooper();
		host.clearSky();
		host.drawFrame();
		return host;
	}

	@Test
	public void freeWallpaperSlidesInBannerThatTakesItsTap() throws Exception {
		WallpaperHost host = startAndDraw();
		// On the first frame the slide has just begun, so the banner area holds no ad colour yet.
		assertNotEquals(AD, host.frame.getPixel(10, 650));
		// One second equals SLIDE_IN_MILLIS, so the next frame draws the banner fully in.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		host.drawFrame();
		// Slid in: 53 px high, 100 px + padding above the bottom.
		assertEquals(AD, host.frame.getPixel(10, 645));
		assertEquals(AD, host.frame.getPixel(470, 692));

		// A front balloon behind the banner (the launcher offset shifts it 240 px left).
		Balloon balloon = ((Balloon[]) host.field("mLayer1Balloons"))[0];
		balloon.setLeft(240);
		balloon.setTop(640);
		// The tap lands on both the banner and the balloon. The toast shows that the banner took
		// it, and onTapped shows the balloon would have.
		host.tap(5, 660);
		assertEquals("Ad", ShadowToast.getTextOfLatestToast());
		assertTrue(balloon.onTapped(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 660, 0)));
	}

	@Test
	public void upgradedInstallShowsNoBanner() throws Exception {
		// Records the upgrade before the wallpaper starts; the test expects no ad colour even
		// after a full slide-in time.
		ResponseHandler.purchaseResponse(RuntimeEnvironment.getApplication(), Consts.PurchaseState.PURCHASED,
				"app_upgrade", "order-1", System.currentTimeMillis(), "");
		WallpaperHost host = startAndDraw();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		host.drawFrame();
		assertNotEquals(AD, host.frame.getPixel(10, 645));
	}

	@Test
	public void previewShowsInterstitialOnlyWhenDelayReached() throws Exception {
		// Two preview runs in a row: the toast count stays at 1 because the first run's
		// interstitial starts the 24-hour wait.
		for (int i = 0; i < 2; i++) {
			WallpaperHost host = new WallpaperHost(true);
			host.startDrawing();
			ShadowLooper.idleMainLooper();
			host.stop();
			// The first shows one; the second, started at once, is within the delay.
			assertEquals(1, ShadowToast.shownToastCount());
		}
	}

	@Test
	public void interstitialForActivityShowsTheAdItAskedFor() {
		Activity activity = Robolectric.buildActivity(MyBannerAdActivity.class).setup().get();
		new MyInterstitialAd(activity);
		assertNull(ShadowDialog.getLatestDialog());
		// The dialog appears only once the looper runs the ad's posted answer.
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
