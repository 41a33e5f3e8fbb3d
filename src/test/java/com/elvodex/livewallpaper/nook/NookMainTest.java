/*
 * Checks NookMain's three buttons under Robolectric: every click finishes the activity, and the
 * test reads which activity, if any, that click started.
 */
package com.elvodex.livewallpaper.nook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;

import com.elvodex.livewallpaper.balloonsfree.Prefs;
import com.elvodex.livewallpaper.balloonsfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NookMainTest {

	/**
	 * Builds a fresh, fully set-up activity for each click, because the one clicked before is
	 * already finishing; gives the started intent, or null if none.
	 */
	private Intent click(int button) {
		NookMain nook = Robolectric.buildActivity(NookMain.class).setup().get();
		nook.findViewById(button).performClick();
		assertTrue(nook.isFinishing());
		return shadowOf(nook).getNextStartedActivity();
	}

	@Test
	public void buttonsStartWhatTheyName() {
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, click(R.id.nook_main_open_wallpaper_menu_button).getAction());
		assertEquals(Prefs.class.getName(), click(R.id.nook_main_open_this_lw_settings_button).getComponent().getClassName());
		// Close only finishes, so no activity is started.
		assertNull(click(R.id.nook_main_close_button));
	}
}
