/*
 * Stand-in for the Millennial Media ads SDK (no ad network is reached here). It serves a plain
 * placeholder ad, answering later on the main looper, never inside the call.
 */
package com.millennialmedia.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Hashtable;

/**
 * A view holding one placeholder ad: a coloured "Ad" text filling the view. callForAd puts it in
 * and answers MMAdReturned; fetch readies it and answers MMAdCachingCompleted(true); display shows
 * a fetched ad once; a click on a placed ad opens it (MMAdClickedToOverlay).
 */
public class MMAdView extends ViewGroup {

	public interface MMAdListener {
		void MMAdReturned(MMAdView adView);

		void MMAdFailed(MMAdView adView);

		void MMAdClickedToOverlay(MMAdView adView);

		void MMAdOverlayLaunched(MMAdView adView);

		void MMAdRequestIsCaching(MMAdView adView);

		void MMAdCachingCompleted(MMAdView adView, boolean success);
	}

	private static final float PLACEHOLDER_TEXT_SIZE = 20f;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MMAdListener mListener;
	private boolean mIgnoresDensityScaling;
	private boolean mCached;

	/**
	 * A banner view.
	 */
	public MMAdView(Context context, String apid, String adType, int refreshInterval, Hashtable<String, String> metadata) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * A full-screen (interstitial) view.
	 */
	public MMAdView(Context context, String apid, String adType, boolean accelerate, Hashtable<String, String> metadata) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setListener(MMAdListener listener) {
		mListener = listener;
	}

	/**
	 * True: the placeholder's text size is in pixels; false: in density-independent pixels.
	 */
	public void setIgnoresDensityScaling(boolean ignoresDensityScaling) {
		mIgnoresDensityScaling = ignoresDensityScaling;
	}

	/**
	 * Always succeeds with a placeholder; the SDK may answer MMAdFailed when no ad comes.
	 */
	public void callForAd() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				putPlaceholder();
				if (mListener != null) {
					mListener.MMAdReturned(MMAdView.this);
				}
			}
		});
	}

	public void fetch() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				putPlaceholder();
				mCached = true;
				if (mListener != null) {
					mListener.MMAdCachingCompleted(MMAdView.this, true);
				}
			}
		});
	}

	/**
	 * Shows a fetched ad once, as a short notice since the view may belong to no window; false
	 * when none is fetched.
	 */
	public boolean display() {
		if (!mCached) {
			return false;
		}
		mCached = false;
		// Only a short Toast here, not the full-screen ad the SDK opens.
		Toast.makeText(getContext(), "Ad", Toast.LENGTH_SHORT).show();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.MMAdOverlayLaunched(MMAdView.this);
				}
			}
		});
		return true;
	}

	private void putPlaceholder() {
		removeAllViews();
		TextView placeholder = new TextView(getContext());
		placeholder.setText("Ad");
		placeholder.setTextColor(Color.BLACK);
		placeholder.setBackgroundColor(Color.rgb(255, 200, 40));
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setTextSize(mIgnoresDensityScaling ? TypedValue.COMPLEX_UNIT_PX : TypedValue.COMPLEX_UNIT_DIP, PLACEHOLDER_TEXT_SIZE);
		addView(placeholder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// A click opens the ad as the same short notice display gives.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getContext(), "Ad", Toast.LENGTH_SHORT).show();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mListener != null) {
							mListener.MMAdClickedToOverlay(MMAdView.this);
						}
					}
				});
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, 0, r - l, b - t);
		}
	}
}
