/*
 * String constants used as lookup keys for user, device, account-token, scan-mode, Wi-Fi and
 * device-list values. Only the string values matter for matching. Renaming a constant is harmless,
 * but changing its value stops any match with entries written or sent under the old string.
 */
package com.altemex.athena.phone.Constant;

public class SpConstant {
    /**
     * 语音 设置 name key
     */
    public static final String USER_NAME = "user_name";
    /**
     * Each value here is the constant's name in lower case; keep that pairing when adding keys
     * nearby.
     */
    public static final String USER_ADDRESS = "user_address";
    public static final String USER_ACCOUNT = "user_account";
    public static final String DEVICE_NAME = "device_name";
    public static final String DEVICE_IP = "device_ip";
    public static final String DEVICE_ALISA = "device_alisa";
    /**
     * The constant's name is kept as it stands, and its value follows the same lower-case form as
     * its neighbours.
     */
    public static final String DEVICE_TDID="device_tdid";
    public static final String DEVICE_LOCATION = "device_location";
    public static final String DEVICE_VOLUME = "device_volume";
    public static final String DEVICE_FIRST_CONNECT = "device_first_connect";
    /**
     * Like the keys above, this is only a name; the code here gives it no default or type.
     */
    public static final String FINISH_APP = "finish_app";
    /*Passport Id*/
    public static final String PASSPORT_ID = "passportId";
    /**
     * These token keys use camelCase values, unlike the snake_case keys elsewhere, so stored or
     * passed entries depend on this exact casing.
     */
    public static final String ACCESS_TOKEN = "accessToken";
    public static final String CONNECT_ACCESSID = "connectAccessId";
    public static final String FLUSH_TOKEN = "flushToken";
    public static final String ACCESS_TOKEN_VALID="accessTokenValid";
    /**
     * 连上的设备名称
     */
    public static final String EXTRA_DEVICE_NAME = "extra_device_name";
    /**
     * 是否连接设备
     */
    public static final String DEVICE_CONNECTED = "device_connected";

    /**
     * 搜索扫描的类型
     */
    public static final String EXTRA_SCAN_MODE = "extra_scan_mode";
    /**
     * 首次配网
     */
    public static final String EXTRA_SCAN_MODE_FIRST = "extra_scan_mode_first";


        /**
         * Shares the extra_scan_mode_ prefix with the first-setup and join-network strings on
         * either side of it.
         */
        public static final String EXTRA_SCAN_MODE_ADD = "extra_scan_mode_add";
    /**
     * 加入已有网络配网
     */
    public static final String EXTRA_SCAN_MODE_JOIN = "extra_scan_mode_join";
    /**
     * 设备列表
     */
    public static final String EXTRA_DEVICE_LIST = "extra_device_list";
    /**
     * 主机列表
     */
    public static final String EXTRA_HOST_LIST = "extra_host_list";
    /**
     * wifi列表
     */
    public static final String EXTRA_WIFI_LIST = "extra_wifi_list";
    /**
     * 当前已连接的wifi
     */
    public static final String EXTRA_CURRENT_WIFI = "extra_current_wifi";
    /**
     * 连接的wifi的ssid
     */
    public static final String WIFI_SSID = "wifi_ssid";
    /**
     * 连接的wifi的密码
     */
    public static final String WIFI_PWD = "wifi_pwd";
    /**
     * 设备名称列表
     */
    public static final String DEVICE_NAMES_LIST = "device_names_list";

    /**
     * Follows the extra_ prefix of the other extra keys above.
     */
    public static final String EXTRA_NO_NEED_SCAN = "extra_no_need_scan";
}
