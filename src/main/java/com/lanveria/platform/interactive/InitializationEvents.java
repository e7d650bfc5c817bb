/*
 * Collects app, storage, locale, device, telephony and signing details and writes them into
 * key/value stores on AppActivity: integer flags go through sys_set_int and dict_set_int, and app
 * details go under the "android_app_info" dictionary. initLuaConfig is static and does this in one
 * pass. It also adds a stored GCM id, a backed-up UUID and a Google install referrer, all read
 * from SharedPreferences or the common interface. A separate singleton instance caches three
 * resource directories read back from the sys store by setAppResourceStorePath. Its getters return
 * those cached strings, which stay empty until that method has run.
 */
package com.lanveria.platform.interactive;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.lanveria.CommonController;
import com.lanveria.admobile.util.BUtility;
import com.lanveria.login.LoginController;
import com.lanveria.made.AppActivity;
import com.lanveria.utils.GetGapleUUID;
import com.lanveria.utils.TelephonyController;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用初始化
 * 
 */
public class InitializationEvents{
	
	/**
	 * Created by the first getInstance call and reused after that.
	 */
	private static InitializationEvents mEvent;
	
	/**
	 * The fields start as empty strings, so the getters return "" before setAppResourceStorePath
	 * runs; after it runs, a field is null if sys_get_string returned null.
	 */
	private String mImagePath="";
	private String mAudioPath="";
	private String mUpdatePath="";
	
	public static InitializationEvents getInstance() {
		if (mEvent == null) {
			mEvent = new InitializationEvents();
		}
		return mEvent;
	}
		
	
	
