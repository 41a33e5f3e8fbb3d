/*
 * Smooths the wallpaper's horizontal scroll offset between the launcher's offset reports.
 * onOffsetsChanged stores the target, and a tap re-bases the tween at the offset drawn now. The
 * engine then calls offsetsChanged() once per frame and reads getCurrentOffsetX() when it returns
 * true. That per-frame call steps the AnimationHelper, picks an edge or normal interpolator, and
 * tracks swipe direction. In preview the target stays at 0.5.
 */
package com.elvodex.livewallpaper.balloonsfree;

import android.view.MotionEvent;

public class OffsetsChangedHelper {

	private static final String LOGTAG = Prefs.createLogtag("OffsetsChangedHelper");
	
	private AnimationHelper mAnimationHelper;
	/**
	 * Set by the first offsetsChanged() call. Until then, launcher offsets snap straight into the
	 * current offset, and neither taps nor offset changes restart the animation.
	 */
	private boolean ranOnce;
	private boolean isPreview; 
	private int direction;
	
	private static final float DEFAULT_EDGE_THRESHOLD = 0.75f;

	private static final int DIR_IDLE = 0;
	private static final int DIR_LEFT = 1;
	private static final int DIR_RIGHT = 2;
	
	private static final float AHI_FACTOR = 1.5f; 
	private static final float AHI_TENSION = 4.0f ;
	private static final int AHI_CYCLES = 1; 
	private static final int AHI_DURATION = 1500;
	
	
	private static final float DEFAULT_OFFSETS = 0.5f;
	
	/**
	 * The last xStep the launcher sent. A value of zero or below means the screen count is
	 * unknown.
	 */
	private float savedXStep;
	
	private float mCurrentOffsetX;
	private float mCurrentOffsetY;
	private float mTargetOffsetX;
	private float mTargetOffsetY;
	/**
	 * Where the running tween starts. Each frame the current offset is this base plus progress
	 * times (target minus base).
	 */
	private float mBaseOffsetX;
	
	public OffsetsChangedHelper(boolean isPreview) {
		
		mCurrentOffsetX = DEFAULT_OFFSETS;
		mCurrentOffsetY = DEFAULT_OFFSETS;
		mTargetOffsetX = DEFAULT_OFFSETS;
		mTargetOffsetY = DEFAULT_OFFSETS;
		mBaseOffsetX = DEFAULT_OFFSETS;
		
		this.isPreview = isPreview;
		
		ranOnce = false;
		direction = DIR_IDLE;
		
		mAnimationHelper = new AnimationHelper(
				AHI_FACTOR, 
				AHI_TENSION, 
				AHI_CYCLES);
		
		mAnimationHelper.setDuration(AHI_DURATION);
		mAnimationHelper.setCycleForever(false);
		mAnimationHelper.setInterpolator(AnimationHelper.I_DECELERATE);
		
		onPreferenceChanged(null);
	}
	
	public void onTouchChangeOffsets(MotionEvent event) {
		
		switch (event.getAction()) {			
			case MotionEvent.ACTION_DOWN: onTouchChangeOffsetsWorker(event);
				break;
		}
	}
	
	private void onTouchChangeOffsetsWorker(MotionEvent event) {
		
		// Re-basing at the offset now drawn lets a restarted tween move on from where it stands
		// instead of jumping back to an older start.
		mBaseOffsetX = mCurrentOffsetX;
		
		if (ranOnce) {
			mAnimationHelper.start(true);
		}
	}
	
	public void onOffsetsChanged(float xOffset, float yOffset,
			float xStep, float yStep, int xPixels, int yPixels) {
		
		onOffsetsChanged(xOffset, yOffset, xStep, yStep, xPixels, yPixels, false);
	}
	
	public void onOffsetsChanged(float xOffset, float yOffset,
			float xStep, float yStep, int xPixels, int yPixels, boolean fromOnTouch) {

		// Log current x step
		savedXStep = xStep;
		
		// Preview ignores the launcher offsets, so the scene stays centred.
		if (isPreview) {
			
			mTargetOffsetX = DEFAULT_OFFSETS;
			mTargetOffsetY = DEFAULT_OFFSETS;

		} else {

			mTargetOffsetX = xOffset;
			mTargetOffsetY = yOffset;

			// If this is the first run, snap to offsets.
			// Otherwise, handle this with tweening.
			// This catches the initial offsets sent by Live Wallpapers.
			if (!ranOnce) {
				mCurrentOffsetX = mTargetOffsetX;
				mBaseOffsetX = mCurrentOffsetX;
			}
		}
				
		// After the first frame, each new target restarts the tween from the current base.
		if (ranOnce) {
			mAnimationHelper.start();
		}
	}
	
