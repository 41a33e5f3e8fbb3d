/*
 * Drives one time-based animation value from 0 toward the end of an Android interpolator curve,
 * timed by the shared Timing.currentFrameStartTime. start() records the start time and, on a fresh
 * start, picks a duration and, optionally, random interpolators. Each update() turns elapsed time
 * into a fraction of that duration and runs it through the selected interpolator. When the
 * fraction reaches 1, it stops, or restarts if cycleForever is set. Callers advance
 * Timing.currentFrameStartTime each frame before calling update() and read the result with
 * getValue or getReverseValue.
 */
package com.elvodex.livewallpaper.balloonsfree;

import android.util.SparseArray;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.elvodex.livewallpaper.tools.Timing;
import com.elvodex.livewallpaper.tools.Utils;

public class AnimationHelper {
	
	public static final boolean DEFAULT_CYCLE_FOREVER = false;
	public static final boolean DEFAULT_RANDOMIZE_INTERPOLATORS = false;
	
	/**
	 * Duration bounds are compared against differences of Timing.currentFrameStartTime, so they
	 * share its units.
	 */
	public static final int DEFAULT_MIN_DURATION = 500;
	public static final int DEFAULT_MAX_DURATION = 1000;
	/**
	 * Selects which of the two stored interpolator indices update() uses: the normal one or the
	 * edge one.
	 */
	public static final int ITYPE_NORMAL = 0;
	public static final int ITYPE_EDGE = 1;
	public static final int DEFAULT_INTERPOLATOR_INDEX = 0;
	
	
	/**
	 * Keys into ALL_INTERPOLATORS. They are contiguous from 0 to 8, so size() is 9 and any random
	 * index below size names an existing entry.
	 */
	public static final int I_LINEAR = 0;
	public static final int I_DECELERATE = 1;
	public static final int I_ACCELERATE = 2;
	public static final int I_ACCELERATE_DECELERATE = 3;
	public static final int I_ANTICIPATE = 4;
	public static final int I_OVERSHOOT = 5;
	public static final int I_ANTICIPATE_OVERSHOOT = 6;
	public static final int I_BOUNCE = 7;
	public static final int I_CYCLE = 8;
	
	
	
	private static final boolean SHOW_ANIMATION_LOGS = false;
	private static final String LOGTAG = Prefs.createLogtag("AnimationHelper");
	
	/**
	 * all interpolators, keyed by index; each only needs to be created once
	 * and calling through them is just a lookup
	 */
	public SparseArray<Interpolator> ALL_INTERPOLATORS = null;
	
	/** how much there currently is in terms of our animation, 0f = none, 1f = 100% */
	private float percentDone = 0f;
	/**
	 * Last interpolated output. reset() does not clear it, so it keeps the final frame's value
	 * until the next run updates it.
	 */
	private float value;
	private int duration;
	private boolean running;
	private long startTime;
	
	private int maxDuration = DEFAULT_MAX_DURATION;
	private int minDuration = DEFAULT_MIN_DURATION;
	/** whether we want the normal interpolator or something in particular at the edge */
	private int currentInterpolatorType;
	/** actual "normal" interpolator index */
	private int normalInterpolatorIndex;
	/** interpolator index used at the edge */
	private int edgeInterpolatorIndex;
	/** interpolator index resolved from the current interpolator type */
	private int currentInterpolatorIndex;
	
	private boolean cycleForever = DEFAULT_CYCLE_FOREVER;
	private boolean randomizeInterpolators = DEFAULT_RANDOMIZE_INTERPOLATORS;
	
	public static final float DEFAULT_INTERPOLATOR_FACTOR = 1f;
	public static final float DEFAULT_INTERPOLATOR_TENSION = 1f;
	public static final int DEFAULT_INTERPOLATOR_CYCLES = 1;
	
	/**
	 * Read only by createInterpolators, so changing factor, tension or cycles after construction
	 * has no effect on the curves.
	 */
	private float interpolatorFactor;
	
	private float interpolatorTension;
	
	private int interpolatorCycles;
	
	public AnimationHelper()
	{
		this(DEFAULT_INTERPOLATOR_FACTOR, DEFAULT_INTERPOLATOR_TENSION, DEFAULT_INTERPOLATOR_CYCLES);
	}
	
	/**
	 * The three parameters must be assigned before createInterpolators, which reads them. reset()
	 * then leaves the helper stopped with startTime at the current frame.
	 */
	public AnimationHelper(float intensityFactor, float tension, int cycles)
	{
		interpolatorFactor = intensityFactor;
		interpolatorTension = tension;
		interpolatorCycles = cycles;
		
		currentInterpolatorType = ITYPE_NORMAL;
		
		createInterpolators();
		
		reset();
	}
	
