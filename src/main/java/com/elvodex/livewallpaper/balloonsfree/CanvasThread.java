/*
 * Runs the wallpaper render loop on its own thread, asking the engine to draw into the locked
 * surface canvas about every 33 ms. setRunning(true) has to be called before start, since the loop
 * exits as soon as run is false. setPaused holds the loop without ending it. Both flags are
 * volatile because other threads set them.
 */
package com.elvodex.livewallpaper.balloonsfree;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class CanvasThread extends Thread {

    private static final String TAG = "CanvasThread";

    // Desired frame duration
    private static final int THIRTY_FPS_PER_FRAME_MS = 33;

    private SurfaceHolder surfaceHolder;
    private LiveWallpaperService.LiveWallpaperEngine engine;
    private volatile boolean run = false;
    private volatile boolean paused = false;
    
    private long currentFrameStartTime = 0L;
    private long currentFrameEndTime = 0L;
    private long deltaTime = 0L;
    private long lastFrameTime = 0L;
    private int fps = 0;
    
    public CanvasThread(SurfaceHolder holder, LiveWallpaperService.LiveWallpaperEngine engine) {
        this.engine = engine;
        surfaceHolder = holder;
    }

    public void setRunning(boolean run) {
        this.run = run;
    }
    
    public void setPaused(boolean pause) {
        this.paused = pause;
    }

    public void run() {
        Canvas c;
        while (run) {
            // Hold the thread until unpaused
            while (this.run && this.paused) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {                    
                }
            }            
            
            c = null;
            try {
                c = surfaceHolder.lockCanvas();
                // Holding the holder's lock serializes this frame with any other code that
                // synchronizes on the same holder.
                synchronized (surfaceHolder) {                    
                    currentFrameStartTime = System.currentTimeMillis();
                    // fps counts frames within a window that restarts once more than a second has
                    // passed.
                    if ((currentFrameStartTime - lastFrameTime) > 1000) {
                        lastFrameTime = currentFrameStartTime; 
                        fps=0;
                    }
                    engine.onDraw(c);
                    currentFrameEndTime = System.currentTimeMillis();
                    deltaTime = currentFrameEndTime - currentFrameStartTime;
                    // Pads each frame to 33 ms: a 12 ms draw sleeps 21 ms, and a draw of 33 ms or
                    // more does not sleep. The sleep happens before the canvas is posted.
                    if (deltaTime < THIRTY_FPS_PER_FRAME_MS) {
                        try {
                            Thread.sleep(THIRTY_FPS_PER_FRAME_MS - deltaTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    fps++;
                }
            } finally {
                // lockCanvas can return null, so the canvas is unlocked and posted only when one
                // was obtained.
                if (c != null) {
                    try {
                        surfaceHolder.unlockCanvasAndPost(c);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }    
    
}
