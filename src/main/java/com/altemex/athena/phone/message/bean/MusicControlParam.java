package com.altemex.athena.phone.message.bean;

/**
 * A music control request (collect, cancelCollect, prev, play, next).
 */
public class MusicControlParam extends BaseInfo {
    /**
     * Sent as given; nothing here limits it to the listed modes.
     */
    private String playMode;

    public void setPlayMode(String playMode) {
        this.playMode = playMode;
    }
}
