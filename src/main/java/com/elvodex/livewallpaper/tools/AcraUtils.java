/*
 * Hands the application object from CustomApplication to ACRA, so crashes after this call are
 * reported.
 */
package com.elvodex.livewallpaper.tools;

import com.elvodex.livewallpaper.balloonsfree.CustomApplication;

import org.acra.ACRA;

/**
 * Starts crash reporting for the application.
 */
public class AcraUtils {

	/**
	 * Call from CustomApplication.onCreate, once the application instance is set.
	 */
	public static void init() {
		ACRA.init(CustomApplication.getApplication());
	}
}
