package com.altemex.lib.connect.ap.interf;

/**
 * Only a status notice after SSID and password are sent; resultCode values are not tied here to
 * IApSendListener.
 */
public interface IApStateListener {
    /**
     * 连接状态信息，在AP发送SSID与Password之后的状态信息。该回调只做状态信息提示
     *
     * @param resultCode 状态信息代码
     * @param resultMsg  状态信息
     */
    void apConfigWifiResult(int resultCode,
                            String resultMsg);
}
