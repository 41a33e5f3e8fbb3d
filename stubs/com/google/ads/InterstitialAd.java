/*
 * Stand-in for the AdMob ads SDK (no ad network is reached here). It serves a plain placeholder
 * ad, answering later on the main looper, never inside the call.
 */
package com.google.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A full-screen placeholder: loadAd makes it ready and tells onReceiveAd; show puts it up as a
 * full-screen dialog (onPresentScreen), a tap takes it down (onDismissScreen).
 */
public class InterstitialAd implements Ad {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Activity mActivity;
	private AdListener mAdListener;
	private boolean mReady;

	/**
	 * The ad unit id is ignored here; the AdMob SDK loads ads for that unit.
	 */
	public InterstitialAd(Activity activity, String adUnitId) {
		mActivity = activity;
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	/**
	 * The request is ignored and an ad always arrives; the SDK may call onFailedToReceiveAd
	 * instead.
	 */
	public void loadAd(AdRequest adRequest) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mReady = true;
				if (mAdListener != null) {
					mAdListener.onReceiveAd(InterstitialAd.this);
				}
			}
		});
	}

	/**
	 * Shows a loaded ad once; without one it does nothing.
	 */
	public void show() {
		if (!mReady || mActivity.isFinishing()) {
			return;
		}
		mReady = false;
		final Dialog dialog = new Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		TextView placeholder = new TextView(mActivity);
		placeholder.setText("Ad");
		placeholder.setTextColor(Color.WHITE);
		placeholder.setBackgroundColor(Color.rgb(0, 120, 200));
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(placeholder);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (mAdListener != null) {
					mAdListener.onDismissScreen(InterstitialAd.this);
				}
			}
		});
		dialog.show();
		if (mAdListener != null) {
			mAdListener.onPresentScreen(this);
		}
	}
}
