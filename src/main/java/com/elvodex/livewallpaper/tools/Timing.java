package com.elvodex.livewallpaper.tools;

import com.elvodex.livewallpaper.balloonsfree.Prefs;

public class Timing {

    //Log tag
    public static final String LOGTAG = Prefs.createLogtag("Timing");

    //Switches for delta-based animation smoothing
    public static boolean USE_SMOOTHER_ANIMATIONS = true;
    public static boolean DEFAULT_ALLOW_SLOW_RUNNING = true;

    //Frame time in ms at or above which we are considered to be running slow
    public static final int TARGET_FPS_PER_FRAME_MS = 100;

    //Default screen refresh fps
    public static final int DEFAULT_ANIMATION_FPS = 40;

    //Max time considered sane to draw in
    //used for testing if elapsed time is crazy
    public static final int MAX_TIME_TO_DRAW = 500;

    //Divisor applied to the time between drawn frames
    public static final float DRAW_DELAY_SCALE_FACTOR = 100f;

    //Timings
    public static long currentFrameStartTime, currentFrameEndTime;
    private long deltaTime;
    public static boolean RUN_SLOW;

    //Timings
    private long lastDrawnTime;
    private float drawDelta;
    private static float drawDelay;

    //FPS test
    private long lastFpsLogTime = 0L;
    private int fps;

    public Timing(){
        currentFrameStartTime = System.currentTimeMillis();
    }

    public void update(){

        currentFrameEndTime = System.currentTimeMillis();
        deltaTime = (currentFrameEndTime - currentFrameStartTime);

        if(deltaTime < TARGET_FPS_PER_FRAME_MS){
            RUN_SLOW = false;
        } else {
            RUN_SLOW = true;
        }

        currentFrameStartTime = System.currentTimeMillis();

        //reset the fps counter once per second
        if(currentFrameStartTime - lastFpsLogTime > 1000){
            lastFpsLogTime = currentFrameStartTime;
            fps = 0;
        }

        // This must run after the start time is reset above, since the draw gap is measured from
        // it.
        setDrawDelay();
    }

    public void updateFps(){
        fps++;
    }

    public void setDrawDelay(){

        //record time between each drawn frame
        drawDelta = (currentFrameStartTime - lastDrawnTime);
        // Scaled so that a 100 ms gap between drawn frames gives 1, and a 25 ms gap gives 0.25.
        drawDelay = drawDelta / DRAW_DELAY_SCALE_FACTOR;

        //if it's our first time render or there's a long delay, no nudges
        if(lastDrawnTime == 0 || drawDelta > MAX_TIME_TO_DRAW){
            // The first frame, or a gap over 500 ms, gives a delay of 0.
            drawDelay = 0f;
        }

        //update time between drawn frames
        lastDrawnTime = currentFrameStartTime;
    }

    public static float getDrawDelay(){
        return getDrawDelay(DEFAULT_ALLOW_SLOW_RUNNING);
    }

    public static float getDrawDelay(boolean allowSlowRunning){
        // Returns 1 when smoothing is off, or when the last frame ran slow and slow running is
        // allowed. Otherwise it returns the scaled gap, e.g. 0.4 after 40 ms.
        return (!USE_SMOOTHER_ANIMATIONS || (RUN_SLOW && allowSlowRunning)) ? 1 : drawDelay;
    }
}
