/*
 * Defines one callback, onEvent, that delivers an int event code with an untyped payload, plus the
 * event codes themselves. Codes 1 to 16 follow the setup steps in order: finding the hotspot,
 * joining it, joining the router Wi-Fi, sending Wi-Fi info and the checkbox device's result. The
 * codes 100 and 4001 sit outside that run.
 */
package com.altemex.lib.connect.ap.interf;

/**
 * Handlers should match eventType against these constants. The interface does not fix the type of
 * obj, so handlers must check it before casting.
 */
public interface IApSendListener {
    //发送设备ip回调状态
    /**
     * 100未正确打开Wifi
     */
    int WIFI_IS_NOT_OPEN = 100;

    /**
     * 搜索到AP热点，准备连接
     */
    int SEARCH_HAVE_AP = 1;
    /**
     * 搜索不到AP热点
     */
    int SEARCH_NOT_HAVE_AP = 2;
    /**
     * 连接AP热点出错
     */
    int CONNECT_AP_OPERATE_FAIL = 3;
    /**
     * 成功连接AP热点
     */
    int CONNECT_AP_SUCCESS = 4;
    /**
     * 连接AP热点超时
     */
    int CONNECT_AP_TIMEOUT = 5;
    /**
     * 连接路由器Wifi出错
     */
    int CONNECT_NORMAL_WIFI_OPERATE_FAIL = 6;
    /**
     * 成功连接路由器的Wifi
     */
    int CONNECT_NORMAL_WIFI_SUCCESS = 7;
    /**
     * 连接路由器热点超时
     */
    int CONNECT_NORMAL_WIFI_TIMEOUT = 8;
    /**
     * 成功发送ip信息
     */
    int SEND_WIFI_INFO_SUCCESS = 9;
    /**
     * 发送ip到底层时连接设备超时
     */
    int SEND_WIFI_INFO_CONN_TIMEOUT = 10;
    /**
     * 接收底层的数据超时
     */
    int SEND_WIFI_INFO_REV_TIMEOUT = 11;
    /**
     * 发送Wifi信息时，接收到的数据异常
     */
    int SEND_WIFI_INFO_DATA_ERROR = 12;
    /**
     * 发送Wifi信息时，其他异常
     */
    int SEND_WIFI_INFO_OTHER_EXCEPTION = 13;
    /**
     * checkbox设备成功连接路由器Wifi
     */
    int CHECK_BOX_CONNECT_WIFI_STATE_OK=14;
    /**
     * checkbox设备连接路由器Wifi出错
     */
    int CHECK_BOX_CONNECT_WIFI_STATE_ERROR=15;
    /**
     * checkbox设备连接路由器Wifi超时
     */
    int CHECK_BOX_CONNECT_WIFI_STATE_TIMEOUT=16;

    //停止配网
    int STOP_WIFI_CONFIG = 4001;

    //发送设备回调
    void onEvent(int eventType, Object obj);
}
