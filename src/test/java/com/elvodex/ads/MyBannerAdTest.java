/*
 * Exercises MyBannerAd under Robolectric with native graphics. It checks the loaded flag across
 * requests and failures, where a fully slid-in banner lands on screens of several sizes and
 * densities, and how ad-view listener events are passed on. Ad results arrive through the main
 * looper, so each test idles it with ShadowLooper before checking what a request produced. slidIn
 * writes screen metrics into ResourceManager's static fields before it builds the banner.
 */
package com.elvodex.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.elvodex.livewallpaper.balloonsfree.ResourceManager;
import com.millennialmedia.android.MMAdView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyBannerAdTest {

	/**
	 * Expected ARGB value of the backdrop drawn behind the ad, checked next to AdsTest.AD, which
	 * the ad's own area must hold.
	 */
	static final int BACKDROP = 0xAA000000;

	@Test
	public void loadedFromSecondReturnedAdUntilNextRequestOrFailure() {
		// Idling right after construction shows that building the banner does not mark it loaded;
		// only requestNewAd followed by an idle does. The second request clears the flag at once,
		// before its result is delivered, and MMAdFailed clears it with no idle at all.
		MyBannerAd banner = new MyBannerAd(null);
		ShadowLooper.idleMainLooper();
		assertFalse(banner.adIsLoaded());
		banner.requestNewAd();
		ShadowLooper.idleMainLooper();
		assertTrue(banner.adIsLoaded());
		banner.requestNewAd();
		assertFalse(banner.adIsLoaded());
		ShadowLooper.idleMainLooper();
		assertTrue(banner.adIsLoaded());
		banner.MMAdFailed(null);
		assertFalse(banner.adIsLoaded());
	}

	/** Draws a loaded banner slid fully in on a screen of the given size and density. */
	private static Bitmap slidIn(int width, int height, float scale, boolean preview) {
		ResourceManager.screenWidth = width;
		ResourceManager.screenHeight = height;
		ResourceManager.minDimension = Math.min(width, height);
		ResourceManager.scale = scale;
		// Orientation is derived from the given size: 720x1280 gives portrait, 800x480 landscape,
		// and equal sides landscape.
		ResourceManager.orientation = width < height ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
		MyBannerAd banner = new MyBannerAd(null);
		banner.setIsPreview(preview);
		banner.requestNewAd();
		ShadowLooper.idleMainLooper();
		banner.resetPosition(0, 0);
		banner.update(1);
		// The banner draws onto a fresh ARGB_8888 bitmap whose pixels all start at 0, so any pixel
		// the banner leaves untouched reads 0.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		banner.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void positionFollowsScreenSizeAndOrientation() {
		// Portrait, density 2: 106 px high, rising 106 + 200 + 20 from 10 below the screen.
		Bitmap portrait = slidIn(720, 1280, 2, false);
		// Starting at 1290, 10 below the 1280-pixel screen, and rising 326 puts the ad's top near
		// 964. So 966 and 1068 fall inside its 106 rows, 958 lies in the backdrop band just above
		// it, and 950 is still clear.
		assertEquals(0, portrait.getPixel(10, 950));
		assertEquals(BACKDROP, portrait.getPixel(10, 958));
		assertEquals(AdsTest.AD, portrait.getPixel(10, 966));
		assertEquals(AdsTest.AD, portrait.getPixel(715, 1068));
		// Landscape: centred, as wide as the short side, just above the bottom; the backdrop spans the width.
		Bitmap landscape = slidIn(800, 480, 1, false);
		// Centring 480 pixels in 800 spans x 160 to 640, so 162 and 638 are ad. 150 and 650 lie
		// outside the ad but still on the full-width backdrop, as does row 478 below the ad.
		assertEquals(AdsTest.AD, landscape.getPixel(162, 424));
		assertEquals(AdsTest.AD, landscape.getPixel(638, 473));
		assertEquals(BACKDROP, landscape.getPixel(150, 424));
		assertEquals(BACKDROP, landscape.getPixel(650, 478));
		// Landscape preview rises 100 px more.
		assertEquals(AdsTest.AD, slidIn(800, 480, 1, true).getPixel(162, 324));
	}

	@Test
	public void passesEventsOnToEachListenerAdded() {
		List<String> calls = new ArrayList<>();
		// The proxy records the name of every listener method called except equals, which it
		// answers by identity. Without that, equals would fall through to calls.add and return
		// true for any argument.
		MMAdView.MMAdListener listener = (MMAdView.MMAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { MMAdView.MMAdListener.class }, (proxy, method, args) -> method.getName().equals("equals") ? proxy == args[0] : calls.add(method.getName()));
		MyBannerAd banner = new MyBannerAd(null);
		banner.addAdListener(listener);
		banner.addAdListener(listener);
		banner.addAdListener(null);
		// The listener was added twice, so this failure is recorded twice, and the null listener
		// gets no call and throws nothing. After one removal each later event is recorded once, so
		// removeAdListener drops a single copy.
		banner.MMAdFailed(null);
		banner.removeAdListener(listener);
		banner.MMAdClickedToOverlay(null);
		banner.MMAdOverlayLaunched(null);
		banner.MMAdRequestIsCaching(null);
		banner.MMAdCachingCompleted(null, true);
		// MMAdReturned shows up only after the looper idles, behind everything called directly, so
		// it is delivered through the main looper.
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("MMAdFailed", "MMAdFailed", "MMAdClickedToOverlay", "MMAdOverlayLaunched",
				"MMAdRequestIsCaching", "MMAdCachingCompleted", "MMAdReturned"), calls);
	}
}
