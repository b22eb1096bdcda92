/*
 * Collects the passport client's shared constants in one place: a token key and a cookie key,
 * business-type tags, request and command names sent as strings, error codes and message texts, a
 * numeric OK status, third-party login type numbers, the UTF-8 charset name and a debug switch.
 * All are static final, so their primitive and string values are inlined into calling classes at
 * compile time, and changing one takes effect only after those callers are recompiled.
 */
package com.altemex.athena.phone.passport;

public class PubConstants {

    //Token 请求
    public static final String PASSPORT_TOKEN_KEY = "passport.token";
    public static final String COOKIE_KEY = "YOUR_COOKIE_KEY";

    /**
     * The value is "controller" even though the name says SEARCH; only the string value is ever
     * compared or sent.
     */
    public static final String APP_BUSINESS_TYPE_SEARCH = "controller";
    public static final String APP_BUSINESS_TYPE_USERCENTER = "userCenter";
    public static final String APP_BUSINESS_TYPE_MUSIC = "music";
    public static final String APP_BUSINESS_TYPE_SCENE_MODE = "sceneMode";
    public static final String APP_BUSINESS_TYPE_DEVICE_SETTING = "deviceSetting";


    /**
     * ERROR_TIMEOUT_MSG through CALL_ERROR_BIND_MSG repeat constants in ResponseCode with the same
     * values; the copies are separate, so editing one set leaves the other unchanged.
     */
    public static final String CODE_PASSWORD_EQUL = "0401";
    public static final String ERROR_CODE_EQUL = "4";
    public static final String ERROR_TIMEOUT_MSG = "0";
    public static final String ERROR_PASSWORD_MSG = "1";
    public static final String ERROR_OTHER_MSG = "2";
    public static final String ERROR_CODE_MSG = "3";
    public static final String CALL_ERROR_MSG = "调用Passport系统出错";
    public static final String CALL_ERROR_BIND_MSG = "绑定用户出错";

    /**
     * An int, unlike the string response codes in ResponseCode.
     */
    public static final int PASSPORT_STATUS_OK = 0;


    public static final int THIRD_PARTY_TYPE_YOUMENG = 1;
    public static final int THIRD_PARTY_TYPE_QQ = 2;
    public static final int THIRD_PARTY_TYPE_WEIBO = 3;

    public static final String ENCODING_UTF8 = "UTF-8";
    /**
     * 是否开启调试模式
     */
    public static final boolean isDebug = true;

    /**
     * The request names in this group are case-sensitive strings, and each value differs from
     * every other one in the group.
     */
    public static final String USER_REQUEST_UNBIND = "unbind";
    public static final String USER_REQUEST_BIND = "bind";
    public static final String USER_REQUEST_SEARCH_DEVICE = "searchDevices";
    public static final String USER_REQUEST_REPORT_USERINFO = "reportUserInfo";
    public static final String USER_REQUEST_GET_USERINFO = "getUserInfo";
    public static final String USER_REQUEST_GET_MUSIC_STATEINOF = "getMusicStatus";
    public static final String USER_REQUEST_CHANGE_WIFI = "changeWifi";
    public static final String USER_REQUEST_FAQ = "getFaqByUserId";
    public static final String USER_REQUEST_ADD_FAQ = "addFaq";
    public static final String USER_REQUEST_UPDATE_FAQ = "updateFaq";
    public static final String USER_REQUEST_DEL_FAQ = "deleteFaq";
    public static final String USER_REQUEST_SET_SCENE_MODE = "setSceneMode";
    public static final String USER_REQUEST_MODIFY_DEVICE_NAME = "modifyDeviceName";
    public static final String USER_REQUEST_GET_SCENE_MODE_TRIGGER_ACTION = "getSceneModeTriggerAction";
    public static final String USER_REQUEST_SET_SCENE_MODE_TRIGGER_ACTION = "setSceneModeTriggerAction";
    public static final String USER_REQUEST_GET_USER_DEVICE = "getUserDevices";
    public static final String USER_REQUEST_GET_DEVICE_ONLINE_STATE = "getDeviceOnlineState";
    public static final String USER_REQUEST_GET_USER_CONTROL_DEVICE ="getUserControlDevices";

    //command
    public static final String COMMAND_SLEEP_MODE = "getUserSceneModeDevices";
    /**
     * Same string as USER_REQUEST_GET_SCENE_MODE_TRIGGER_ACTION, so the two constants are
     * interchangeable by value.
     */
    public static final String COMMAND_GET_SCENE_MODE_TRIGGER_ACTION = "getSceneModeTriggerAction";
    public static final String COMMAND_SET_MEMO = "setMemo";
    public static final String COMMAND_COLLECT_MUSIC_LIST = "getCollectMusicList";
    public static final String COMMAND_ADD_COLLECT_MUSIC = "addCollectMusic";
    public static final String COMMAND_DEL_COLLECT_mUSIC_BY_ID = "delCollectMusicById";
    public static final String COMMAND_CHANGE_PLAY_STATE = "changePlayState";

}
