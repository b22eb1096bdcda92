/*
 * Plays a PCM buffer as 16 kHz mono 16-bit audio in a loop until it is stopped. start blocks its
 * caller while it writes 1024-sample chunks, and stop, called from another thread, flips the
 * volatile state that ends the loop. Each run creates the AudioTrack lazily, releases it
 * afterwards and reports start and end through OnPCMPlayListener.
 */
package com.altemex.voicecodec.helper;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * 播放解码的语音数据
 * 
 */
public class PcmPlayer {

	private static final String TAG = PcmPlayer.class.getSimpleName();

	private static final int STATE_START = 0x1;
	private static final int STATE_STOP = 0x2;

	private static final int WRITE_BUFFER = 1024;
	private AudioTrack mAudio;
	private int mSampleRate = 16000;
	private volatile int mState;
	private int mBufferSize;

	private OnPCMPlayListener mOnPCMPlayListener;

	public PcmPlayer() {
		int minBufferSize = AudioTrack.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		// Rounds the minimum buffer up to whole 1024 units and adds one more unit; for example a
		// minimum of 1280 gives 2 + 1 units, which is 3072.
		int writeBufferCount = (int) Math.ceil(minBufferSize * 1.0f / WRITE_BUFFER);
		mBufferSize = writeBufferCount + 1;
		mBufferSize *= WRITE_BUFFER;
		mState = STATE_STOP;
	}

	/**
	 * 播放Pcm数据
	 */
	public void start(short[] pcmData) {
		if (mAudio == null) {
			mAudio = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, mBufferSize, AudioTrack.MODE_STREAM);
		}
		// A start call while already playing skips the loop and returns without touching it.
		if (STATE_STOP == mState) {
			mState = STATE_START;
			mAudio.play();
			playStart();
			// Only whole chunks are played: with 2500 samples count is 2, so samples 2048 to 2499
			// are never written and the loop keeps repeating 0 to 2047.
			int count = pcmData.length / WRITE_BUFFER;
			int i = 0;
			while (STATE_START == mState) {
				try {
					mAudio.write(pcmData, i * WRITE_BUFFER, WRITE_BUFFER);
					i += 1;
					if (i >= count) {
						i = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Runs once the loop ends; it frees the track so the next start builds a new one, and
			// it fires onPlayEnd even if releasing throws.
			clearAudio();
			mState = STATE_STOP;
		}
	}

	/**
	 * 停止播放
	 */
	public synchronized void stop() {
		if (STATE_START == mState) {
			mState = STATE_STOP;
		}
	}

	public synchronized boolean isPlaying() {
		return STATE_START == mState;
	}

	private void clearAudio() {
		try {
			if (mAudio != null) {
				mAudio.pause();
				mAudio.flush();
				mAudio.stop();
				mAudio.release();
				mAudio = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		playEnd();
	}

	/**
	 * 播放监听
	 */
	public interface OnPCMPlayListener {

		public void onPlayStart();

		public void onPlayEnd();
	}

	public void setOnPCMPlayListener(OnPCMPlayListener listener) {
		mOnPCMPlayListener = listener;
	}

	private void playStart() {
		if (mOnPCMPlayListener != null) {
			mOnPCMPlayListener.onPlayStart();
		}
	}

	private void playEnd() {
		if (mOnPCMPlayListener != null) {
			mOnPCMPlayListener.onPlayEnd();
		}
	}

}