	public boolean hasReliableHomescreenScreenCount() {
		
		return savedXStep > 0.0f;
	}
	
	public int getPossibleHomescreenScreenCount() {
		
		if (!hasReliableHomescreenScreenCount())
			return -1;
		
		// For example, an xStep of 0.25 gives (int)(1 / 0.25) = 4.
		return (int) (1.0f / savedXStep);
	}
	
	public float getFirstHomescreenScreenThreshold() {
		
		if (!hasReliableHomescreenScreenCount())
			return -1.0f;
		
		// With an xStep of 0.25 this gives 0.1875. The last-screen threshold below becomes 1 -
		// 0.1875 = 0.8125.
		return savedXStep * DEFAULT_EDGE_THRESHOLD;
	}
	
	public float getLastHomescreenScreenThreshold() {
		
		if (!hasReliableHomescreenScreenCount())
			return -1.0f;
		
		return 1.0f - (savedXStep * DEFAULT_EDGE_THRESHOLD);
	}
	
	public boolean swipingToLeftEdge() {
		
		// With no reliable step the threshold is -1, so no offset in 0..1 passes this test.
		return mTargetOffsetX < getFirstHomescreenScreenThreshold() &&
				direction == DIR_LEFT;
	}
	
	public boolean swipingToRightEdge() {
		
		return hasReliableHomescreenScreenCount() && mTargetOffsetX > getLastHomescreenScreenThreshold() &&
				direction == DIR_RIGHT;
	}
	
	private void setDirection() {
		if (mTargetOffsetX > mBaseOffsetX) {
			direction = DIR_RIGHT;
		} else if (mTargetOffsetX < mBaseOffsetX) {
			direction = DIR_LEFT;
		}else if (mTargetOffsetX == mBaseOffsetX) {
			direction = DIR_IDLE;
		}
	}
	
	public void forceAnimationStart() {
		
		mAnimationHelper.start(true);
		mBaseOffsetX = mCurrentOffsetX;
	}
	
	public boolean offsetsChanged() {
		
		boolean offsetsChanged = true;
						
		//Don't interpolate the first run (general OffsetsChanged business)
		if (!ranOnce) {
			// The first frame only marks the helper as started and reports a change, so the engine
			// applies the snapped offset once without tweening.
			ranOnce = true;
			
		} else {
			// Use a different interpolator when swiping towards the first or last screen
			if (swipingToLeftEdge() || swipingToRightEdge()) {
				mAnimationHelper.setInterpolatorType(AnimationHelper.ITYPE_EDGE);
			} else {
				mAnimationHelper.setInterpolatorType(AnimationHelper.ITYPE_NORMAL);
			}
			
			
			mAnimationHelper.update();
						
			if (mAnimationHelper.isRunning()) {
			
				// For example, a base of 0.25, a target of 0.5 and an animation value of 0.4 give
				// 0.25 + 0.4 * 0.25 = 0.35.
				mCurrentOffsetX = mBaseOffsetX +
					(mAnimationHelper.getValue() * (getBaseDeltaX()));
				
				offsetsChanged = true;

			} else {
				
				// Once the tween stops, current and base both land on the target. setDirection
				// then reports idle, and the caller may skip recomputing the scroll position.
				mCurrentOffsetX = mTargetOffsetX;
				mBaseOffsetX = mCurrentOffsetX;
				offsetsChanged = false;
			}	
			
			// Direction compares the target with the base, not with the current offset. It feeds
			// the edge checks on the next frame.
			setDirection();
		}

		return offsetsChanged;
	}
	
	public float getBaseDeltaX() {
		
		return mTargetOffsetX - mBaseOffsetX;
	}
	
	public float getDeltaX() {
		
		return mTargetOffsetX - mCurrentOffsetX;
	}
	
	public float getCurrentOffsetX() {
		
		return mCurrentOffsetX;
	}
	
	public float getCurrentOffsetY() {
		
		return mCurrentOffsetY;
	}
	
	public void onPreferenceChanged(String key) {
	
		mAnimationHelper.setEdgeInterpolator(AnimationHelper.I_DECELERATE);
	}
}
