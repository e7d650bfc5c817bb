/*
 * Keeps one guest account, a JSON object holding a 32-character hex uuid, in three stores: a
 * backup file under BASE_PATH/.IDLA/, a private SharedPreferences entry and a root file at
 * BASE_PATH/.IDLA.account. initGuestAccountBackup() acts only while the backup is missing. It
 * copies the first value it finds in preferences, the root file or another package's account file
 * into the other stores, and generates a new uuid when none exists. setBackupData and setRootData
 * write only when their file is absent, so a stored value is never replaced. initLoginController()
 * fills the static paths that writeUserPreference() copies between, so it must run first.
 */
package com.lanveria.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.lanveria.admobile.util.BUtility;
import com.lanveria.facebook.Facebook;
import com.lanveria.made.AppActivity;
import com.lanveria.utils.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginController {

    private static final String   GUEST_ACCOUNT_PREF    = "GUEST_ACCOUNT_PREF";

    private static final String   GUEST_ACCOUNT_KEY     = "GUEST_ACCOUNT_KEY";

    private static final String   BACK_UP_NAME          = ".guest.lua";

    private static final String   BACK_UP_PATH          = "/.IDLA/";

    private static final String   FILE_ACCOUNTS         = "accounts.dat";

    private static final String   FILE_GUEST_ACCOUNT    = "guest_accounts.dat";

    private static final String   ROOT_DATA_PATH        = "/.IDLA.account";

    private static final String   SUSUN_DATA_NAME       = "capsasusun_accounts.dat";

    private static final String   SUSUN_FAKE_UUID       = "xxxxxxxxxxxxxxxx";

    private static final String   SUSUN_PACKAGE_NAME    = "com.lanveria.capsasusun";

    /**
     * Read once when the class is initialized, so AppActivity.mActivity must already be set before
     * any use of this class.
     */
    private static final String   BASE_PATH             = AppActivity.mActivity.getBasePath();

    /**
     * These paths stay empty until initLoginController() fills them.
     */
    public static String          PATH_ENGINE_FILE_ACCOUNTS     = "";

    public static String          PATH_DATA_FILE_ACCOUNTS       = "";
    
    public static String          PATH_ROOT_FILE_ACCOUNTS       = "";
    
    public static String          PATH_INTERNAL_FILE_ACCOUNTS       = "";

    public static String          PATH_UPDATE_LUA               = "";
    
    public static String          PATH_EXTRA_RESOURCE               = "";

    public static final int       LOGIN_TYPE_LOCAL = 1;

    public static final int       LOGIN_TYPE_FB    = 2;

    private static LoginController mLoginController = null;

    public static String getAndroidID(Context context) {
    	// A null Android ID becomes an empty string, so callers and getSSAID always get a non-null
    	// value.
    	String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 
    	if(android_id == null){
    		android_id = "";
    	}
		return android_id;
    }
    
    public static LoginController getInstance(){
    	if (mLoginController == null) {
			mLoginController = new LoginController();
		}
    	return mLoginController;
    }

    private String getPreferenceData() {
        SharedPreferences sharedPreferences = AppActivity.mActivity.getSharedPreferences(GUEST_ACCOUNT_PREF, Context.MODE_PRIVATE);
        return sharedPreferences.getString(GUEST_ACCOUNT_KEY, "");
    }

    private String getRootData() {
        File file = new File(BASE_PATH + ROOT_DATA_PATH);
        String uuidData = "";
        // Only the last line of the file is kept. A missing file gives an empty string, and a read
        // error leaves the last line read before it, or an empty string if there was none.
        if (file.exists() && file.isFile()) {
            try (InputStream inputStream = new FileInputStream(file)) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                while ((receiveString = bufferedReader.readLine()) != null) {
                    uuidData = receiveString;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return uuidData;
    }

	public static String getSSAID(Context context) {
		// Joins seven values with ':', six build fields and the Android ID (empty when null), and
		// passes the string to BUtility.encode with "md5".
		String buildParams = Build.BOARD + ":" + Build.BRAND + ":" + Build.DEVICE + ":" + Build.DISPLAY + ":" + 
						Build.MANUFACTURER + ":" + Build.MODEL + ":" + getAndroidID(context);
		return BUtility.encode("md5", buildParams);
	}

    private String getSusunData() {
        String SUSunFilePathFirst = BASE_PATH + File.separator + "." + SUSUN_PACKAGE_NAME + "/dict/accounts.dat";
        String SUSunFilePathSecond = BASE_PATH + File.separator + "Android/data/" + SUSUN_PACKAGE_NAME + "/dict/accounts.dat";
        String SUSunFilePathThird = BASE_PATH + File.separator + "." + SUSUN_DATA_NAME;
        // Tries the three paths in order and keeps the first that exists. If the first exists but
        // is a directory, the later paths are not tried and the result is empty.
        File file = new File(SUSunFilePathFirst);
        if (!file.exists()) {
            file = new File(SUSunFilePathSecond);
            if (!file.exists()) {
                file = new File(SUSunFilePathThird);
            }
        }
        String result = "";
        if (file.exists() && file.isFile()) {
            String uuidData = "";
            try (InputStream inputStream = new FileInputStream(file)) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                while ((receiveString = bufferedReader.readLine()) != null) {
                    uuidData = receiveString;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The guest object is expected after the kGuestAccount key in the last line; if the
            // key is absent, the result stays empty.
            if(uuidData.contains("kGuestAccount")){
                int beginIndex = uuidData.indexOf("kGuestAccount");
                int begin = uuidData.indexOf("{", beginIndex+1);
                // Reads the one object that starts at the first '{' after kGuestAccount, nested or
                // not. For kGuestAccount={"a":{"x":1},"uuid":"u"},other=1 that is
                // {"a":{"x":1},"uuid":"u"}. Only uuid is kept, and no '{' or a JSON error leaves the
                // result empty.
                uuidData = begin < 0 ? "" : uuidData.substring(begin);
                try {
                    JSONObject jsonObject = new JSONObject(new JSONTokener(uuidData));
                    String uuid = jsonObject.getString("uuid");
                    jsonObject = new JSONObject();
                    jsonObject.put("uuid", uuid);
                    result = jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    private void setBackupData(String data) {
        // mkdir creates only the last directory, so BASE_PATH must already exist. On a write error
        // both file and directory are deleted, and the directory delete succeeds only when it is
        // empty.
        File fileDirectory = new File(BASE_PATH + BACK_UP_PATH);
        File fileData = new File(BASE_PATH + BACK_UP_PATH + BACK_UP_NAME);
        try {
            if (!fileDirectory.exists()) {
                fileDirectory.mkdir();
            }
            // An existing backup file is never overwritten, even when data differs from it.
            if (!fileData.exists()) {
                if (fileData.createNewFile()) {
                    try (FileOutputStream outputStream = new FileOutputStream(fileData)) {
                        outputStream.write(data.getBytes());
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            fileData.delete();
            fileDirectory.delete();
        }
    }

    private void setPreferenceData(String data) {
        SharedPreferences sharedPreferences = AppActivity.mActivity.getSharedPreferences(GUEST_ACCOUNT_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(GUEST_ACCOUNT_KEY, data);
        // commit writes synchronously, so the value is stored before the caller goes on to the
        // next store.
        editor.commit();
    }

    private void setRootData(String data) {
        File file = new File(BASE_PATH + ROOT_DATA_PATH);
        try {
            // Same rule as the backup: an existing root file keeps its content.
            if (!file.exists()) {
                if (file.createNewFile()) {
                    try (FileOutputStream outputStream = new FileOutputStream(file)) {
                        outputStream.write(data.getBytes());
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }
    }

    public String getBackupData() {
        File fileDirectory = new File(BASE_PATH + BACK_UP_PATH);
        File fileData = new File(BASE_PATH + BACK_UP_PATH + BACK_UP_NAME);
        String uuidData = "";
        // Returns the last line only when both the directory and the file exist; otherwise the
        // result is empty.
        if (fileDirectory.exists() && fileData.exists()) {
            if (fileData.isFile()) {
                try (InputStream inputStream = new FileInputStream(fileData)) {
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String receiveString = "";
                    while ((receiveString = bufferedReader.readLine()) != null) {
                        uuidData = receiveString;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return uuidData;
    }

    public void getUUID() {
        AppActivity.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                // Removing the hyphens leaves 32 hex characters. This value goes only to the Lua
                // dict, on the Lua thread, and is not written to any of the three stores.
                String uuid = UUID.randomUUID().toString().replace("-", "");
                AppActivity.mActivity.dict_set_string("android_app_info", "uuid", uuid);
            }
        });
    }

    public String getUUIDAndSetBackup() {
        try {
            // Returns the bare uuid but stores it wrapped as {"uuid":...}. Because the file
            // writers skip existing files, an old backup or root file keeps its old value while
            // preferences take the new one.
            String uuid = UUID.randomUUID().toString().replace("-", "");
            JSONObject object = new JSONObject();
            object.put("uuid", uuid);
            String str = object.toString();
            setBackupData(str);
            setPreferenceData(str);
            setRootData(str);
            return uuid;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public void initGuestAccountBackup() {
        AppActivity.mActivity.getExternalFilesDir("");
        File fileDirectory = new File(BASE_PATH + BACK_UP_PATH);
        File fileData = new File(BASE_PATH + BACK_UP_PATH + BACK_UP_NAME);
        // Nothing happens once both the backup directory and the backup file exist, even if
        // preferences or the root file are empty.
        if (!fileDirectory.exists() || !fileData.exists()) {
            String preferenceData = getPreferenceData();
            // Priority is preferences, then the root file, then the other package's file,
            // otherwise a new uuid. Example: preferences empty, root {"uuid":"a"}, other
            // {"uuid":"b"}; the backup and preferences get a, and b is ignored.
            if (preferenceData.equals("")) {
                String rootData = getRootData();
                String susunData = getSusunData();
                if (rootData.equals("") && susunData.equals("")) { // generate a new uuid
                    getUUIDAndSetBackup();
                } else {
                    // The root file already exists on this branch, so it is not rewritten.
                    if (!rootData.equals("")) { // have root data
                        setBackupData(rootData);
                        setPreferenceData(rootData);
                    } else if (!susunData.equals("")) { // have susun data
                        setBackupData(susunData);
                        setRootData(susunData);
                        setPreferenceData(susunData);
                    }
                }
            } else { // have preference data
                setBackupData(preferenceData);
                setRootData(preferenceData);
            }
        }
    }

    public void initLoginController() {
        String packageName = AppActivity.mActivity.getPackageName();
        // Takes the text after the second dot: x.y.game gives game, so the root file becomes
        // .game_accounts.dat. With fewer than two dots the inner indexOf returns -1, the start
        // becomes 0 and the whole package name is used.
        String rootDataName = packageName.substring(packageName.indexOf(".", packageName.indexOf(".")+1)+1);
        PATH_ENGINE_FILE_ACCOUNTS = BASE_PATH + File.separator + "." + packageName + "/dict/" + FILE_ACCOUNTS;
        PATH_DATA_FILE_ACCOUNTS = BASE_PATH + File.separator + "Android/data/" + packageName + "/dict/" + FILE_ACCOUNTS;
        PATH_ROOT_FILE_ACCOUNTS = BASE_PATH + File.separator + "." + rootDataName + "_accounts.dat";
        PATH_INTERNAL_FILE_ACCOUNTS  = AppActivity.mActivity.getDir("dict", Context.MODE_PRIVATE).getAbsolutePath()+File.separator+FILE_ACCOUNTS;
        PATH_UPDATE_LUA = AppActivity.mActivity.getFilesDir()+File.separator+"update"+File.separator;
        PATH_EXTRA_RESOURCE = AppActivity.mActivity.getFilesDir()+File.separator+"extra_resource"+File.separator;
    }

    public void login(int type){
    	// 1 starts local login and 2 starts the Facebook login; any other value does nothing.
    	switch (type) {
		case LOGIN_TYPE_LOCAL:
			//本地帐号登录
			LocalLogin.getInstance().login();
			break;
		case LOGIN_TYPE_FB:
			//FB账号登录
			Facebook.getInstance().loginFb();
			break;

		default:
			break;
		}
    }

    public void setSusunData(){
        String packageName = AppActivity.mActivity.getPackageName();
        // Skipped when the app itself runs under SUSUN_PACKAGE_NAME.
        if(SUSUN_PACKAGE_NAME.equals(packageName)){
            return;
        }
        String PathFirst = BASE_PATH + File.separator + "." + packageName + "/dict/" + FILE_GUEST_ACCOUNT;
        String PathSecond = BASE_PATH + File.separator + "." + SUSUN_PACKAGE_NAME;
        String PathThird = BASE_PATH + File.separator + "." + SUSUN_PACKAGE_NAME + "/dict";
        String PathFourth = BASE_PATH + File.separator + "." + SUSUN_PACKAGE_NAME + "/dict/" + FILE_ACCOUNTS;
        File filePathFirst = new File(PathFirst);
        File filePathFourth = new File(PathFourth);
        File filePathSecond = new File(PathSecond);
        File filePathThird = new File(PathThird);
        // Creates the other package's hidden directory and then its dict folder, one level at a
        // time, so the copy target has a parent.
        if (!filePathSecond.exists()) {
            filePathSecond.mkdir();
        }
        if (!filePathThird.exists()) {
            filePathThird.mkdir();
        }
        // Copies this app's guest_accounts.dat to the other package's dict/accounts.dat, the first
        // path getSusunData reads, and only when that target is absent.
        if (filePathFirst.exists() && filePathFirst.isFile()) {
            if (!filePathFourth.exists()) {
                FileUtil.copyFile(filePathFirst, filePathFourth);
            }
        }
    }

    public void writeUserPreference(){
        // Relies on initLoginController() having set the paths, which are empty before that call.
        // The engine file is the source for all three copies.
        File fileEngine = new File(PATH_ENGINE_FILE_ACCOUNTS);
        File fileData = new File(PATH_DATA_FILE_ACCOUNTS);
        File fileRoot = new File(PATH_ROOT_FILE_ACCOUNTS);
        File fileInternal = new File(PATH_INTERNAL_FILE_ACCOUNTS);
        FileUtil.copyFile(fileEngine, fileData);
        FileUtil.copyFile(fileEngine, fileRoot);
        FileUtil.copyFile(fileEngine, fileInternal);
    }
}
