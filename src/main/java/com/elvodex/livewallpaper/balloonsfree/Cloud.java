/*
 * Models a cloud sprite that drifts rightward and respawns just off the left edge once it passes
 * twice the screen width. draw applies the parallax shift and scale, then calls update to move it.
 * reset picks a new type, size, height and speed from the theme's three cloud bitmaps.
 */
package com.elvodex.livewallpaper.balloonsfree;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.elvodex.livewallpaper.tools.Utils;

import java.util.Random;

public class Cloud extends Sprite {

    Matrix matrix = new Matrix();
    Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    float scale = 1F;

    protected int basePrefsSpeed;

    public Cloud(Context context, ResourceManager rm, Random gen, int id, float offsetFactor) {
        super(context, rm, gen, id);
        // resetTheme has to come first because reset indexes rm.cloudBitmaps by theme and type.
        resetTheme();
        reset(true);
        this.offsetFactor = offsetFactor;
        scale = offsetFactor;
        onPreferenceChanged(null);
    }

    public void draw(Canvas c, float xOffset) {
        this.xOffset = this.offsetFactor * xOffset;
        update(xOffset);
        matrix.setTranslate(left + this.xOffset, top);
        if (scale == 1F) {
            c.drawBitmap(rm.cloudBitmaps[theme][type], matrix, null);
        } else {
            matrix.postScale(scale, scale, getCenterX(), getCenterY());
            c.drawBitmap(rm.cloudBitmaps[theme][type], matrix, scalePaint);
        }
    }

    public void update(float xOffset) {
        left += speed;
        // The limit is twice the screen width, so clouds keep moving while off the right edge
        // before they wrap.
        int limit = 2 * ResourceManager.screenWidth;
        if (left > limit) {
            reset(false);
        }
    }

    /**
     * Speed is re-randomized only when the preference value changed, and theme and type are
     * reloaded only for the theme key; there is no sound setting for clouds.
     */
    public void onPreferenceChanged(String key) {
        if (basePrefsSpeed != Prefs.getCloudSpeed(context)) {
            basePrefsSpeed = Prefs.getCloudSpeed(context);
            randomizeSpeed();
        }
        if (key != null && key.equals("theme")) {
            resetTheme();
            resetType();
        }
    }

    private void randomizeSpeed() {
        speed = gen.nextInt(2) + basePrefsSpeed;
        if (speed == 0) speed = 1;
        speed *= ResourceManager.scale;
    }
    
    public void reset(boolean fromPrefs) {
        resetType();
        // Size follows the newly chosen type, so it is read after resetType.
        width = rm.cloudBitmaps[theme][type].getWidth();
        height = rm.cloudBitmaps[theme][type].getHeight();
        // Subtracting half the height centers the cloud vertically on a random value from
        // Utils.getRandomIntEx(0, maxDimension).
        top = Utils.getRandomIntEx(0, ResourceManager.maxDimension) - height / 2;
        randomizeSpeed();
        if (fromPrefs) {
            // Initial clouds are spread over [0, 2 × the smaller screen side); respawned ones
            // start at -width, just hidden past the left edge.
            left = gen.nextInt(2 * Math.min(ResourceManager.screenWidth, ResourceManager.screenHeight));
        } else {
            left = -width;
        }
    }    
    
    private void resetTheme() {
        theme = Prefs.getTheme(context);
        type = gen.nextInt(getMaxCloudCount(theme));
    }

    private void resetType() {
        type = gen.nextInt(getMaxCloudCount(theme));
    }    
    
    /**
     * Every case falls through to default, so each theme has 3 clouds and type is 0, 1 or 2.
     */
    private int getMaxCloudCount(int theme) {
        int count;
        switch (theme) {
        case Balloon.THEME_DEFAULT:
        case Balloon.THEME_CHRISTMAS:
        case Balloon.THEME_VALENTINES:
        case Balloon.THEME_EASTER:            
        default:
            count = 3;
            break;
        }
        return count;
    }
        
}
