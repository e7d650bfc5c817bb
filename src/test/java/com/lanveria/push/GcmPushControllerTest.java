/*
 * Robolectric tests of how the game handles two kinds of launch intent: an app invite link
 * carrying request ids, and a push payload under gcm_info. A local Graph server from FacebookTest
 * answers the requests query with a fixed body. The tests check what reaches Lua under
 * getAllRequestsForFbInvite and gcmJumpAction. The server starts before each test and stops after
 * it.
 */
package com.lanveria.push;

import static com.lanveria.TestSupport.clearLua;
import static com.lanveria.TestSupport.grantPermissions;
import static com.lanveria.TestSupport.idleMain;
import static com.lanveria.TestSupport.luaResult;
import static com.lanveria.TestSupport.luaStatus;
import static com.lanveria.TestSupport.onGl;
import static com.lanveria.TestSupport.startGame;
import static com.lanveria.facebook.FacebookTest.answer;
import static com.lanveria.facebook.FacebookTest.awaitLua;
import static com.lanveria.facebook.FacebookTest.fbAppId;
import static com.lanveria.facebook.FacebookTest.graphHits;
import static com.lanveria.facebook.FacebookTest.installFacebookApp;
import static com.lanveria.facebook.FacebookTest.loginWith;
import static com.lanveria.facebook.FacebookTest.logout;
import static com.lanveria.facebook.FacebookTest.screen;
import static com.lanveria.facebook.FacebookTest.startGraph;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lanveria.CommonController;
import com.lanveria.capsasusun.GameActivity;
import com.lanveria.facebook.FacebookTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GcmPushControllerTest {
	/**
	 * Local HTTP server from FacebookTest.startGraph that the Graph calls in these tests reach.
	 */
	private HttpServer graph;

	@Before
	public void setUp() throws Exception {
		graph = startGraph();
		// Requests of this app: one not among the invite's ids, one of another app, then the invite.
		FacebookTest.graphBody = "{\"data\":["
				+ "{\"id\":\"111_9\",\"application\":{\"id\":\"" + fbAppId() + "\"},\"data\":\"chessInvite#old\"},"
				+ "{\"id\":\"777_9\",\"application\":{\"id\":\"999\"},\"data\":\"chessInvite#other\"},"
				+ "{\"id\":\"777_9\",\"application\":{\"id\":\"" + fbAppId() + "\"},\"data\":\"chessInvite#room42\"}]}";
	}

	@After
	public void tearDown() {
		graph.stop(0);
	}

	/**
	 * request_ids decodes to 555,777. Of the three requests served, only 777_9 from this app
	 * matches both an id and the app, which is why room42 is expected.
	 */
	private static Intent inviteIntent() {
		return new Intent("com.facebook.application." + fbAppId(),
				Uri.parse("https://apps.facebook.com/game/?request_ids=555%2C777&ref=notif"));
	}

	/**
	 * Unlike TestSupport.startGame, this builds the activity with the given launch intent. It then
	 * idles the main looper and calls installFacebookApp.
	 */
	private static GameActivity startGameWith(Intent intent) throws Exception {
		grantPermissions();
		GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
		idleMain();
		installFacebookApp();
		return game;
	}

	@Test
	public void inviteIntentThroughOnNewIntent() throws Exception {
		GameActivity game = startGame();
		loginWith("tok");
		clearLua("getAllRequestsForFbInvite");
		// Delivers the invite through onNewIntent to a game that is already running and logged in,
		// not at creation.
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(game, inviteIntent());
		// The result arrives only after the Graph request, so awaitLua waits for one report.
		awaitLua("getAllRequestsForFbInvite", 1);
		assertEquals("room42", luaResult("getAllRequestsForFbInvite"));
	}

	@Test
	public void inviteIntentAtStartLogsInOnFbJump() throws Exception {
		// Here the invite is in the launch intent and the user is logged out, so the request
		// lookup runs only after fbJump's login completes.
		GameActivity game = startGameWith(inviteIntent());
		logout();
		clearLua("getAllRequestsForFbInvite");
		onGl(() -> CommonController.getInstance().getCommonInterface().fbJump());
		idleMain();
		// answer finishes the login screen with RESULT_OK and an access_token extra, which lets
		// the pending invite lookup proceed.
		answer(game, screen(game), Activity.RESULT_OK, new Intent().putExtra("access_token", "tok5"));
		awaitLua("getAllRequestsForFbInvite", 1);
		assertEquals("room42", luaResult("getAllRequestsForFbInvite"));
		// Exactly one Graph request is made for the invite.
		assertEquals(1, graphHits());
	}

	@Test
	public void gcmJumpSentOnce() throws Exception {
		Bundle info = new Bundle();
		// ruleId and extra are joined with '@' into the gcmJumpAction result, here 5@shop.
		info.putString("ruleId", "5");
		info.putString("extra", "shop");
		startGameWith(new Intent().putExtra("gcm_info", info));
		clearLua("gcmJumpAction");
		onGl(() -> CommonController.getInstance().getCommonInterface().gcmJump());
		assertEquals(1, luaStatus("gcmJumpAction"));
		assertEquals("5@shop", luaResult("gcmJumpAction"));

		clearLua("gcmJumpAction");
		onGl(() -> CommonController.getInstance().getCommonInterface().gcmJump());
		// A second gcmJump sends nothing; -99 is the status left by clearLua when no report has
		// arrived since.
		assertEquals(-99, luaStatus("gcmJumpAction"));
	}
}
