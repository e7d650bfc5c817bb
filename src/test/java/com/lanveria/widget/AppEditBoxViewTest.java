/*
 * Tests the engine's native edit box: open() fills the dict table the way the engine does, calls
 * openIMEEdit on the GL thread, and returns the EditText inside the box that was added to
 * mOtherFrameLayout. Text then goes in keystroke by keystroke, and closing by done, back or
 * closeIMEEdit is checked through the "engine: closeIme" lines in the engine log. Choreographer
 * frames are paused in setUp, so each settle() advances the main looper by a bounded 50 ms.
 */
package com.lanveria.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.lanveria.TestSupport;
import com.lanveria.capsasusun.GameActivity;
import com.lanveria.made.AppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppEditBoxViewTest {

	private GameActivity activity;

	@Before
	public void setUp() {
		activity = TestSupport.startGame();
		// The box brings its edit text to the front on every layout, which asks for another: frames
		// are paused so that settle() runs a bounded number of them.
		ShadowChoreographer.setPaused(true);
		TestSupport.clearEngineLog();
	}

	/** Opens the box as the engine does: extras in the dict table, then openIMEEdit on the GL thread. */
	private EditText open(final int modeEx, final String text, final int maxLength) {
		// The new box is expected at this index once the open has settled.
		final int before = activity.mOtherFrameLayout.getChildCount();
		TestSupport.onGl(() -> {
			AppActivity a = AppActivity.mActivity;
			String table = AppEditBoxView.EX_DICT_TABLE_NAME;
			a.dict_set_int(table, AppEditBoxView.EX_DICT_KEY_MODEEX, modeEx);
			a.dict_set_int(table, AppEditBoxView.EX_DICT_KEY_RECTX, 30);
			a.dict_set_int(table, AppEditBoxView.EX_DICT_KEY_RECTY, 40);
			a.dict_set_int(table, AppEditBoxView.EX_DICT_KEY_RECTW, 300);
			a.dict_set_int(table, AppEditBoxView.EX_DICT_KEY_RECTH, 50);
			a.dict_set_int(table, AppEditBoxView.EX_DICT_KEY_FONTSIZE, 24);
			AppActivity.openIMEEdit(text.getBytes(), "hint".getBytes(), AppEditBoxView.kEditBoxInputModeSingleLine,
					maxLength, 12, 0xff000000);
		});
		settle();
		assertEquals(before + 1, activity.mOtherFrameLayout.getChildCount());
		return (EditText) ((ViewGroup) activity.mOtherFrameLayout.getChildAt(before)).getChildAt(0);
	}

	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private static void type(EditText edit, String keys) {
		for (char key : keys.toCharArray()) {
			// Inserting one char at the cursor each time lets the text watchers react as they
			// would to real typing.
			edit.getText().insert(edit.getSelectionStart(), String.valueOf(key));
		}
	}

	/** The closeIme lines the engine got, once all queued GL work has run. */
	private static List<String> closed() {
		TestSupport.onGl(() -> { });
		List<String> lines = new ArrayList<String>();
		for (String line : TestSupport.engineLog()) {
			if (line.startsWith("engine: closeIme")) {
				lines.add(line);
			}
		}
		return lines;
	}

	@Test
	public void openedFromTheDictAndDoneSendsTheText() {
		// Surrounding spaces of the initial text are trimmed: "  old " opens as "old".
		EditText edit = open(AppEditBoxView.EX_INPUT_TYPE_NOT_USE, "  old ", 0);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) edit.getLayoutParams();
		assertEquals(30, params.leftMargin);
		assertEquals(40, params.topMargin);
		assertEquals(300, params.width);
		assertEquals(50, params.height);
		assertEquals(24f, edit.getTextSize(), 0);
		assertEquals("old", edit.getText().toString());
		type(edit, " text");
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(0, activity.mOtherFrameLayout.getChildCount());
		// Done removes the box and reports status 1 with the full text.
		assertEquals(List.of("engine: closeIme status 1 text old text"), closed());
	}

	@Test
	public void backCancelsOnce() {
		EditText edit = open(AppEditBoxView.EX_INPUT_TYPE_NOT_USE, "abc", 0);
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Back cancels with status 0; the done that follows reports nothing more, so only one line
		// is logged.
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(List.of("engine: closeIme status 0 text abc"), closed());
	}

	@Test
	public void closeIMEEditClosesTheOpenBox() {
		EditText edit = open(AppEditBoxView.EX_INPUT_TYPE_NOT_USE, "", 0);
		type(edit, "hi");
		TestSupport.onGl(() -> AppActivity.closeIMEEdit());
		settle();
		assertEquals(0, activity.mOtherFrameLayout.getChildCount());
		// A second close with no box open adds no further closeIme line.
		AppActivity.closeIMEEdit();
		settle();
		assertEquals(List.of("engine: closeIme status 1 text hi"), closed());
	}

	@Test
	public void numberModeSeparatesEveryFourDigits() {
		EditText edit = open(AppEditBoxView.EX_INPUT_TYPE_NUMBER, "", 16);
		type(edit, "12345");
		assertEquals("1234 5", edit.getText().toString());
		// The cursor is placed after the inserted separator.
		assertEquals(6, edit.getSelectionStart());
		type(edit, "678901234567");
		// Seventeen digits are typed, but maxLength 16 counts digits only, so the last 7 is
		// dropped and the separators do not count.
		assertEquals("1234 5678 9012 3456", edit.getText().toString());
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The engine gets the digits without separators.
		assertEquals(List.of("engine: closeIme status 1 text 1234567890123456"), closed());
	}

	@Test
	public void phoneModeSeparatesAfterThreeThenFour() {
		EditText edit = open(AppEditBoxView.EX_INPUT_TYPE_PHONE_NUMBER, "", 11);
		// Twelve digits are typed and maxLength 11 keeps "08123456789", grouped 3-4-4.
		type(edit, "081234567890");
		assertEquals("081 2345 6789", edit.getText().toString());
		// deleting a separator takes the digit before it
		edit.getText().delete(8, 9);
		assertEquals("081 2346 789", edit.getText().toString());
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(List.of("engine: closeIme status 1 text 0812346789"), closed());
	}

	@Test
	public void emojiAreRemoved() {
		EditText edit = open(AppEditBoxView.EX_INPUT_TYPE_NOT_USE, "", 0);
		type(edit, "a");
		// The surrogate-pair character and the symbol with its variation selector are filtered
		// out; the letter is kept.
		edit.getText().append("\uD83D\uDE00b\u2764\uFE0F");
		assertEquals("ab", edit.getText().toString());
	}

	@Test
	public void doneTakesTheLayoutListenerOffTheWindow() {
		EditText edit = open(AppEditBoxView.EX_INPUT_TYPE_NOT_USE, "", 0);
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		ShadowLog.clear();
		activity.mOtherFrameLayout.getViewTreeObserver().dispatchOnGlobalLayout();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// After done, a global layout logs no "height=" line, showing the box's listener was
			// removed.
			assertFalse(item.msg, item.msg.contains("height="));
		}
	}
}
