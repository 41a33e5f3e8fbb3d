/*
 * Plays short sounds through one shared MediaPlayer held in static fields, choosing the audio
 * stream and scaling the volume to that stream's current level. init must run first, because it
 * creates the player and AudioManager that the other methods use. cleanup releases the player and
 * sets it to null, so only init may follow it. getInstance only hands out an object; all the state
 * is static and shared by every caller.
 */
package com.elvodex.livewallpaper.sound_handler;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.elvodex.livewallpaper.balloonsfree.CustomApplication;
import com.elvodex.livewallpaper.balloonsfree.Prefs;
import com.elvodex.livewallpaper.balloonsfree.R;

import java.io.IOException;

public class SoundManager {

	private static final String LOGTAG = Prefs.createLogtag("SoundManager2");

	private static SoundManager _instance = null;
	private static AudioManager mAudioManager;
	private static MediaPlayer mMediaPlayer;
	private static Context mContext;

	/**
	 * Base stream for playback; playSound switches to STREAM_MUSIC while a wired headset is on.
	 */
	private static int AUDIO_STREAM_TYPE;

	private SoundManager() {
	}

	public static synchronized SoundManager getInstance() {
		if (_instance == null) {
			_instance = new SoundManager();
		}

		return _instance;
	}

	/**
	 * Creates the player before reloadStreamType, which configures it.
	 */
	public static void init(Context theContext) {
		mContext = theContext;
		mMediaPlayer = new MediaPlayer();
		reloadStreamType();
		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
	}

	public static void reloadStreamType() {
		AUDIO_STREAM_TYPE = AudioManager.STREAM_RING;
		mMediaPlayer.setAudioStreamType(AUDIO_STREAM_TYPE);
	}

	public static void setOnCompletionListener(
			MediaPlayer.OnCompletionListener l) {
		mMediaPlayer.setOnCompletionListener(l);
	}

	public static AssetFileDescriptor getAssetFileDescriptor(String path)
			throws IOException {
		return CustomApplication.getContext().getAssets().openFd(path);
	}

	public static boolean isPlaying() {
		return mMediaPlayer.isPlaying();
	}

	// ----------------------------------------------------------------------------------------
	// ----------------------------SPECIFIC SOUND PLAY-----------------------------------------
	// ----------------------------------------------------------------------------------------

	private final static int BALLOON_POP_01_RAW = R.raw.balloon_pop_01;

	/**
	 * The empty path and isAsset false route playSound to the raw-resource branch.
	 */
	public static void playBalloonPop(boolean isTappedByUser) {
		playSound("", false, BALLOON_POP_01_RAW, isTappedByUser);
	}

	// ----------------------------------------------------------------------------------------
	// ----------------------------MEDIA PLAYER HANDLERS---------------------------------------
	// ----------------------------------------------------------------------------------------

	private static Uri getRawSoundUri(int rawResource) {
		// Builds an android.resource URI from the package name and the numeric resource id, which
		// setDataSource(Context, Uri) can open.
		return Uri.parse(String.format("android.resource://%s/%d",
				Prefs.PACKAGE_NAME, rawResource));
	}

	public static void playSound(String path, boolean isAsset, int resourceId,
			boolean isTappedByUser) {
		boolean shouldPlaySound = true;

		// A user tap always interrupts and replays; an automatic request is dropped while another
		// sound is still playing.
		if (!isTappedByUser && mMediaPlayer.isPlaying()) {
			shouldPlaySound = false;
		}

		if (isTappedByUser) {
			mMediaPlayer.stop();
		}

		if (shouldPlaySound) {
			int streamType = AUDIO_STREAM_TYPE;

			if(mAudioManager.isWiredHeadsetOn()) {
				streamType = AudioManager.STREAM_MUSIC;

				mMediaPlayer.setAudioStreamType(streamType);
			} else {
				mMediaPlayer.setAudioStreamType(AUDIO_STREAM_TYPE);
			}

			// The volume is the stream's level as a fraction: 5 of 7 gives about 0.71, so playback
			// follows that stream's volume setting.
			float vol = mAudioManager.getStreamVolume(streamType);
			float max = mAudioManager.getStreamMaxVolume(streamType);

			try {
				vol /= max;

				// reset returns the player to its idle state so a new data source can be set after
				// an earlier play or stop.
				mMediaPlayer.reset();

				// Source order: the asset path when isAsset is true, else a raw resource when the
				// id is neither 0 nor -1, else path as a file path.
				if (isAsset) {
					AssetFileDescriptor afd = getAssetFileDescriptor(path);

					mMediaPlayer.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength());
					afd.close();
				} else if (resourceId != 0 && resourceId != -1) {
					mMediaPlayer.setDataSource(mContext,
							getRawSoundUri(resourceId));
				} else {
					// otherwise, we try to load as an absolute path
					mMediaPlayer.setDataSource(path);
				}

				// prepare and play once loaded
				mMediaPlayer.setVolume(vol, vol);
				// prepare blocks until the source is loaded.
				mMediaPlayer.prepare();
				mMediaPlayer.start();

			} catch (IllegalArgumentException e) {
				// Any failure is printed and the sound is skipped; the caller is not told.
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	public static void stopSound() {
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
	}

	public static void cleanup() {
		mMediaPlayer.release();
		mMediaPlayer = null;
		mAudioManager.unloadSoundEffects();
		_instance = null;
	}
}
