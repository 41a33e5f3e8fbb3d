/*
 * Drives the settings screens the way the wallpaper picker and a user would. openFromPicker finds
 * the activity named in the wallpaper's metadata. In the free state Prefs forwards straight to
 * SettingsActivity, and after an upgrade purchase it shows its own preference list. Each tap goes
 * through a list row or dialog item and is followed by an idle of the main looper, so posted work
 * and preference listeners run. Results are read back through Prefs getters, started intents and
 * logged events under the tag Prefs.createLogtag builds.
 */
package com.elvodex.livewallpaper.balloonsfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.service.wallpaper.WallpaperService;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elvodex.billing.Consts;
import com.elvodex.billing.ResponseHandler;
import com.elvodex.livewallpaper.balloonsfree.weathertools.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** The wallpaper picker's settings button: the settingsActivity that xml/wallpaper.xml names. */
	private Activity openFromPicker() throws Exception {
		// Queries this package's wallpaper services with metadata, takes the first, and lets
		// WallpaperInfo parse it. The settings class therefore comes from the manifest and XML,
		// not from the test. get(0) throws if no service is declared.
		ResolveInfo service = context.getPackageManager().queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE)
				.setPackage(context.getPackageName()), PackageManager.GET_META_DATA).get(0);
		WallpaperInfo info = new WallpaperInfo(context, service);
		Intent intent = new Intent().setClassName(info.getPackageName(), info.getSettingsActivity());
		// The class is loaded by the name read from the metadata and must be an Activity subclass,
		// or asSubclass throws.
		Activity activity = Robolectric.buildActivity(Class.forName(info.getSettingsActivity()).asSubclass(Activity.class),
				intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private void upgrade() {
		// Reports app_upgrade as purchased. Tests that call this first get the full Prefs screen
		// instead of the forward.
		ResponseHandler.purchaseResponse(context, Consts.PurchaseState.PURCHASED, "app_upgrade", "order-1", 1L, "");
	}

	private static List<String> events() {
		List<String> events = new ArrayList<String>();
		// Collects only the message texts, in log order. The tests check membership, not position.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Prefs.createLogtag("FlurryUtils"))) {
			events.add(item.msg);
		}
		return events;
	}

	/** A user's tap on the row of the preference with this key. */
	private static void tapRow(Activity prefs, String key) {
		// Finds the row by preference key rather than position, so reordering the screen does not
		// break tests. Adapter items that are not Preferences are skipped, and the click passes a
		// null view.
		ListView list = ((Prefs) prefs).getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Preference
					&& key.equals(((Preference) adapter.getItem(i)).getKey())) {
				list.performItemClick(null, i, adapter.getItemId(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no row " + key);
	}

	/** A user's tap on an entry of the list dialog that is open. */
	private static void pick(int index) {
		// Clicks the item at index in the most recent dialog, which must be an AlertDialog or the
		// cast throws.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String nextUrl(Activity activity) {
		// Takes the data of the next started activity as a string. It throws if nothing was
		// started.
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	@Test
	public void freePrefsPassesOnToSettingsActivity() throws Exception {
		Activity prefs = openFromPicker();

		assertTrue(prefs instanceof Prefs);
		// In the free state the screen finishes itself at once, and the activity it started next
		// is SettingsActivity.
		assertTrue(prefs.isFinishing());
		assertEquals(SettingsActivity.class.getName(), shadowOf(prefs).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsActivityButtonsDoWhatTheySay() throws Exception {
		// Reusing the intent Prefs started gives SettingsActivity exactly what the picker path
		// would give it.
		Intent toSettings = shadowOf(openFromPicker()).getNextStartedActivity();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, toSettings).setup().get();
		Button count = (Button) settings.findViewById(R.id.button_count);

		settings.findViewById(R.id.button_set_theme).performClick();
		assertEquals(BackgroundPickerActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Balloons: Low", count.getText().toString());
		// Each click moves the count to the next level, starting from Low: 15 Medium, 25 High, 0
		// None, then 10 Low again, so four clicks come back to the start.
		int[] steps = { 15, 25, 0, 10 };
		String[] names = { "Medium", "High", "None", "Low" };
		for (int i = 0; i < steps.length; i++) {
			count.performClick();
			assertEquals(steps[i], Prefs.getBalloonCount(context));
			assertEquals("Balloons: " + names[i], count.getText().toString());
		}
		// Events are logged as the event name followed by its parameters in braces, here the new
		// level's name.
		assertTrue(events().contains("event: balloon_count {value=High}"));
		settings.findViewById(R.id.button_full_version).performClick();
		// The full-version and more-wallpapers buttons each start an activity, and only its data
		// is checked, not its action.
		assertEquals("market://details?id=" + Prefs.PRO_PACKAGE_NAME, nextUrl(settings));
		settings.findViewById(R.id.button_more_wallpapers).performClick();
		assertEquals(context.getString(R.string.get_more_live_wallpapers_url), nextUrl(settings));
		settings.findViewById(R.id.button_close).performClick();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void fullPrefsShowsScreenAndWeatherSwitchesSubSettings() throws Exception {
		upgrade();
		Activity prefs = openFromPicker();
		Prefs screen = (Prefs) prefs;

		assertFalse(prefs.isFinishing());
		// With the upgrade, Prefs stays open and starts nothing.
		assertNull(shadowOf(prefs).getNextStartedActivity());
		assertEquals("Balloons Free Settings", prefs.getTitle().toString());
		// These keys depend on enable_weather, which starts enabled. One tap on its row turns
		// weather off and disables all of them, and a second tap enables them again.
		String[] sub = { "tap_to_show_text", "use_celsius", "use_location", "zip_only", "refresh_interval", "widget_location" };
		for (String key : sub) {
			assertTrue(screen.findPreference(key).isEnabled());
		}
		tapRow(prefs, "enable_weather");
		assertFalse(Prefs.getEnableWeather(context));
		for (String key : sub) {
			assertFalse(key, screen.findPreference(key).isEnabled());
		}
		assertTrue(events().contains("event: weather {value=disabled}"));
		tapRow(prefs, "enable_weather");
		assertTrue(screen.findPreference("zip_only").isEnabled());

		tapRow(prefs, "choose_theme");
		assertEquals(BackgroundPickerActivity.class.getName(), shadowOf(prefs).getNextStartedActivity().getComponent().getClassName());
		tapRow(prefs, "get_more");
		// The more-wallpapers row starts the same data as the button on SettingsActivity and logs
		// its own event.
		assertEquals(context.getString(R.string.get_more_live_wallpapers_url), nextUrl(prefs));
		assertTrue(events().contains("event: btn_get_more_live_wallpapers_pressed"));
	}

	@Test
	public void zipKeepsFiveDigits() throws Exception {
		upgrade();
		Activity prefs = openFromPicker();
		tapRow(prefs, "zip_only");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText field = ((EditTextPreference) ((Prefs) prefs).findPreference("zip_only")).getEditText();
		assertTrue(field.requestFocus());
		// Opening the zip row shows its dialog with the current value, 75270, selected, so typed
		// text replaces it.
		assertEquals("75270", field.getText().subSequence(field.getSelectionStart(), field.getSelectionEnd()).toString());
		// Characters are committed one at a time through an input connection, as a keyboard sends
		// them. From 1a00b016 only digits are kept and only the first five, so the saved value is
		// 10001.
		InputConnection typing = field.onCreateInputConnection(new EditorInfo());
		for (char c : "1a00b016".toCharArray()) {
			typing.commitText(String.valueOf(c), 1);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("10001", WeatherUtils.getZipOnlyPrefValue());
		assertTrue(events().contains("event: weather_zip_only {value=10001}"));
	}

	@Test
	public void changedListValueReachesWallpaperByName() throws Exception {
		upgrade();
		Activity prefs = openFromPicker();
		tapRow(prefs, "cloud_count");
		// Picking index 0 of cloud_count stores 0 named None, and index 2 of balloon_speed stores
		// 3 named Fast. List index, stored value and name differ, so each is checked.
		pick(0);
		tapRow(prefs, "balloon_speed");
		pick(2);

		assertEquals(0, Prefs.getCloudCount(context));
		assertEquals("None", Prefs.getCloudCountName());
		assertEquals(3, Prefs.getBalloonSpeed(context));
		assertEquals("Fast", Prefs.getBalloonSpeedName());
		assertTrue(events().contains("event: cloud_count {value=None}"));
		assertTrue(events().contains("event: balloon_speed {value=Fast}"));
	}
}
