package com.lanveria;

/**
 * What the shared platform code asks of the game: the application installs one through
 * CommonController.
 */
public interface CommonInterface {

	void writeUserPreference();

	void share(int type, String json);

	void Pay(String json);

	String getUUIDAndSetBackup();

	String getLuaUpdatePath();

	String getFbAppID();

	void ExitGame(String json);

	void Logout(String json);

	void Login(String json);

	String getExtraResPath();

	Class<?> getGameActivityClass();

	int getShareIcon();

	void fbJump();

	String getBackupData();

	void gcmJump();

	void getUUID();
}
