/*
 * Plays a one-time boot video on a SurfaceView and reports its end exactly once. The constructor
 * registers for surface callbacks and starts playback at once if the surface is already valid;
 * otherwise surfaceCreated starts it. play builds a MediaPlayer from the asset's file descriptor.
 * finish runs on completion, on a player error, when the surface is lost or when setup throws; it
 * releases the player, unregisters the callback, posts the hide message and notifies the listener.
 * The isFinished flag and the mPlayer check stop either step from running twice.
 */
package com.lanveria.capsasusun;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lanveria.made.AppActivity;

/**
 * Plays an asset video once on the boot surface as soon as the surface exists. When the video ends,
 * cannot be played or loses its surface, the boot view is hidden (AppHandler message 3) and the
 * listener is told, once.
 */
public class BootLoader implements SurfaceHolder.Callback, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {

	public interface BootListener {
		void complete();
	}

	private static final int MSG_HIDE_BOOT_VIEW = 3;

	private final SurfaceView mSurfaceView;
	private final String mAssetName;
	private final BootListener mListener;
	private MediaPlayer mPlayer;
	private boolean isFinished = false;

	public BootLoader(SurfaceView surfaceView, String assetName, BootListener listener) {
		mSurfaceView = surfaceView;
		mAssetName = assetName;
		mListener = listener;
		SurfaceHolder holder = surfaceView.getHolder();
		holder.addCallback(this);
		// Registering a callback does not report a surface that already exists, so an existing
		// valid surface is played here.
		if (holder.getSurface() != null && holder.getSurface().isValid()) {
			play(holder);
		}
	}

	private void play(SurfaceHolder holder) {
		if (isFinished || mPlayer != null) {
			return;
		}
		try {
			AssetFileDescriptor fd = mSurfaceView.getContext().getAssets().openFd(mAssetName);
			mPlayer = new MediaPlayer();
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(this);
			mPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			// The player has already taken the offset and length, so the descriptor can be closed
			// before prepare.
			fd.close();
			mPlayer.setDisplay(holder);
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			finish();
		}
	}

	private void finish() {
		if (isFinished) {
			return;
		}
		isFinished = true;
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mSurfaceView.getHolder().removeCallback(this);
		AppActivity.mActivity.getHandlerInstance().sendEmptyMessage(MSG_HIDE_BOOT_VIEW);
		mListener.complete();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		play(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		finish();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		finish();
		// Returning true marks the error as handled, so the player does not also call
		// onCompletion.
		return true;
	}
}
