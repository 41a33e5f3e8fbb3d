/*
 * Wires five buttons of the settings layout to one click handler that dispatches on view id. The
 * balloon-count button cycles the stored count and relabels itself, two buttons open market or web
 * links, the theme button opens BackgroundPickerActivity, and close finishes the activity. An
 * analytics session starts in onStart and ends in onStop, so the two calls stay paired.
 */
package com.elvodex.livewallpaper.balloonsfree;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.elvodex.livewallpaper.tools.FlurryUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings screen of the free version: theme picker, balloon count, and links to the full
 * version and to more wallpapers.
 */
public class SettingsActivity extends Activity implements View.OnClickListener {

	private Button setThemeButton;
	private Button countButton;
	private Button fullVersionButton;
	private Button moreWallpapersButton;
	private Button closeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity_layout);

		setThemeButton = (Button) findViewById(R.id.button_set_theme);
		countButton = (Button) findViewById(R.id.button_count);
		fullVersionButton = (Button) findViewById(R.id.button_full_version);
		moreWallpapersButton = (Button) findViewById(R.id.button_more_wallpapers);
		closeButton = (Button) findViewById(R.id.button_close);

		setThemeButton.setOnClickListener(this);
		countButton.setOnClickListener(this);
		fullVersionButton.setOnClickListener(this);
		moreWallpapersButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		// The theme picker is only for skus with in-app billing, as in Prefs.
		if (!Prefs.skuSupportsIAB()) {
			// GONE rather than INVISIBLE, so the layout closes the gap left by the button.
			setThemeButton.setVisibility(View.GONE);
		}

		// Labels the count button from the stored value before any click.
		showBalloonCount();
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

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button_set_theme) {
			FlurryUtils.logEvent("btn_choose_theme_pressed");
			// Started from this activity, so the intent needs no new-task flag even though it is
			// built with the application context.
			startActivity(new Intent(getApplicationContext(), BackgroundPickerActivity.class));
		} else if (id == R.id.button_count) {
			stepBalloonCount();
		} else if (id == R.id.button_full_version) {
			FlurryUtils.logEvent("btn_full_version_pressed");
			// The link is the sku's market prefix followed by the pro package name.
			openUrl(getString(R.string.sku_market_prefix) + Prefs.PRO_PACKAGE_NAME);
		} else if (id == R.id.button_more_wallpapers) {
			FlurryUtils.logEvent("btn_get_more_live_wallpapers_pressed");
			openUrl(getString(R.string.get_more_live_wallpapers_url));
		} else if (id == R.id.button_close) {
			finish();
		}
	}

	/**
	 * Saves the next balloon count of the list (None, Low, Medium, High, then None again).
	 */
	private void stepBalloonCount() {
		String[] values = getResources().getStringArray(R.array.balloon_count_values);
		String current = String.valueOf(Prefs.getBalloonCount(this));
		// If the stored count is not in the list, next stays 0 and the cycle restarts at the first
		// value; with four values, the last one (index 3) also wraps to 0.
		int next = 0;
		for (int i = 0; i < values.length; i++) {
			// There is no break, so if a value appears twice the later index decides.
			if (values[i].equals(current)) {
				next = (i + 1) % values.length;
			}
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.edit().putString("balloon_count", values[next]).commit();

		Map<String, String> mixpanelInfo = new HashMap<String, String>();
		mixpanelInfo.put("value", Prefs.getBalloonCountName());
		// The event carries the count's display name under the key value.
		FlurryUtils.logEvent("balloon_count", mixpanelInfo);

		showBalloonCount();
	}

	private void showBalloonCount() {
		countButton.setText("Balloons: " + Prefs.getBalloonCountName());
	}

	private void openUrl(String url) {
		// ACTION_VIEW lets the system pick the app that opens the link.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}
}
