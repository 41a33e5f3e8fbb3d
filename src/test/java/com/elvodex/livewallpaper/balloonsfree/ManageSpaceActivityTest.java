/*
 * Checks ManageSpaceActivity's confirmation dialog. OK deletes the app's databases, files and
 * shared-preference files and empties the default preferences. The negative button or a cancel
 * leaves them all in place, and every answer finishes the activity. createData puts one item of
 * each kind in place first, and answer drives the dialog and the main looper.
 */
package com.elvodex.livewallpaper.balloonsfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ManageSpaceActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private void createData() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("zip_only", "10001").commit();
		app.openFileOutput("saved.txt", 0).close();
		SQLiteDatabase db = app.openOrCreateDatabase("data.db", 0, null);
		db.execSQL("CREATE TABLE t (v TEXT)");
		db.close();
	}

	private ManageSpaceActivity answer(int button) {
		ManageSpaceActivity activity = Robolectric.buildActivity(ManageSpaceActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// A button of 0 means cancel the dialog as the back key would. The dialog button constants
		// are negative, so 0 never collides with one.
		if (button == 0)
			dialog.cancel();
		else
			dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		return activity;
	}

	private String[] prefFiles() {
		// Preference files are listed from the shared_prefs directory beside the files directory.
		// list() returns null when that directory does not exist, which counts as no files.
		String[] names = new File(app.getFilesDir().getParentFile(), "shared_prefs").list();
		return names == null ? new String[0] : names;
	}

	@Test
	public void okDeletesPrefsFilesAndDatabases() throws Exception {
		createData();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, app.databaseList().length);
		assertEquals(0, app.fileList().length);
		assertEquals(0, prefFiles().length);
		// Besides the files being gone, the in-memory default preferences must also read as empty.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getAll().isEmpty());
	}

	@Test
	public void cancelOrBackLeavesThem() throws Exception {
		createData();
		// Both answers run on the same data in one test, so the first must leave everything in
		// place for the second to check.
		for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, 0 }) {
			answer(button);
			assertTrue(app.getDatabasePath("data.db").exists());
			assertTrue(new File(app.getFilesDir(), "saved.txt").exists());
			assertEquals("10001", PreferenceManager.getDefaultSharedPreferences(app).getString("zip_only", null));
			assertTrue(prefFiles().length > 0);
		}
	}
}
