/*
 * Exercises the full-screen web overlays added to mOtherFrameLayout: the event page, the fans page
 * and the store page. A view's absence from that layout is how the tests detect that an overlay
 * closed. Back is sent through the view's key listener, reusing EventsControllerTest.back.
 * Lua-bound results are checked through TestSupport after clearLua resets them to -99.
 */
package com.lanveria.events;

import static com.lanveria.TestSupport.clearLua;
import static com.lanveria.TestSupport.idleMain;
import static com.lanveria.TestSupport.luaResult;
import static com.lanveria.TestSupport.luaStatus;
import static com.lanveria.TestSupport.startGame;
import static com.lanveria.TestSupport.waitFor;
import static com.lanveria.events.EventsControllerTest.back;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanveria.capsasusun.R;
import com.lanveria.made.AppActivity;

import java.lang.reflect.Method;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EventOverlaysTest {

	private static WebView web(int id) {
		// Returns null once the overlay's view has been removed from the layout.
		return (WebView) AppActivity.mActivity.mOtherFrameLayout.findViewById(id);
	}

	/** With two pages in its history, back goes back once, then closes the overlay. */
	private static void backGoesBackThenCloses(WebView web, int id) {
		// Two history entries let the web view go back once.
		shadowOf(web).pushEntryToHistory("http://127.0.0.1/a");
		shadowOf(web).pushEntryToHistory("http://127.0.0.1/b");
		back(web);
		// The first back must call goBack exactly once and leave the overlay in place.
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertNotNull(web(id));
		back(web);
		// With no page left to go back to, the second back must remove the overlay.
		assertNull(web(id));
	}

	private static void callPage(WebView web, String bridge, String method, Object... args) throws Exception {
		Object api = shadowOf(web).getJavascriptInterface(bridge);
		Method call = null;
		// Looks up the bridge object registered under that name and picks the method by name only.
		// If names repeat, the last one found is used.
		for (Method m : api.getClass().getDeclaredMethods()) {
			if (m.getName().equals(method)) {
				call = m;
			}
		}
		// setAccessible lets a method on a non-public bridge class still be invoked.
		call.setAccessible(true);
		call.invoke(api, args);
		// Idling runs any work the bridge method posted to the main thread before the caller
		// asserts.
		idleMain();
	}

	@Test
	public void eventWebPageLoadsGoesBackClosesAndHandsMessagesToLua() throws Exception {
		startGame();
		EventWebPage.getInstance().loadView().loadUrl("http://127.0.0.1/a");
		WebView web = web(R.id.event_web);
		assertEquals("http://127.0.0.1/a", shadowOf(web).getLastLoadedUrl());
		// The event page's background must be fully transparent.
		assertEquals(0, web.getBackground().getAlpha());
		backGoesBackThenCloses(web, R.id.event_web);

		EventWebPage.getInstance().loadView().loadUrl("http://127.0.0.1/a");
		// The exit button must close the overlay as well.
		AppActivity.mActivity.mOtherFrameLayout.findViewById(R.id.exit_btn).performClick();
		assertNull(web(R.id.event_web));

		EventWebPage.getInstance().loadView().loadUrl("http://127.0.0.1/a");
		// The page's own closePage call through the "JavascriptInterface" bridge must close it.
		callPage(web(R.id.event_web), "JavascriptInterface", "closePage");
		assertNull(web(R.id.event_web));

		EventWebPage.getInstance().loadView().loadUrl("http://127.0.0.1/a");
		clearLua("eventJump");
		// A console message holding a clientSdk object must close the page and send that inner
		// object to Lua's eventJump with status 1.
		shadowOf(web(R.id.event_web)).getWebChromeClient().onConsoleMessage(new ConsoleMessage(
				"{\"clientSdk\":{\"target\":\"shop\"}}", "", 0, ConsoleMessage.MessageLevel.LOG));
		assertNull(web(R.id.event_web));
		waitFor(() -> luaStatus("eventJump") == 1);
		assertEquals("shop", new JSONObject(luaResult("eventJump")).getString("target"));
	}

	@Test
	public void fansPageTextsFollowTheLocaleAndItsButtonsNavigate() throws Exception {
		startGame();
		Locale saved = Locale.getDefault();
		// "in" is the locale code Java uses for Indonesian. Each language must give the matching
		// Previous label.
		String[] languages = { "zh", "in", "en" };
		String[] previous = { "上一页", "Sebelum", "Previous" };
		try {
			for (int i = 0; i < languages.length; i++) {
				// Each pass reopens and closes the page, so the label is built under that locale.
				Locale.setDefault(new Locale(languages[i]));
				FansPageHelper.getInstance().loadView();
				TextView back = (TextView) AppActivity.mActivity.mOtherFrameLayout.findViewById(R.id.fans_page_goBack);
				assertEquals(previous[i], back.getText().toString());
				FansPageHelper.getInstance().close();
			}
		} finally {
			// The default locale is restored even if an assertion fails, so later tests keep their
			// locale.
			Locale.setDefault(saved);
		}
		FansPageHelper.getInstance().loadView().loadUrl("http://127.0.0.1/a");
		WebView web = web(R.id.fans_page_webView);
		assertEquals("http://127.0.0.1/a", shadowOf(web).getLastLoadedUrl());
		backGoesBackThenCloses(web, R.id.fans_page_webView);
		FansPageHelper.getInstance().loadView().loadUrl("http://127.0.0.1/a");
		AppActivity.mActivity.mOtherFrameLayout.findViewById(R.id.fans_page_exit).performClick();
		assertNull(web(R.id.fans_page_webView));
	}

	@Test
	public void storePageShowsToastsAndLeavingSendsReturnStore() throws Exception {
		startGame();
		StorePage.getInstance().loadView().loadUrl("http://127.0.0.1/a");
		// The store page reuses the fans page layout, so it is found by the fans page ids.
		WebView web = web(R.id.fans_page_webView);
		assertEquals("http://127.0.0.1/a", shadowOf(web).getLastLoadedUrl());
		// The store page's "AndroidFunction" bridge must show its argument as a toast.
		callPage(web, "AndroidFunction", "showToast", "paid");
		assertEquals("paid", ShadowToast.getTextOfLatestToast());

		clearLua("returnStore");
		backGoesBackThenCloses(web, R.id.fans_page_webView);
		// Leaving the store page by back must send Lua's returnStore with status 1.
		waitFor(() -> luaStatus("returnStore") == 1);

		clearLua("returnStore");
		StorePage.getInstance().loadView().loadUrl("http://127.0.0.1/a");
		View exit = AppActivity.mActivity.mOtherFrameLayout.findViewById(R.id.fans_page_exit);
		// Leaving it by the exit button must send returnStore in the same way.
		exit.performClick();
		assertNull(web(R.id.fans_page_webView));
		waitFor(() -> luaStatus("returnStore") == 1);
	}
}
