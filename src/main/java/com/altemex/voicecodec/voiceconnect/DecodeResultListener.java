package com.altemex.voicecodec.voiceconnect;

/**
 * 解码完成后，会有解码数据返回，在此接口会做相应的回调，解码信息包括ssid pwd 和 设备号
 */
public interface DecodeResultListener {
    /**
     * 解码结果回调 此解码结果包含SSID,POWD信息，也包括设备号
     * 
     * @param result
     */
    void onDecodeResult(NetworkConfig result);
}
