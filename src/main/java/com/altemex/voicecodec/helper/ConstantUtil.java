/*
 * Shared constants: DEBUG switches Util.logI output, the tags frame DataPack packets, and DATA_LEN
 * sets both the packet padding and DataUnpack's per-fragment cut.
 */
package com.altemex.voicecodec.helper;

public class ConstantUtil
{

	private ConstantUtil()
	{
	}

	public static final boolean DEBUG = true;

	public static final String TAG = "VoiceCodec";
	
	
	public static final String PACK_START_TAG = "!";

	public static final String PACK_END_TAG = "#";

	public static final String DATA_FILLER = "a";

	public static final int DATA_LEN = 24;
	/**
	 * 录音缓存
	 * */
	public static final int RECORD_BUFFER_SIZE = 1024;
 
}
