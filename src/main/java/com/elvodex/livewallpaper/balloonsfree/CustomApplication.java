/*
 * Application subclass that sets up crash reporting, a shared Random and a preference listener
 * when the process starts, and exposes itself through static getters. The static fields are set in
 * onCreate, so the getters return null until then. initializeStaticAppWideData and isDebuggable
 * both read instance and need onCreate to have run.
 */
package com.elvodex.livewallpaper.balloonsfree;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;

import com.elvodex.livewallpaper.sound_handler.SoundManager;
import com.elvodex.livewallpaper.tools.AcraUtils;

import java.util.Random;

import org.acra.annotation.ReportsCrashes;

/**
 * Override onCreate() to initialize Acra
 */
@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY")
public class CustomApplication extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = "CustomApplication";
    
    private static CustomApplication instance;
    private static Random generator;
    
    @Override
    public void onCreate() {
        super.onCreate();
        // instance is assigned before the other setup calls, so it is already set while they run.
        instance = this;        
        AcraUtils.init();
        generator = new Random();
        // Registers this object as the preference listener; unloadApp removes the registration.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

    }

    public static CustomApplication getApplication() {
        return instance;
    }

    public static Random getGenerator() {
        return generator;
    }
    
    // You can use this function to get a Context whenever you need it
    public static Context getContext() {
        return instance;
    }

    /**
     * Initialize Application Wide data that's under the static context
     */
    public static void initializeStaticAppWideData() {
        SoundManager.getInstance();
        // Uses the static instance, so it can only work after onCreate.
        SoundManager.init(instance);          
    }
    
    public void unloadApp() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);            
    }    
    
    public void onTerminate() {
        super.onTerminate();
        unloadApp();
    }    
    
    /**
     * Empty, so preference changes trigger nothing here.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {        
    }    
    
    public static boolean isDebuggable() {
        // Tests the FLAG_DEBUGGABLE bit of the application flags.
        return (0 != (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }
        
}
