package com.altemex.voicecodec.voiceconnect;

/**
 * 智音配网连接或失败的过程回调
 */
public interface VoiceConnectListener {

    /**
     * 智音连接状态的回调
     * 
     * @param status 智音开始或者结束的状态回调
     */
    void connectStatus(ConnectConstant status);

    /**
     * 智音连接结束后的回调 成功或者失败
     * 
     * @param result 成功或者失败
     */

    void connectResult(ConnectConstant result);

}
