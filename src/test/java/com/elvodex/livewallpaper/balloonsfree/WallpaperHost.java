/*
 * Plays the system's part for LiveWallpaperService in tests. It builds the service with
 * Robolectric, creates an engine, and marks the engine as preview or not through its connection
 * wrapper. It hands the engine a SurfaceHolder proxy whose canvases all draw into one 480x800
 * bitmap. Frames are then drawn either by calling onDraw on the caller's thread (drawFrame) or by
 * starting the engine's own thread (startDrawing). Taps and stop() pass events to the engine just
 * as the system would.
 */
package com.elvodex.livewallpaper.balloonsfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The wallpaper host's part, as Android's picker and system do it: it creates the service and its
 * engine, hands the engine a 480x800 surface backed by a bitmap, and sends touches and offsets.
 */
public class WallpaperHost {

	/**
	 * The surface size matches the test qualifiers w480dp-h800dp at mdpi, where 1 dp is 1 px.
	 */
	public static final int WIDTH = 480;
	public static final int HEIGHT = 800;

	/**
	 * Every frame is drawn into this one bitmap, so pixels from earlier frames remain wherever a
	 * later frame does not draw over them.
	 */
	public final Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
	public final LiveWallpaperService service;
	public final LiveWallpaperService.LiveWallpaperEngine engine;
	public final SurfaceHolder holder;
	/**
	 * The lock count is volatile because the engine's own thread may lock canvases while a test
	 * thread reads the count.
	 */
	public volatile int frames;

	public WallpaperHost() throws Exception {
		this(false);
	}

	public WallpaperHost(boolean preview) throws Exception {
		// The device's media player knows the app's pop sound.
		Context context = RuntimeEnvironment.getApplication();
		// Registering a 300 ms duration for the pop resource lets ShadowMediaPlayer accept it as a
		// data source and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse("android.resource://"
				+ context.getPackageName() + "/" + R.raw.balloon_pop_01)), new ShadowMediaPlayer.MediaInfo(300, 0));
		service = Robolectric.buildService(LiveWallpaperService.class).create().get();
		engine = (LiveWallpaperService.LiveWallpaperEngine) service.onCreateEngine();
		// attach runs before onCreate, so the engine sees its preview flag from its first callback
		// on.
		attach(preview);
		// Only lockCanvas does anything. Each call counts a frame and returns a fresh Canvas over
		// the frame bitmap.
		holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
				new Class<?>[] { SurfaceHolder.class }, (proxy, method, args) -> {
					if (method.getName().equals("lockCanvas")) {
						frames++;
						return new Canvas(frame);
					}
					// Every other holder call does nothing: methods returning boolean answer false
					// and all others return null.
					return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
				});
		engine.onCreate(holder);
		// The surface size is reported as WIDTH by HEIGHT, so the engine lays out for 480x800.
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
	}

	/** The system attaches each engine to its connection, which tells whether it is a preview. */
	private void attach(boolean preview) throws Exception {
		// The system's engine wrapper is a hidden nested class of WallpaperService, so it is
		// looked up by its binary name.
		Class<?> wrapperClass = Class.forName(WallpaperService.class.getName() + "$IWallpaperEngineWrapper");
		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		// allocateInstance creates the wrapper without running any constructor, so every field
		// keeps its default value except mIsPreview, set next.
		Object wrapper = ((sun.misc.Unsafe) unsafeField.get(null)).allocateInstance(wrapperClass);
		Field previewField = wrapperClass.getDeclaredField("mIsPreview");
		previewField.setAccessible(true);
		previewField.setBoolean(wrapper, preview);
		Field engineWrapper = WallpaperService.Engine.class.getDeclaredField("mIWallpaperEngine");
		engineWrapper.setAccessible(true);
		// Engine.isPreview reads mIsPreview through this mIWallpaperEngine reference.
		engineWrapper.set(engine, wrapper);
	}

	/**
	 * Reads a private field of LiveWallpaperService from the hosted service instance.
	 */
	public Object field(String name) throws Exception {
		Field field = LiveWallpaperService.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(service);
	}

	/** Moves every balloon and cloud out of sight; the next frame respawns them off screen. */
	public void clearSky() throws Exception {
		for (String layer : new String[] { "mLayer1Balloons", "mLayer3Balloons", "mLayer5Balloons" }) {
			// A top of -10000 lies far above the screen and a left of 10000 far to the right, past
			// the points where the engine respawns sprites.
			for (Balloon balloon : (Balloon[]) field(layer)) balloon.setTop(-10000);
		}
		for (String layer : new String[] { "mLayer2Clouds", "mLayer4Clouds" }) {
			for (Cloud cloud : (Cloud[]) field(layer)) cloud.setLeft(10000);
		}
	}

	/** Draws one frame as the engine's CanvasThread does, on this thread. */
	public void drawFrame() {
		// onDraw is called with a canvas from the proxy, so each call adds one to frames.
		engine.onDraw(holder.lockCanvas());
	}

	/** Starts the engine's own CanvasThread on this surface, as the system does when it is shown. */
	public void startDrawing() throws Exception {
		Field threadField = engine.getClass().getDeclaredField("mThread");
		threadField.setAccessible(true);
		Field holderField = CanvasThread.class.getDeclaredField("surfaceHolder");
		holderField.setAccessible(true);
		// The thread gets the proxy holder before the surface-created and visibility calls, so it
		// draws into frame once they start it.
		holderField.set(threadField.get(engine), holder);
		engine.onSurfaceCreated(holder);
		engine.onVisibilityChanged(true);
	}

	public void tap(float x, float y) {
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, make one tap.
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		engine.onTouchEvent(down);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
		engine.onTouchEvent(up);
	}

	/**
	 * The surface is destroyed before the engine, in the order the system uses.
	 */
	public void stop() {
		engine.onSurfaceDestroyed(holder);
		engine.onDestroy();
	}
}
