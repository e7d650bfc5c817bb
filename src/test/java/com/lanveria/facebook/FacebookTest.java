/*
 * Robolectric tests of the game's Facebook bridge: login and logout, link and photo shares, merged
 * share cards, invites and app-request rewards, each driven the way Lua drives it. Before each
 * test, a local graph server is started for me/apprequests, answering with graphStatus and
 * graphBody and logging each query. The game is then started, a fake Facebook app is registered so
 * that Facebook screens resolve, and the player is logged out. A test sets a parameter, calls
 * NormalEvent on the GL thread, picks up the Facebook screen the game started and answers it with
 * a result intent. It then polls the Lua status and result that the bridge reports back.
 */
package com.lanveria.facebook;

import static com.lanveria.TestSupport.clearLua;
import static com.lanveria.TestSupport.dict;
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

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import com.facebook.AccessToken;
import com.lanveria.CommonController;
import com.lanveria.capsasusun.GameActivity;
import com.lanveria.capsasusun.R;
import com.lanveria.made.AppActivity;
import com.lanveria.platform.interactive.NormalEvent;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	/**
	 * The component registered as the installed Facebook app; removing it from the package manager
	 * makes the app look absent.
	 */
	public static final ComponentName FACEBOOK_APP = new ComponentName("com.facebook.katana", "com.facebook.katana.ProxyAuth");
	/** What the local graph server answers for me/apprequests, and the queries it got. */
	public static volatile int graphStatus = 200;
	/**
	 * Starts empty and is never reset by startGraph, so each test sets it before asking for reward
	 * requests.
	 */
	public static volatile String graphBody = "";
	/**
	 * Guarded by locking the list itself, because the server thread adds to it while the test
	 * thread reads its size.
	 */
	public static final List<String> graphQueries = new ArrayList<String>();
	private HttpServer graph;
	private GameActivity game;

	@Before
	public void setUp() throws Exception {
		// The graph server starts first, so facebook.graph.url already points at it when the game
		// starts.
		graph = startGraph();
		game = startGame();
		installFacebookApp();
		logout();
	}

	@After
	public void tearDown() {
		// A delay of 0 stops the server at once; the next test gets a new server on a new port.
		graph.stop(0);
	}

	public static HttpServer startGraph() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/me/apprequests", exchange -> {
			synchronized (graphQueries) {
				// Only the query part is kept, for example "access_token=tok", which the tests
				// compare whole.
				graphQueries.add(exchange.getRequestURI().getQuery());
			}
			byte[] body = graphBody.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(graphStatus, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty("facebook.graph.url", "http://127.0.0.1:" + server.getAddress().getPort());
		// Each new server starts with status 200 and an empty query log, whatever an earlier test
		// left behind.
		graphStatus = 200;
		synchronized (graphQueries) {
			graphQueries.clear();
		}
		return server;
	}

	public static int graphHits() {
		synchronized (graphQueries) {
			return graphQueries.size();
		}
	}

	public static void installFacebookApp() throws Exception {
		// An activity with this action and the default category is what Facebook screen intents
		// resolve to, so FACEBOOK_APP can receive them.
		IntentFilter filter = new IntentFilter("com.facebook.platform.PLATFORM_ACTIVITY");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// addActivityIfNotPresent keeps repeated setUp calls from adding the same activity twice.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(FACEBOOK_APP);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(FACEBOOK_APP, filter);
	}

	public static void logout() {
		Facebook.getInstance().logout();
		// Runs the work posted to the main looper, so the logout has finished before the test goes
		// on.
		idleMain();
	}

	/** Logs in with an SDK token already there, as a returning player. */
	public static void loginWith(String token) {
		AccessToken.setCurrentAccessToken(new AccessToken(token));
		Facebook.getInstance().loginFb();
		idleMain();
	}

	public static String fbAppId() {
		return RuntimeEnvironment.getApplication().getString(R.string.fb_app_id);
	}

	/** The Facebook screen the game started, waited for. */
	public static IntentForResult screen(Activity activity) {
		// A one-element array lets the lambda keep the screen it found; each
		// getNextStartedActivityForResult call takes that screen off the queue, so it cannot be
		// asked for twice.
		final IntentForResult[] started = new IntentForResult[1];
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
		return started[0];
	}

	/** Answers the Facebook screen as it returns to the game. */
	public static void answer(Activity activity, IntentForResult screen, int resultCode, Intent data) {
		// Passing the screen's own request code lets the game match the result to the request it
		// made.
		shadowOf(activity).callOnActivityResult(screen.requestCode, resultCode, data);
		idleMain();
	}

	public static void awaitLua(String method, int status) {
		// Polls because the bridge reports to Lua only after posted and background work has run.
		waitFor(() -> luaStatus(method) == status);
	}

	private void loginByLua() {
		// The parameter named LoginType carries the login kind, FBLogin, and the LoginType call
		// reads it by that name on the GL thread.
		setParam("LoginType", "FBLogin");
		onGl(() -> NormalEvent.getInstance().LoginType("LoginType"));
		idleMain();
	}

	@Test
	public void loginByLuaSendsTokenReusesItAndLogoutDropsIt() {
		// The first login opens the LOGIN screen; its access_token comes back to Lua with status
		// 1. The second login reuses the kept token and opens no screen.
		clearLua("FBLogin");
		loginByLua();
		IntentForResult login = screen(game);
		assertEquals("LOGIN", login.intent.getStringExtra("com.facebook.platform.protocol.PROTOCOL_ACTION"));
		answer(game, login, Activity.RESULT_OK, new Intent().putExtra("access_token", "token-1"));
		awaitLua("FBLogin", 1);
		assertEquals("token-1", luaResult("FBLogin"));

		clearLua("FBLogin");
		loginByLua();
		awaitLua("FBLogin", 1);
		assertEquals("token-1", luaResult("FBLogin"));
		// Null here shows that the second login started no Facebook screen.
		assertNull(shadowOf(game).getNextStartedActivityForResult());

		// Lua's logout drops the token: the next login shows the login screen again.
		setParam("LogoutType", "FBLogin");
		onGl(() -> NormalEvent.getInstance().LogoutType("LogoutType"));
		idleMain();
		loginByLua();
		assertEquals("LOGIN", screen(game).intent.getStringExtra("com.facebook.platform.protocol.PROTOCOL_ACTION"));
	}

	@Test
	public void loginCancelAuthorisationErrorAndNoApp() {
		clearLua("FBLogin");
		loginByLua();
		// A cancelled screen ends the login with status 0.
		answer(game, screen(game), Activity.RESULT_CANCELED, null);
		awaitLua("FBLogin", 0);

		// An authorisation error logs out and starts the login again.
		clearLua("FBLogin");
		loginByLua();
		answer(game, screen(game), Activity.RESULT_OK, new Intent().putExtra("error_message", "session expired"));
		// This answers a second LOGIN screen, which the test expects the game to open after the
		// error.
		answer(game, screen(game), Activity.RESULT_OK, new Intent().putExtra("access_token", "token-2"));
		awaitLua("FBLogin", 1);
		assertEquals("token-2", luaResult("FBLogin"));

		// The same error on that fresh login too ends it as failed.
		logout();
		clearLua("FBLogin");
		loginByLua();
		answer(game, screen(game), Activity.RESULT_OK, new Intent().putExtra("error_message", "session expired"));
		answer(game, screen(game), Activity.RESULT_OK, new Intent().putExtra("error_message", "session expired"));
		awaitLua("FBLogin", 0);
		// No third screen is expected: after the second error the login ends instead of retrying
		// again.
		assertNull(shadowOf(game).getNextStartedActivityForResult());

		logout();
		clearLua("FBLogin");
		// With the Facebook app gone, the login fails with status 0 and opens no screen.
		shadowOf(game.getPackageManager()).removeActivity(FACEBOOK_APP);
		loginByLua();
		awaitLua("FBLogin", 0);
		assertNull(shadowOf(game).getNextStartedActivityForResult());
	}

	private void share(String param) {
		// Clearing the Lua result first means awaitLua sees only what this share reports.
		clearLua("shareToFaceBook");
		setParam("shareToFaceBook", param);
		onGl(() -> NormalEvent.getInstance().fbShare("shareToFaceBook"));
		idleMain();
	}

	@Test
	public void fbShareReportsWithCallbackId() {
		// contentURL becomes the link extra, and event_call_back_id "7" comes back in the reported
		// dict.
		share("{\"contentURL\":\"https://example.org/hand\",\"event_call_back_id\":\"7\"}");
		IntentForResult link = screen(game);
		assertEquals("https://example.org/hand", link.intent.getStringExtra("link"));
		answer(game, link, Activity.RESULT_OK, new Intent().putExtra("postId", "p1"));
		awaitLua("shareToFaceBook", 1);
		assertEquals("7", dict("shareToFaceBook", "event_call_back_id"));

		// shareContentWay 2 asks for a photo share, which carries one photo; cancelling it reports
		// status 0 with id "8".
		share("{\"shareContentWay\":2,\"event_call_back_id\":\"8\"}");
		IntentForResult photo = screen(game);
		assertEquals(1, photo.intent.getParcelableArrayListExtra("photos").size());
		answer(game, photo, Activity.RESULT_CANCELED, null);
		awaitLua("shareToFaceBook", 0);
		assertEquals("8", dict("shareToFaceBook", "event_call_back_id"));

		// A new game activity: the share still reports through it.
		game = startGame();
		share("{\"contentURL\":\"https://example.org/hand\",\"event_call_back_id\":\"9\"}");
		// An error_message result reports status -1, with the message itself as the Lua result.
		answer(game, screen(game), Activity.RESULT_OK, new Intent().putExtra("error_message", "offline"));
		awaitLua("shareToFaceBook", -1);
		assertEquals("offline", luaResult("shareToFaceBook"));
		assertEquals("9", dict("shareToFaceBook", "event_call_back_id"));
	}

	@Test
	public void photoShareWithoutFacebookApp() {
		// A photo share without the app fails with -1 and "not install fb" before any screen
		// starts.
		shadowOf(game.getPackageManager()).removeActivity(FACEBOOK_APP);
		share("{\"shareContentWay\":2,\"event_call_back_id\":\"5\"}");
		awaitLua("shareToFaceBook", -1);
		assertEquals("not install fb", luaResult("shareToFaceBook"));
		assertNull(shadowOf(game).getNextStartedActivityForResult());
	}

	/** Runs the next GL callback with a frame whose calls all succeed. */
	private void glFrame() {
		// The proxy returns 0 from every GL method whose return type is int and null from every
		// other method.
		final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
				(proxy, method, args) -> method.getReturnType() == int.class ? 0 : null);
		onGl(() -> AppActivity.mActivity.onGLCallBack(gl));
		idleMain();
	}

	@Test
	public void mergeAndShareComposesCard() {
		// The merge names shareToFaceBook as its share method, and that parameter asks for a photo
		// share. Both are set before the call, and the test expects the photo to be the composed
		// card.
		setParam("callMergeAndShareToFb", "{\"shareMethod\":\"shareToFaceBook\",\"shareUrl\":\"https://example.org/r/42\",\"language\":\"zh_HK\"}");
		setParam("shareToFaceBook", "{\"shareContentWay\":2,\"event_call_back_id\":\"3\"}");
		onGl(() -> NormalEvent.getInstance().callMergeAndShareToFb("callMergeAndShareToFb"));
		// No share screen appears until a GL frame has run, so one is run before waiting for the
		// screen.
		glFrame();
		Bitmap card = (Bitmap) screen(game).intent.getParcelableArrayListExtra("photos").get(0);
		// The card is 480 by 625: the background fills it, and the screen-sized capture sits at
		// (86,15). There is also a 103 by 103 bitmap at (374,522), and with language zh_HK the
		// test expects share_hk at (0,498).
		assertEquals(480, card.getWidth());
		assertEquals(625, card.getHeight());
		// Robolectric's (legacy) canvas lists what was drawn where on the card.
		String drawn = shadowOf(card).getDescription();
		assertTrue(drawn, drawn.contains("drawable/share_bg at (0,0) with height=625 and width=480"));
		assertTrue(drawn, drawn.contains("Bitmap (" + AppActivity.mScreenWidth + " x " + AppActivity.mScreenHeight + ") at (86,15)"));
		assertTrue(drawn, drawn.contains("Bitmap (103 x 103) at (374,522)"));
		assertTrue(drawn, drawn.contains("drawable/share_hk at (0,498)"));
	}

	@Test
	public void commonShareTypes() throws IOException {
		setParam("shareToFaceBook", "{\"contentURL\":\"https://example.org/t10\"}");
		// Share type 10 opens a link share from the URL in the shareToFaceBook parameter.
		onGl(() -> CommonController.getInstance().getCommonInterface().share(10, ""));
		idleMain();
		assertEquals("https://example.org/t10", screen(game).intent.getStringExtra("link"));

		// A 4 by 4 PNG is written to a temporary file and given as shareImgPath for share type 11.
		File image = File.createTempFile("share", ".png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		setParam("callMergeAndShareToFb", "{\"shareMethod\":\"shareToFaceBook\",\"shareImgPath\":\"" + image.getAbsolutePath() + "\"}");
		setParam("shareToFaceBook", "{\"shareContentWay\":2}");
		onGl(() -> CommonController.getInstance().getCommonInterface().share(11, ""));
		glFrame();
		Bitmap shared = (Bitmap) screen(game).intent.getParcelableArrayListExtra("photos").get(0);
		// Width 4 shows that the picture from shareImgPath was shared at its own size, not as a
		// 480-wide card.
		assertEquals(4, shared.getWidth());

		onGl(() -> CommonController.getInstance().getCommonInterface().share(12, ""));
		glFrame();
		// Share type 12, even after a GL frame, starts no Facebook screen.
		assertNull(shadowOf(game).getNextStartedActivityForResult());
	}

	@Test
	public void inviteByFacebook() {
		clearLua("inviteByFacebook");
		// Without a title the screen gets "Invite"; mid "m1" is sent as data, and the filter is
		// APP_NON_USERS. The returned request id "r9" reaches Lua with status 1.
		setParam("inviteByFacebook", "{\"mid\":\"m1\",\"msg\":\"join me\"}");
		onGl(() -> NormalEvent.getInstance().inviteByFacebook());
		IntentForResult invite = screen(game);
		assertEquals("Invite", invite.intent.getStringExtra("title"));
		assertEquals("m1", invite.intent.getStringExtra("data"));
		assertEquals("APP_NON_USERS", invite.intent.getStringExtra("filters"));
		answer(game, invite, Activity.RESULT_OK, new Intent().putExtra("request", "r9"));
		awaitLua("inviteByFacebook", 1);
		assertEquals("r9", luaResult("inviteByFacebook"));

		setParam("inviteByFacebook", "{\"mid\":\"m1\",\"title\":\"Come\",\"inRoom\":1}");
		onGl(() -> NormalEvent.getInstance().inviteByFacebook());
		invite = screen(game);
		assertEquals("Come", invite.intent.getStringExtra("title"));
		// With inRoom 1 the filters extra is the text "null", not a missing extra; a cancel
		// reports 0 and "cancel".
		assertEquals("null", invite.intent.getStringExtra("filters"));
		answer(game, invite, Activity.RESULT_CANCELED, null);
		awaitLua("inviteByFacebook", 0);
		assertEquals("cancel", luaResult("inviteByFacebook"));

		// An empty parameter opens no invite screen.
		setParam("inviteByFacebook", "");
		onGl(() -> NormalEvent.getInstance().inviteByFacebook());
		idleMain();
		assertNull(shadowOf(game).getNextStartedActivityForResult());
	}

	private void rewardRequests() {
		clearLua("getAllRequestsForReward");
		onGl(() -> NormalEvent.getInstance().getAllRequestsForReward());
		idleMain();
	}

	@Test
	public void rewardRequestReachesLua() {
		loginWith("tok");
		// The first request's application id, 999, is not this app's, so the test expects reward7:
		// the data of the first request that does belong to this app. reward8 is not chosen.
		graphBody = "{\"data\":[{\"id\":\"1_2\",\"application\":{\"id\":\"999\"},\"data\":\"other\"},"
				+ "{\"id\":\"3_4\",\"application\":{\"id\":\"" + fbAppId() + "\"},\"data\":\"reward7\",\"from\":{\"id\":\"u\",\"name\":\"Ana\"}},"
				+ "{\"id\":\"5_6\",\"application\":{\"id\":\"" + fbAppId() + "\"},\"data\":\"reward8\",\"from\":{\"id\":\"u\"}}]}";
		rewardRequests();
		awaitLua("getAllRequestsForReward", 1);
		assertEquals("reward7", luaResult("getAllRequestsForReward"));
		// The graph query carries the current token as access_token.
		assertEquals("access_token=tok", graphQueries.get(0));

		// A request without its sender is still a reward.
		graphBody = "{\"data\":[{\"id\":\"3_4\",\"application\":{\"id\":\"" + fbAppId() + "\"},\"data\":\"reward9\"}]}";
		rewardRequests();
		awaitLua("getAllRequestsForReward", 1);
		assertEquals("reward9", luaResult("getAllRequestsForReward"));
	}

	@Test
	public void watchFollowsTheSdkToken() {
		// stopWatch first clears any watch from an earlier test. A token set while watching is the
		// one the later request sends, even after the watch has stopped.
		Facebook.getInstance().stopWatch();
		Facebook.getInstance().startWatch();
		AccessToken.setCurrentAccessToken(new AccessToken("watched"));
		Facebook.getInstance().stopWatch();
		graphBody = "{\"data\":[]}";
		rewardRequests();
		awaitLua("getAllRequestsForReward", 0);
		assertEquals("access_token=watched", graphQueries.get(0));
	}

	@Test
	public void rewardRequestFailures() {
		loginWith("tok");
		graphBody = "{\"data\":[]}";
		rewardRequests();
		awaitLua("getAllRequestsForReward", 0);
		// An empty data list reports status 0 with "do not have request data".
		assertEquals("do not have request data", luaResult("getAllRequestsForReward"));

		// An HTTP 400 reply reports "error to get request", whatever its body says.
		graphStatus = 400;
		graphBody = "{\"error\":{\"message\":\"bad token\"}}";
		rewardRequests();
		awaitLua("getAllRequestsForReward", 0);
		assertEquals("error to get request", luaResult("getAllRequestsForReward"));

		graphStatus = 200;
		// A request with no application object reports "data parse wrong".
		graphBody = "{\"data\":[{\"id\":\"3_4\",\"data\":\"reward7\"}]}";
		rewardRequests();
		awaitLua("getAllRequestsForReward", 0);
		assertEquals("data parse wrong", luaResult("getAllRequestsForReward"));

		// No token: a login is asked and nothing is sent; the next request after a login is the only one.
		logout();
		int hits = graphHits();
		rewardRequests();
		// The test reads -99 right after idleMain, without waiting for it.
		assertEquals(-99, luaStatus("getAllRequestsForReward"));
		loginWith("tok");
		graphBody = "{\"data\":[]}";
		rewardRequests();
		awaitLua("getAllRequestsForReward", 0);
		assertEquals(hits + 1, graphHits());
	}
}
