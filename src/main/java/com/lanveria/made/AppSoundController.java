package com.lanveria.made;

import android.media.AudioAttributes;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * One shared SoundPool for sound effects. playEffect returns an effect id of its own: a sound still
 * loading plays when its load completes, and stopEffect with that id stops it, or keeps it from
 * starting.
 */
public class AppSoundController implements SoundPool.OnLoadCompleteListener {
	private static AppSoundController mAppSoundController;
	private static final int MAX_STREAMS = 5;

	private SoundPool mSoundPool = null;
	private int mNextEffectId = 1;
	/** path -> sound id of the pool, for sounds loaded or loading */
	private final HashMap<String, Integer> mSoundIds = new HashMap<String, Integer>();
	/** sound ids whose load completed */
	private final HashSet<Integer> mLoaded = new HashSet<Integer>();
	/** effect id -> stream id while playing */
	private final HashMap<Integer, Integer> mStreams = new HashMap<Integer, Integer>();
	/** effect id -> effect waiting for its sound to load */
	private final HashMap<Integer, PendingEffect> mPending = new HashMap<Integer, PendingEffect>();

	private static class PendingEffect {
		final int soundId;
		final boolean loop;

		PendingEffect(int soundId, boolean loop) {
			this.soundId = soundId;
			this.loop = loop;
		}
	}

	public static AppSoundController getInstance() {
		if (mAppSoundController == null) {
			mAppSoundController = new AppSoundController();
		}
		return mAppSoundController;
	}

	/**
	 * Plays the file once, or looping, and returns the id stopEffect takes; -1 when it cannot be
	 * loaded.
	 */
	public synchronized int playEffect(String path, boolean loop) {
		if (mSoundPool == null) {
			mSoundPool = new SoundPool.Builder().setMaxStreams(MAX_STREAMS)
					.setAudioAttributes(new AudioAttributes.Builder()
							.setUsage(AudioAttributes.USAGE_GAME)
							.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
					.build();
			mSoundPool.setOnLoadCompleteListener(this);
		}
		Integer soundId = mSoundIds.get(path);
		if (soundId == null) {
			soundId = mSoundPool.load(path, 1);
			if (soundId == 0) {
				return -1;
			}
			mSoundIds.put(path, soundId);
		}
		int effectId = mNextEffectId++;
		if (mLoaded.contains(soundId)) {
			start(effectId, soundId, loop);
		} else {
			mPending.put(effectId, new PendingEffect(soundId, loop));
		}
		return effectId;
	}

	public synchronized void stopEffect(int effectId) {
		mPending.remove(effectId);
		Integer streamId = mStreams.remove(effectId);
		if (streamId != null && mSoundPool != null) {
			mSoundPool.stop(streamId);
		}
	}

	@Override
	public synchronized void onLoadComplete(SoundPool soundPool, int soundId, int status) {
		if (soundPool != mSoundPool) {
			return;
		}
		if (status == 0) {
			mLoaded.add(soundId);
		} else {
			// A file that cannot be loaded is forgotten, so a later play tries it again.
			mSoundIds.values().remove(soundId);
		}
		Iterator<Map.Entry<Integer, PendingEffect>> it = mPending.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, PendingEffect> effect = it.next();
			if (effect.getValue().soundId == soundId) {
				it.remove();
				if (status == 0) {
					start(effect.getKey(), soundId, effect.getValue().loop);
				}
			}
		}
	}

	private void start(int effectId, int soundId, boolean loop) {
		int streamId = mSoundPool.play(soundId, 1.0f, 1.0f, 1, loop ? -1 : 0, 1.0f);
		if (streamId != 0) {
			mStreams.put(effectId, streamId);
		}
	}

	public synchronized void releaseSoundController() {
		if (mSoundPool != null) {
			mSoundPool.release();
		}
		mSoundPool = null;
		mSoundIds.clear();
		mLoaded.clear();
		mStreams.clear();
		mPending.clear();
	}
}
