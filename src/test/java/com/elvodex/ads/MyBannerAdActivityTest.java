/*
 * Starts MyBannerAdActivity through Robolectric's full create, start and resume setup and checks
 * that the view it sets as its content is a LinearLayout.
 */
package com.elvodex.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyBannerAdActivityTest {

	@Test
	public void opensOnItsLayout() {
		MyBannerAdActivity activity = Robolectric.buildActivity(MyBannerAdActivity.class).setup().get();
		assertTrue(shadowOf(activity).getContentView() instanceof LinearLayout);
	}
}
