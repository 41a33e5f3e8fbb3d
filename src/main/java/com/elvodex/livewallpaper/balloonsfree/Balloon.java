/*
 * Models one rising balloon sprite that the wallpaper draws each frame and that pops when tapped.
 * draw applies a parallax shift and calls update, which either moves the balloon up by speed or
 * advances the pop animation. When a balloon leaves the top or finishes popping, reset respawns it
 * below the screen with a new random type, x position and speed. onTapped starts the pop, and
 * onPreferenceChanged reloads speed, sound and, for the theme key, theme and type from Prefs.
 * Because theme and type index the ResourceManager bitmap arrays, resetTheme has to run before
 * anything reads them.
 */
package com.elvodex.livewallpaper.balloonsfree;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.elvodex.livewallpaper.sound_handler.SoundManager;
import com.elvodex.livewallpaper.tools.VibratorUtils;

import java.util.Random;

public class Balloon extends Sprite {

    
    public static final int THEME_DEFAULT = 0;
    public static final int THEME_CHRISTMAS = 1;
    public static final int THEME_VALENTINES = 2;
    public static final int THEME_EASTER = 3;
    
    public static final int COUNT_DEFAULT    = 6;
    public static final int COUNT_CHRISTMAS  = 28;
    public static final int COUNT_VALENTINES = 10;
    public static final int COUNT_EASTER     = 23;

    protected int balloonCount;

    /**
     * Index into rm.popBitmaps[theme] of the pop frame being shown; it advances by one per update
     * while popping and returns to 0 when the animation ends.
     */
    protected int popIndex = 0;
    protected boolean popping = false;

    Matrix matrix = new Matrix();
    Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    float scale = 1F;
    
    protected int popOffsetX;
    protected int popOffsetY;
    protected int basePrefsSpeed;

    private boolean soundEnabled;

    
    public Balloon(Context context, ResourceManager rm, Random gen, int id, float offsetFactor) {
        super(context, rm, gen, id);
        // The theme has to be loaded before reset, because resetType picks a type whose range
        // depends on the theme. reset(true) places the balloon anywhere in the screen height
        // rather than below it.
        resetTheme();
        reset(true);
        width = rm.balloonBitmaps[theme][type].getWidth();
        height = rm.balloonBitmaps[theme][type].getHeight();
        // The negative half of the size difference centers the larger pop frame over the balloon;
        // for example, a 120 px pop bitmap over an 80 px balloon gives -20.
        popOffsetX = -(rm.popBitmaps[theme][0].getWidth() - rm.balloonBitmaps[theme][type].getWidth()) / 2;
        popOffsetY = -(rm.popBitmaps[theme][0].getHeight() - rm.balloonBitmaps[theme][type].getHeight()) / 2;
        this.offsetFactor = offsetFactor;
        scale = offsetFactor;
        // basePrefsSpeed is still 0 here, so any nonzero speed preference forces randomizeSpeed;
        // this call also loads soundEnabled.
        onPreferenceChanged(null);
    }

    public void draw(Canvas c, float xOffset) {
        // The passed offset is scaled by this balloon's offsetFactor, which is also its draw
        // scale, so balloons of different scale shift by different amounts.
        this.xOffset = this.offsetFactor * xOffset;
        // The animation advances as a side effect of drawing, so each draw call is one movement
        // step or one pop frame.
        update(xOffset);
        if (popping && visible) {
            matrix.setTranslate(left + popOffsetX + this.xOffset, top + popOffsetY);
            c.drawBitmap(rm.popBitmaps[theme][popIndex], matrix, null);
        } else if (visible) {
            matrix.setTranslate(left + this.xOffset, top);
            if (scale == 1F) {
                c.drawBitmap(rm.balloonBitmaps[theme][type], matrix, null);
            } else {
                // Scaling around the sprite's center keeps the scaled bitmap centered where the
                // unscaled one would be; scalePaint adds filtering only on this path.
                matrix.postScale(scale, scale, getCenterX(), getCenterY());
                c.drawBitmap(rm.balloonBitmaps[theme][type], matrix, scalePaint);
            }
        }
    }
    
