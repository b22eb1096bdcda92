package com.altemex.athena.phone.meida;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Streams an audio address with Android's MediaPlayer (prepared asynchronously); state changes,
 * commands and errors go to the registered callback on the thread that created the player.
 */
public class UniExoPlayer implements MusicPlayer, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private MediaPlayer mediaPlayer;
    private Callback callback;
    private int state = STATE_IDLE;
    private boolean playWhenReady;

    private UniExoPlayer() {
    }

    public static class ExoplayerFactory {
        public ExoplayerFactory(Context context) {
        }

        public UniExoPlayer newInstance() {
            return new UniExoPlayer();
        }
    }

    @Override
    public void registerCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Plays the address from its start; the same address while paused resumes it.
     */
    @Override
    public void play(String url, boolean playWhenReady) {
        command(COMMAND_PLAY);
        if (mediaPlayer != null && state == STATE_PAUSED && url.equals(currentUrl)) {
            mediaPlayer.start();
            setState(STATE_PLAYING);
            return;
        }
        release();
        this.playWhenReady = playWhenReady;
        currentUrl = url;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            setState(STATE_PREPARING);
        } catch (Exception e) {
            error(String.valueOf(e));
        }
    }

    private String currentUrl;

    @Override
    public void pause() {
        command(COMMAND_PAUSE);
        if (mediaPlayer != null && state == STATE_PLAYING) {
            mediaPlayer.pause();
            setState(STATE_PAUSED);
        }
    }

    @Override
    public void stop() {
        command(COMMAND_STOP);
        release();
        setState(STATE_IDLE);
    }

    @Override
    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (playWhenReady) {
            mp.start();
            setState(STATE_PLAYING);
        } else {
            setState(STATE_PAUSED);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(STATE_ENDED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        error("MediaPlayer error " + what + "/" + extra);
        return true;
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void setState(int newState) {
        state = newState;
        if (callback != null) {
            callback.onPlayStateChanged(newState);
        }
    }

    private void command(int command) {
        if (callback != null) {
            callback.onOperateCommandChange(command);
        }
    }

    private void error(String message) {
        state = STATE_IDLE;
        if (callback != null) {
            callback.onPlayerError(message);
        }
    }
}
