/*
 * Holds shared networking constants: the hotspot name prefix and password, the ports used by the
 * TCP listener and UDP multicast, and status strings. Fields without final can be reassigned at
 * run time.
 */
package com.altemex.athena.phone.netconnect.config;

public class Global {

    //设置手机热点热点名称前缀
    public static String HOTPOT_NAME = "Shang_";
    //此值为TCP接收端口
    public static final int UDP_CLIENT_PORT = 9997;
    //此值为UDP的Server端口
    public static final int UDP_SERVER_PORT = 9998;
    //tcp服务端口
    public static final int HOT_PORT = 9999;
    //发送udp消息格式名称
    public static String SERVER_RESPONSE = "Success";
    //告知客户端要关闭wifi热点
    public static String CLOSE_WIFI_HOT = "close_wifi_hot";
    //目前手机热点默认ip192.168.43.1
    public static String SITE = System.getProperty("altemex.robot.host", "192.168.43.1");
    //录音设备的热点密码
    public static final String PASSWORD = "YOUR_HOTSPOT_PASSWORD";
    //连接wifi状态：热点已建立失败
    public static String INT_SERVER_FAIL = "INTSERVER_FAIL";
    //连接wifi状态：热点已建立成功
    public static String INT_SERVER_SUCCESS = "INTSERVER_SUCCESS";

    //客户端连接wifi状态：wifi热点连接失败
    public static String INT_CLIENT_FAIL = "INTCLIENT_FAIL";
    //客户端连接wifi状态：wifi热点连接成功
    public static String INT_CLIENT_SUCCESS = "INTCLIENT_SUCCESS";
}