    public void update(float xOffset) {
        if (popping) {
            popIndex++;
            // After the last pop frame the balloon is recycled below the screen, and then
            // onFinishedPopping runs.
            if (popIndex >= rm.popBitmaps[theme].length) {
                popIndex = 0;
                popping = false;
                visible = false;
                reset(false);
                onFinishedPopping();
            }
        } else {
            // Move up
            top -= speed;
            // The balloon is fully off screen only once its bottom edge has passed above 0, so
            // only then does it respawn below.
            if (top + height < 0) {
                reset(false);
            }
        }

    }
    
    /**
     * Empty hook, called after a popped balloon has been reset.
     */
    protected void onFinishedPopping() {
        
    }
    
    
    public void onPreferenceChanged(String key) {
        // Speed is re-randomized only when the preference differs from the cached value, so other
        // preference changes keep each balloon's current speed.
        if (basePrefsSpeed != Prefs.getBalloonSpeed(context)) {
            basePrefsSpeed = Prefs.getBalloonSpeed(context);
            randomizeSpeed();
        }
        if (key != null && key.equals("theme")) {
            resetTheme();
            resetType();
        }
        soundEnabled = Prefs.getSoundEnabled();
    }
    
    private void randomizeSpeed() {
        // Base speed plus 0 or 1, with a zero result raised to 1 so the balloon always rises, then
        // multiplied by ResourceManager.scale; for example, a base of 0 gives 1 either way.
        speed = gen.nextInt(2) + basePrefsSpeed;
        if (speed == 0) speed = 1;
        speed *= ResourceManager.scale;
    }
    
    public void reset(boolean fromPrefs) {
        resetType();
        // x is drawn from [0, 1.75 × maxDimension).
        left = gen.nextInt((int) (ResourceManager.maxDimension * 1.75f));
        randomizeSpeed();        
        visible = true;
        if (fromPrefs) {
            top = gen.nextInt(ResourceManager.screenHeight);
        } else {
            // Respawned balloons start 0 to 99 px below the bottom edge, so they do not all enter
            // at the same height.
            top = ResourceManager.screenHeight + gen.nextInt(100);
        }
    }
    
    protected void resetTheme() {
        theme = Prefs.getTheme(context);
    }
    
    protected void resetType() {
        // type falls in [0, count) for the current theme.
        type = gen.nextInt(getMaxBalloonCount(theme));
    }
    
    /**
     * Called when the wallpaper has been tapped at a certain location. A sprite should implement this method if it
     * is configured to respond to tap events.
     *
     * @param event MotionEvent motion event that was triggered for this tap event
     * @return boolean true if this sprite was affected by the tap event, false otherwise
     */
    public boolean onTapped(MotionEvent event) {
        boolean touched = false;
        float touchX = event.getX();
        float touchY = event.getY();
        // The hit test uses the parallax-shifted x bounds with strict comparisons. It is skipped
        // while popping, so a balloon pops only once per cycle.
        if (!popping && touchX > (left + xOffset) && touchX < (left + width + xOffset) && touchY > top
                && touchY < (top + height)) {
            VibratorUtils.vibrate();
            if (soundEnabled) SoundManager.playBalloonPop(true); 
            popping = true;
            touched = popping;
        }
        return touched;
    }

    /**
     * An unknown theme gives 0, and Random.nextInt(0) in resetType then throws
     * IllegalArgumentException, so theme has to be one of the four constants.
     */
    private int getMaxBalloonCount(int theme) {
        int balloonCount;
        switch (theme) {
        case THEME_DEFAULT:
            balloonCount = COUNT_DEFAULT;
            break;
        case THEME_CHRISTMAS:
            balloonCount = COUNT_CHRISTMAS;
            break;
        case THEME_VALENTINES:
            balloonCount = COUNT_VALENTINES;
            break;
        case THEME_EASTER:
            balloonCount = COUNT_EASTER;
            break;          
        default:
            balloonCount = 0;
            break;
        }
        return balloonCount;        
    }    

    
    /**
     * Maps a theme constant to its key string, returning theme_unknown for any other value.
     */
    public static String getThemeString(int theme) {
        String themeStr;
        switch (theme) {
        case THEME_DEFAULT:
            themeStr = "theme_default";
            break;
        case THEME_CHRISTMAS:
            themeStr = "theme_christmas";
            break;
        case THEME_VALENTINES:
            themeStr = "theme_valentines";
            break;
        case THEME_EASTER:
            themeStr = "theme_easter";
            break;
        default:
            themeStr = "theme_unknown";
            break;
        }
        return themeStr;
    }
    
    
    
}
