/*
 * Activity that only sets R.layout.main as its content view; no banner ad is created or shown
 * here.
 */
package com.elvodex.ads;

import android.app.Activity;
import android.os.Bundle;

import com.elvodex.livewallpaper.balloonsfree.R;

public class MyBannerAdActivity extends Activity {
	
	private MyBannerAd ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
    }
 }
