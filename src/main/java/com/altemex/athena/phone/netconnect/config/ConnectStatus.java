/*
 * Names three connection states: hotspot joined, hotspot closed, target Wi-Fi joined.
 */
package com.altemex.athena.phone.netconnect.config;

public enum ConnectStatus {

    /**
     * 已连接热点
     **/
    CONNECTED_HOT_WIFI,

    /**
     * 热点已关闭
     **/
    CLOSE_HOT_WIFI,

    /**
     * 已连接到目标wifi
     **/
    CONNECTED_TARGET_WIFI
}
