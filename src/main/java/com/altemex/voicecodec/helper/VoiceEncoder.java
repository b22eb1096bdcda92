/*
 * Encodes text into PCM and plays it on one background thread. Each play call first stops the
 * current playback and then queues a task that either packs the text through DataPack and the
 * native encoder or reads samples from a file, and then hands the samples to PcmPlayer. The
 * single-thread executor runs one task at a time, so a queued task waits until the previous task's
 * blocking play loop ends.
 */
package com.altemex.voicecodec.helper;

import android.text.TextUtils;

import com.altemex.voicecodec.VoiceCodec;
import com.altemex.voicecodec.VoiceCodecJNI;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 编码,播放文本
 */
public class VoiceEncoder {

	private short[] mPcmData;
	private PcmPlayer mPcmPlayer;
	private VoiceCodecJNI mCodec;
	private DataPack mDataPack;
	private Executor mExecutor;
	private VoiceCodec.OnEncodeListener mOnEncodeListener;
	/**
	 * Holds the text of the last packed task and is cleared by stop; a task whose text equals it
	 * is skipped.
	 */
	private String mCode;

	public VoiceEncoder(VoiceCodecJNI codec) {
		mCodec = codec;
		mPcmPlayer = new PcmPlayer();
		mDataPack = new DataPack();
		mExecutor = Executors.newSingleThreadExecutor();
		mPcmPlayer.setOnPCMPlayListener(mPcmListener);
	}

	/**
	 * 播放编码
	 * 
	 * @param code
	 */
	public synchronized void playEncode(String code) {
		stop();
		mExecutor.execute(new PlayEncodeRunnable(code, false));
	}

	/**
	 * 播放编码,播放文本编码生成的文件
	 * 
	 * @param fileName
	 */
	public synchronized void playEncodeFromFile(String fileName) {
		stop();
		mExecutor.execute(new PlayEncodeRunnable(fileName, true));
	}

	/**
	 * 停止播放
	 */
	public void stop() {
		mPcmPlayer.stop();
		mCode = null;
	}

	/**
	 * 播放是否在继续
	 */
	public boolean isPlaying() {
		boolean result = false;
		if (mPcmPlayer != null) {
			result = mPcmPlayer.isPlaying();
		}
		return result;
	}

	public void setOnEncodeListener(VoiceCodec.OnEncodeListener listener) {
		mOnEncodeListener = listener;
	}

	private class PlayEncodeRunnable implements Runnable {
		private String playCode;
		private boolean isFile;

		public PlayEncodeRunnable(String code, boolean file) {
			playCode = code;
			isFile = file;
		}

		@Override
		public void run() {
			// playCode must be non-null because it is trimmed first; a blank value, or text equal
			// to mCode, ends the task without any callbacks.
			if (TextUtils.isEmpty(playCode.trim()) || playCode.equals(mCode)) {
				return;
			}
			if (isFile) {
				encodeStart();
				mPcmData = Util.readFromFile(playCode);
				encodeEnd();
			} else {
				encodeStart();
				mCode = playCode;
				short[] packData = mDataPack.pack(playCode);
				// When packing fails, the task ends after onEncodeStart without onEncodeEnd or
				// playback.
				if (packData == null || packData.length == 0) {
					return;
				}
				Util.logI(packData.length + "==playEncode===");
				// encodeInit and encodeRelease bracket each single encode call.
				mCodec.encodeInit();
				mPcmData = mCodec.encode(packData);
				mCodec.encodeRelease();
				encodeEnd();
			}
			// Blocks this worker thread until stop() ends the loop inside PcmPlayer.
			mPcmPlayer.start(mPcmData);
		}

	}

	private PcmPlayer.OnPCMPlayListener mPcmListener = new PcmPlayer.OnPCMPlayListener() {

		@Override
		public void onPlayStart() {
			playStart();
		}

		@Override
		public void onPlayEnd() {
			playEnd();
		}
	};

	private void encodeStart() {
		if (mOnEncodeListener != null) {
			mOnEncodeListener.onEncodeStart();
		}
	}

	private void encodeEnd() {
		if (mOnEncodeListener != null) {
			mOnEncodeListener.onEncodeEnd();
		}
	}

	private void playStart() {
		if (mOnEncodeListener != null) {
			mOnEncodeListener.onPlayStart();
		}
	}

	private void playEnd() {
		if (mOnEncodeListener != null) {
			mOnEncodeListener.onPlayEnd();
		}
	}
}
