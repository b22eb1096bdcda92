/*
 * Declares native short-array encode and decode calls; the voicecodec library loads when this
 * class first initializes.
 */
package com.altemex.voicecodec;

public class VoiceCodecJNI {

	static {
		System.loadLibrary("voicecodec");
	}

	public native short[] decode(short[] data);

	public native void decodeInit();

	public native void decodeRelease();

	public native short[] encode(short[] data);

	public native void encodeInit();

	public native void encodeRelease();

}
