package com.elvodex.livewallpaper.balloonsfree;

import android.graphics.Canvas;

/**
 * Sprite interface
 * 
 */
public interface ISprite {

    /**
     * Cloud variant indices 0–2, matching Cloud's count of three.
     */
    public static final int CLOUD_1 = 0;
    public static final int CLOUD_2 = 1;
    public static final int CLOUD_3 = 2;

    /**
     * Interface fields are implicitly public static final, even without modifiers.
     */
    static final int LARGE = 0;
    static final int MEDIUM = 1;
    static final int SMALL = 2;

    static final int BLUE = 0;
    static final int BROWN = 1;
    static final int GREEN = 2;
    static final int PURPLE = 3;
    static final int RED = 4;
    static final int YELLOW = 5;

    // Draws the Sprite based upon the View specified
    void draw(Canvas canvas, float xOffset);

    // Updates the sprite
    public void update(float xOffset);

    // Resets the sprite, randomizing its position and speed
    public void reset(boolean fromPrefs);
}
