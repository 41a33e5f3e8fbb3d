/*
 * Maps an AudioManager stream constant to its name for readable output.
 */
package com.elvodex.livewallpaper.sound_handler;

import android.media.AudioManager;

public class SoundManagerUtils {
	public static String audioStreamTypeToString(int type) {
		// Any value other than the five handled streams returns "INVALID".
		String typeString = "INVALID";

		switch (type) {
		case AudioManager.STREAM_ALARM:
			typeString = "STREAM_ALARM";
			break;
		case AudioManager.STREAM_MUSIC:
			typeString = "STREAM_MUSIC";
			break;
		case AudioManager.STREAM_NOTIFICATION:
			typeString = "STREAM_NOTIFICATION";
			break;
		case AudioManager.STREAM_RING:
			typeString = "STREAM_RING";
			break;
		case AudioManager.STREAM_SYSTEM:
			typeString = "STREAM_SYSTEM";
			break;
		}

		return typeString;
	}
}
