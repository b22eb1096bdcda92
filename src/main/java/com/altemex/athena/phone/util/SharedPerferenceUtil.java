/*
 * Persists the login user, the connected device, and network and app settings as key-value pairs
 * in one SharedPreferences file through a single SharedPreferenceHelper. Each setter writes one
 * key and each getter reads it back with a fixed default, so a getter called before its setter
 * returns that default. The helper is created when the class is first loaded, from
 * MyApplication.getContext(), so that context must exist before any method here runs. The
 * bound-device list is stored as a Gson JSON string.
 */
package com.altemex.athena.phone.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.altemex.athena.phone.MyApplication;
import com.altemex.athena.phone.R;
import com.altemex.athena.phone.message.bean.SmartDevice;
import com.altemex.vui.util.LogMgr;

import java.util.List;

/**
 * 此类为获取当前登录用户信息的工具类
 * <p/>
 * SP_FILE_NAME 为保存sp的文件名字
 */

public final class SharedPerferenceUtil {
    /**
     * Name of the preferences file; renaming it leaves values saved under the old name unread.
     */
    private static final String SP_FILE_NAME = "sp_file_name";

    private static final String CONNECT_ACCESSID = "connectAccessId";
    private static final String PHONE_UDID = "phoneUdid";
    public static final String DEVICE_UDID = "device_udid";
    public static final String DEVICE_TDID = "device_tdid";
    public static final String USER_ACCOUNT = "user_account";
    public static final String DEVICE_IP = "device_ip";
    public static final String DEVICE_NAME = "device_name";
    public static final String DEVICE_VOLUME = "device_volume";
    private static final String DEVICE_APP_KEY = "device_appkey";
    private static final String DEVICE_NICKNAME = "device_nickname";

    private static final String USER_DEVICE_NICKNAME = "user_device_nickname";
    private static final String NIGHT_MODE = "night_mode";
    private static final String NOTIC_CONTACT = "notic_contact";
    private static final String WARN_MODE = "warn_mode";
    private static final String IS_CONENCT_OUT_NET = "isOutNet";
    private static final String TOKEN_TIME = "token_time";
    private static final String ALL_BIND_DEVICES = "all_bind_devices";
    private static final String APP_DEBUG_MODE = "debugMode";

    /**
     * Shared by every accessor, so all keys live in one file and one key name reused for two
     * values would make them overwrite each other.
     */
    private static SharedPreferenceHelper spHelper = SharedPreferenceHelper.getInstance(
            MyApplication.getContext(), SP_FILE_NAME);

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private SharedPerferenceUtil() {
    }

    public static void setUserAccount(String account) {
        spHelper.saveStringValue(USER_ACCOUNT, account);
    }

    public static String getUserAccount() {
        // An account that was never saved reads as an empty string, not null.
        return (spHelper.getStringValue(USER_ACCOUNT, ""));
    }

    public static void setDeviceName(String name) {
        spHelper.saveStringValue(DEVICE_NAME, name);
    }

    public static String getDeviceName() {
        return spHelper.getStringValue(DEVICE_NAME, "");
    }

    public static void setDeviceIp(String ip) {
        spHelper.saveStringValue(DEVICE_IP, ip);
    }

    public static String getDeviceIp() {
        return (spHelper.getStringValue(DEVICE_IP, ""));
    }

    public static void setDeviceUdid(String udid) {
        spHelper.saveStringValue(DEVICE_UDID, udid);
    }

    public static String getDeviceUdid() {
        return spHelper.getStringValue(DEVICE_UDID, "");
    }

    public static void setDeviceTdid(String tdid) {
        spHelper.saveStringValue(DEVICE_TDID, tdid);
    }

    public static String getDeviceTdid() {
        return spHelper.getStringValue(DEVICE_TDID, "");
    }

    public static void setDeviceVolume(int volume) {
        spHelper.saveIntValue(DEVICE_VOLUME, volume);
    }

    public static int getDeviceVolume() {
        // Volume reads as 0 until one has been saved.
        return spHelper.getIntValue(DEVICE_VOLUME, 0);
    }

    /**
     * The wifi keys are inline literals, not constants, so any other reader must use these exact
     * strings.
     */
    public static void setWifiSsid(String ssid) {
        spHelper.saveStringValue("wifi_ssid", ssid);
    }

    public static String getWifiSsid() {
        return (spHelper.getStringValue("wifi_ssid", ""));
    }

    public static void setWifiPwd(String pwd) {
        spHelper.saveStringValue("wifi_pwd", pwd);
    }

    public static String getWifiPwd() {
        return (spHelper.getStringValue("wifi_pwd", ""));
    }

    public static void setConenctAccessId(String accessId) {
        spHelper.saveStringValue(CONNECT_ACCESSID, accessId);
    }

    public static String getConenctAccessId() {
        // Unlike most string getters here, the access id and phone udid default to null, so
        // callers must null-check them.
        return spHelper.getStringValue(CONNECT_ACCESSID, null);
    }

    public static String getPhoneUdid() {
        return spHelper.getStringValue(PHONE_UDID, null);
    }

    public static void setPhoneUdid(String udid) {
        spHelper.saveStringValue(PHONE_UDID, udid);
    }

