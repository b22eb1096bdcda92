/*
 * Defines a player contract: callers play, pause or stop an address, and one registered Callback
 * hears each command, every state change as one of the STATE_ codes, and error text.
 */
package com.altemex.athena.phone.meida;

/**
 * A player of audio addresses that reports its state to a callback.
 */
public interface MusicPlayer {
    int STATE_IDLE = 0;
    int STATE_PREPARING = 1;
    int STATE_PLAYING = 2;
    int STATE_PAUSED = 3;
    int STATE_ENDED = 4;

    int COMMAND_PLAY = 1;
    int COMMAND_PAUSE = 2;
    int COMMAND_STOP = 3;

    void registerCallback(Callback callback);

    void play(String url, boolean playWhenReady);

    void pause();

    void stop();

    boolean isPlaying();

    interface Callback {
        void onPlayStateChanged(int playStatus);

        void onOperateCommandChange(int operateCommand);

        void onPlayerError(String error);
    }
}
