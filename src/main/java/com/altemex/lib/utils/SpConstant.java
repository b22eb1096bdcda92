/*
 * Defines string keys as constants so that every reader and writer of a value names it with the
 * same string. The values mix snake_case and camelCase, and all of them are distinct, so no two
 * constants address the same entry.
 */
package com.altemex.lib.utils;

public class SpConstant {

	/**
	 * Changing any value here makes lookups through that constant miss entries written under the
	 * old string.
	 */
	public static final String EXTRA_NO_NEED_SCAN = "extra_no_need_scan";

	public static final String EXTRA_HOST_LIST = "extra_host_list";

	public static final String SP_SHARED = "sp_shared";
	public static final String EXTRA_CURRENT_WIFI = "extra_current_wifi";
	/**
	 * The JOIN, FIRST and ADD constants start with EXTRA_SCAN_MODE's text but are separate keys
	 * with distinct values.
	 */
	public static final String EXTRA_SCAN_MODE_JOIN = "extra_scan_mode_join";
	public static final String EXTRA_SCAN_MODE_FIRST = "extra_scan_mode_first";
	public static final String EXTRA_SCAN_MODE_ADD = "extra_scan_mode_add";
	public static final String EXTRA_SCAN_MODE = "extra_scan_mode";
	/**
	 * EXTRA_DEVICE_NAME and DEVICE_NAME below hold different strings, so an entry stored under one
	 * is not found under the other.
	 */
	public static final String EXTRA_DEVICE_NAME = "extra_device_name";
	public static final String EXTRA_WIFI_LIST = "extra_wifi_list";
	public static final String EXTRA_DEVICE_LIST = "extra_device_list";
	/**
	 * 已连接的设备
	 */
	public static final String DEVICE_CONNECTED = "device_connected";
	/**
	 * 设备的WiFi密码
	 */
	public static final String WIFI_PWD = "wifi_pwd";
	/**
	 * 设备的WiFi ssid
	 */
	public static final String WIFI_SSID = "wifi_ssid";
	/**
	 * 搜索到的设备名称列表
	 */
	public static final String DEVICE_NAMES_LIST = "device_names_list";

	/**
	 * Passport ID
	 */
	public static final String PASSPORT_ID = "passportId";
	/**
	 * Flush Token
	 */
	public static final String FLUSH_TOKEN = "flushToken";
	/**
	 * 手机UDID
	 */
	public static final String PHONE_UDID = "phoneUdid";
	/**
	 * 登录Token
	 */
	public static final String ACCESS_TOKEN = "accessToken";

	/**
	 * 设备Connect AccessID
	 */
	public static final String CONNECT_ACCESSID = "connectAccessId";

	/**
	 * 设备对应的TDID
	 */
	public static final String DEVICE_TDID = "device_tdid";

	/**
	 * 设备名称
	 */
	public static final String DEVICE_NAME = "device_name";

	/**
	 * 设备的别名
	 */
	public static final String DEVICE_ALISA = "device_alisa";
	/**
	 * 设备的IP
	 */
	public static final String DEVICE_IP = "device_ip";

	/**
	 * 设备位置
	 */
	public static final String DEVICE_LOCATION = "device_location";
	/**
	 * 音量
	 */
	public static final String DEVICE_VOLUME = "device_volume";

}
