/*
 * Runs the whole app as one JUnit test and prints a progress line at each stage. main hands the
 * class to JUnitCore so it can be started as a program. The drawing thread runs in real time while
 * the main looper is advanced by hand, so live() must be called between steps for either to move
 * forward. The front balloon is reached through reflection on a private field of
 * LiveWallpaperService, so renaming that field breaks the run.
 */
package com.elvodex.livewallpaper.balloonsfree;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start, with Robolectric as Android: the app starts, the launcher icon opens
 * LaunchActivity, then the wallpaper picker creates the service and its engine on a 480x800 surface.
 * It draws for a while, takes one tap on a balloon, and writes the last frame to target/wallpaper.png.
 * Run by the README's start command; not a test (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunWallpaper {

	public static void main(String[] args) {
		JUnitCore.main(RunWallpaper.class.getName());
	}

	/** Lets the device run: the drawing thread in real time, and the main looper alongside it. */
	private static void live(int millis) throws InterruptedException {
		// Each 33 ms step sleeps so the drawing thread gets real time, then advances the main
		// looper by the same span. A span that is not a multiple of 33 rounds up, so live(100)
		// runs four steps, or 132 ms.
		for (int elapsed = 0; elapsed < millis; elapsed += 33) {
			Thread.sleep(33);
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
		}
	}

	@Test
	public void run() throws Exception {
		LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Intent asked = Shadows.shadowOf(launcher).getNextStartedActivity();
		System.out.println("Launcher tap: LaunchActivity asked for " + asked);

		WallpaperHost host = new WallpaperHost();
		host.startDrawing();
		System.out.println("Wallpaper engine drawing on a " + WallpaperHost.WIDTH + "x" + WallpaperHost.HEIGHT + " surface");
		live(1500);

		Field layer = LiveWallpaperService.class.getDeclaredField("mLayer1Balloons");
		layer.setAccessible(true);
		// Index 0 of the private first-layer array is taken as the front balloon, and get throws
		// if the field is missing.
		Balloon balloon = ((Balloon[]) layer.get(host.service))[0];
		// The balloon's centre is set 240 pixels right of WIDTH / 2 and its top at mid-height.
		// live(100) then lets frames draw it there before the tap.
		balloon.setLeft(WallpaperHost.WIDTH / 2 + 240 - balloon.getWidth() / 2);
		balloon.setTop(WallpaperHost.HEIGHT / 2);
		live(100);
		host.tap(WallpaperHost.WIDTH / 2, balloon.getTop() + balloon.getHeight() / 2);
		System.out.println("Tapped the front balloon at (" + WallpaperHost.WIDTH / 2 + ", " + (int) balloon.getTop() + ")");
		live(1000);

		// The host is stopped before its frame is read, so the saved bitmap is the last one drawn.
		// The target directory is relative to the working directory and must exist, or
		// FileOutputStream throws.
		host.stop();
		File out = new File("target/wallpaper.png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			host.frame.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Drew " + host.frames + " frames; last frame written to " + out.getAbsolutePath());
	}
}
