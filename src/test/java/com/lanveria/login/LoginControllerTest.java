/*
 * Checks, under Robolectric, how the login code keeps a guest account in three stores (a backup
 * file, a root file under the base path, and a shared preference) and how it answers Lua with that
 * account. Each test starts the game and clears every store first, so a test sees only what it
 * writes itself. The code is driven either directly, through LoginController and CommonInterface,
 * or as Lua would drive it, through NormalEvent calls run on the GL thread. Results are then read
 * back from the files, from the preference, or from TestSupport's record of what Lua received.
 */
package com.lanveria.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanveria.CommonController;
import com.lanveria.CommonInterface;
import com.lanveria.TestSupport;
import com.lanveria.capsasusun.GameActivity;
import com.lanveria.made.AppActivity;
import com.lanveria.platform.interactive.NormalEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LoginControllerTest {

	/**
	 * Storage root read from LoginController's private BASE_PATH, so the test files land where the
	 * code under test looks.
	 */
	private String base;
	private File backup;
	private File root;
	private File susun;

	@Before
	public void start() throws Exception {
		TestSupport.startGame();
		// BASE_PATH is private and static, hence the reflection and the null receiver passed to
		// get.
		Field field = LoginController.class.getDeclaredField("BASE_PATH");
		field.setAccessible(true);
		base = (String) field.get(null);
		// Makes the root directory exist even for tests that never call write.
		new File(base).mkdirs();
		// The three files the login code reads and writes: the guest backup, the root account
		// file, and the capsasusun dictionary from which a guest account can be recovered.
		backup = new File(base + "/.IDLA/.guest.lua");
		root = new File(base + "/.IDLA.account");
		susun = new File(base + "/.com.lanveria.capsasusun/dict/accounts.dat");
		// Runs after the fields are set, since clearStores deletes through them.
		clearStores();
	}

	/**
	 * Deletes every file the tests write or check and blanks the guest preference; File.delete
	 * only returns false for a missing file, so on a clean start this does nothing.
	 */
	private void clearStores() {
		backup.delete();
		root.delete();
		susun.delete();
		new File(base + "/Android/data/com.lanveria.capsasusun/dict/accounts.dat").delete();
		new File(base + "/.capsasusun_accounts.dat").delete();
		// An empty string is also what preference() returns when no key is set, so both cases read
		// the same.
		setPreference("");
	}

	private static void setPreference(String data) {
		// commit() writes synchronously, so the value is in place when the code under test next
		// reads it.
		AppActivity.mActivity.getSharedPreferences("GUEST_ACCOUNT_PREF", 0).edit().putString("GUEST_ACCOUNT_KEY", data).commit();
	}

	private static String preference() {
		return AppActivity.mActivity.getSharedPreferences("GUEST_ACCOUNT_PREF", 0).getString("GUEST_ACCOUNT_KEY", "");
	}

	/**
	 * Makes the parent directories first, because stores such as the susun dictionary sit several
	 * levels below the base path; Files.write replaces any old content.
	 */
	private static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Sets the Lua parameter LoginType to the given name and has NormalEvent.LoginType read it on
	 * the GL thread, as a Lua call would.
	 */
	private static void login(String name) {
		TestSupport.setParam("LoginType", name);
		TestSupport.onGl(() -> NormalEvent.getInstance().LoginType("LoginType"));
	}

	/** Runs Lua's writeUserPreference with the game seen as the given package. */
	private static void writeUserPreferenceAs(final String packageName) {
		// An anonymous GameActivity that only changes getPackageName, so the code sees itself
		// running under another package.
		final AppActivity other = new GameActivity() {
			@Override
			public String getPackageName() {
				return packageName;
			}
		};
		TestSupport.onGl(() -> {
			// mActivity is swapped for the duration of the call and restored in finally, so a
			// throwing call cannot leave the fake activity in place for later tests.
			AppActivity game = AppActivity.mActivity;
			AppActivity.mActivity = other;
			try {
				NormalEvent.getInstance().writeUserPreference();
			} finally {
				AppActivity.mActivity = game;
			}
		});
	}

	@Test
	public void guestLoginAnswersLuaWithTheBackupData() throws Exception {
		write(backup, "{\"uuid\":\"guest\"}");
		// The recorded answer is cleared before the calls, so the status read next belongs to them
		// alone; an unknown login type leaves guestLogin at -99.
		TestSupport.clearLua("guestLogin");
		login("unknownLogin");
		assertEquals(-99, TestSupport.luaStatus("guestLogin"));

		// With a backup file, guestLogin answers status 1 and the file's text; with no backup it
		// answers 0.
		login("guestLogin");
		assertEquals(1, TestSupport.luaStatus("guestLogin"));
		assertEquals("{\"uuid\":\"guest\"}", TestSupport.luaResult("guestLogin"));

		backup.delete();
		TestSupport.clearLua("guestLogin");
		login("guestLogin");
		assertEquals(0, TestSupport.luaStatus("guestLogin"));
	}

	@Test
	public void initGuestAccountBackupRestoresFromTheFirstStoreHoldingOne() throws Exception {
		LoginController login = LoginController.getInstance();
		// The order checked below is: preference before root file, root file before the susun
		// dictionary, and with none of them a new uuid of 32 lowercase hex digits.
		setPreference("{\"uuid\":\"pref\"}");
		write(root, "{\"uuid\":\"root\"}");
		// With both preference and root filled, the backup takes the preference and the root file
		// is left as it was.
		login.initGuestAccountBackup();
		assertEquals("{\"uuid\":\"pref\"}", read(backup));
		assertEquals("{\"uuid\":\"root\"}", read(root));

		backup.delete();
		setPreference("");
		// With the preference empty, root becomes the source and the preference is filled back
		// from it.
		login.initGuestAccountBackup();
		assertEquals("{\"uuid\":\"root\"}", read(backup));
		assertEquals("{\"uuid\":\"root\"}", preference());

		clearStores();
		// kGuestAccount holds a JSON object; only its uuid is kept, so the nested "a" object is
		// dropped, and the result fills all three stores.
		write(susun, "kGuestAccount={\"a\":{\"x\":1},\"uuid\":\"susun\"},other=1");
		login.initGuestAccountBackup();
		assertEquals("{\"uuid\":\"susun\"}", read(backup));
		assertEquals("{\"uuid\":\"susun\"}", read(root));
		assertEquals("{\"uuid\":\"susun\"}", preference());

		// A flat guest account is read too; one that is no object gets a new uuid.
		clearStores();
		write(susun, "kGuestAccount={\"uuid\":\"flat\"},other=1");
		login.initGuestAccountBackup();
		assertEquals("{\"uuid\":\"flat\"}", read(backup));
		clearStores();
		write(susun, "kGuestAccount=nil");
		login.initGuestAccountBackup();
		assertTrue(read(backup).matches("\\{\"uuid\":\"[0-9a-f]{32}\"\\}"));

		clearStores();
		login.initGuestAccountBackup();
		String made = read(backup);
		assertTrue(made, made.matches("\\{\"uuid\":\"[0-9a-f]{32}\"\\}"));

		// An existing backup is kept even when the preference now holds a different account.
		setPreference("{\"uuid\":\"other\"}");
		login.initGuestAccountBackup();
		assertEquals(made, read(backup));
	}

	@Test
	public void uuidAndSetBackupFillsTheThreeStores() throws Exception {
		CommonInterface common = CommonController.getInstance().getCommonInterface();
		// With every store empty this makes a 32-hex-digit uuid and writes the same {"uuid":...}
		// text to backup, root and preference, which getBackupData then returns.
		String uuid = common.getUUIDAndSetBackup();
		assertTrue(uuid, uuid.matches("[0-9a-f]{32}"));
		String data = "{\"uuid\":\"" + uuid + "\"}";
		assertEquals(data, read(backup));
		assertEquals(data, read(root));
		assertEquals(data, preference());
		assertEquals(data, common.getBackupData());

		// The Lua-side getUUID puts a uuid of the same form into the android_app_info dictionary.
		TestSupport.onGl(() -> NormalEvent.getInstance().getUUID());
		String luaUuid = TestSupport.dict("android_app_info", "uuid");
		assertTrue(luaUuid, luaUuid.matches("[0-9a-f]{32}"));
	}

	@Test
	public void susunDataIsCopiedOnceAndNotAsCapsasusun() throws Exception {
		// A guest accounts file in another package's directory, the source that
		// writeUserPreference copies to the susun dictionary.
		File guest = new File(base + "/.com.lanveria.other/dict/guest_accounts.dat");
		write(guest, "first");
		// Seen as capsasusun itself, nothing is copied.
		writeUserPreferenceAs("com.lanveria.capsasusun");
		assertFalse(susun.exists());

		writeUserPreferenceAs("com.lanveria.other");
		assertEquals("first", read(susun));
		// The changed source must not reach susun: once the dictionary exists it is not copied
		// over again.
		write(guest, "second");
		writeUserPreferenceAs("com.lanveria.other");
		assertEquals("first", read(susun));
	}

	@Test
	public void writeUserPreferenceCopiesTheEngineAccounts() throws Exception {
		// The engine's accounts file is the source; the three targets are deleted first, so the
		// assertions show that writeUserPreference made each copy.
		write(new File(LoginController.PATH_ENGINE_FILE_ACCOUNTS), "accounts");
		new File(LoginController.PATH_DATA_FILE_ACCOUNTS).delete();
		new File(LoginController.PATH_ROOT_FILE_ACCOUNTS).delete();
		new File(LoginController.PATH_INTERNAL_FILE_ACCOUNTS).delete();
		TestSupport.onGl(() -> NormalEvent.getInstance().writeUserPreference());
		assertEquals("accounts", read(new File(LoginController.PATH_DATA_FILE_ACCOUNTS)));
		assertEquals("accounts", read(new File(LoginController.PATH_ROOT_FILE_ACCOUNTS)));
		assertEquals("accounts", read(new File(LoginController.PATH_INTERNAL_FILE_ACCOUNTS)));
	}
}
