/*
 * Checks Timing's shared static frame state: how the draw delay follows the gap between frames,
 * and which frames it sets aside.
 */
package com.elvodex.livewallpaper.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimingTest {

	@Test
	public void drawDelayScalesTheFrameGapExceptFirstLongOrSlowFrames() {
		Timing timing = new Timing();
		// Puts the frame start 150 ms back, so the first update sees a slow frame.
		Timing.currentFrameStartTime -= 150;
		timing.update();
		assertTrue(Timing.RUN_SLOW);
		assertEquals(1f, Timing.getDrawDelay(), 0f);
		assertEquals(0f, Timing.getDrawDelay(false), 0f);

		timing.update();
		assertFalse(Timing.RUN_SLOW);
		Timing.currentFrameStartTime += 40;
		timing.setDrawDelay();
		// A 40 ms gap gives 0.4, so the gap is divided by 100 ms.
		assertEquals(0.4f, Timing.getDrawDelay(), 1e-6f);
		Timing.currentFrameStartTime += 501;
		// A 501 ms gap gives 0, not 5.01.
		timing.setDrawDelay();
		assertEquals(0f, Timing.getDrawDelay(), 0f);
	}
}
