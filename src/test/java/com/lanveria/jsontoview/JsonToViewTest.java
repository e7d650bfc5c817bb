/*
 * Robolectric tests for the JSON-to-view layer: dialogs built from view JSON, filled from data
 * JSON and served as pages by JsonServer under /json/. setUp starts the game, starts the SDK
 * against JsonServer, resets the fast-click time and the dialog list, and serves an empty data
 * file. Most tests build a button whose action is NewViewOnClickListener and click it to open a
 * view. They then look up children by tag in the newest showing BaseLanveriaDialog and poll until
 * the data has arrived. Page text uses ' for " and ` for \", so JSON fits in Java strings; serve
 * and j both translate it back.
 */
package com.lanveria.jsontoview;

import static com.lanveria.TestSupport.clearLua;
import static com.lanveria.TestSupport.idleMain;
import static com.lanveria.TestSupport.luaResult;
import static com.lanveria.TestSupport.startGame;
import static com.lanveria.TestSupport.waitFor;
import static com.lanveria.jsontoview.JsonServer.requested;
import static com.lanveria.jsontoview.JsonServer.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanveria.capsasusun.GameActivity;
import com.lanveria.jsontoview.cache.MD5FileName;
import com.lanveria.jsontoview.cache.imp.BaseDiskCache;
import com.lanveria.jsontoview.event.base.BaseOnClickListener;
import com.lanveria.jsontoview.event.click.NewViewOnClickListener;
import com.lanveria.jsontoview.task.GetJsonTask;
import com.lanveria.jsontoview.tool.ViewMapping;
import com.lanveria.jsontoview.tool.DynamicView;
import com.lanveria.jsontoview.util.Config;
import com.lanveria.jsontoview.util.Constants;
import com.lanveria.jsontoview.util.TimeUtil;
import com.lanveria.jsontoview.widget.LuckyPanView;
import com.lanveria.jsontoview.window.FullDialog;
import com.lanveria.jsontoview.window.PushDialog;
import com.lanveria.jsontoview.window.dialog.BaseLanveriaDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solmelor.data.StaticParameter;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class JsonToViewTest {
	/**
	 * Prefix joined to short names such as click.SubmitOnClickListener to give full listener class
	 * names.
	 */
	private static final String P = "com.lanveria.jsontoview.event.";
	private static final String NEW_VIEW = P + "click.NewViewOnClickListener";
	private static final String EMPTY = "empty.json";
	/**
	 * A reply view: one TextView tagged msg, filled from the data field msg. Tests wait on its
	 * text to know which reply arrived.
	 */
	private static final String RESULT = "{'name':'FrameLayout','children':[{'name':'TextView','tag':'msg','data':'msg'}]}";
	private GameActivity activity;

	@Before
	public void setUp() throws Exception {
		activity = startGame();
		JsonServer.init();
		// A zero last-click time means the first click of a test is never taken as a quick repeat
		// of a click from an earlier test.
		ReflectionHelpers.setStaticField(TimeUtil.class, "lastClickTime", 0L);
		StaticParameter.listDialog.clear();
		serve(EMPTY, "{}");
	}

	/** JSON with ' for " and ` for \". */
	private static JSONObject j(String text) throws Exception {
		// For example, {'a':'`x`'} becomes {"a":"\"x\""}; the two replacements cannot affect each
		// other's characters, so their order does not matter.
		return new JSONObject(text.replace("`", "\\\"").replace('\'', '"'));
	}

	private View button(String listener, String param) throws Exception {
		// Builds a lone Button with no parent; the param is put inside a JSON string, so it must
		// not contain an unescaped quote.
		return DynamicView.createView(null, activity,
				j("{'name':'Button','action':{'class':'" + listener + "','param':'" + param + "'}}"));
	}

	/** A click past the fast-click guard. */
	private static void click(View view) {
		// 600 ms of main-looper time passes before each click, so no two clicks are close
		// together. The looper is idled afterwards to run what the click posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		view.performClick();
		idleMain();
	}

	private static BaseLanveriaDialog latest() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dismissed dialog, or one of another class, counts as none.
		return dialog instanceof BaseLanveriaDialog && dialog.isShowing() ? (BaseLanveriaDialog) dialog : null;
	}

	private static BaseLanveriaDialog next(BaseLanveriaDialog before) {
		// Waits for a showing dialog that is a different object from before; passing null accepts
		// any showing dialog.
		waitFor(() -> latest() != null && latest() != before);
		return latest();
	}

	/** The full view opened as NewViewOnClickListener opens it. */
	private BaseLanveriaDialog open(String view, String data) throws Exception {
		// Taken before the click so that next() can tell the dialog this opens from one already
		// showing.
		BaseLanveriaDialog before = latest();
		// The param is view and data joined by "|", for example "shown.json|data.json".
		click(button(NEW_VIEW, view + "|" + data));
		return next(before);
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(BaseLanveriaDialog dialog, String tag) {
		// The cast is unchecked; a wrong type only fails where the caller uses the view.
		return (T) dialog.getView().findViewWithTag(tag);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** Runs the main looper's clock on (animations) until the condition holds. */
	private static void runUntil(BooleanSupplier condition) throws Exception {
		// At most 500 rounds of 100 ms looper time, 50 simulated seconds in all. The real 10 ms
		// sleep gives background threads time to post. The final assertTrue fails if the condition
		// never held.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	private static BaseOnClickListener listener(View view) {
		// Reads the click listener from View's internal listener holder; callers assign it to the
		// listener type they need.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mListenerInfo"), "mOnClickListener");
	}

	private static File cached(String name) {
		// Uses the same key the layer caches under, json_path plus the name, so the test can check
		// whether a view file was kept on disk.
		return new File(new BaseDiskCache(Constants.JSON_CACHE_FILE).get(StaticParameter.json_path + name) + ".json");
	}

	@Test
	public void viewAndDataShowAsDialogs_focusRefreshesTheFullDialog_aBadViewClearsItsCache() throws Exception {
		serve("shown.json", "{'name':'LinearLayout','orientation':'vertical','children':["
				+ "{'name':'TextView','tag':'title','data':'title'},{'name':'ImageView','tag':'icon','data':'icon'},"
				+ "{'name':'ListView','tag':'list','data':'rows','item':{'name':'TextView','data':'n'}},"
				+ "{'name':'RadioGroup','tag':'radios','data':'choices','item':{'name':'RadioButton'}},"
				+ "{'name':'Button','tag':'btn','data':'btn'},{'name':'TextView','tag':'hidden','data':'hidden'},"
				+ "{'name':'CountdownView','tag':'clock','data':'clock'}]}");
		// Fills every kind of child: text, an image name, two list rows and two radio choices. It
		// also sets a disabled button with its own action, a hidden view and a clock of 3600
		// seconds.
		serve("data.json", "{'title':'Hello','icon':'a.png','rows':[{'n':'r1'},{'n':'r2'}],'choices':['A','B'],"
				+ "'btn':{'enable':false,'value':'Go','action':{'class':'" + P + "click.ToggleOnClickListener'}},"
				+ "'hidden':{'visible':false},'clock':'3600'}");
		JsonServer.pages.put("/cdn/a.png", Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
		button(NEW_VIEW, "");
		// Shown directly rather than through a click; the test expects a plain LanveriaDialog
		// rather than a FullDialog.
		new NewViewOnClickListener().showNormalDialog("shown.json", Config.get_submit("data.json", null), null);
		BaseLanveriaDialog dialog = next(null);
		assertEquals("LanveriaDialog", dialog.getClass().getSimpleName());
		waitFor(() -> "Hello".equals(text(find(dialog, "title"))));
		ListView list = find(dialog, "list");
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("r2", text(list.getAdapter().getView(1, null, list)));
		RadioGroup radios = find(dialog, "radios");
		assertEquals(2, radios.getChildCount());
		assertEquals("B", text(radios.getChildAt(1)));
		// The first radio button starts checked.
		assertTrue(((RadioButton) radios.getChildAt(0)).isChecked());
		View btn = find(dialog, "btn");
		assertFalse(btn.isEnabled());
		assertEquals("Go", text(btn));
		assertTrue(btn.hasOnClickListeners());
		assertEquals(View.GONE, find(dialog, "hidden").getVisibility());
		View clock = ((ViewGroup) find(dialog, "clock")).getChildAt(0);
		// 3600 seconds show as 01:00:00; after one second of looper time the clock shows 00:59:59.
		assertEquals("01:00:00", text(clock));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("00:59:59", text(clock));
		waitFor(() -> ((ImageView) find(dialog, "icon")).getDrawable() != null);
		// After the dialog shows, the view JSON is expected in the disk cache.
		assertTrue(cached("shown.json").exists());
		dialog.dismiss();

		BaseLanveriaDialog full = open("shown.json", "data.json");
		assertTrue(full instanceof FullDialog);
		waitFor(() -> "Hello".equals(text(find(full, "title"))));
		// New data is served first, so the reload that focus loss and regain cause shows "Again".
		serve("data.json", "{'title':'Again'}");
		full.onWindowFocusChanged(false);
		full.onWindowFocusChanged(true);
		waitFor(() -> "Again".equals(text(find(full, "title"))));
		full.dismiss();

		// Truncated view JSON: the test expects the error toast, a request for the file and no
		// cached copy of it. No dialog is shown.
		serve("bad.json", "{'name':");
		click(button(NEW_VIEW, "bad.json|" + EMPTY));
		waitFor(() -> StaticParameter.loading_view_error.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(requested("/json/bad.json"));
		assertFalse(cached("bad.json").exists());
		assertSame(null, latest());
	}

	@Test
	public void submitVerifiesThenSendsClosesAndShowsTheReply() throws Exception {
		serve("form.json", "{'name':'LinearLayout','children':[{'name':'EditText','tag':'phone'},"
				+ "{'name':'Button','tag':'send','action':{'class':'" + P + "click.SubmitOnClickListener','param':"
				+ "'{`tags`:[`phone`],`verify`:[`phone`],`url`:`submit`,`dialog`:`reply.json`,`close`:true}'}}]}");
		serve("reply.json", RESULT);
		serve("submit", "{'msg':'Thanks'}");
		BaseLanveriaDialog form = open("form.json", EMPTY);
		// With the phone field empty, the verify list stops the submit: the form stays open and on
		// top, and phone gets an error.
		click(find(form, "send"));
		assertTrue(form.isShowing());
		assertSame(form, latest());
		assertNotNull(((EditText) find(form, "phone")).getError());

		((EditText) find(form, "phone")).setText("12345678");
		click(find(form, "send"));
		// With the field filled, close true shuts the form, and the reply from submit fills
		// reply.json.
		assertFalse(form.isShowing());
		BaseLanveriaDialog reply = next(form);
		waitFor(() -> "Thanks".equals(text(find(reply, "msg"))));
		// The submit URL is requested under /json/ with api=3 first, and the field is sent as
		// &phone=12345678.
		assertTrue(requested("/json/submit?api=3&"));
		assertTrue(JsonServer.requests.toString(), JsonServer.requests.toString().contains("&phone=12345678"));
	}

	@Test
	public void newViewOpensTheNextFullView() throws Exception {
		serve("first.json", "{'name':'FrameLayout','children':[{'name':'Button','tag':'next','action':{'class':'" + NEW_VIEW
				+ "','param':'next.json|data2'}}]}");
		serve("next.json", RESULT);
		serve("data2", "{'msg':'Second'}");
		BaseLanveriaDialog first = open("first.json", EMPTY);
		click(find(first, "next"));
		// A NewView button inside a full view opens a second FullDialog; its data is fetched with
		// api and appid, and the first dialog stays open.
		BaseLanveriaDialog second = next(first);
		assertTrue(second instanceof FullDialog);
		waitFor(() -> "Second".equals(text(find(second, "msg"))));
		assertTrue(requested("/json/data2?api=3&appid="));
		assertTrue(first.isShowing());
	}

	@Test
	public void luckTurnsToTheIndexThenShowsTheResult_aBadStatusAtOnce_lotteryLikewise() throws Exception {
		serve("wheel.json", "{'name':'LinearLayout','children':[{'name':'ImageView','tag':'point','width':90,'height':90},"
				+ "{'name':'Button','tag':'luck','action':{'class':'" + P + "click.LuckOnClickListener','param':'result1|lucky|point'}},"
				+ "{'name':'com.lanveria.jsontoview.widget.LuckyPanView','tag':'luckyPanView','data':'prizes','width':90,'height':90},"
				+ "{'name':'Button','tag':'lottery','action':{'class':'" + P + "useless.LotteryOnClickListener','param':'result2|lottery'}}]}");
		serve("wheel_data", "{'prizes':['a','b','c','d']}");
		serve("result1", RESULT);
		serve("result2", RESULT);
		serve("lucky", "{'index':2,'count':4,'status':1,'msg':'Won'}");
		BaseLanveriaDialog wheel = open("wheel.json", "wheel_data");
		View luck = find(wheel, "luck");
		click(luck);
		waitFor(() -> find(wheel, "point").getAnimation() != null);
		runUntil(() -> latest() != wheel && latest() != null);
		BaseLanveriaDialog won = latest();
		waitFor(() -> "Won".equals(text(find(won, "msg"))));
		// The expected 180 equals index 2 times 360 divided by count 4. Afterwards the luck button
		// is enabled again.
		int degree = ReflectionHelpers.getField(listener(luck), "startDegree");
		assertEquals(180, degree % 360);
		assertTrue(luck.isEnabled());
		won.dismiss();

		// Status -1 shows the result at once, and startDegree stays where the last turn left it.
		serve("lucky", "{'status':-1,'msg':'Sorry'}");
		click(luck);
		BaseLanveriaDialog sorry = next(wheel);
		waitFor(() -> "Sorry".equals(text(find(sorry, "msg"))));
		assertEquals(degree, (int) ReflectionHelpers.getField(listener(luck), "startDegree"));
		sorry.dismiss();

		LuckyPanView pan = find(wheel, "luckyPanView");
		serve("lottery", "{'index':1,'msg':'Lot'}");
		click(find(wheel, "lottery"));
		runUntil(() -> latest() != wheel && latest() != null);
		assertFalse(pan.isStart());
		// For index 1 the test expects the wheel stopped, with its rotation at 225 degrees modulo
		// 360.
		assertEquals(225f, pan.getRotation() % 360, 0.01f);
		waitFor(() -> "Lot".equals(text(find(latest(), "msg"))));
	}

	@Test
	public void downloadShowsProgressThenInstall_closingStopsIt() throws Exception {
		// The download URL keeps its query, and the saved file's name is the MD5FileName of the
		// whole URL plus ".apk".
		String url = JsonServer.address + "/dl/app.apk?v=2";
		serve("dl.json", "{'name':'LinearLayout','children':[{'name':'Button','tag':'down','download':'" + url + "','action':"
				+ "{'class':'" + P + "click.DownLoadOnClickListener','param':'down|after|ptext|pbar|install'}},"
				+ "{'name':'TextView','tag':'ptext','visible':false},{'name':'ProgressBar','tag':'pbar','max':100,'visible':false},"
				+ "{'name':'Button','tag':'install','visible':false}]}");
		// 64 KB of data: the server sends the first 32768 bytes and holds the rest until the gate
		// opens, so progress stops at 50.
		JsonServer.pages.put("/dl/app.apk", new byte[64 * 1024]);
		// Set before the click because the server handler awaits it; each download needs a new
		// latch, since one that has already counted down no longer holds anything back.
		JsonServer.gate = new CountDownLatch(1);
		BaseLanveriaDialog dialog = open("dl.json", EMPTY);
		click(find(dialog, "down"));
		File file = ReflectionHelpers.getField(listener(find(dialog, "down")), "file");
		assertEquals(new MD5FileName().generate(url) + ".apk", file.getName());
		assertEquals(View.GONE, find(dialog, "down").getVisibility());
		waitFor(() -> ((ProgressBar) find(dialog, "pbar")).getProgress() == 50);
		assertEquals("50%", text(find(dialog, "ptext")));
		assertEquals(View.GONE, find(dialog, "install").getVisibility());
		JsonServer.gate.countDown();
		// Once the rest arrives, install shows, the bar hides, and the file has all 65536 bytes.
		waitFor(() -> find(dialog, "install").getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, find(dialog, "pbar").getVisibility());
		assertEquals(64 * 1024, file.length());
		click(find(dialog, "install"));
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install click starts a package-archive intent and closes the dialog.
		assertFalse(dialog.isShowing());

		JsonServer.gate = new CountDownLatch(1);
		BaseLanveriaDialog again = open("dl.json", EMPTY);
		click(find(again, "down"));
		waitFor(() -> ((ProgressBar) find(again, "pbar")).getProgress() == 50);
		// Dismissing mid-download, then letting the rest arrive, leads to the file being deleted.
		again.dismiss();
		idleMain();
		JsonServer.gate.countDown();
		waitFor(() -> !file.exists());
		// The sleep and idle give any late progress posts a chance to run before the views are
		// checked; they stay at 50 with install hidden.
		Thread.sleep(100);
		idleMain();
		assertEquals(View.GONE, find(again, "install").getVisibility());
		assertEquals(50, ((ProgressBar) find(again, "pbar")).getProgress());
	}

	@Test
	public void shareSharesTheLookedUpData_toggleSlidesAndBack_selectShowsTheChosenView() throws Exception {
		serve("panel.json", "{'name':'LinearLayout','orientation':'vertical','children':["
				+ "{'name':'Button','tag':'share','action':{'class':'" + P + "click.SharedOnClickListener','param':'share.qq'}},"
				+ "{'name':'LinearLayout','tag':'panel','children':[{'name':'Button','tag':'toggle','width':60,"
				+ "'action':{'class':'" + P + "click.ToggleOnClickListener','param':'left'}},{'name':'TextView','width':240}]},"
				+ "{'name':'RadioGroup','children':[{'name':'RadioButton','tag':'selA','action':{'class':'" + P
				+ "select.SelectListener','param':'pageA'}},{'name':'RadioButton','tag':'selB','action':{'class':'" + P
				+ "select.SelectListener','param':'pageB'}}]},"
				+ "{'name':'FrameLayout','children':[{'name':'TextView','tag':'pageA'},{'name':'TextView','tag':'pageB'}]}]}");
		serve("panel_data", "{'share':{'qq':{'title':'T','summary':'S','url':'http://x.test/'}}}");
		BaseLanveriaDialog dialog = open("panel.json", "panel_data");
		// Waits until the dialog's data has loaded, since the share text comes from it.
		waitFor(() -> dialog.getViewUtil().getStaticData() != null);
		click(find(dialog, "share"));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("S http://x.test/", share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("T", share.getStringExtra(Intent.EXTRA_SUBJECT));

		View panel = find(dialog, "panel");
		float x = panel.getX();
		click(find(dialog, "toggle"));
		// Toggle left moves the panel by 240, the width of the TextView beside the toggle; a
		// second click moves it back.
		runUntil(() -> panel.getX() == x + 240);
		click(find(dialog, "toggle"));
		runUntil(() -> panel.getX() == x);

		((RadioButton) find(dialog, "selB")).setChecked(true);
		assertEquals(View.GONE, find(dialog, "pageA").getVisibility());
		assertEquals(View.VISIBLE, find(dialog, "pageB").getVisibility());
		((RadioButton) find(dialog, "selA")).setChecked(true);
		assertEquals(View.VISIBLE, find(dialog, "pageA").getVisibility());
		assertEquals(View.GONE, find(dialog, "pageB").getVisibility());
	}

	@Test
	public void pushLoadsItsPage_backAndCancelCloseAndCallBack_exitNeedsASecondPress() throws Exception {
		View page = DynamicView.createView(null, activity, j("{'name':'WebView','tag':'push_window'}"));
		PushDialog push = new PushDialog(activity, page, new HashMap<String, View>());
		push.show();
		String url = shadowOf((WebView) page).getLastLoadedUrl();
		// The push page loads related_url with api=3 and an appid in its query.
		assertTrue(url, url.startsWith(StaticParameter.related_url + "?api=3&appid="));

		serve("ask.json", "{'name':'FrameLayout','children':[{'name':'Button','tag':'ask','action':{'class':'" + P
				+ "click.SubmitOnClickListener','param':'{`url`:`answer`,`dialog`:`answer.json`}','callback':'{`target`:`closed`}'}}]}");
		serve("answer.json", "{'name':'LinearLayout','children':[{'name':'Button','tag':'dialog_cancel'}]}");
		serve("answer", "{}");
		BaseLanveriaDialog ask = open("ask.json", EMPTY);
		clearLua("eventJump");
		click(find(ask, "ask"));
		BaseLanveriaDialog answer = next(ask);
		// Both the dialog_cancel button and the back key close the reply. Both send the action's
		// callback JSON to Lua as eventJump.
		find(answer, "dialog_cancel").performClick();
		assertFalse(answer.isShowing());
		waitFor(() -> "{\"target\":\"closed\"}".equals(luaResult("eventJump")));

		clearLua("eventJump");
		click(find(ask, "ask"));
		BaseLanveriaDialog answer2 = next(ask);
		answer2.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(answer2.isShowing());
		waitFor(() -> "{\"target\":\"closed\"}".equals(luaResult("eventJump")));

		BaseOnClickListener listener = listener(find(ask, "ask"));
		StaticParameter.is_close_huodong = false;
		// With keyTime 0 the first exit is far from any earlier press: it only shows the toast,
		// and a second exit closes the dialog.
		StaticParameter.keyTime = 0;
		listener.exit();
		assertTrue(ask.isShowing());
		assertEquals(StaticParameter.close_webview_toast, ShadowToast.getTextOfLatestToast());
		listener.exit();
		assertFalse(ask.isShowing());

		BaseLanveriaDialog ask2 = open("ask.json", EMPTY);
		// With is_close_huodong set, a single exit closes the dialog.
		StaticParameter.is_close_huodong = true;
		listener(find(ask2, "ask")).exit();
		assertFalse(ask2.isShowing());
	}

	@Test
	public void mappedViewsAndDrawableOrHttpsImages() throws Exception {
		assertTrue(new ViewMapping(j("{'name':'TextView'}"), activity).reflexView() instanceof TextView);
		serve("images.json", "{'name':'LinearLayout','children':[{'name':'ImageView','tag':'res','data':'res'},"
				+ "{'name':'ImageView','tag':'web','data':'web'}]}");
		serve("images_data", "{'res':'drawable://share_icon','web':'https://127.0.0.1:1/b.png'}");
		BaseLanveriaDialog dialog = open("images.json", "images_data");
		waitFor(() -> ((ImageView) find(dialog, "res")).getDrawable() != null);
		String web = ImageLoader.getInstance().getLoadingUriForView((ImageView) find(dialog, "web"));
		assertTrue(web, web.startsWith("https://127.0.0.1:1/b.png"));
	}

	@Test
	public void jsonTaskFallsBackToItsCacheElseNull_httpsAsGiven() throws Exception {
		String url = "http://127.0.0.1:1/kept.json";
		// A cached copy is written under the URL's cache key; the local address on port 1 is then
		// requested.
		File kept = new File(new BaseDiskCache(Constants.JSON_CACHE_FILE).get(url) + ".json");
		kept.getParentFile().mkdirs();
		Files.write(kept.toPath(), "{}".getBytes());
		List<String> got = new ArrayList<String>();
		// run() works on this thread, so results are added in call order: the cached "{}" for
		// kept.json, and null for both URLs with no cache.
		new GetJsonTask(url, activity, got::add).run();
		new GetJsonTask("http://127.0.0.1:1/none.json", activity, got::add).run();
		new GetJsonTask("https://127.0.0.1:1/none.json", activity, got::add).run();
		assertEquals(Arrays.asList("{}", null, null), got);
		// The https URL is used as given and never becomes a /json/ path on the local server.
		assertFalse(requested("/json/https"));
	}
}