	/**
	 * 初始化传给lua的应用信息
	 */
	public static void initLuaConfig() {
		// Every value below is read through AppActivity.mActivity, so it must be set before this
		// is called.
		String packageName = AppActivity.mActivity.getPackageName();
		PackageManager manager = AppActivity.mActivity.getApplication().getPackageManager();
		try {
			// If either lookup throws NameNotFoundException, the method ends before anything is
			// stored, because all the writes come later.
			PackageInfo info = manager.getPackageInfo(packageName, 0);
			ApplicationInfo applicationInfo = manager.getApplicationInfo(packageName, 0);

			int versionCode = info.versionCode;// 版本号
			String versionName = info.versionName;// 版本名
			String sourceDir = applicationInfo.sourceDir;
			String nativeLibraryDir = applicationInfo.nativeLibraryDir;
			
			String filesPath = AppActivity.mActivity.getApplication().getFilesDir().toString();
		    String basePath = AppActivity.mActivity.getBasePath();
			String language = Locale.getDefault().getLanguage();
			String country = Locale.getDefault().getCountry();
			String cache = AppActivity.mActivity.getCacheDir().getAbsolutePath();
			
			String androidId = Settings.Secure.getString(AppActivity.mActivity.getContentResolver(), 
                    Settings.Secure.ANDROID_ID);
			// The base path is joined with "/." and the package name; base "/sdcard" and package
			// "a.b" give "/sdcard/.a.b".
			String rootPath=AppActivity.mActivity.getBasePath()+"/."+AppActivity.mActivity.getPackageName();
			// 设备id
			String uuid = TelephonyController.getInstance().getDeviceId();
			String imsi = TelephonyController.getInstance().getImsi();
			String imei = TelephonyController.getInstance().getImei();
			String iccid = TelephonyController.getInstance().getIccid();
			String phoneNumber = TelephonyController.getInstance().getPhoneNumber();
			String netType = TelephonyController.getInstance().getNetworkType();
			String macId = TelephonyController.getInstance().getMacAddress();
			// String.valueOf turns the operator value into text; a null reference becomes the text
			// "null".
			String networkOperator = String.valueOf(TelephonyController.getNetworkOperator());
			String signature=BUtility.getCertificateSHA1Fingerprint(AppActivity.mActivity);
			String ssaid=LoginController.getSSAID(AppActivity.mActivity);
			
			
			// These flags are written with the fixed value 1 on every call, before any app-info
			// entry.
			AppActivity.mActivity.dict_set_int("log", "socket", 1);
			AppActivity.mActivity.sys_set_int("log", 1);
			AppActivity.mActivity.sys_set_int("clear_cache_update_when_app_install", 1);
			AppActivity.mActivity.sys_set_int("clear_storage_scripts_when_app_install", 1);
			AppActivity.mActivity.sys_set_int("clear_storage_audio_when_app_install", 1);
			AppActivity.mActivity.sys_set_int("clear_storage_fonts_when_app_install", 1);
			AppActivity.mActivity.sys_set_int("clear_storage_xml_when_app_install", 1);
			AppActivity.mActivity.sys_set_int("clear_storage_temp_when_app_instal", 1);
			// Each entry from here on goes into the same "android_app_info" dictionary, keyed by
			// name.
			AppActivity.mActivity.dict_set_int("android_app_info", "version_code", versionCode);
			AppActivity.mActivity.dict_set_string("android_app_info", "version_name", versionName);
			AppActivity.mActivity.dict_set_string("android_app_info", "packages", packageName);
			AppActivity.mActivity.dict_set_string("android_app_info", "apk_path", sourceDir);
			AppActivity.mActivity.dict_set_string("android_app_info", "lib_path", nativeLibraryDir);
			AppActivity.mActivity.dict_set_string("android_app_info", "files_path", filesPath);
			AppActivity.mActivity.dict_set_string("android_app_info", "sd_path", basePath);
			AppActivity.mActivity.dict_set_string("android_app_info", "lang", language);
			AppActivity.mActivity.dict_set_string("android_app_info", "country", country);
			AppActivity.mActivity.dict_set_string("android_app_info", "device_id", uuid);
			AppActivity.mActivity.dict_set_string("android_app_info", "cache", cache);
			AppActivity.mActivity.dict_set_string("android_app_info", "rootPath", rootPath);
			AppActivity.mActivity.dict_set_string("android_app_info", "imsi", imsi);
			AppActivity.mActivity.dict_set_string("android_app_info", "imei", imei);
			AppActivity.mActivity.dict_set_string("android_app_info", "iccid", iccid);
			AppActivity.mActivity.dict_set_string("android_app_info", "phoneNumber", phoneNumber);
			AppActivity.mActivity.dict_set_string("android_app_info", "androidId", androidId);
			AppActivity.mActivity.dict_set_string("android_app_info", "phoneModel", Build.MODEL);
			AppActivity.mActivity.dict_set_string("android_app_info", "osVersion", Build.VERSION.RELEASE);
			AppActivity.mActivity.dict_set_string("android_app_info", "netType", netType);
			AppActivity.mActivity.dict_set_string("android_app_info", "macId", macId);
			AppActivity.mActivity.dict_set_string("android_app_info", "networkOperator", networkOperator);
			AppActivity.mActivity.dict_set_string("android_app_info", "gapleUUID", GetGapleUUID.getUUID());
			AppActivity.mActivity.dict_set_string("android_app_info", "signature", signature);
			AppActivity.mActivity.dict_set_string("android_app_info", "ssaid", ssaid);
			
			String preGcmId = "";
			// The preferences file name is derived from the package, e.g. "a.b_gcm_config"; a
			// missing "gcm_id" reads as "".
			SharedPreferences gcmShare = AppActivity.mActivity.getSharedPreferences(packageName + "_gcm_config", Context.MODE_PRIVATE);
			if (gcmShare != null) {
				preGcmId = gcmShare.getString("gcm_id", "");
			}
			// TextUtils.isEmpty also treats null as empty, so gcm_id is always stored as a string
			// and never as null.
			if (TextUtils.isEmpty(preGcmId)) {
				preGcmId = "";
			}
			AppActivity.mActivity.dict_set_string("android_app_info", "gcm_id", preGcmId);
			
			//uuid存储
			String strUUID=CommonController.getInstance().getCommonInterface().getBackupData();
			// The backup data must parse as JSON with a "uuid" key; if not, a JSONException goes
			// to the catch below, and the uuid and referrer entries are not written.
			JSONObject uuidobj=new JSONObject(strUUID);
			String uuidData=uuidobj.getString("uuid");
			// An empty stored uuid is replaced by the value returned from getUUIDAndSetBackup
			// before it is written.
			if(uuidData==null||uuidData.equals("")){
				uuidData=CommonController.getInstance().getCommonInterface().getUUIDAndSetBackup();
			}
			AppActivity.mActivity.dict_set_string("android_app_info","uuid",uuidData);

			//google安装渠道返回值给lua
			SharedPreferences referrerPreference = AppActivity.mActivity.getSharedPreferences("lobby-google-campaign",Context.MODE_PRIVATE);
			if (referrerPreference != null) {
				// An invalidated referrer is written as "", so the "referrer" key is set in every
				// branch that reaches here.
				boolean isInvalidated = referrerPreference.getBoolean("invalidated", false);
				if (!isInvalidated) {
					String referrer = referrerPreference.getString("referrer","");
					AppActivity.mActivity.dict_set_string("android_app_info", "referrer", referrer);
				}else{
					AppActivity.mActivity.dict_set_string("android_app_info", "referrer", "");
				}
			}else{
				AppActivity.mActivity.dict_set_string("android_app_info", "referrer", "");
			}

		} catch (PackageManager.NameNotFoundException e) {
			// Either exception is only printed; entries written before the failure stay in place
			// and later ones are never written.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取新地图存放图片路径
	 * @return
	 */
	public String getmImagePath() {
		return mImagePath;
	}
	/**
	 * 获取新地图存放音乐音效路径
	 * @return
	 */
	public String getmAudioPath() {
		return mAudioPath;
	}
	/**
	 * 获取新地图sd卡更新路径
	 * @return
	 */
	public String getmUpdatePath() {
		return mUpdatePath;
	}
	
	public void setAppResourceStorePath(){
		// A separator is appended only to a non-empty value, so "x/images" becomes "x/images/",
		// while "" stays "" and null stays null; the other two paths follow the same rule.
		mImagePath=AppActivity.mActivity.sys_get_string("storage_images");
		if(mImagePath!=null&&mImagePath.length()>0){
			mImagePath=mImagePath+File.separator;
		}
		mAudioPath=AppActivity.mActivity.sys_get_string("storage_audio");
		if(mAudioPath!=null&&mAudioPath.length()>0){
			mAudioPath=mAudioPath+File.separator;
		}
		mUpdatePath=AppActivity.mActivity.sys_get_string("storage_update");
		if(mUpdatePath!=null&&mUpdatePath.length()>0){
			mUpdatePath=mUpdatePath+File.separator;
		}
	
	
	}
}
