/*
 * Describes the playback state of a song alongside its BaseInfo data: the current song, whether it
 * is collected, an item id, play mode, play state and volume.
 */
package com.altemex.athena.phone.message.bean;

/**
 * description: 点歌service返回给app的歌曲内容描述
 */

public class MusicInfo extends BaseInfo {

    private SongInfo currentSongInfo;
    private boolean isCollected;
    private String itemId;
    private String playMode;
    /**
     * Holds any string; the setter does not check it against the playing, pause and stop constants
     * declared below.
     */
    private String playState;
    /**
     * Volume is a plain int, and the setter applies no range check, so any value is stored as
     * given.
     */
    private int volume;
    /**
     * Play state values for comparison with playState: "playing", "pause" and "stop".
     */
    public static final String MUSIC_STATE_PLAYING = "playing";
    public static final String MUSIC_STATE_PAUSE = "pause";
    public static final String MUSIC_STATE_STOP = "stop";

    public SongInfo getCurrentSongInfo() {
        return currentSongInfo;
    }

    public void setCurrentSongInfo(SongInfo currentSongInfo) {
        this.currentSongInfo = currentSongInfo;
    }

    public boolean isCollected() {
        return isCollected;
    }

    public void setCollected(boolean collected) {
        isCollected = collected;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getPlayMode() {
        return playMode;
    }

    public void setPlayMode(String playMode) {
        this.playMode = playMode;
    }

    public String getPlayState() {
        return playState;
    }

    public void setPlayState(String playState) {
        this.playState = playState;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }
}
