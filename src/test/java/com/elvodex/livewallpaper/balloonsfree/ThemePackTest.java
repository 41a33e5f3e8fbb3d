/*
 * Tests theme packs through the picker, the upsale popup, the wallpaper's upsale balloon and the
 * lock rules in Prefs. A purchase is simulated by calling ResponseHandler.purchaseResponse with
 * the pack's item id. Asking the store shows only as work left pending on the main looper.
 * WallpaperHost supplies a wallpaper engine whose private fields are read with field(), so a drawn
 * frame shows whether a chosen theme or a dated upsale reached it. Expected upsale themes depend
 * on today's date, so some branches only run at certain times of year.
 */
package com.elvodex.livewallpaper.balloonsfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;

import com.elvodex.billing.Consts;
import com.elvodex.billing.InAppUtils;
import com.elvodex.billing.ResponseHandler;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemePackTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The store's report of a purchase, as billing delivers it. */
	private void purchase(int pack) {
		// InAppUtils.getItemId maps the pack number to its store item, and idling delivers
		// whatever the report posts.
		ResponseHandler.purchaseResponse(context, Consts.PurchaseState.PURCHASED, InAppUtils.getItemId(pack), "order-1", 0, "");
		idle();
	}

	/** Opens the theme picker, lets billing answer, and picks the gallery item at position. */
	private BackgroundPickerActivity pick(int position) {
		BackgroundPickerActivity picker = Robolectric.setupActivity(BackgroundPickerActivity.class);
		idle();
		((Gallery) picker.findViewById(R.id.gallery)).performItemClick(null, position, position);
		return picker;
	}

	private int savedTheme() {
		// -1 means no theme has been saved yet.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", -1);
	}

	/** The sale windows: Valentines Jan 1-Feb 14, Easter Feb 15-Apr 8, Christmas Nov 1-Dec 25. */
	private static int expectedUpsaleTheme() {
		// Reads today in the default time zone, so TimeZone.setDefault moves this result too.
		Calendar c = Calendar.getInstance();
		int month = c.get(Calendar.MONTH), day = c.get(Calendar.DAY_OF_MONTH);
		// && binds tighter than ||, so the day limit applies only to February. Later February days
		// fall through to the next line and give 3, and any day outside the three windows gives 0.
		if (month == Calendar.JANUARY || month == Calendar.FEBRUARY && day <= 14) return 2;
		if (month == Calendar.FEBRUARY || month == Calendar.MARCH || month == Calendar.APRIL && day <= 8) return 3;
		if (month == Calendar.NOVEMBER || month == Calendar.DECEMBER && day <= 25) return 1;
		return 0;
	}

	@Test
	public void pickingFreeThemeSetsItAndWallpaperReloadsBackground() throws Exception {
		WallpaperHost host = new WallpaperHost();
		ResourceManager rm = (ResourceManager) host.field("mResManager");
		host.drawFrame();
		// A frame is drawn first to capture the current background bitmap. Afterwards only a
		// different object is required, not different content.
		Object background = rm.backgroundBitmap;

		BackgroundPickerActivity picker = pick(0);
		picker.findViewById(R.id.button_select).performClick();
		host.drawFrame();

		assertEquals(0, savedTheme());
		assertTrue(picker.isFinishing());
		assertNotSame(background, rm.backgroundBitmap);
	}

	@Test
	public void lockedPackAsksStoreAndStaysLockedWhenUnpaid() {
		// Position 1 is a locked pack, so its preview is shown and the button offers to get it.
		BackgroundPickerActivity picker = pick(1);
		ImageView preview = picker.findViewById(R.id.image_view);
		assertEquals(R.drawable.christmas_theme_preview, shadowOf(preview.getDrawable()).getCreatedFromResId());
		Button button = picker.findViewById(R.id.button_select);
		assertEquals("Get Theme", button.getText().toString());

		button.performClick();
		// A pending looper task right after the click is the only sign the store was asked. Idling
		// runs it, and since no purchase is reported the pack stays locked and nothing is saved.
		assertFalse("the store was asked", shadowOf(Looper.getMainLooper()).isIdle());
		idle();

		assertFalse(Prefs.isChristmasPackUnlocked(context));
		assertEquals(-1, savedTheme());
		assertFalse(picker.isFinishing());
	}

	@Test
	public void reportedPurchaseUnlocksPackAndSetsTheme() {
		BackgroundPickerActivity picker = pick(3);
		// The purchase is reported while the picker is open on that pack. The report alone unlocks
		// the pack, saves it as the theme and closes the picker.
		purchase(3);

		assertTrue(Prefs.isEasterPackUnlocked(context));
		assertEquals(3, Prefs.getTheme(context));
		assertTrue(picker.isFinishing());
	}

	private UpsaleActivity upsale(int theme) {
		// The theme number travels in the extra whose name is the upsale_type_extra string.
		Intent intent = new Intent(context, UpsaleActivity.class).putExtra(context.getString(R.string.upsale_type_extra), theme);
		UpsaleActivity activity = Robolectric.buildActivity(UpsaleActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	@Test
	public void upsaleCancelCloses() {
		UpsaleActivity activity = upsale(1);
		activity.findViewById(R.id.button_cancel).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void upsaleBuyAsksStoreAndPurchaseOfItsPackSetsThemeAndCloses() {
		UpsaleActivity activity = upsale(2);
		activity.findViewById(R.id.button_buy).performClick();
		assertFalse("the store was asked", shadowOf(Looper.getMainLooper()).isIdle());
		idle();
		assertFalse(activity.isFinishing());

		// A purchase of another pack leaves the popup open. Only the pack it was opened for closes
		// it and becomes the theme.
		purchase(1); // another pack leaves the popup open
		assertFalse(activity.isFinishing());
		purchase(2);

		assertEquals(2, Prefs.getTheme(context));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void upsaleBalloonRisesAfterADayAndOpensUpsaleWhenTapped() throws Exception {
		WallpaperHost host = new WallpaperHost();
		UpsaleBalloon balloon = (UpsaleBalloon) host.field("mUpsaleBalloon");
		ResourceManager rm = (ResourceManager) host.field("mResManager");
		// Before it rises, a tap where it waits unseen opens nothing.
		host.tap(balloon.getLeft() + balloon.getWidth() / 2, balloon.getTop() + balloon.getHeight() / 2);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Advancing the looper by a day lets the balloon's delayed rise happen. The balloon is
		// then drawn, moved to a known place and drawn again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
		host.drawFrame();
		balloon.setLeft(300);
		balloon.setTop(400);
		host.drawFrame();
		// The hit point adds xOffset to the left edge, matching where the balloon was drawn in
		// that frame.
		int x = (int) (balloon.getLeft() + balloon.xOffset) + balloon.getWidth() / 2;
		int y = (int) balloon.getTop() + balloon.getHeight() / 2;
		int expected = expectedUpsaleTheme();
		// Outside every sale window there is nothing to compare and the tap must start nothing.
		// Inside one, the frame's pixel must match the centre pixel of that theme's balloon bitmap
		// for this balloon's type.
		if (expected != 0) {
			assertEquals(WallpaperDrawTest.centrePixel(rm.balloonBitmaps[expected][balloon.getType()]), host.frame.getPixel(x, y));
		}

		host.tap(x, y);

		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (expected == 0) {
			assertNull(started);
		} else {
			assertEquals(UpsaleActivity.class.getName(), started.getComponent().getClassName());
			assertEquals(expected, started.getIntExtra(context.getString(R.string.upsale_type_extra), 0));
		}
	}

	// ===========================================================
	// Rules
	// ===========================================================

	@Test
	public void themeLockRules() {
		assertTrue(Prefs.isThemeUnlocked(context, 0));
		// Setting a locked theme is ignored, so the saved theme stays 0.
		Prefs.setTheme(context, 1); // locked: ignored
		assertEquals(0, Prefs.getTheme(context));
		assertFalse(Prefs.areAnyUpgradesUnlocked(context));

		purchase(1);
		purchase(2);
		Prefs.setTheme(context, 1);
		assertEquals(1, Prefs.getTheme(context));
		assertTrue(Prefs.areAnyUpgradesUnlocked(context));
		assertFalse(Prefs.isThemeUnlocked(context, 3));
		assertFalse(Prefs.areAllUpgradesUnlocked(context));
		purchase(3);
		assertTrue(Prefs.areAllUpgradesUnlocked(context));

		// A refund of pack 2 locks only that pack, and pack 1 stays unlocked.
		ResponseHandler.purchaseResponse(context, Consts.PurchaseState.REFUNDED, InAppUtils.getItemId(2), "order-1", 0, "");
		assertFalse(Prefs.isThemeUnlocked(context, 2));
		assertTrue(Prefs.isThemeUnlocked(context, 1));
	}

	@Test
	public void upsaleWindowsFollowTheDateWhileThePackIsLocked() throws Exception {
		UpsaleBalloon balloon = (UpsaleBalloon) new WallpaperHost().field("mUpsaleBalloon");
		Method current = UpsaleBalloon.class.getDeclaredMethod("getCurrentUpsaleTheme");
		Method should = UpsaleBalloon.class.getDeclaredMethod("shouldUseUpsaleBalloon");
		current.setAccessible(true);
		should.setAccessible(true);
		// The default zone is saved here and restored in finally, so shifted zones do not leak
		// into other tests.
		TimeZone zone = TimeZone.getDefault();
		try {
			// Shifting the zone moves "today" up to 24 days either way.
			for (int days = -24; days <= 24; days++) {
				// Offsets are whole days in milliseconds; days = -24 gives -2073600000. The bound
				// of 24 keeps days * 86400000 within int range, since 25 days would be 2160000000
				// and overflow.
				TimeZone.setDefault(new SimpleTimeZone(days * 86400000, "shifted"));
				assertEquals("day " + days, expectedUpsaleTheme(), current.invoke(balloon));
				assertEquals(expectedUpsaleTheme() != 0, should.invoke(balloon));
			}
			// Once all three packs are bought, the balloon is not used whatever the date.
			purchase(1);
			purchase(2);
			purchase(3);
			assertFalse((Boolean) should.invoke(balloon));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
