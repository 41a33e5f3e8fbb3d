/*
 * Activity that shows a titled description and step-by-step setup instructions for the live
 * wallpaper, with three buttons that each hand off to another screen or close this one. onCreate
 * binds the layout's views, fills the texts, and registers this activity as the click listener for
 * all three buttons. onClick dispatches by view id, logs a FlurryUtils event, starts the chosen
 * screen if there is one, and calls finish. onStart and onStop open and close a FlurryUtils
 * session that matches the activity's visible lifetime.
 */
package com.elvodex.livewallpaper.nook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvodex.livewallpaper.balloonsfree.Prefs;
import com.elvodex.livewallpaper.balloonsfree.R;
import com.elvodex.livewallpaper.tools.FlurryUtils;

public class NookMain extends Activity implements View.OnClickListener {

	private static final String LW_DESCRIPTION_TITLE = "%1$s Live Wallpaper";

	/**
	 * This is HTML markup rendered by Html.fromHtml, so <br/> becomes a line break.
	 */
	private static final String LW_DESCRIPTION_TEXT = ""
			+ "Go to new heights with this live wallpaper. POP the balloons with a tap or watch them rise. Updated graphics with new 3D depth look.<br/>";

	private static final String INSTRUCTIONS_TITLE = "How to select this Live Wallpaper";

	// %1$s is formatted to add the service name
	private static final String INSTRUCTIONS_TEXT = ""
			+ "1. Press the <i>Open Live Wallpapers</i> button below.<br /><br />"
			+ "2. Select the <i>Live Wallpapers</i> tab.<br /><br />"
			+ "3. Select the <i>%1$s</i> live wallpaper icon.<br /><br />"
			+ "4. Select <i>Set Wallpaper</i> to use it as your background.<br /><br /><br />"
			+ "To change settings, select the <i>Configure Wallpaper</i> button on the preview screen or press the <i>Go to Settings</i> button below."
			+ "<br /><br />Enjoy the live wallpaper!<br />";

	private Button openWallpaperMenuButton;
	private Button openThisWallpaperSettingsButton;
	private Button closeButton;

	private TextView descriptionTitleTv;
	private TextView descriptionBodyTv;
	private TextView instructionTitleTv;
	private TextView instructionBodyTv;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nook_main);

		// These ids must exist in nook_main; otherwise findViewById returns null and the
		// setOnClickListener calls below throw NullPointerException.
		openWallpaperMenuButton = (Button) findViewById(R.id.nook_main_open_wallpaper_menu_button);
		openThisWallpaperSettingsButton = (Button) findViewById(R.id.nook_main_open_this_lw_settings_button);
		closeButton = (Button) findViewById(R.id.nook_main_close_button);

		descriptionTitleTv = (TextView) findViewById(R.id.nook_main_description_title);
		descriptionBodyTv = (TextView) findViewById(R.id.nook_main_description_text);
		instructionTitleTv = (TextView) findViewById(R.id.nook_main_instructions_title);
		instructionBodyTv = (TextView) findViewById(R.id.nook_main_instructions_text);

		openWallpaperMenuButton.setOnClickListener(this);
		openThisWallpaperSettingsButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		// The service_name string resource fills the %1$s placeholder in the title.
		descriptionTitleTv
				.setText(String.format(LW_DESCRIPTION_TITLE,
						getString(R.string.service_name)));

		// text with <br> html tags allow line breaks
		descriptionBodyTv.setText(Html.fromHtml(LW_DESCRIPTION_TEXT));

		instructionTitleTv.setText(INSTRUCTIONS_TITLE);

		// Formatting runs before HTML parsing, so the inserted service name ends up inside the <i>
		// tags of step 3.
		instructionBodyTv.setText(Html.fromHtml(String.format(
				INSTRUCTIONS_TEXT, getString(R.string.service_name))));

	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryUtils.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryUtils.onEndSession(this);
	}

	private void openNookWallpaperMenu() {
		Intent startIntent = new Intent();
		// The action string comes from NookUtils; startActivity throws ActivityNotFoundException
		// if no activity handles it.
		startIntent.setAction(NookUtils.getLwChooserAction());
		startActivity(startIntent);
	}

	private void openThisWallpaperSettings() {
		Intent startIntent = new Intent();

		// This is an explicit component: the class named PACKAGE_NAME + ".Prefs" inside the
		// PACKAGE_NAME package.
		startIntent.setClassName(Prefs.PACKAGE_NAME, Prefs.PACKAGE_NAME
				+ ".Prefs");

		startActivity(startIntent);
	}

	@Override
	public void onClick(View v) {
		// Ids not listed here fall through and do nothing. Each branch calls finish after starting
		// its target, so this screen leaves the back stack and Back from the opened screen does
		// not return here.
		switch (v.getId()) {
		case R.id.nook_main_close_button:
			FlurryUtils.logEvent("nook_btn_close");
			finish();
			break;
		case R.id.nook_main_open_this_lw_settings_button:
			FlurryUtils.logEvent("nook_btn_open_wallpaper_settings");
			openThisWallpaperSettings();
			finish();
			break;
		case R.id.nook_main_open_wallpaper_menu_button:
			FlurryUtils.logEvent("nook_btn_open_wallpaper_menu");
			openNookWallpaperMenu();
			finish();
			break;
		}
	}
}
