package com.altemex.lib.push.mqtt.bean;

/**
 * Where and as whom to connect to the broker, as the message centre assigns it.
 */
public class MqttConnection {
    /**
     * Filled by Gson from the registration answer; field names must match the JSON keys.
     */
    private String protocol;
    private String ip;
    private int port;
    private String username;
    private String password;

    public String getProtocol() {
        return protocol;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
