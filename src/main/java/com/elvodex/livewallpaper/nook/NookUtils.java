/*
 * Returns the platform constant from WallpaperManager for the live wallpaper chooser action.
 */
package com.elvodex.livewallpaper.nook;

import android.app.WallpaperManager;

/**
 * Helpers for the Nook build.
 */
public class NookUtils {

	/**
	 * The action that opens the system's live wallpaper chooser.
	 */
	public static String getLwChooserAction() {
		return WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER;
	}
}