    public static void setNightModeEnable(boolean isEnable) {
        spHelper.saveBooleanValue(NIGHT_MODE, isEnable);
    }

    public static boolean getNightModeEnable(Context context) {
        return spHelper.getBooleanValue(NIGHT_MODE, false);
    }

    public static void setWarnModeEnable(boolean isEnable) {
        spHelper.saveBooleanValue(WARN_MODE, isEnable);
    }

    public static boolean getWarnModeEnable(Context context) {
        return spHelper.getBooleanValue(WARN_MODE, false);
    }

    public static void setNoticContactEnable(boolean isEnable) {
        spHelper.saveBooleanValue(NOTIC_CONTACT, isEnable);
    }

    public static boolean getNoticContactEnable(Context context) {
        return spHelper.getBooleanValue(NOTIC_CONTACT, false);
    }

    public static void setNickname(String nickname) {
        spHelper.saveStringValue(DEVICE_NICKNAME, nickname);
    }

    public static String getNickname(Context context) {
        // The default nickname comes from the R.string.cube resource, so it follows the app's
        // locale and needs a non-null context.
        return spHelper.getStringValue(DEVICE_NICKNAME,
                context.getString(R.string.cube));
    }

    private final static String TOKEN = "flushToken";

    public static void setFlushToken(String token) {
        spHelper.saveStringValue(TOKEN, token);
    }

    public static String getFlushToken(Context context) {
        return spHelper.getStringValue(TOKEN, "");
    }

    private final static String ACCESS_TOKEN = "accessToken";

    public static void setAccessToken(String token) {
        spHelper.saveStringValue(ACCESS_TOKEN, token);
    }

    public static String getAccessToken() {
        return spHelper.getStringValue(ACCESS_TOKEN, "");
    }

    private final static String ACCESS_TOKEN_VALID_TIME = "accessTokenValid";

    public static long getAccessTokenValidTime() {
        // Pairs with setAccessTokenValidTime; the long is returned as stored, with no unit
        // conversion.
        return spHelper.getLongValue(ACCESS_TOKEN_VALID_TIME);
    }

    public static void setAccessTokenValidTime(long time) {
        spHelper.saveLongValue(ACCESS_TOKEN_VALID_TIME, time);
    }

    private final static String DEVICE_CONNECTED = "device_connected";

    public static void setDeviceConnectStatus(boolean status) {
        spHelper.saveBooleanValue(DEVICE_CONNECTED, status);
    }

    /**
     * 获取当前是否和设备连接，true：已连接，false：未连接
     */
    public static boolean getDeviceConnectstatus() {
        // False until setDeviceConnectStatus has stored true.
        return spHelper.getBooleanValue(DEVICE_CONNECTED, false);
    }

    //设备是否不在同一个局域网
    public static boolean isOutNet() {
        // Defaults to true, so with nothing saved the device is treated as not on the same local
        // network.
        return spHelper.getBooleanValue(IS_CONENCT_OUT_NET, true);
    }

    public static void setOutNet(boolean isOutNet) {
        spHelper.saveBooleanValue(IS_CONENCT_OUT_NET, isOutNet);
    }

    public static void setDeviceAppKey(String appkey) {
        spHelper.saveStringValue(DEVICE_APP_KEY, appkey);
    }

    public static String getDeviceAppKey() {
        return spHelper.getStringValue(DEVICE_APP_KEY, "");
    }

    public static void setUserNickname(String nickname) {
        spHelper.saveStringValue(USER_DEVICE_NICKNAME, nickname);
    }

    public static String getUserNickname() {
        return spHelper.getStringValue(USER_DEVICE_NICKNAME, "");
    }

    public static void setAllBindDevices(List<SmartDevice> mSmartDevices) {
        // A null or empty list is saved as an empty string, not "[]", so saving an empty list and
        // then calling getAllBindDevices returns null.
        String jsonStr = "";
        if (mSmartDevices != null && mSmartDevices.size() > 0) {
            Gson gson = new Gson();
            jsonStr = gson.toJson(mSmartDevices);
        }
        LogMgr.e("like", "setAllBindDevices jsonStr= " + jsonStr);
        spHelper.saveStringValue(ALL_BIND_DEVICES, jsonStr);
    }

    public static List<SmartDevice> getAllBindDevices() {
        Gson gson = new Gson();
        List<SmartDevice> bindDevicesList = null;
        String str = spHelper.getStringValue(ALL_BIND_DEVICES, "");
        LogMgr.e("like", "getAllBindDevices str= " + str);
        // An empty string means no stored list and gives null; otherwise Gson rebuilds the
        // SmartDevice objects from the JSON.
        if (str != null && !"".equals(str)) {
            bindDevicesList = gson.fromJson(str, new TypeToken<List<SmartDevice>>() {
            }.getType());
        }
        LogMgr.e("like", "getAllBindDevices bindDevicesList= " + bindDevicesList);
        return bindDevicesList;
    }

    public static boolean getUserDebugMode() {
        // Debug mode stays off unless true has been saved.
        return spHelper.getBooleanValue(APP_DEBUG_MODE, false);
    }

    public static void setUserDebugMode(boolean isDebug) {
        spHelper.saveBooleanValue(APP_DEBUG_MODE, isDebug);
    }
}
