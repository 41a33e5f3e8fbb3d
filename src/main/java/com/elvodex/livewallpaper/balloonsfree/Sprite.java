/*
 * Base class for positioned wallpaper sprites, holding a shared Random, the ResourceManager, and a
 * Matrix and Paint for subclasses. Screen position is layered: parent, base and relative offsets
 * add up, plus a horizontal scroll offset that update(xOffset) truncates to whole pixels. getLeftX
 * and getTopY give the resulting corner, and the centre getters add half the size using integer
 * division. isWithinBounds hit-tests a point against the same rectangle with every term multiplied
 * by scale and widened by withinBoundsPadding.
 */
package com.elvodex.livewallpaper.balloonsfree;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.elvodex.livewallpaper.balloonsfree.ResourceManager;

import java.util.Random;

public abstract class Sprite implements ISprite {
	protected static final String LOGTAG = "Sprite";
	public static final int DIR_LEFT = 0;
	public static final int DIR_RIGHT = 1;
	static final float DEFAULT_SCALE = 1;
	static final float DEFAULT_ROTATION = 0;
	static final int MAX_ALPHA_INT = 255;
	/**
	 * Evaluated once at class load. With the factor 0f the default padding is 0 at any scale, so
	 * hits use the exact rectangle unless withinBoundsPadding is changed.
	 */
	static final float DEFAULT_WITHIN_BOUNDS_PADDING = 0f * ResourceManager.scale;
	static final int DEFAULT_ANIMATION_FPS = 40;
	
	protected Context context;
	protected ResourceManager rm;
	protected int number;
	protected boolean visible;

	protected long lastDrawnTime;
	protected long savedTime = 0; 
	protected long drawDelta;
	protected Matrix matrix;
	protected Paint paint;
	protected int type;
	protected float speed;
	protected float parentLeft = 0;	// parent offset
	protected float parentTop = 0;
	protected float baseLeft = 0;	// base offset
	protected float baseTop = 0;
	protected float left = 0;		// relative offset
	protected float top = 0;
	protected int width;
	protected int height;
	/**
	 * Horizontal scroll offset from update, held as whole pixels in a double and added only to the
	 * x position.
	 */
	protected double offset = 0;
	protected float scrollFactor = 1;
	protected int index = 0;
	protected boolean animated = true;
	protected Random gen;
	protected float scale = DEFAULT_SCALE;
	protected float rotation = DEFAULT_ROTATION;
	protected int color = Color.WHITE;
	protected float withinBoundsPadding;
	protected int theme;
	protected float xOffset;
	protected float offsetFactor;

	public Sprite(Context context, ResourceManager rm, Random gen, int number) {
		this.matrix = new Matrix();
		this.paint = new Paint();
		
		this.context = context;
		this.rm = rm;
		this.gen = gen;
		visible = true;
		this.number = number;
		this.withinBoundsPadding = DEFAULT_WITHIN_BOUNDS_PADDING;
	}
	
	public Sprite(Context context, ResourceManager rm, Random gen) {
		// number -1 marks a sprite created without a number.
		this(context, rm, gen, -1);
	}
	
	@Override
	public void update(float xOffset) {
		// The cast truncates toward zero: xOffset -12.7 becomes -12.
		offset = (int)xOffset;
	}

	protected float getLeftX() {
		return (parentLeft + baseLeft + left + (float)offset);
	}
	
	protected float getTopY() {
		return (parentTop + baseTop + top);
	}
	
	protected float getCenterX() {
		// width / 2 is integer division, so width 25 adds 12.
		return getLeftX() + (width / 2); 
	}
	
	protected float getCenterY() {
		return getTopY() + (height / 2);
	}
	
	public int getType() {
		return type;
	}
	
	public float getLeft() {
		return left;
	}
	
	public float getTop() {
		return top;
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * Takes an int although the stored offset is a float.
	 */
	public void setLeft(int left) {
		this.left = left;
	}
	
	public void setTop(int top) {
		this.top = top;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}
	
	public void setHeight(int height) {
		this.height = height;
	}
	
	public boolean isWithinBounds(float x, float y) {
		// The bounds are exclusive, and the offsets are scaled too. Example: scale 2, left 10,
		// width 20 and the rest 0 accept x strictly between 20 and 60.
		return (x > (parentLeft * scale + baseLeft * scale + left * scale + offset * scale - withinBoundsPadding) &&
				x < (parentLeft * scale + baseLeft * scale + left * scale + offset * scale + width * scale + withinBoundsPadding) &&
				y > (parentTop * scale + baseTop * scale + top * scale - withinBoundsPadding) &&
				y < (parentTop * scale + baseTop * scale + top * scale + height * scale + withinBoundsPadding));
	}
}
