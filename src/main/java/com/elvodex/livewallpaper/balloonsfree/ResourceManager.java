/*
 * Loads, scales and frees the bitmaps a balloon wallpaper draws, and measures the screen to pick a
 * scale for them. The constructor stores the context's Resources in a static field and calls
 * setDimensions, which fills the static screen fields and derives scaleDownTo from the largest
 * screen dimension. The static loaders read both of those fields, so an instance must be
 * constructed before they are called. loadResources decodes the background, the sound buttons and
 * the per-theme balloon, cloud and pop arrays, and only then sets bitmapsLoaded. unloadResources
 * clears that flag and recycles everything, while reloadBackground can be called alone to rebuild
 * the background from the night mode and theme preferences.
 */
package com.elvodex.livewallpaper.balloonsfree;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class ResourceManager
{
    private static final String LOGTAG = Prefs.createLogtag(ResourceManager.class.getSimpleName());
	/**
	 * ARGB_4444 uses 2 bytes per pixel and keeps an alpha channel, at the cost of only 4 bits per
	 * colour channel.
	 */
	public static final Bitmap.Config BITMAP_CONFIG_LOW = Bitmap.Config.ARGB_4444;					// Preferred for low memory usage.
	/**
	 * ARGB_8888 uses 4 bytes per pixel, so a 1280x800 background needs about 4 MB.
	 */
	public static final Bitmap.Config BITMAP_CONFIG_DEFAULT = Bitmap.Config.ARGB_8888;				// Preferred for normal usage (default).
	/**
	 * RGB_565 uses 2 bytes per pixel and has no alpha channel, which halves the background's
	 * memory. reloadBackground falls back to it when the default config runs out of memory.
	 */
	public static final Bitmap.Config FAST_BITMAP_CONFIG = Bitmap.Config.RGB_565;

	/**
	 * Rebuilt by reloadBackground and recycled by unloadResources. After unloadResources it holds
	 * null.
	 */
	public Bitmap backgroundBitmap;

	// Static stuff
	private static Resources resources;
	public static int minDimension; // The smallest dimension of the screen.
	public static int maxDimension; // The largest dimension of the screen.
	public static float scale; // Used to scale graphic resolutions to match different screen densities.
	public static int orientation; // The physical orientation (Configuration.ORIENTATION_PORTRAIT, ORIENTATION_LANDSCAPE or ORIENTATION_SQUARE).
	public static int screenWidth; // The device screen width.
	public static int screenHeight; // The device screen height.
	public static int smallestScreenWidth; // The absolute minimum screen width when considering both potential orientations.
	public static int smallestScreenHeight; // The absolute minimum screen height when considering both potential orientations.
	public static int largestScreenWidth; // The absolute maximum screen width when considering both potential orientations.
	public static int largestScreenHeight; // The absolute maximum screen height when considering both potential orientations.
	/**
	 * Set by setDimensions to maxDimension / 1280. For example, a 1920 pixel long side gives 1.5
	 * and an 800 pixel long side gives 0.625. Every loadBitmap call multiplies the resource's raw
	 * pixel size by this value.
	 */
	public static float scaleDownTo; // Stores the correct amount of scale down we need to scale the original graphics down to.
	/**
	 * Rows are filled to different lengths: 6 default, 28 Christmas, 10 Valentines and 23 Easter
	 * entries. The remaining slots stay null, which unloadBitmap skips.
	 */
	public Bitmap[][] balloonBitmaps = new Bitmap[4][28]; // [Theme][ColorType]
	/**
	 * Every theme row holds exactly three clouds.
	 */
	public Bitmap[][] cloudBitmaps = new Bitmap[4][3]; // [Theme][CloudType]
	/**
	 * Every theme row holds the five frames of the pop animation, in frame order.
	 */
	public Bitmap[][] popBitmaps = new Bitmap[4][5]; // [Theme][PopAnimationIndex]
	public Bitmap[] btnSoundBitmaps = new Bitmap[2]; // [OnOrOff]
	private Context context;
	/**
	 * Set only after loadResources has decoded every bitmap. If a decode throws partway through,
	 * the flag stays false.
	 */
	public boolean bitmapsLoaded = false;
	
	/**
	 * Stores the Resources statically and measures the screen right away, so scaleDownTo is ready
	 * before any bitmap is loaded.
	 */
	public ResourceManager(Context context)
	{
		this.context = context;
		ResourceManager.resources = context.getResources();
		setDimensions();
	}

	/**
	 * Any orientation other than landscape or square counts as portrait, including an undefined
	 * orientation.
	 */
	public static boolean isPortrait()
	{
		if(orientation == Configuration.ORIENTATION_LANDSCAPE || orientation == Configuration.ORIENTATION_SQUARE)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Reads screenWidth and screenHeight, which calculateMinMaxValues leaves as the
	 * display-metrics size. For example, density 1.5 on a 1280x800 screen gives true, while the
	 * same size at density 2.0 gives false.
	 */
	public static boolean isTablet()
	{
		if(scale == 1.5f && screenWidth >= 600 && screenHeight >= 600) // Horrible hack, for now only customizing for 7 & 10" tablets, not A/V Glass or any other.
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Tests the pixel size only, without density. A 1280x800 screen and a 1920x1080 screen both
	 * return true.
	 */
	public static boolean isXoom()
	{
		if(screenWidth >= 800 && screenHeight >= 800) // Horrible hack, for now only customizing for 7 & 10" tablets, not A/V Glass or any other.
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * The background is loaded first, through reloadBackground, so its out-of-memory fallback
	 * applies before the many theme bitmaps take memory. An OutOfMemoryError from any later decode
	 * is not caught here and leaves bitmapsLoaded false.
	 */
	public void loadResources()
	{
		reloadBackground();
		Options options = new BitmapFactory.Options();
		// Unlike loadBitmap, these decodes keep density scaling on and are not resized by
		// scaleDownTo. Their size therefore follows the drawable's density bucket rather than the
		// screen's long side.
		options.inScaled = true; // Default anyways.

		// A scaleValue of 0 makes the static loadBitmap use scaleDownTo alone, so the buttons
		// scale exactly like the background.
		btnSoundBitmaps[0] = loadBitmap(R.drawable.btn_sound_on, BITMAP_CONFIG_DEFAULT, true, 0);
		btnSoundBitmaps[1] = loadBitmap(R.drawable.btn_sound_off, BITMAP_CONFIG_DEFAULT, true, 0);


		// Balloons
		// Default
		balloonBitmaps[0][0] = BitmapFactory.decodeResource(resources, R.drawable.default_theme_balloon_blue, options);
		balloonBitmaps[0][1] = BitmapFactory.decodeResource(resources, R.drawable.default_theme_balloon_brown, options);
		balloonBitmaps[0][2] = BitmapFactory.decodeResource(resources, R.drawable.default_theme_balloon_green, options);
		balloonBitmaps[0][3] = BitmapFactory.decodeResource(resources, R.drawable.default_theme_balloon_purple, options);
		balloonBitmaps[0][4] = BitmapFactory.decodeResource(resources, R.drawable.default_theme_balloon_red, options);
		balloonBitmaps[0][5] = BitmapFactory.decodeResource(resources, R.drawable.default_theme_balloon_yellow, options);


		// Christmas
		balloonBitmaps[1][0] = BitmapFactory.decodeResource(resources, R.drawable.christmas_balloon_green, options); 
		balloonBitmaps[1][1] = BitmapFactory.decodeResource(resources, R.drawable.christmas_balloon_green_bell, options); 
		balloonBitmaps[1][2] = BitmapFactory.decodeResource(resources, R.drawable.christmas_balloon_green_candycane, options); 
		balloonBitmaps[1][3] = BitmapFactory.decodeResource(resources, R.drawable.christmas_balloon_green_gingerbreadman, options); 
		balloonBitmaps[1][4] = BitmapFactory.decodeResource(resources, R.drawable.christmas_balloon_green_red, options); 
		balloonBitmaps[1][5] = BitmapFactory.decodeResource(resources, R.drawable.christmas_balloon_green_red_holly, options); 
		balloonBitmaps[1][6] = BitmapFactory.decodeResource(resources, R.drawable.christmas_balloon_green_red_white, options); 
		balloonBitmaps[1][7] = BitmapFactory.decodeResource(resources, R.drawable.christmas_balloon_green_white, options); 
		balloonBitmaps[1][8] = BitmapFactory.decodeResource(resources, R.drawable.christmas_balloon_red, options); 
		balloonBitmaps[1][9] = BitmapFactory.decodeResource(resources, R.drawable.christmas_balloon_red_bell, options); 
		balloonBitmaps[1][10] = BitmapFactory.decodeResource(resources, R.drawable.christmas_balloon_red_candycane, options); 
		balloonBitmaps[1][11] = BitmapFactory.decodeResource(resources, R.drawable.christmas_balloon_red_gingerbreadman, options); 
		balloonBitmaps[1][12] = BitmapFactory.decodeResource(resources, R.drawable.christmas_balloon_red_green, options); 
		balloonBitmaps[1][13] = BitmapFactory.decodeResource(resources, R.drawable.christmas_balloon_red_green_bell, options); 
		balloonBitmaps[1][14] = BitmapFactory.decodeResource(resources, R.drawable.christmas_balloon_red_green_white, options); 
		balloonBitmaps[1][15] = BitmapFactory.decodeResource(resources, R.drawable.christmas_balloon_red_holly, options); 
		balloonBitmaps[1][16] = BitmapFactory.decodeResource(resources, R.drawable.christmas_balloon_red_white, options); 
		balloonBitmaps[1][17] = BitmapFactory.decodeResource(resources, R.drawable.christmas_balloon_white, options); 
		balloonBitmaps[1][18] = BitmapFactory.decodeResource(resources, R.drawable.christmas_balloon_white_bell, options); 
		balloonBitmaps[1][19] = BitmapFactory.decodeResource(resources, R.drawable.christmas_balloon_white_candycane, options); 
		balloonBitmaps[1][20] = BitmapFactory.decodeResource(resources, R.drawable.christmas_balloon_white_gingerbreadman, options); 
		balloonBitmaps[1][21] = BitmapFactory.decodeResource(resources, R.drawable.christmas_balloon_white_green, options); 
		balloonBitmaps[1][22] = BitmapFactory.decodeResource(resources, R.drawable.christmas_balloon_white_green_candycane, options); 
		balloonBitmaps[1][23] = BitmapFactory.decodeResource(resources, R.drawable.christmas_balloon_white_green_white, options); 
		balloonBitmaps[1][24] = BitmapFactory.decodeResource(resources, R.drawable.christmas_balloon_white_holly, options); 
		balloonBitmaps[1][25] = BitmapFactory.decodeResource(resources, R.drawable.christmas_balloon_white_red, options); 
		balloonBitmaps[1][26] = BitmapFactory.decodeResource(resources, R.drawable.christmas_balloon_white_red_white, options); 
		balloonBitmaps[1][27] = BitmapFactory.decodeResource(resources, R.drawable.christmas_balloon_white_red_white_candycane, options); 
	
	
		// Valentines
		balloonBitmaps[2][0] = BitmapFactory.decodeResource(resources, R.drawable.valentines_balloon_pink, options); 
		balloonBitmaps[2][1] = BitmapFactory.decodeResource(resources, R.drawable.valentines_balloon_pink_heartpink, options); 
		balloonBitmaps[2][2] = BitmapFactory.decodeResource(resources, R.drawable.valentines_balloon_pink_heartred, options); 
		balloonBitmaps[2][3] = BitmapFactory.decodeResource(resources, R.drawable.valentines_balloon_pink_heartwhite, options); 
		balloonBitmaps[2][4] = BitmapFactory.decodeResource(resources, R.drawable.valentines_balloon_red, options); 
		balloonBitmaps[2][5] = BitmapFactory.decodeResource(resources, R.drawable.valentines_balloon_red_heartshaped, options); 
		balloonBitmaps[2][6] = BitmapFactory.decodeResource(resources, R.drawable.valentines_balloon_red_heartwhite, options); 
		balloonBitmaps[2][7] = BitmapFactory.decodeResource(resources, R.drawable.valentines_balloon_white, options); 
		balloonBitmaps[2][8] = BitmapFactory.decodeResource(resources, R.drawable.valentines_balloon_white_heartpink, options); 
		balloonBitmaps[2][9] = BitmapFactory.decodeResource(resources, R.drawable.valentines_balloon_white_heartred, options); 


		// Easter
		balloonBitmaps[3][0] = BitmapFactory.decodeResource(resources, R.drawable.easter_balloon_blue, options); 
		balloonBitmaps[3][1] = BitmapFactory.decodeResource(resources, R.drawable.easter_balloon_blue_green_gradient, options); 
		balloonBitmaps[3][2] = BitmapFactory.decodeResource(resources, R.drawable.easter_balloon_blue_green_wave, options); 
		balloonBitmaps[3][3] = BitmapFactory.decodeResource(resources, R.drawable.easter_balloon_blue_pink_gradient, options); 
		balloonBitmaps[3][4] = BitmapFactory.decodeResource(resources, R.drawable.easter_balloon_blue_pink_wacky, options); 
		balloonBitmaps[3][5] = BitmapFactory.decodeResource(resources, R.drawable.easter_balloon_blue_pink_wave, options); 
		balloonBitmaps[3][6] = BitmapFactory.decodeResource(resources, R.drawable.easter_balloon_blue_purple_gradient, options); 
		balloonBitmaps[3][7] = BitmapFactory.decodeResource(resources, R.drawable.easter_balloon_blue_purple_wacky, options); 
		balloonBitmaps[3][8] = BitmapFactory.decodeResource(resources, R.drawable.easter_balloon_blue_purple_wave, options); 
		balloonBitmaps[3][9] = BitmapFactory.decodeResource(resources, R.drawable.easter_balloon_yellow, options); 
		balloonBitmaps[3][10] = BitmapFactory.decodeResource(resources, R.drawable.easter_balloon_yellow_blue_gradient, options); 
		balloonBitmaps[3][11] = BitmapFactory.decodeResource(resources, R.drawable.easter_balloon_yellow_blue_wacky, options); 
		balloonBitmaps[3][12] = BitmapFactory.decodeResource(resources, R.drawable.easter_balloon_yellow_blue_wave, options); 
		balloonBitmaps[3][13] = BitmapFactory.decodeResource(resources, R.drawable.easter_balloon_yellow_green_gradient, options); 
		balloonBitmaps[3][14] = BitmapFactory.decodeResource(resources, R.drawable.easter_balloon_yellow_green_wacky, options); 
		balloonBitmaps[3][15] = BitmapFactory.decodeResource(resources, R.drawable.easter_balloon_yellow_green_wave, options); 
		balloonBitmaps[3][16] = BitmapFactory.decodeResource(resources, R.drawable.easter_balloon_yellow_pink_flower, options); 
		balloonBitmaps[3][17] = BitmapFactory.decodeResource(resources, R.drawable.easter_balloon_yellow_pink_gradient, options); 
		balloonBitmaps[3][18] = BitmapFactory.decodeResource(resources, R.drawable.easter_balloon_yellow_pink_wacky, options); 
		balloonBitmaps[3][19] = BitmapFactory.decodeResource(resources, R.drawable.easter_balloon_yellow_pink_wave, options); 
		balloonBitmaps[3][20] = BitmapFactory.decodeResource(resources, R.drawable.easter_balloon_yellow_purple_gradient, options); 
		balloonBitmaps[3][21] = BitmapFactory.decodeResource(resources, R.drawable.easter_balloon_yellow_purple_wacky, options); 
		balloonBitmaps[3][22] = BitmapFactory.decodeResource(resources, R.drawable.easter_balloon_yellow_purple_wave, options); 


		// Clouds	
		// Default
		cloudBitmaps[0][0] = BitmapFactory.decodeResource(resources, R.drawable.default_theme_cloud_01, options); 
		cloudBitmaps[0][1] = BitmapFactory.decodeResource(resources, R.drawable.default_theme_cloud_02, options); 
		cloudBitmaps[0][2] = BitmapFactory.decodeResource(resources, R.drawable.default_theme_cloud_03, options); 

		// Xmas
		cloudBitmaps[1][0] = BitmapFactory.decodeResource(resources, R.drawable.christmas_cloud_01, options); 
		cloudBitmaps[1][1] = BitmapFactory.decodeResource(resources, R.drawable.christmas_cloud_02, options); 
		cloudBitmaps[1][2] = BitmapFactory.decodeResource(resources, R.drawable.christmas_cloud_03, options); 

		// Valentines
		cloudBitmaps[2][0] = BitmapFactory.decodeResource(resources, R.drawable.valentines_cloud_01, options); 
		cloudBitmaps[2][1] = BitmapFactory.decodeResource(resources, R.drawable.valentines_cloud_02, options); 
		cloudBitmaps[2][2] = BitmapFactory.decodeResource(resources, R.drawable.valentines_cloud_03, options); 

		// Easter
		cloudBitmaps[3][0] = BitmapFactory.decodeResource(resources, R.drawable.easter_cloud_01, options); 
		cloudBitmaps[3][1] = BitmapFactory.decodeResource(resources, R.drawable.easter_cloud_02, options); 
		cloudBitmaps[3][2] = BitmapFactory.decodeResource(resources, R.drawable.easter_cloud_03, options); 


		// Balloon pop animations.
		// Default
		popBitmaps[0][0] = BitmapFactory.decodeResource(resources, R.drawable.default_theme_balloon_pop_00, options);
		popBitmaps[0][1] = BitmapFactory.decodeResource(resources, R.drawable.default_theme_balloon_pop_01, options);
		popBitmaps[0][2] = BitmapFactory.decodeResource(resources, R.drawable.default_theme_balloon_pop_02, options);
		popBitmaps[0][3] = BitmapFactory.decodeResource(resources, R.drawable.default_theme_balloon_pop_03, options);
		popBitmaps[0][4] = BitmapFactory.decodeResource(resources, R.drawable.default_theme_balloon_pop_04, options);

		// Christmas
		popBitmaps[1][0] = BitmapFactory.decodeResource(resources, R.drawable.christmas_balloon_pop_00, options);
		popBitmaps[1][1] = BitmapFactory.decodeResource(resources, R.drawable.christmas_balloon_pop_01, options);
		popBitmaps[1][2] = BitmapFactory.decodeResource(resources, R.drawable.christmas_balloon_pop_02, options);
		popBitmaps[1][3] = BitmapFactory.decodeResource(resources, R.drawable.christmas_balloon_pop_03, options);
		popBitmaps[1][4] = BitmapFactory.decodeResource(resources, R.drawable.christmas_balloon_pop_04, options);

		// Valentines
		popBitmaps[2][0] = BitmapFactory.decodeResource(resources, R.drawable.valentines_balloon_pop_00, options);
		popBitmaps[2][1] = BitmapFactory.decodeResource(resources, R.drawable.valentines_balloon_pop_01, options);
		popBitmaps[2][2] = BitmapFactory.decodeResource(resources, R.drawable.valentines_balloon_pop_02, options);
		popBitmaps[2][3] = BitmapFactory.decodeResource(resources, R.drawable.valentines_balloon_pop_03, options);
		popBitmaps[2][4] = BitmapFactory.decodeResource(resources, R.drawable.valentines_balloon_pop_04, options);

		// Easter
		popBitmaps[3][0] = BitmapFactory.decodeResource(resources, R.drawable.easter_balloon_pop_00, options);
		popBitmaps[3][1] = BitmapFactory.decodeResource(resources, R.drawable.easter_balloon_pop_01, options);
		popBitmaps[3][2] = BitmapFactory.decodeResource(resources, R.drawable.easter_balloon_pop_02, options);
		popBitmaps[3][3] = BitmapFactory.decodeResource(resources, R.drawable.easter_balloon_pop_03, options);
		popBitmaps[3][4] = BitmapFactory.decodeResource(resources, R.drawable.easter_balloon_pop_04, options);

		// Reached only if every decode above returned without throwing.
		bitmapsLoaded = true;
	}

	/**
	 * Tries the 4-byte config first. If that allocation throws OutOfMemoryError, it retries once
	 * with RGB_565 at half the memory. An error from the retry propagates to the caller.
	 */
	public void reloadBackground()
	{
		try
		{
			reloadBackgroundWorker(BITMAP_CONFIG_DEFAULT);
		}
		catch(OutOfMemoryError eeek)
		{
			reloadBackgroundWorker(FAST_BITMAP_CONFIG);
		}
	}

	/**
	 * The old background is recycled and a collection is requested before decoding, so the old
	 * pixels can be freed before the new allocation is made. Night mode takes precedence over the
	 * theme. If the theme matches none of the four constants, no new background is assigned.
	 */
	private void reloadBackgroundWorker(Bitmap.Config config) throws OutOfMemoryError
	{
		// The null that unloadBitmap returns is discarded here. Each branch below assigns the
		// field again.
		unloadBitmap(backgroundBitmap);
		System.gc();

		if(Prefs.getNightModeEnabledPref(context))
		{
			backgroundBitmap = loadBitmap(R.drawable.bg_night, config, true);
		}
		else
		{
			if(Prefs.getTheme(context) == Balloon.THEME_DEFAULT)
			{
				backgroundBitmap = loadBitmap(R.drawable.bg_day, config, true);
			}
			else if(Prefs.getTheme(context) == Balloon.THEME_CHRISTMAS)
			{
				backgroundBitmap = loadBitmap(R.drawable.bg_christmas, config, true);
			}
			else if(Prefs.getTheme(context) == Balloon.THEME_VALENTINES)
			{
				backgroundBitmap = loadBitmap(R.drawable.bg_valentines, config, true);
			}
			else if(Prefs.getTheme(context) == Balloon.THEME_EASTER)
			{
				backgroundBitmap = loadBitmap(R.drawable.bg_easter, config, true);
			}
		}
	}

	/**
	 * Decodes the resource at its raw pixel size, then resizes it to that size times scaleDownTo.
	 * For example, a 1280x800 resource with scaleDownTo 0.625 becomes 800x500. The scaleDown
	 * argument is not read.
	 */
	private Bitmap loadBitmap(int resId, Bitmap.Config config, boolean scaleDown) throws OutOfMemoryError
	{
		Options options = new BitmapFactory.Options();
		options.inPreferredConfig = config;
		// With density scaling off, the decoded size matches the raw bounds that getBitmapSize
		// reports. This lets the comparison below detect when no resize is needed.
		options.inScaled = false; // Disable the autoscale graphics by density.

		Bitmap bitmap = BitmapFactory.decodeResource(resources,
				resId, options);

		// Calculate the correct size the bitmap should be, based on what we need to scale it down to.
		int[] bitmapSize = getBitmapSize(resId);
		int width = (int)(bitmapSize[0] * scaleDownTo);
		int height = (int)(bitmapSize[1] * scaleDownTo);

		// When scaleDownTo is exactly 1 (a 1280 pixel long side), the sizes match and the decoded
		// bitmap is returned without a copy.
		if(bitmap.getWidth() != width || bitmap.getHeight() != height)
		{
			Bitmap tempBitmap = bitmap;
			bitmap = Bitmap.createScaledBitmap(tempBitmap, width, height, true);
			// The unscaled original is recycled as soon as the scaled copy exists, so only one
			// copy stays alive.
			tempBitmap.recycle();
		}

		return bitmap;
	}
	
	/**
	 * Decodes at raw size with density scaling and dithering off, then passes the result to
	 * createSmallerBitmap. That call recycles the decoded bitmap and returns a new one. A non-zero
	 * scaleValue multiplies scaleDownTo, so 0.5 with scaleDownTo 1.5 gives 0.75. A value of 0
	 * means scaleDownTo alone.
	 */
	public static Bitmap loadBitmap(int resId, Bitmap.Config config, boolean scaleDown, float scaleValue) throws OutOfMemoryError
	{
		Options options = new BitmapFactory.Options();
		options.inPreferredConfig = config;

		options.inDither = false;
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(resources,
				resId, options);

		float actualScaleValue;

		// Only alter scale if we passed in an explicit value...
		if(scaleValue != 0)
		{
			actualScaleValue = scaleDownTo * scaleValue;
		}
		else
		{
			actualScaleValue = scaleDownTo;
		}

		return createSmallerBitmap(bitmap, resId, actualScaleValue, config);
	}

	/**
	 * Always allocates a new bitmap in the given config and draws the source into it through a
	 * scale matrix, then recycles the source. The caller must not use source after this returns.
	 * The target size comes from the resource's raw bounds times scaleValue, not from the source's
	 * own size.
	 */
	public static Bitmap createSmallerBitmap(Bitmap source, int resId, float scaleValue, Bitmap.Config config)
	{
		int[] bitmapSize = getBitmapSize(resId);
		int newWidth = (int)(bitmapSize[0] * scaleValue);
		int newHeight = (int)(bitmapSize[1] * scaleValue);

		Bitmap retBitmap = Bitmap.createBitmap(newWidth, newHeight, config);

		float ratioX = (float)newWidth / source.getWidth();
		float ratioY = (float)newHeight / source.getHeight();
		float middleX = newWidth / 2.0f;
		float middleY = newHeight / 2.0f;

		Matrix scaleMatrix = new Matrix();
		// Scaling about the target's centre, with the source drawn centred on that same point,
		// maps the source exactly onto the target. For example, for a 200x100 source and a 100x50
		// target, the ratio is 0.5 and the centre is (50, 25). The source is drawn at (-50, -25),
		// and its x edges -50 and 150 map to 0 and 100.
		scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

		Canvas canvas = new Canvas(retBitmap);
		canvas.setMatrix(scaleMatrix);
		// Half the source width and height use integer division, so an odd-sized source is offset
		// by half a pixel. The filter flag smooths the resampling.
		canvas.drawBitmap(source, middleX - (source.getWidth() / 2), middleY - (source.getHeight() / 2), new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));

		source.recycle();

		return retBitmap;
	}

	/**
	 * Reads only the header, so no pixel memory is allocated and the decode call returns no
	 * bitmap. The size is the resource's raw pixel size, without density scaling.
	 */
	public static int[] getBitmapSize(int resId)
	{
		Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true; // To avoid actually doing a full decode
		options.inScaled = false; // Shouldn't matter when only decoding bounds, but disabled to be safe.

		BitmapFactory.decodeResource(resources, resId, options);

		int[] size = new int[2];

		size[0] = options.outWidth;
		size[1] = options.outHeight;

		return size;
	}



	/**
	 * Recycles each non-null entry. The array slots keep their references to the recycled bitmaps,
	 * so bitmapsLoaded is what marks them unusable.
	 */
	public void unloadBitmaps(Bitmap[][] bitmaps)
	{
		for(int i = 0; i < bitmaps.length; i++)
		{
			for(int j = 0; j < bitmaps[i].length; j++)
			{
				unloadBitmap(bitmaps[i][j]);
			}
		}
	}

	public static void unloadBitmaps(Bitmap[] bitmaps)
	{
		for(int i = 0; i < bitmaps.length; i++)
		{
			unloadBitmap(bitmaps[i]);
		}
	}

	/**
	 * Always returns null. Setting the parameter to null does not touch the caller's variable, so
	 * a field is cleared only when the caller assigns the result, as unloadResources does for
	 * backgroundBitmap.
	 */
	public static Bitmap unloadBitmap(Bitmap bitmap)
	{
		if(bitmap != null)
		{
			bitmap.recycle();
			bitmap = null;
		}
		return bitmap;
	}
	
	/**
	 * The flag is cleared before any bitmap is recycled, so code that checks it stops treating the
	 * arrays as usable first.
	 */
	public void unloadResources()
	{
		bitmapsLoaded = false;

		unloadBitmaps(btnSoundBitmaps);

		backgroundBitmap = unloadBitmap(backgroundBitmap);

		unloadBitmaps(balloonBitmaps);
		unloadBitmaps(cloudBitmaps);
		unloadBitmaps(popBitmaps);

		// Requested after every bitmap has been recycled.
		System.gc();
	}


	// Handles the physical pixel density lookups of devices
	public void setDimensions()
	{
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		calculateMinMaxValues(display);

		scale = resources.getDisplayMetrics().density;

		orientation = resources.getConfiguration().orientation;

		// Scale relative to a 1280 pixel reference size.
		scaleDownTo = (maxDimension / 1280f);
	}
	
	// Get the minimum and maximum dimensions, to handle both Portrait/Landscape orientation changes.
	private static void calculateMinMaxValues(Display display)
	{
		// Prefer the hidden raw size methods, then getSize, then the display metrics.
		if(Build.VERSION.SDK_INT >= 13)
		{
			try
			{
				// These methods are looked up by name through reflection, so a device without them
				// throws and drops into the getSize attempt.
				Method getRawWidthHiddenMethod = Display.class.getMethod("getRawWidth");
				Method getRawHeightHiddenMethod = Display.class.getMethod("getRawHeight");
				
				int hiddenRawWidth = (Integer) getRawWidthHiddenMethod.invoke(display);
				int hiddenRawHeight = (Integer) getRawHeightHiddenMethod.invoke(display);
				
				screenWidth = hiddenRawWidth;
				screenHeight = hiddenRawHeight;
			}
			catch(Exception e)
			{
				try
				{
					Point size = new Point();
					// Also looked up reflectively. If it fails too, the display metrics are used.
					Method getSizeMethod = display.getClass().getMethod("getSize", Point.class);
					getSizeMethod.invoke(display, size);
					
					screenWidth = size.x;
					screenHeight = size.y;
				}
				catch(Exception e2)
				{
					screenWidth = resources.getDisplayMetrics().widthPixels;
					screenHeight = resources.getDisplayMetrics().heightPixels;
				}
			}
		}
		else
		{
			screenWidth = resources.getDisplayMetrics().widthPixels;
			screenHeight = resources.getDisplayMetrics().heightPixels;
		}
		
		if(Build.VERSION.SDK_INT >= 16)
		{
			// getCurrentSizeRange reports the smallest and largest width and height the display
			// can have across both orientations.
			try
			{
				Point outSmallestSize = new Point();
				Point outLargestSize = new Point();
				Method getCurrentSizeRangeMethod = display.getClass().getMethod("getCurrentSizeRange", Point.class, Point.class);
				getCurrentSizeRangeMethod.invoke(display, outSmallestSize, outLargestSize);
				
				smallestScreenWidth = outSmallestSize.x;
				smallestScreenHeight = outSmallestSize.y;
				largestScreenWidth = outLargestSize.x;
				largestScreenHeight = outLargestSize.y;
			}
			catch(Exception e)
			{
				// Without a size range, the current size stands in for both extremes, so
				// maxDimension and minDimension come from one orientation only.
				smallestScreenWidth = screenWidth;
				smallestScreenHeight = screenHeight;
				largestScreenWidth = screenWidth;
				largestScreenHeight = screenHeight;
			}
		}
		else
		{
			smallestScreenWidth = screenWidth;
			smallestScreenHeight = screenHeight;
			largestScreenWidth = screenWidth;
			largestScreenHeight = screenHeight;
		}
		

		// From here on, screenWidth and screenHeight hold the display-metrics size that isTablet
		// and isXoom read.
		screenWidth = resources.getDisplayMetrics().widthPixels;
		screenHeight = resources.getDisplayMetrics().heightPixels;		
		
		
		// For example, a range with smallest (800, 736) and largest (1280, 1216) gives
		// maxDimension 1280 and minDimension 736.
		maxDimension = Math.max(largestScreenWidth, largestScreenHeight);
		minDimension = Math.min(smallestScreenWidth, smallestScreenHeight);
	}
}
