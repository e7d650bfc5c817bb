package com.lanveria.login;

import com.lanveria.platform.interactive.PublicEvent;

/**
 * Guest login. Answers Lua under "guestLogin" with the guest account's backup data and status 1,
 * or with status 0 when there is no guest account.
 */
public class LocalLogin {

    private static final String   GUEST_LOGIN   = "guestLogin";

    private static LocalLogin mLocalLogin = null;

    public static LocalLogin getInstance() {
        if (mLocalLogin == null) {
            mLocalLogin = new LocalLogin();
        }
        return mLocalLogin;
    }

    public void login() {
        String backupData = LoginController.getInstance().getBackupData();
        // The two-argument event sends the text with status 1, or status 0 for null.
        PublicEvent.getInstance().callLuaEvent(GUEST_LOGIN, backupData.isEmpty() ? null : backupData);
    }
}
