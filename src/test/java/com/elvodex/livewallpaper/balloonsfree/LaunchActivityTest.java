/*
 * Covers LaunchActivity's two outcomes. When an activity answers the live-wallpaper change action,
 * the launcher starts it for this app's LiveWallpaperService and finishes when any result comes
 * back. When none answers, an error dialog appears and its OK button finishes the launcher. The
 * second case exists only because setUp turns on activity checking.
 */
package com.elvodex.livewallpaper.balloonsfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// A start fails, as on a device, when no activity resolves the intent.
		shadowOf(app).checkActivities(true);
	}

	@Test
	public void asksForThisWallpapersPreviewAndClosesOnResult() {
		ComponentName picker = new ComponentName("com.android.wallpaper.livepicker", "com.android.wallpaper.livepicker.LiveWallpaperChange");
		IntentFilter filter = new IntentFilter(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// An activity with a filter for the change action and the default category makes the
		// launcher's intent resolve, so the start succeeds and no error dialog is shown.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, filter);

		LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Intent asked = shadowOf(launcher).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, asked.getAction());
		assertEquals(new ComponentName(app, LiveWallpaperService.class),
				asked.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		// filterEquals compares action, data, type, component and categories but not extras, so
		// the component extra is compared separately.
		Intent same = LaunchActivity.getLwPickerOrPreviewIntent(app);
		assertTrue(same.filterEquals(asked));
		assertEquals(asked.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT),
				same.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		assertFalse(launcher.isFinishing());

		// The launcher stays open while the picker runs and finishes on any result, here a cancel
		// with no data.
		shadowOf(launcher).receiveResult(asked, Activity.RESULT_CANCELED, null);
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void withoutPickerShowsErrorDialogAndOkCloses() {
		// No picker is registered in this test, so the start fails and the error dialog is the
		// latest one shown.
		LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Problem Loading Live Wallpaper", shadowOf(dialog).getTitle().toString());
		assertFalse(launcher.isFinishing());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets anything the click posted to the main looper run before isFinishing is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(launcher.isFinishing());
	}
}
