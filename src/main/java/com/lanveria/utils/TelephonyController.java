/*
 * Reads device, SIM and network details through system services reached from
 * AppActivity.mActivity, which must be set before the constructor or any method runs. getInstance
 * creates one shared instance lazily, which keeps the TelephonyManager taken at construction; the
 * ConnectivityManager is fetched on the first getNetworkType call and kept. Most identifier
 * getters check a runtime permission and the SDK level and fall back to an empty string when
 * either check fails. getNetworkOperator is static and fetches its own TelephonyManager, so it
 * needs no instance.
 */
package com.lanveria.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import com.lanveria.made.AppActivity;

public class TelephonyController {
    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static TelephonyController mTelephonyController;
    private TelephonyManager telephonyManager;
    private ConnectivityManager connectivityManager;
    /**
     * Return codes of getNetworkOperator; any other SIM operator code, or none, gives -1.
     */
    private final static int TYPE_NETWORKOPERATOR_CHINA_MOBILE = 1;
    private final static int TYPE_NETWORKOPERATOR_CHINA_UNICOM = 2;
    private final static int TYPE_NETWORKOPERATOR_CHINA_TELECOM = 3;

    /**
     * getInstance builds this once; calling the constructor directly makes a separate instance
     * with its own manager.
     */
    public TelephonyController() {
        telephonyManager = (TelephonyManager) AppActivity.mActivity.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static TelephonyController getInstance() {
        if (mTelephonyController == null) {
            mTelephonyController = new TelephonyController();
        }
        return mTelephonyController;
    }

    public static int getNetworkOperator() {
        TelephonyManager telephonyManager = (TelephonyManager) AppActivity.mActivity.getSystemService(Context.TELEPHONY_SERVICE);

        // getSimOperator returns the SIM operator code as a digit string, which is compared
        // against three fixed lists mapped to 1, 2 and 3; e.g. "46001" returns 2, and a string in
        // no list returns -1.
        String operator = telephonyManager.getSimOperator();
        if (operator != null) {
            if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
                return TYPE_NETWORKOPERATOR_CHINA_MOBILE;//中国移动运行商
            } else if (operator.equals("46001") || operator.equals("46006")) {
                return TYPE_NETWORKOPERATOR_CHINA_UNICOM;//中国联通运行商
            } else if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011") || operator.equals("46020")) {
                return TYPE_NETWORKOPERATOR_CHINA_TELECOM;//中国电信运行商
            } else {
                return -1;//其它运行商
            }
        }
        return -1;//未知运行商
    }

    /**
     * 获取设备id
     */
    public String getAndroidID() {
        return Settings.Secure.getString(AppActivity.mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取imei
     */
    public String getImei() {
        String imei = null;
        // On API 29 (Q) and above getDeviceId is never called, so the result is "" even with
        // READ_PHONE_STATE granted; getImsi, getIccid and getDeviceId use the same gate.
        if (telephonyManager != null && ActivityCompat.checkSelfPermission(AppActivity.mActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                imei = telephonyManager.getDeviceId();
        }
        return imei == null ? "" : imei;
    }

    /**
     * 获取imsi
     */
    public String getImsi() {
        if (telephonyManager != null && ActivityCompat.checkSelfPermission(AppActivity.mActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                return telephonyManager.getSubscriberId();
        }
        return "";
    }

    /**
     * 获取iccid
     */
    public String getIccid() {
        if (telephonyManager != null && ActivityCompat.checkSelfPermission(AppActivity.mActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                return telephonyManager.getSimSerialNumber();
        }
        return "";
    }

    /**
     * Gives the same result as getImei: the device id below Q, or "" when it is null, the
     * permission is missing or the SDK is Q or higher.
     */
    public String getDeviceId() {
        if (telephonyManager != null && ActivityCompat.checkSelfPermission(AppActivity.mActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            String deviceId = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                deviceId = telephonyManager.getDeviceId();
            if (deviceId != null) {
                return deviceId;
            }
        }
        return "";
    }

    /**
     * 获取手机号码
     */
    public String getPhoneNumber() {
        // Both READ_PHONE_NUMBERS and READ_PHONE_STATE must be granted before getLine1Number is
        // read; if either is missing the result is "".
        if (telephonyManager != null && ActivityCompat.checkSelfPermission(AppActivity.mActivity, Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.checkSelfPermission(AppActivity.mActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                return telephonyManager.getLine1Number();
            }
        }
        return "";
    }

    /**
     * 获取macAddress
     */
    public String getMacAddress() {
        // Uses the application context for WIFI_SERVICE; returns "" only when the manager or the
        // connection info is null, otherwise whatever the connection info reports.
        WifiManager wifiManager = (WifiManager) AppActivity.mActivity.getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                return wifiInfo.getMacAddress();
            }
        }
        return "";
    }

    public String getNetworkType() {
        // Fetched once here and kept in the field for later calls.
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) AppActivity.mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null) {
            // Wi-Fi is checked first, so with an active Wi-Fi link the result is "WIFI" whatever
            // the cellular type is.
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
        }
        if (telephonyManager == null) {
            return "未知网络类型";
        }
        String strNetworkType = "";
        // Maps the cellular type to a generation label, e.g. NETWORK_TYPE_UMTS gives "3G(WCDMA)"
        // and NETWORK_TYPE_LTE gives "4G(LTE)"; any type not listed here falls to the default
        // label.
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                strNetworkType = "2G(GPRS)";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                strNetworkType = "2G(EDGE)";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                strNetworkType = "2G(CDMA)";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                strNetworkType = "2G(1xRTT)";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                strNetworkType = "3G(EVDO_0)";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                strNetworkType = "3G(EVDO_A)";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                strNetworkType = "3G(EVDO_B)";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                strNetworkType = "3G(WCDMA)";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                strNetworkType = "3G(HSDPA)";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                strNetworkType = "3G(HSUPA)";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                strNetworkType = "3G(HSPA)";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                strNetworkType = "4G(LTE)";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                strNetworkType = "2G(IDEN)";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                strNetworkType = "3G(EHRPD)";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                strNetworkType = "3G(HSPAP)";
                break;
            default:
                strNetworkType = "未知网络类型";
                break;
        }
        return strNetworkType;
    }
}
