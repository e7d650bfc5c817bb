/*
 * Tests AppActivity's static music and effect calls against Robolectric's MediaPlayer and
 * SoundPool shadows. Music runs through one MediaPlayer held by AppMediaController, which the test
 * reads by reflection to check its shadow state; effects run through AppSoundController's
 * SoundPool. Each test starts with both controllers released and the two music files registered as
 * 60 s long, so they can be prepared and played.
 */
package com.lanveria.made;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;

import com.lanveria.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

	private static final String MUSIC_A = "/sdcard/music/a.mp3";
	private static final String MUSIC_B = "/sdcard/music/b.mp3";

	@Before
	public void setUp() {
		TestSupport.startGame();
		// Released first so that no player or pool left from startGame or an earlier test is
		// reused.
		AppMediaController.getInstance().releaseMediaController();
		AppSoundController.getInstance().releaseSoundController();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MUSIC_A), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MUSIC_B), new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	private static MediaPlayer player() {
		return ReflectionHelpers.getField(AppMediaController.getInstance(), "mPlayer");
	}

	@Test
	public void backgroundMusic() {
		// A volume set before any player exists reads back 0 until play, when the stored 0.3 shows
		// in the getter and in the player's left channel.
		AppActivity.setBackgroundMusicVolume(0.3f);
		assertEquals(0f, AppActivity.getBackgroundMusicVolume(), 0);
		AppActivity.playBackgroundMusic(MUSIC_A, true);
		MediaPlayer a = player();
		assertTrue(AppActivity.isBackgroundMusicPlaying());
		assertTrue(a.isLooping());
		assertEquals(0.3f, AppActivity.getBackgroundMusicVolume(), 0);
		assertEquals(0.3f, shadowOf(a).getLeftVolume(), 0);

		// Five seconds of main-looper time advance the shadow playback to 5000 ms; preloading the
		// same file then keeps that player and its position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		AppActivity.preloadBackgroundMusic(MUSIC_A);
		assertSame(a, player());
		assertEquals(5000, a.getCurrentPosition());
		AppActivity.pauseBackgroundMusic();
		assertFalse(AppActivity.isBackgroundMusicPlaying());
		AppActivity.resumeBackgroundMusic();
		assertTrue(AppActivity.isBackgroundMusicPlaying());

		// Preloading a different file releases the old player, whose state becomes END, and makes
		// a new one that does not play until playBackgroundMusic.
		AppActivity.preloadBackgroundMusic(MUSIC_B);
		MediaPlayer b = player();
		assertNotSame(a, b);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(a).getState());
		assertFalse(AppActivity.isBackgroundMusicPlaying());
		AppActivity.playBackgroundMusic(MUSIC_B, false);
		assertTrue(AppActivity.isBackgroundMusicPlaying());
		AppActivity.stopBackgroundMusic();
		assertFalse(AppActivity.isBackgroundMusicPlaying());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(b).getState());
		// After stop the volume reads 0 again, as it does before any player exists.
		assertEquals(0f, AppActivity.getBackgroundMusicVolume(), 0);

		// a paused player is stopped too, and a later resume starts nothing
		AppActivity.playBackgroundMusic(MUSIC_A, false);
		MediaPlayer c = player();
		AppActivity.pauseBackgroundMusic();
		AppActivity.stopBackgroundMusic();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(c).getState());
		AppActivity.preloadBackgroundMusic(MUSIC_B);
		AppActivity.resumeBackgroundMusic();
		assertFalse(AppActivity.isBackgroundMusicPlaying());
	}

	@Test
	public void effectsPlayOnceLoadedAndStopById() {
		// All three are played before their files have loaded, so none of them sounds yet.
		int once = AppActivity.playEffect("/sdcard/fx/a.ogg", false);
		int loop = AppActivity.playEffect("/sdcard/fx/b.ogg", true);
		int stopped = AppActivity.playEffect("/sdcard/fx/c.ogg", true);
		// Stopped before loading, so its later load starts no playback.
		AppActivity.stopEffect(stopped);
		SoundPool pool = ReflectionHelpers.getField(AppSoundController.getInstance(), "mSoundPool");
		ShadowSoundPool shadow = shadowOf(pool);
		assertFalse(shadow.wasPathPlayed("/sdcard/fx/a.ogg"));
		// Load completion starts each pending play; the loop flag becomes SoundPool's loop count,
		// 0 for once and -1 for endless.
		shadow.notifyPathLoaded("/sdcard/fx/a.ogg", true);
		shadow.notifyPathLoaded("/sdcard/fx/b.ogg", true);
		shadow.notifyPathLoaded("/sdcard/fx/c.ogg", true);
		assertEquals(0, shadow.getPathPlaybacks("/sdcard/fx/a.ogg").get(0).loop);
		assertEquals(-1, shadow.getPathPlaybacks("/sdcard/fx/b.ogg").get(0).loop);
		assertFalse(shadow.wasPathPlayed("/sdcard/fx/c.ogg"));

		// loaded: plays at once, under a new id
		int again = AppActivity.playEffect("/sdcard/fx/a.ogg", false);
		List<ShadowSoundPool.Playback> plays = shadow.getPathPlaybacks("/sdcard/fx/a.ogg");
		assertEquals(2, plays.size());
		// Each play gets its own id, even for the same file.
		assertNotEquals(once, again);
		assertNotEquals(once, loop);

		// a file that fails to load is not played, and is loaded again next time
		AppActivity.playEffect("/sdcard/fx/bad.ogg", false);
		shadow.notifyPathLoaded("/sdcard/fx/bad.ogg", false);
		assertFalse(shadow.wasPathPlayed("/sdcard/fx/bad.ogg"));
		AppActivity.playEffect("/sdcard/fx/bad.ogg", false);
		shadow.notifyPathLoaded("/sdcard/fx/bad.ogg", true);
		assertEquals(1, shadow.getPathPlaybacks("/sdcard/fx/bad.ogg").size());
	}
}
