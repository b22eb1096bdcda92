/*
 * Status values passed to listeners: success or failure of a connection, and start or stop.
 */
package com.altemex.voicecodec.voiceconnect;

/**
 * 
 * 智音表示为成功，失败，开始，结束
 */
public enum ConnectConstant {
    SUCCESS, FAIL, START, STOP
}
