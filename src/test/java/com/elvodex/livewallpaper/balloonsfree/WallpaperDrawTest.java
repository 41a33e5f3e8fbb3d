/*
 * Renders real frames through a WallpaperHost with native graphics and compares single pixels. The
 * first frame after clearSky centres the launcher offset at -240 px. A front balloon and a cloud
 * are then placed by hand, and a second frame is drawn. The sampled pixels must then match the
 * background bitmap and the centre pixels of the balloon and cloud bitmaps of the right type.
 */
package com.elvodex.livewallpaper.balloonsfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperDrawTest {

	/**
	 * The middle pixel serves as a fingerprint of a sprite: a drawn frame matches it only where
	 * the sprite lies opaque and unscaled over that point.
	 */
	static int centrePixel(Bitmap bitmap) {
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	@Test
	public void engineDrawsBackgroundBalloonsAndClouds() throws Exception {
		WallpaperHost host = new WallpaperHost();
		ResourceManager rm = (ResourceManager) host.field("mResManager");
		host.clearSky();
		host.drawFrame();
		Balloon balloon = ((Balloon[]) host.field("mLayer1Balloons"))[0];
		Cloud cloud = ((Cloud[]) host.field("mLayer2Clouds"))[0];
		// The first frame centres the launcher offset: front balloons shift 240 px left.
		balloon.setLeft(240 + 40);
		balloon.setTop(500);
		cloud.setLeft(200);
		cloud.setTop(100);

		host.drawFrame();

		assertTrue(rm.bitmapsLoaded);
		// The bottom-left corner lies away from both placed sprites, so the background must show
		// there unchanged.
		assertEquals(rm.backgroundBitmap.getPixel(5, 795), host.frame.getPixel(5, 795));
		// The balloon's left of 280 plus the offset of -240 puts it at x = 40 on screen.
		int balloonX = 40 + balloon.getWidth() / 2;
		int balloonY = (int) balloon.getTop() + balloon.getHeight() / 2;
		assertEquals(centrePixel(rm.balloonBitmaps[0][balloon.getType()]), host.frame.getPixel(balloonX, balloonY));
		// Clouds shift by 0.85 of the offset, so the cloud at left 200 is drawn at (int)(200 -
		// 204) = -4, and its centre is half its width further right.
		int cloudX = (int) (cloud.getLeft() + 0.85f * -240) + cloud.getWidth() / 2;
		int cloudY = (int) cloud.getTop() + cloud.getHeight() / 2;
		assertEquals(centrePixel(rm.cloudBitmaps[0][cloud.getType()]), host.frame.getPixel(cloudX, cloudY));
	}
}
