/*
 * Fronts the voice codec with two helpers that share one VoiceCodecJNI instance: a VoiceEncoder
 * that turns text into sound and plays it, and a VoiceDecoder that exists only when a
 * VoiceConnectRecord is given. Every public method just forwards to one of the two helpers, so the
 * threading and state rules are those of the helpers.
 */
package com.altemex.voicecodec;

import com.altemex.voicecodec.helper.VoiceDecoder;
import com.altemex.voicecodec.helper.VoiceEncoder;
import com.altemex.voicecodec.voiceconnect.VoiceConnectRecord;

/**
 * 音频编解码
 */
public class VoiceCodec {

	/**
	 * Created by both constructors, so the encode and play methods work with either one.
	 */
	private VoiceEncoder mVoiceEncoder;
	/**
	 * Stays null after the no-argument constructor, so the decode methods then throw
	 * NullPointerException.
	 */
	private VoiceDecoder mVoiceDecoder;

	/**
	 * 编码
	 * */
	public VoiceCodec() {
		VoiceCodecJNI voiceCodec = new VoiceCodecJNI();
		mVoiceEncoder = new VoiceEncoder(voiceCodec);
	}

	/**
	 * 编码，解码
	 * */
	public VoiceCodec(VoiceConnectRecord record) {
		// The decoder and the encoder receive the same native wrapper object.
		VoiceCodecJNI voiceCodec = new VoiceCodecJNI();
		mVoiceDecoder = new VoiceDecoder(voiceCodec, record);
		mVoiceEncoder = new VoiceEncoder(voiceCodec);
	}

	/**
	 * 开始解码
	 */
	public void startDecode() {
		mVoiceDecoder.decodeRecord();
	}

	/**
	 * 停止解码
	 */
	public void stopDecode() {
		mVoiceDecoder.stop();
	}

	/**
	 * 解码超时, 单位:毫秒
	 * 
	 * @param timeOut
	 */
	public void setDecodeTimeOut(long timeOut) {
		mVoiceDecoder.setTimeOut(timeOut);
	}

	/**
	 * 设置开始解码时的超时时间, 单位:毫秒
	 * 
	 * @param time
	 */
	public void setDecodeTimeOutWhenDecodingStart(long time) {
		mVoiceDecoder.setTimeOutWhenDecodingStart(time);
	}

	/**
	 * 是否保存录音文件
	 * 
	 * @param isSave
	 *            : 是否保存录音文件 true/false
	 * @param fileName
	 *            : 录音文件保存目录
	 */
	public void saveDecodeRecord(boolean isSave, String fileName) {
		mVoiceDecoder.saveRecord(isSave, fileName);
	}

	/**
	 * 设置监听
	 * 
	 * @param listener
	 */
	public void setOnDecodeListener(VoiceCodec.OnDecodeListener listener) {
		mVoiceDecoder.setOnDecodeListener(listener);
	}

	/**
	 * 播放编码
	 */
	public void playEncode(final String code) {
		mVoiceEncoder.playEncode(code);
	}

	/**
	 * 播放编码,播放文本编码生成的文件
	 * 
	 * @param fileName
	 */
	public void playEncodeFromFile(String fileName) {
		mVoiceEncoder.playEncodeFromFile(fileName);
	}

	/**
	 * 停止播放
	 */
	public void stopPlay() {
		mVoiceEncoder.stop();
	}

	/**
	 * 播放是否在继续
	 */
	public boolean isPlaying() {
		return mVoiceEncoder.isPlaying();
	}

	public void setOnEncodeListener(OnEncodeListener listener) {
		mVoiceEncoder.setOnEncodeListener(listener);
	}

	/**
	 * 解码监听
	 */
	public interface OnDecodeListener {

		void onDecodingStart();

		void onDecodeStart();

		boolean onDecoding(String code);

		void onDecodeEnd();

		void onDecodeError();

	}

	/**
	 * 编码,播放监听
	 * 
	 */
	public interface OnEncodeListener {

		/**
		 * These run on VoiceEncoder's worker thread: onEncodeStart and onEncodeEnd bracket packing
		 * and encoding, and onPlayStart and onPlayEnd bracket the playback loop.
		 */
		void onEncodeStart();

		void onPlayStart();

		void onEncodeEnd();

		void onPlayEnd();

	}
}