	private void createInterpolators()
	{
		ALL_INTERPOLATORS = new SparseArray<Interpolator>();
		
		ALL_INTERPOLATORS.put(I_ACCELERATE, new AccelerateInterpolator(interpolatorFactor));
		ALL_INTERPOLATORS.put(I_ACCELERATE_DECELERATE, new AccelerateDecelerateInterpolator());
		ALL_INTERPOLATORS.put(I_ANTICIPATE, new AnticipateInterpolator(interpolatorTension));
		ALL_INTERPOLATORS.put(I_ANTICIPATE_OVERSHOOT, new AnticipateOvershootInterpolator(interpolatorTension));
		ALL_INTERPOLATORS.put(I_BOUNCE, new BounceInterpolator());
		ALL_INTERPOLATORS.put(I_DECELERATE, new DecelerateInterpolator(interpolatorFactor));
		ALL_INTERPOLATORS.put(I_LINEAR, new LinearInterpolator());
		ALL_INTERPOLATORS.put(I_OVERSHOOT, new OvershootInterpolator(interpolatorTension));
		ALL_INTERPOLATORS.put(I_CYCLE, new CycleInterpolator(interpolatorCycles));
	}
	
	public void setCycleForever(boolean val)
	{
		cycleForever = val;
	}
	
	public void setRandomizeInterpolators(boolean val)
	{
		randomizeInterpolators = val;
	}
	
	public void setDuration(int singleDuration)
	{
		setDuration(singleDuration, singleDuration);
	}
	
	public void setDuration(int minDur, int maxDur)
	{
		minDuration = minDur;
		maxDuration = maxDur;
	}
	
	public void setInterpolator(int index)
	{
		normalInterpolatorIndex = index;
	}
	
	public void setEdgeInterpolator(int index)
	{
		edgeInterpolatorIndex = index;
	}
	
	/**
	 * Equal bounds skip the random call; for example, setDuration(800) always gives 800.
	 */
	private void randomize()
	{
		if (minDuration == maxDuration)
		{
			duration = minDuration;
		}
		else
		{
			duration = Utils.getRandomIntEx(minDuration, maxDuration);
		}
		
		if (randomizeInterpolators)
		{
			normalInterpolatorIndex = Utils.getRandomIntEx(0, ALL_INTERPOLATORS.size());
			edgeInterpolatorIndex = Utils.getRandomIntEx(0, ALL_INTERPOLATORS.size());
		}
	}
	
	
	public boolean isRunning()
	{
		return running;
	}
	
	public void start()
	{
		start(false);
	}
	
	/**
	 * A call while running does nothing unless forceRestart is set. Then only startTime moves, and
	 * the current duration and interpolators are kept. randomize runs only when a stopped helper
	 * starts.
	 */
	public void start(boolean forceRestart) {
		if (!isRunning())
		{
			running = true;
			startTime = Timing.currentFrameStartTime;
			randomize();
		}
		if (forceRestart)
		{
			startTime = Timing.currentFrameStartTime;
		}
	}
	
	/**
	 * Fraction of actualDuration elapsed since startTime, capped at 1. For example, with a
	 * duration of 1000, 250 elapsed gives 0.25 and 1200 elapsed gives 1.
	 */
	public float getPercentDone(int actualDuration)
	{		
		if ((Timing.currentFrameStartTime - startTime) <= actualDuration)
		{
			return ((float)(Timing.currentFrameStartTime - startTime)/(float)actualDuration);
		}
		else
		{
			return 1f;
		}
	}
	
	public void setInterpolatorType(int type)
	{
		currentInterpolatorType = type;
		// Any type other than ITYPE_EDGE resolves to the normal index. The raw type is still
		// stored, so later re-resolution in update() keeps choosing the normal index.
		switch (currentInterpolatorType)
		{
		case ITYPE_NORMAL:
			currentInterpolatorIndex = normalInterpolatorIndex;
			break;
		case ITYPE_EDGE:
			currentInterpolatorIndex = edgeInterpolatorIndex;
			break;
		default:
			currentInterpolatorIndex = normalInterpolatorIndex;
			break;
		}
	}
	
	public void update()
	{
		if (isRunning())
		{
			// The index is resolved again every frame, so changes from setInterpolator,
			// setEdgeInterpolator or randomize take effect without a setInterpolatorType call.
			setInterpolatorType(currentInterpolatorType);
			percentDone = getPercentDone(duration);
			// value is computed before the end check, so the last frame reports the interpolator's
			// output at 1.
			value = ALL_INTERPOLATORS.get(currentInterpolatorIndex).getInterpolation(percentDone);
			if (percentDone >= 1f)
			{
				// reset() clears running first, so start() treats the restart as fresh: it draws a
				// new duration and interpolators and restarts from the same frame time.
				reset();
				if (cycleForever)
				{
					start();
				}
			}
		}
	}
	
	private void reset()
	{
		running = false;
		percentDone = 0f;
		startTime = Timing.currentFrameStartTime;
	}
	
	public float getValue()
	{
		return value;
	}
	
	/**
	 * Mirror of value; for example, a value of 0.25 gives 0.75.
	 */
	public float getReverseValue()
	{
		return (1f - value);
	}
	
}
