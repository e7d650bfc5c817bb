/*
 * Checks the loading dialog that covers an events popup while its page loads: its layout children
 * in order (two images, the cancel button, the loading text), that finishing the page hides it,
 * and that back or cancel closes the popup it covers. EventsServer.init sets the server answer,
 * and shows() opens a popup under the given id and returns it. loading() finds the last shown
 * LanveriaProgressDialog among Robolectric's shown dialogs.
 */
package com.solmelor.window;

import static com.lanveria.TestSupport.idleMain;
import static com.lanveria.TestSupport.startGame;
import static com.lanveria.events.EventsControllerTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanveria.events.EventsController;
import com.lanveria.events.EventsServer;
import com.lanveria.platform.interactive.NormalEvent;
import com.solmelor.data.StaticParameter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LanveriaProgressDialogTest {

	/** The loading dialog shown last. */
	private static LanveriaProgressDialog loading() {
		// Later dialogs overwrite earlier ones, so the last one shown wins.
		LanveriaProgressDialog loading = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof LanveriaProgressDialog) {
				loading = (LanveriaProgressDialog) dialog;
			}
		}
		assertTrue(loading.isShowing());
		return loading;
	}

	@Test
	public void showsWhileThePageLoadsInTheLayoutOrder() throws Exception {
		startGame();
		EventsServer.init(200, "{\"flag\":1,\"list\":[]}");
		// 11 is the id the events popup is registered under, as the getPopupWindow(11) check below
		// confirms.
		PopupWindow events = shows(11, () -> NormalEvent.getInstance().eventShowEvents());
		LanveriaProgressDialog dialog = loading();
		ViewGroup root = (ViewGroup) dialog.findViewById(android.R.id.content);
		ViewGroup layout = (ViewGroup) root.getChildAt(0);
		assertTrue(layout.getChildAt(0) instanceof ImageView);
		assertTrue(layout.getChildAt(1) instanceof ImageView);
		assertTrue(layout.getChildAt(2) instanceof Button);
		assertEquals(StaticParameter.loading, ((TextView) layout.getChildAt(3)).getText().toString());

		WebView page = (WebView) events.getContentView();
		// Finishing the page load hides the dialog while the popup stays open.
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		idleMain();
		assertFalse(dialog.isShowing());
		assertTrue(events.isShowing());
		events.dismiss();
	}

	@Test
	public void cancelLiesInsideTheDialogOfEachScreenWidth() {
		Activity game = startGame();
		// screen_width is static and shared, so it is restored in finally for the other tests.
		int saved = StaticParameter.screen_width;
		try {
			for (int width : new int[] { 1280, 800, 1920 }) {
				StaticParameter.screen_width = width;
				LanveriaProgressDialog dialog = new LanveriaProgressDialog(game, null);
				dialog.show();
				ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
				ViewGroup.MarginLayoutParams cancel = (ViewGroup.MarginLayoutParams) layout.getChildAt(2).getLayoutParams();
				// For each width, the cancel button's right edge must lie within the dialog
				// window's width.
				assertTrue(width + " px", cancel.leftMargin + cancel.width <= dialog.getWindow().getAttributes().width);
				dialog.dismiss();
			}
		} finally {
			StaticParameter.screen_width = saved;
		}
	}

	@Test
	public void backAndCancelCloseThePopupThatIsLoading() throws Exception {
		startGame();
		EventsServer.init(200, "{\"flag\":1,\"list\":[]}");
		PopupWindow events = shows(11, () -> NormalEvent.getInstance().eventShowEvents());
		LanveriaProgressDialog eventsLoading = loading();
		// Back on the dialog closes both the dialog and the popup it covers, and unregisters id
		// 11.
		eventsLoading.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idleMain();
		assertFalse(events.isShowing());
		assertFalse(eventsLoading.isShowing());
		assertNull(PopupwindowManager.getInstance().getPopupWindow(11));

		// An event opened from the loaded events popup: its cancel closes it and leaves the list.
		events = shows(11, () -> NormalEvent.getInstance().eventShowEvents());
		WebView page = (WebView) events.getContentView();
		// The list page has to finish loading before an event can be opened from it.
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		PopupWindow event = shows(12, () -> EventsController.getInstance().eventJump("7"));
		LanveriaProgressDialog eventLoading = loading();
		ViewGroup layout = (ViewGroup) ((ViewGroup) eventLoading.findViewById(android.R.id.content)).getChildAt(0);
		// Child 2 is the cancel button; clicking it closes only event popup 12, not the list below
		// it.
		layout.getChildAt(2).performClick();
		idleMain();
		assertFalse(event.isShowing());
		assertFalse(eventLoading.isShowing());
		assertNull(PopupwindowManager.getInstance().getPopupWindow(12));
		assertTrue(events.isShowing());
		events.dismiss();
	}

	@Test
	public void showHelperShows_setVisibleHidesTheTips() {
		LanveriaProgressDialog dialog = LanveriaProgressDialog.show(startGame(), "title");
		assertTrue(dialog.isShowing());
		dialog.setVisible(false);
		ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		// setVisible(false) hides only the loading text, child 3, while the dialog stays shown.
		assertEquals(View.GONE, layout.getChildAt(3).getVisibility());
		dialog.dismiss();
	}
}
