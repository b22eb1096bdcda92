/*
 * Turns text into dictionary symbols for the native encoder. The text is Base64-encoded, prefixed
 * with '!' and a bracketed check code from CRC32.getHexValue, and closed with '#'. It is then
 * padded with 'a' to a multiple of 24 characters and mapped through Dictionary, and DataUnpack
 * reverses these steps.
 */
package com.altemex.voicecodec.helper;

import android.text.TextUtils;
import android.util.Base64;

/**
 * 数据组包
 */
public class DataPack {

	private String mStartTag;
	private String mEndTag;

	public DataPack() {
		mStartTag = ConstantUtil.PACK_START_TAG;
		mEndTag = ConstantUtil.PACK_END_TAG;
	}

	/**
	 * 组包几个固定每组的数组 文本编码格式:!+(CRC32)+base64+#+fill
	 * */
	public short[] pack(String txt) {
		short[] result = null;
		try {
			StringBuilder temp = new StringBuilder(mStartTag);
			if (!TextUtils.isEmpty(txt)) {
				byte[] encode = Base64.encode(txt.getBytes(), Base64.DEFAULT);
				// Base64.DEFAULT ends with a newline and breaks long output into lines; trim drops
				// only the outer whitespace, and inner newlines go through Dictionary's '\n'
				// entry.
				String base64Txt = new String(encode).trim();
				// 计算CRC32码
				String checkCode = CRC32.getHexValue(base64Txt);
				temp.append("(").append(checkCode).append(")").append(base64Txt).append(mEndTag);
				// 填充不足的字符
				int tempLen = temp.length();
				int fillerNum = computeFillCount(tempLen);
				for (int i = 0; i < fillerNum; i++) {
					temp.append(ConstantUtil.DATA_FILLER);
				}
				result = Dictionary.encode(temp.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 计算文本长度是否满足每次几组的长度;
	 * */
	private int computeFillCount(int txtLen) {
		int mod = txtLen % ConstantUtil.DATA_LEN;

		int fillCount = 0;
		if (mod == 0) {
			return fillCount;
		}
		int times = txtLen / ConstantUtil.DATA_LEN;
		// Example: a length of 30 gives mod 6, times 1 and target 48, so 18 fillers are added; a
		// length of 48 needs none.
		int target = (times + 1) * ConstantUtil.DATA_LEN;
		fillCount = target - txtLen;
		return fillCount;
	}

}
