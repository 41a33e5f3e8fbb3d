/*
 * Triggers a brief vibration by fetching the system vibrator service from the application-wide
 * context and running it for the light duration.
 */
package com.elvodex.livewallpaper.tools;

import android.content.Context;
import android.os.Vibrator;

import com.elvodex.livewallpaper.balloonsfree.CustomApplication;

public class VibratorUtils {

    private static final int LIGHT_VIBRATION_MS = 5;
    private static final int MEDIUM_VIBRATION_MS = 15;
    private static final int HEAVY_VIBRATION_MS = 50;

    public static void vibrate(){

        Vibrator vibrator = (Vibrator) CustomApplication.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // The argument is in milliseconds, so this buzzes for 5 ms.
        vibrator.vibrate(LIGHT_VIBRATION_MS);
    }


}
