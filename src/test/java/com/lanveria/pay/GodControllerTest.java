/*
 * Tests GodController's store payments through PayEvent, using a fake billing client driven by
 * BillingTestHooks. A one-product catalogue, written to a temp file and named by the
 * billing.catalogue system property, defines what the store knows. Each test resets the hooks,
 * starts a GameActivity and clears the GodPay and googlePayResult slots. A paid purchase reaches
 * Lua as a googlePayResult array whose entries are a purchase JSON, an '@' and a trailing part,
 * and consumePurchase is given the purchaseToken from that JSON. Toasts and GodController log
 * lines show outcomes that leave no Lua answer.
 */
package com.lanveria.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingTestHooks;
import com.lanveria.TestSupport;
import com.lanveria.capsasusun.GameActivity;
import com.lanveria.godsdk.core.GodSDKIAP;
import com.lanveria.platform.interactive.PayEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GodControllerTest {

	/**
	 * gold_100 is the only catalogued product, and 12 is the pMode the pay SDK reports supporting
	 * in the destroy test.
	 */
	private static final String PAY = "{\"pMode\":\"12\",\"productId\":\"gold_100\",\"uid\":\"u1\",\"orderId\":\"o1\"}";

	private ActivityController<GameActivity> game;

	/**
	 * Runs once, before any test starts a game, so the property is set before billing is used.
	 */
	@BeforeClass
	public static void catalogue() throws Exception {
		File file = File.createTempFile("catalogue", ".json");
		Files.write(file.toPath(), ("[{\"productId\":\"gold_100\",\"name\":\"100 gold\",\"title\":\"100 gold\","
				+ "\"description\":\"a bag\",\"formattedPrice\":\"$0.99\",\"priceAmountMicros\":990000,"
				+ "\"priceCurrencyCode\":\"USD\"}]").getBytes("UTF-8"));
		System.setProperty("billing.catalogue", file.getAbsolutePath());
	}

	@Before
	public void start() {
		// Resets the fake store before and after each test, so owned purchases and failure budgets
		// do not carry over.
		BillingTestHooks.reset();
		game = startGame();
		TestSupport.clearLua("GodPay");
		TestSupport.clearLua("googlePayResult");
	}

	@After
	public void resetStore() {
		BillingTestHooks.reset();
	}

	/**
	 * Permissions are granted before setup, and the main looper is drained so the activity's
	 * start-up work has run when the controller is returned.
	 */
	private static ActivityController<GameActivity> startGame() {
		TestSupport.grantPermissions();
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		TestSupport.idleMain();
		return controller;
	}

	private static void pay(String json) {
		TestSupport.setParam("callPay", json);
		TestSupport.onGl(() -> PayEvent.getInstance().callPay("callPay"));
	}

	private static void consume(String token) {
		TestSupport.setParam("consumePurchase", token);
		TestSupport.onGl(() -> PayEvent.getInstance().consumePurchase());
	}

	/** Pays PAY with the store paying; returns the Lua googlePayResult entry. */
	private static String buy() throws JSONException {
		// Without setPaying(true) the store does not pay; the unpaid test relies on that.
		BillingTestHooks.setPaying(true);
		pay(PAY);
		TestSupport.waitFor(() -> TestSupport.luaStatus("googlePayResult") == 1);
		JSONArray result = new JSONArray(TestSupport.luaResult("googlePayResult"));
		// Exactly one entry is expected, because the hooks were reset before this purchase.
		assertEquals(1, result.length());
		// Cleared so later waits on googlePayResult see only new answers.
		TestSupport.clearLua("googlePayResult");
		return result.getString(0);
	}

	private static String token(String entry) throws JSONException {
		// Drops everything from the last '@' on, leaving the purchase JSON.
		return new JSONObject(entry.substring(0, entry.lastIndexOf('@'))).getString("purchaseToken");
	}

	private static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GodController")) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void unpaidPurchaseAnswersGodPayWithFailure() throws Exception {
		pay(PAY);
		TestSupport.waitFor(() -> TestSupport.luaStatus("GodPay") != -99);
		assertEquals(0, TestSupport.luaStatus("GodPay"));
		String result = TestSupport.luaResult("GodPay");
		// The GodPay answer is the pMode, a comma, then a status JSON; substring(3) skips "12,".
		assertTrue(result, result.startsWith("12,"));
		JSONObject status = new JSONObject(result.substring(3));
		assertEquals(20101, status.getInt("mainStatus"));
		assertEquals(1, status.getInt("subStatus"));
		assertEquals("payment failed, may not installed google play", ShadowToast.getTextOfLatestToast());
		assertTrue(BillingTestHooks.ownedTokens().isEmpty());
	}

	@Test
	public void godPayRefusesBadRequests() throws Exception {
		pay("");
		assertEquals(0, TestSupport.luaStatus("GodPay"));
		// An empty parameter is answered at once with status 0, so no wait is needed.
		assertEquals("数据为空或者god初始化失败", TestSupport.luaResult("GodPay"));

		TestSupport.clearLua("GodPay");
		// A GodController made directly, outside the game's setup, also answers status 0 to a
		// valid request.
		TestSupport.onGl(() -> new GodController().godPay(PAY));
		assertEquals(0, TestSupport.luaStatus("GodPay"));

		// A product the catalogue lacks loads no details, so nothing is launched.
		TestSupport.clearLua("GodPay");
		pay(PAY.replace("gold_100", "gold_999"));
		TestSupport.idleMain();
		// -99 is the cleared status: GodPay got no answer.
		assertEquals(-99, TestSupport.luaStatus("GodPay"));

		// A known product without a uid is not paid: the failure toast.
		pay(PAY.replace("u1", ""));
		TestSupport.idleMain();
		assertEquals("payment failed, please try again later", ShadowToast.getTextOfLatestToast());
		assertEquals(-99, TestSupport.luaStatus("GodPay"));

		// The JSON is cut off. Its answer starts with a fixed prefix that is also three characters
		// with its comma, so substring(3) skips it too.
		pay("{\"pMode\":\"12\"");
		TestSupport.waitFor(() -> TestSupport.luaStatus("GodPay") != -99);
		String result = TestSupport.luaResult("GodPay");
		assertTrue(result, result.startsWith("未知,"));
		JSONObject status = new JSONObject(result.substring(3));
		assertEquals(20100, status.getInt("mainStatus"));
		assertEquals(-2, status.getInt("subStatus"));
		assertEquals("payment failed or canceled", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ownedPurchaseReachesLuaIsRestoredOnResumeAndConsumed() throws Exception {
		String entry = buy();
		JSONObject purchase = new JSONObject(entry.substring(0, entry.lastIndexOf('@')));
		assertEquals("gold_100", purchase.getString("productId"));
		assertEquals("u1", purchase.getString("obfuscatedAccountId"));
		assertEquals("o1", purchase.getString("obfuscatedProfileId"));
		// Something must follow the '@'.
		assertTrue(entry.length() > entry.lastIndexOf('@') + 1);
		// A paid purchase answers through googlePayResult, not through GodPay.
		assertEquals(-99, TestSupport.luaStatus("GodPay"));

		// A new game that has paid nothing yet restores it on resume.
		ActivityController<GameActivity> second = startGame();
		// Pausing and resuming the second activity makes it report the still owned purchase as the
		// same entry.
		second.pause().resume();
		TestSupport.waitFor(() -> TestSupport.luaStatus("googlePayResult") == 1);
		assertEquals(entry, new JSONArray(TestSupport.luaResult("googlePayResult")).getString(0));

		consume(token(entry));
		TestSupport.waitFor(() -> BillingTestHooks.ownedTokens().isEmpty());
		TestSupport.clearLua("googlePayResult");
		// After consumption the resume finds nothing owned, so the slot stays cleared.
		second.pause().resume();
		TestSupport.idleMain();
		assertEquals(-99, TestSupport.luaStatus("googlePayResult"));
	}

	@Test
	public void consumeStopsOnUnknownTokenAndRetriesFourTimes() throws Exception {
		consume("no-such-token");
		// The unknown token is only logged; the wait is for that message.
		TestSupport.waitFor(() -> logged("交易令牌为 : no-such-token 的交易已经被确认"));

		String token = token(buy());
		// One try and four retries fail: it gives up and the purchase stays owned.
		BillingTestHooks.failConsumes(6);
		consume(token);
		TestSupport.waitFor(() -> logged("确认交易次数超过限制"));
		assertEquals(1, BillingTestHooks.failuresLeft());
		assertEquals(token, BillingTestHooks.ownedTokens().get(0));

		// The budget is full again: the fifth try consumes it.
		BillingTestHooks.failConsumes(4);
		consume(token);
		TestSupport.waitFor(() -> BillingTestHooks.ownedTokens().isEmpty());
	}

	@Test
	public void destroyingTheGameReleasesThePaySdk() {
		// While the game runs, the SDK supports pMode 12 alone; destroying the activity must empty
		// that set.
		assertEquals(Collections.singleton("12"), GodSDKIAP.getInstance().getSupportingPmodes());
		game.pause().stop().destroy();
		assertTrue(GodSDKIAP.getInstance().getSupportingPmodes().isEmpty());
	}
}
