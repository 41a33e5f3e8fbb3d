/*
 * Offers a ranged random int drawn from the application's shared generator.
 */
package com.elvodex.livewallpaper.tools;

import com.elvodex.livewallpaper.balloonsfree.CustomApplication;

/**
 * Small shared helpers.
 */
public class Utils {

	/**
	 * A random int from min (inclusive) to max (exclusive), drawn from the application's
	 * generator. max must be greater than min.
	 */
	public static int getRandomIntEx(int min, int max) {
		// Example: getRandomIntEx(3, 7) calls nextInt(4), which gives 0 to 3, so the result is 3
		// to 6.
		return min + CustomApplication.getGenerator().nextInt(max - min);
	}
}
