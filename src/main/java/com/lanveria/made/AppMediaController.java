/*
 * Manages one MediaPlayer at a time through a lazily created shared instance. mCurrentPath records
 * which file the player was built for. Load and play compare against it to either reuse that
 * player or release it and build a new one. Releasing clears the player, the path and the pause
 * flag, so the next play loads fresh. Volume is stored, so players built later pick it up.
 */
package com.lanveria.made;

import android.media.MediaPlayer;

public class AppMediaController {
	private static AppMediaController mAppMediaController;
	private String mCurrentPath; // 当前音乐地址
	private MediaPlayer mPlayer = null;
	private boolean isPause;
	private float minVolume;//[0.0,1.0]
	private float maxVolume;

	public static AppMediaController getInstance() {
		if (mAppMediaController == null) {
			mAppMediaController = new AppMediaController();
		}
		return mAppMediaController;
	}

	/**
	 * Averages two stored values that setMediaVolume and initPlayerStatus always set equal; after
	 * setMediaVolume(0.8f) this returns 0.8, or 0 when no player exists.
	 */
	public float getMediaVolume() {
		if (mPlayer != null) {
			return (minVolume+maxVolume)/2;
		} else {
			return 0.0f;
		}
	}

	public boolean isMediaPlaying() {
		if (mPlayer != null) {
			return mPlayer.isPlaying();
		}
		return false;
	}

	public void loadMediaData(String sPath) {
		// A repeated path keeps the current player. The path is recorded even if creation fails
		// and leaves no player.
		if (mCurrentPath == null || !mCurrentPath.equals(sPath)) {
			if (mPlayer != null)
				mPlayer.release();
			createMediaplayerFromFile(sPath);
			mCurrentPath = sPath;
		}
	}

	public void pauseMedia() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
			isPause = true;
		}
	}

	/**
	 * With the same path as before, the existing player is rewound to the start rather than
	 * rebuilt.
	 */
	public void playMedia(String sPath, boolean bLoop) {
		if (mCurrentPath == null) {
			createMediaplayerFromFile(sPath);
			mCurrentPath = sPath;
		} else if (!mCurrentPath.equals(sPath)) {
			if (mPlayer != null)
				mPlayer.release();
			createMediaplayerFromFile(sPath);
			mCurrentPath = sPath;
		}
		if (mPlayer != null) {
			try {
				mPlayer.seekTo(0);
				mPlayer.start();
				mPlayer.setLooping(bLoop);
			} catch (Exception e) {
				// Clearing the path makes the next play call build a new player for any path.
				mCurrentPath = null;
			}
		}
	}

	public void releaseMediaController() {
		if (mPlayer != null) {
			mPlayer.release();
		}
		mPlayer = null;
		mCurrentPath = null;
		isPause = false;
	}

	public void resumeMedia() {
		// Only resumes playback that pauseMedia paused, not a stopped or never-started player.
		if (mPlayer != null && isPause) {
			mPlayer.start();
			isPause = false;
		}
	}

	public void setMediaVolume(float rate) {
		maxVolume = rate;
		minVolume = rate;
		if (mPlayer != null) {
			mPlayer.setVolume(rate, rate);
		}
	}
	
	public void stopMedia() {
		// Stopping releases everything, so playing the same path again reloads the file.
		if (mPlayer != null) {
			releaseMediaController();
        }
	}

	public AppMediaController() {
		initPlayerStatus();
	}

	private void createMediaplayerFromFile(String sFileName) {
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(sFileName);
			// The stored volume is applied before prepare, so a new player starts at the last rate
			// set.
			mPlayer.setVolume(minVolume,maxVolume);
			mPlayer.prepare();
			} catch (Exception e) {
			// Any failure releases and leaves no player, and the other methods then do nothing.
			if (mPlayer != null)
				mPlayer.release();
			mPlayer = null;
		}
	}

	private void initPlayerStatus() {
		mPlayer = null;
		minVolume = 0.5f;
		maxVolume = 0.5f;
		isPause = false;
	}
}
