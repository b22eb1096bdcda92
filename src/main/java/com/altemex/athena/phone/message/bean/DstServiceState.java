/*
 * Defines three string constants for service states, covering music paused, music playing and
 * settings finished.
 */
package com.altemex.athena.phone.message.bean;

public class DstServiceState {
    public static final String SERVICE_STATE_MUSIC_PAUSE = "pauseMusic";
    public static final String SERVICE_STATE_MUSIC_PLAYING = "playingMusic";
    public static final String SERVICE_STATE_SETTING_OVER = "settingOver";
}
