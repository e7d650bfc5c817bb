/*
 * Tests the events SDK that popups 11 to 13 and the loadEvent page belong to. EventsServer
 * supplies the configured HTTP answer and records each request path. Calls run on the GL thread as
 * the engine makes them. Popups are found through PopupwindowManager, and results reach Lua
 * through the dict that TestSupport reads. The helpers shows and back are also used by
 * EventOverlaysTest.
 */
package com.lanveria.events;

import static com.lanveria.TestSupport.clearLua;
import static com.lanveria.TestSupport.idleMain;
import static com.lanveria.TestSupport.luaResult;
import static com.lanveria.TestSupport.luaStatus;
import static com.lanveria.TestSupport.onGl;
import static com.lanveria.TestSupport.setParam;
import static com.lanveria.TestSupport.startGame;
import static com.lanveria.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.lanveria.capsasusun.GameActivity;
import com.lanveria.made.AppActivity;
import com.lanveria.platform.interactive.NormalEvent;
import com.solmelor.data.StaticParameter;
import com.solmelor.window.PopupwindowManager;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EventsControllerTest {

	/** Runs the call as the engine does and waits until it has shown a new popup id. */
	public static PopupWindow shows(final int id, Runnable call) {
		// The popup registered before the call is kept, so the wait succeeds only when a different
		// popup takes that id. A still-registered earlier popup with the same id cannot pass the
		// check.
		final PopupWindow before = PopupwindowManager.getInstance().getPopupWindow(id);
		onGl(call);
		waitFor(() -> PopupwindowManager.getInstance().getPopupWindow(id) != before);
		// The new popup must also be showing, not just registered.
		assertTrue(PopupwindowManager.getInstance().getPopupWindow(id).isShowing());
		return PopupwindowManager.getInstance().getPopupWindow(id);
	}

	static String pageUrl(PopupWindow window) {
		// Each of these popups holds a WebView as its content, and the URL it last loaded shows
		// which page opened.
		return shadowOf((WebView) window.getContentView()).getLastLoadedUrl();
	}

	/** Back pressed on a view, as its key listener receives it. */
	public static void back(View view) {
		// The key listener sits in View's private mListenerInfo field, so it is read by
		// reflection. This fails if the view has no listener info.
		View.OnKeyListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mListenerInfo"),
				"mOnKeyListener");
		listener.onKey(view, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Both the down and up events are sent, because the listener may act on only one of them.
		listener.onKey(view, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Idling runs whatever the listener posted, such as removing the view, before the caller
		// checks.
		idleMain();
	}

	@Test
	public void eventInitConfiguresAndStartsTheSdkAndAnEmptyParamDoesNothing() throws Exception {
		startGame();
		// call_lua is cleared first, so the assertions show that the init itself set it again.
		StaticParameter.call_lua = "";
		EventsServer.init(200, "{\"flag\":1,\"list\":[]}");
		assertEquals("com.lanveria.events.EventsController", StaticParameter.call_lua);
		assertEquals("callLua", StaticParameter.call_lua_method);
		assertEquals(480, StaticParameter.standard_width);
		assertTrue(StaticParameter.is_close_huodong);
		String request = EventsServer.requests.get(0);
		// The first request recorded must be the huodong API call with api=3, mid 42, user type 1,
		// service 1 and the zh language.
		assertTrue(request, request.startsWith("/api/huodong?api=3&"));
		assertTrue(request, request.contains("&mid=42&") && request.contains("&usertype=1&")
				&& request.contains("&service=1&lang=zh"));

		StaticParameter.call_lua = "";
		EventsServer.requests.clear();
		// With an empty param, eventInit must neither reconfigure the statics nor send any
		// request.
		setParam("eventInit", "");
		onGl(() -> NormalEvent.getInstance().eventInit("eventInit"));
		idleMain();
		// The short sleep gives a request from a background thread time to reach the server before
		// the test asserts that none came.
		Thread.sleep(100);
		assertEquals("", StaticParameter.call_lua);
		assertTrue(EventsServer.requests.isEmpty());
	}

	@Test
	public void showEventsJumpAndRelatedOpenTheirPopups() throws Exception {
		startGame();
		EventsServer.init(200, "{\"flag\":1,\"list\":[]}");
		String query = "?api=3&appid=YOUR_APP_ID&mid=42&";

		// Showing the events list opens popup 11, which loads the list page with the common query.
		PopupWindow events = shows(11, () -> NormalEvent.getInstance().eventShowEvents());
		assertTrue(pageUrl(events), pageUrl(events).startsWith(EventsServer.address + "/huodong/list" + query));

		// A jump to event 7 opens popup 12 on the act page, with id=7 at the end of its URL.
		PopupWindow event = shows(12, () -> EventsController.getInstance().eventJump("7"));
		assertTrue(pageUrl(event), pageUrl(event).startsWith(EventsServer.address + "/huodong/act" + query));
		assertTrue(pageUrl(event), pageUrl(event).endsWith("&id=7"));

		// pushActivity opens popup 13 on the related page, and with no event given its URL ends
		// with id=-1.
		PopupWindow related = shows(13, () -> EventsController.getInstance().pushActivity());
		assertTrue(pageUrl(related), pageUrl(related).startsWith(EventsServer.address + "/huodong/related" + query));
		assertTrue(pageUrl(related), pageUrl(related).endsWith("&id=-1"));
		// dismissActivity runs on the GL thread, and the wait covers the hop back to the main
		// thread where the popup closes.
		onGl(() -> EventsController.getInstance().dismissActivity());
		waitFor(() -> !related.isShowing());
		// Closing popup 13 must also unregister it from the manager.
		assertNull(PopupwindowManager.getInstance().getPopupWindow(13));
		// Closing the related popup must leave the events list popup open.
		assertTrue(events.isShowing());
	}

	@Test
	public void getEventsDataSendsTheListOrNothing() throws Exception {
		startGame();
		EventsServer.init(200, "{\"flag\":1,\"list\":[{\"id\":7,\"title\":\"Bonus\"}]}");
		clearLua("getEventsData");
		onGl(() -> EventsController.getInstance().getEventsData());
		// Waits until clearLua's -99 sentinel is replaced, meaning some status has arrived.
		waitFor(() -> luaStatus("getEventsData") != -99);
		// Flag 1 must give status 1, with the server's list passed on unchanged as the result.
		assertEquals(1, luaStatus("getEventsData"));
		JSONArray list = new JSONArray(luaResult("getEventsData"));
		assertEquals(1, list.length());
		assertEquals("Bonus", list.getJSONObject(0).getString("title"));

		EventsServer.init(200, "{\"flag\":0,\"list\":[]}");
		clearLua("getEventsData");
		onGl(() -> EventsController.getInstance().getEventsData());
		waitFor(() -> luaStatus("getEventsData") != -99);
		assertEquals(0, luaStatus("getEventsData"));
		// Flag 0 must give status 0 and an empty result instead of the list.
		assertEquals("", luaResult("getEventsData"));
	}

	@Test
	public void getEventStatusSendsTheFlagOrZeroOnFailure() throws Exception {
		startGame();
		EventsServer.init(200, "{\"flag\":2,\"list\":[]}");
		clearLua("eventStatus");
		onGl(() -> EventsController.getInstance().getEventStatus("eventStatus"));
		waitFor(() -> luaStatus("eventStatus") != -99);
		// The status must be the server's flag itself, here 2.
		assertEquals(2, luaStatus("eventStatus"));

		EventsServer.init(500, "{\"flag\":2}");
		clearLua("eventStatus");
		onGl(() -> EventsController.getInstance().getEventStatus("eventStatus"));
		waitFor(() -> luaStatus("eventStatus") != -99);
		// An HTTP 500 must give status 0, even though the body still holds flag 2.
		assertEquals(0, luaStatus("eventStatus"));
	}

	@Test
	public void loadEventShowsThePageAndItsMessagesReachLua() throws Exception {
		GameActivity activity = startGame();
		String url = "http://127.0.0.1/event.html";
		setParam("loadEvent", url);
		onGl(() -> EventsController.getInstance().loadEvent("loadEvent"));
		idleMain();
		// loadEvent must add its EventWebView as the first child of the overlay layout, visible
		// and loaded with the param URL.
		WebView page = (WebView) AppActivity.mActivity.mOtherFrameLayout.getChildAt(0);
		assertTrue(page instanceof EventWebView);
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals(url, shadowOf(page).getLastLoadedUrl());

		clearLua("eventJump");
		shadowOf(page).getWebChromeClient().onConsoleMessage(new ConsoleMessage(
				"{\"clientSdk\":{\"target\":\"shop\",\"id\":5}}", "", 0, ConsoleMessage.MessageLevel.LOG));
		// A console message with a clientSdk object must reach Lua's eventJump with status 1, as
		// it does on the event web page.
		waitFor(() -> luaStatus("eventJump") == 1);
		assertEquals("shop", new org.json.JSONObject(luaResult("eventJump")).getString("target"));

		// Lua's "openLink" target must start a view intent for the desc URL.
		EventsController.getInstance().callLua("text_callLua", "{\"target\":\"openLink\",\"desc\":\"http://127.0.0.1/x\"}");
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://127.0.0.1/x", link.getDataString());
		// "openGooglePlay" treats desc as a package name and opens the store details page for it.
		EventsController.getInstance().callLua("text_callLua", "{\"target\":\"openGooglePlay\",\"desc\":\"com.example.game\"}");
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("details?id=com.example.game"));

		// The first back must detach the page from the layout.
		back(page);
		assertNull(page.getParent());
		clearLua("eventJump");
		back(page);
		// A back sent to a page that is already detached must send nothing to Lua, so the status
		// stays at -99.
		assertEquals(-99, luaStatus("eventJump"));

		String google = "http://127.0.0.1/google/form";
		setParam("loadEvent", google);
		onGl(() -> EventsController.getInstance().loadEvent("loadEvent"));
		idleMain();
		// This same page object is used to send back again, which assumes loadEvent reused it for
		// the new URL.
		back(page);
		assertNull(page.getParent());
		waitFor(() -> luaStatus("eventJump") == 1);
		// For this form URL, back must also send eventJump with the page URL as desc.
		assertEquals(google, new org.json.JSONObject(luaResult("eventJump")).getString("desc"));
	}
}
