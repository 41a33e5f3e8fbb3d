/*
 * Launcher activity that opens the system live wallpaper picker and then closes. onCreate takes
 * one of three paths. When Prefs.isBnSku is true it forwards to another activity and finishes; on
 * API 16 and up it requests the change-wallpaper screen with this service preselected. Below API
 * 16 it opens the generic chooser with a toast telling the user which entry to pick. If the picker
 * cannot start, an alert keeps the activity open until its button is pressed; otherwise
 * onActivityResult finishes the activity when the picker returns.
 */
package com.elvodex.livewallpaper.balloonsfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.Toast;

import com.elvodex.livewallpaper.nook.NookMain;
import com.elvodex.livewallpaper.tools.FlurryUtils;

/**
 * Brings up the Live Wallpaper Picker
 *
 */
public class LaunchActivity extends Activity {

    private int REQUEST_CODE = 1;
    /**
     * Cleared when the picker fails to start, so onActivityResult does not finish the activity
     * while the error alert is showing.
     */
    private boolean okToFinish = true;

    /**
     * These are the same strings as WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER and
     * EXTRA_LIVE_WALLPAPER_COMPONENT, which the platform provides from API 16.
     */
    private static final String MY_ACTION_CHANGE_LIVE_WALLPAPER       = "android.service.wallpaper.CHANGE_LIVE_WALLPAPER";
    private static final String MY_EXTRA_LIVE_WALLPAPER_COMPONENT     = "android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT";
    private static final Class  MAIN_LW_CLASS                      = LiveWallpaperService.class;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        if (Prefs.isBnSku(this)) {
            Intent toNookMain = new Intent(this, NookMain.class);
            startActivity(toNookMain);
            finish();
        } else if (Build.VERSION.SDK_INT >= 16) {
            try {
                ComponentName baseLiveWallpaperComponentName = new ComponentName(this, MAIN_LW_CLASS);

                Intent intent = new Intent();
                intent.setAction(MY_ACTION_CHANGE_LIVE_WALLPAPER);
                // The component extra makes the system open this wallpaper directly instead of the
                // full list.
                intent.putExtra(MY_EXTRA_LIVE_WALLPAPER_COMPONENT, baseLiveWallpaperComponentName);
                startActivityForResult(intent, REQUEST_CODE);

            } catch (Exception e) {
                okToFinish = false;
                printErrorAlert();
            }
        } else {
            String appName = getResources().getString(R.string.service_name);

            Spanned toastMessage = Html.fromHtml("<br/><br/><big><big>You are now in the <b>Live Wallpaper Menu</b>.<br/><br/><br/>Choose <i>\"" + appName + "\"</i> to start the live wallpaper.</big></big><br/><br/>");
            Toast toast = Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_LONG);
            // The toast is shown before the chooser is launched and is cancelled if the launch
            // throws.
            toast.setGravity(Gravity.BOTTOM, 5, 5);
            toast.show();

            try {
                Intent intent = new Intent();
                intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                startActivityForResult(intent, REQUEST_CODE);

            } catch (Exception e) {
                okToFinish = false;
                toast.cancel();
                printErrorAlert();
            }
        }
    }


    /**
     * Builds the same intent that onCreate sends, using the same API 16 split, but does not start
     * it; the caller launches it.
     */
    public static Intent getLwPickerOrPreviewIntent(Context context) {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= 16) {
            ComponentName baseLiveWallpaperComponentName = new ComponentName(context, MAIN_LW_CLASS);
            intent.setAction(MY_ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(MY_EXTRA_LIVE_WALLPAPER_COMPONENT, baseLiveWallpaperComponentName);
        } else {
            intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        }
        return intent;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Finishes only for this request code, and only if no error alert is pending.
        if (requestCode == REQUEST_CODE && okToFinish)
            finish();
    }

    private void printErrorAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Problem Loading Live Wallpaper");
        builder.setMessage("Your device might not support live wallpapers." + " Check to see if your device supports live wallpapers by doing the following:\n\n"
                + "Home > Menu > Wallpaper > Live Wallpapers\n");
        builder.setCancelable(true);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The alert's button finishes the activity itself, since okToFinish is false on
                // this path.
                LaunchActivity.this.finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The analytics session covers the visible lifetime: it starts in onStart and ends in
        // onStop.
        FlurryUtils.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryUtils.onEndSession(this);
    }

}
