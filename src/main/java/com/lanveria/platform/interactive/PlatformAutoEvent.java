package com.lanveria.platform.interactive;

import com.lanveria.made.AppActivity;
import com.lanveria.made.AppMediaController;
import com.lanveria.made.AppRenderer;
import com.lanveria.made.AppSoundController;
import com.lanveria.widget.AppEditBoxView;

/**
 * What AppActivity's static calls from the engine forward to: background music, sound effects, the
 * frame interval and the input box.
 */
public class PlatformAutoEvent {
	private static PlatformAutoEvent mEvent = null;

	public static PlatformAutoEvent getInstance() {
		if (mEvent == null)
			mEvent = new PlatformAutoEvent();
		return mEvent;
	}

	/**
	 * Called by the engine on the GL thread: the box's extras are read there from the dict table,
	 * then the box is built and shown on the UI thread. The dict values win over the font
	 * arguments.
	 */
	public void openIMEEdit(byte[] text_input, byte[] text_hint, final int text_int, final int max_length,
			int text_size, int text_color) {
		final AppActivity activity = AppActivity.mActivity;
		final String table = AppEditBoxView.EX_DICT_TABLE_NAME;
		final String message = text_input == null ? "" : new String(text_input);
		final String hint = text_hint == null ? "" : new String(text_hint);
		final int modeEx = activity.dict_get_int(table, AppEditBoxView.EX_DICT_KEY_MODEEX, AppEditBoxView.EX_INPUT_TYPE_NOT_USE);
		final int rectX = activity.dict_get_int(table, AppEditBoxView.EX_DICT_KEY_RECTX, 0);
		final int rectY = activity.dict_get_int(table, AppEditBoxView.EX_DICT_KEY_RECTY, 0);
		final int rectW = activity.dict_get_int(table, AppEditBoxView.EX_DICT_KEY_RECTW, AppActivity.mScreenWidth);
		final int rectH = activity.dict_get_int(table, AppEditBoxView.EX_DICT_KEY_RECTH, text_size * 2);
		final int fontSize = activity.dict_get_int(table, AppEditBoxView.EX_DICT_KEY_FONTSIZE, text_size);
		final int fontColor = activity.dict_get_int(table, AppEditBoxView.EX_DICT_KEY_FONTCOLOR, text_color);
		final String layoutEx = activity.dict_get_string(table, AppEditBoxView.EX_DICT_KEY_LAYOUTEX);
		final String tipsEx = activity.dict_get_string(table, AppEditBoxView.EX_DICT_KEY_INPUTTIPS);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.mEdit = new AppEditBoxView(activity, hint, message, text_int,
						AppEditBoxView.kEditBoxInputFlagSensitive, AppEditBoxView.kKeyboardReturnTypeDone,
						max_length, 0, modeEx, layoutEx, AppEditBoxView.EX_LAYOUT_RELATIVELAYOUT_NOT_FULL_WIDTH,
						tipsEx, rectX, rectY, rectW, rectH, fontSize, fontColor);
				activity.mEdit.show();
			}
		});
	}

	/**
	 * Closes the open box as a tap outside it does: the engine gets its text once, with status 1.
	 */
	public void closeIMEEdit() {
		final AppActivity activity = AppActivity.mActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.mEdit != null) {
					activity.mEdit.onClick(null);
					activity.mEdit = null;
				}
			}
		});
	}

	public void playBackgroundMusic(String path, boolean loop) {
		AppMediaController.getInstance().playMedia(path, loop);
	}

	public void preloadBackgroundMusic(String path) {
		AppMediaController.getInstance().loadMediaData(path);
	}

	public void stopBackgroundMusic() {
		AppMediaController.getInstance().stopMedia();
	}

	public void pauseBackgroundMusic() {
		AppMediaController.getInstance().pauseMedia();
	}

	public void resumeBackgroundMusic() {
		AppMediaController.getInstance().resumeMedia();
	}

	public boolean isBackgroundMusicPlaying() {
		return AppMediaController.getInstance().isMediaPlaying();
	}

	public float getBackgroundMusicVolume() {
		return AppMediaController.getInstance().getMediaVolume();
	}

	public void setBackgroundMusicVolume(float volume) {
		AppMediaController.getInstance().setMediaVolume(volume);
	}

	public int playEffect(String path, boolean loop) {
		return AppSoundController.getInstance().playEffect(path, loop);
	}

	public void stopEffect(int effectId) {
		AppSoundController.getInstance().stopEffect(effectId);
	}

	public void setAnimationInterval(double interval) {
		AppRenderer.setAnimationInterval(interval);
	}
}
