/*
 * Reassembles packets from decoded text fragments. Each fragment is cut to 24 characters and
 * appended to a shared buffer, which keeps only the data from the last '!' onward until a '#'
 * arrives. The text between them is split into the bracketed check code and the Base64 text,
 * checked against CRC32 and decoded. clear empties the buffer between sessions.
 */
package com.altemex.voicecodec.helper;

import android.text.TextUtils;
import android.util.Base64;

public class DataUnpack {
	private String mStartTag;
	private String mEndTag;

	public DataUnpack() {
		mStartTag = ConstantUtil.PACK_START_TAG;
		mEndTag = ConstantUtil.PACK_END_TAG;
		mStrBuilder = new StringBuilder();
	}

	private StringBuilder mStrBuilder;

	/**
	 * 因为编码的时候,数据在数组末尾加入了标志位! 和# 分别是包的起始位置和非截取包的截止位置,每次只取
	 * 前24个字符.
	 */
	public String unpack(String code) {
		String result = null;
		if (TextUtils.isEmpty(code)) {
			return result;
		}
		Util.logI(code.length() + "=code======" + code);
		code = cutTo24(code);
		mStrBuilder.append(code);
		Util.logI(mStrBuilder.length() + "=mStrBuilder======" + mStrBuilder.toString());
		int startPosition = mStrBuilder.indexOf(mStartTag);
		// No '!' anywhere in the buffer means no packet start, so everything buffered is dropped,
		// including filler left behind after an earlier '#'.
		if (startPosition < 0) {
			// 包不是起始包,抛弃解码.
			mStrBuilder.delete(0, mStrBuilder.length());
			return result;
		}
		// 包是起始包,截掉起始包之前得数据;
		mStrBuilder.delete(0, startPosition);
		// 判断包里有没有多个开始标志符号,根据确定to 找到end的时候,如果mStart 有多个,抛弃最前面的
		int lastStartPosition = mStrBuilder.indexOf(mStartTag, 1);
		while (lastStartPosition > 0) {
			mStrBuilder.delete(0, lastStartPosition);
			// 接着判断后面是否有一位标志符号
			lastStartPosition = mStrBuilder.indexOf(mStartTag, 1);
		}

		startPosition = 1;
		int endPostion = mStrBuilder.indexOf(mEndTag);
		if (endPostion < 0) {
			// 包里没有后续结束标志,是非截至包,数据不在此时解析.等待下一包数据,拼接后再解,包加入到缓存中;
			return result;
		}

		// With '!' at index 0, a '#' at index 1 or 2 ("!#" or "!x#") leaves at most one character,
		// which is too short for a check code, so the packet is discarded.
		if (endPostion - startPosition <= 1) {
			// #-!只有1位,不是一组完整的数据编码,解码时需要截取的不能小于1
			mStrBuilder.delete(0, endPostion + 1);
			return result;
		}
		if (endPostion - startPosition <= 1) {
			// #-!只有1位,不是一组完整的数据编码,解码时需要截取的不能小于1
			mStrBuilder.delete(0, endPostion + 1);
			return result;
		}
		// 获取到头尾标志位置中间的数据
		String unpackData = mStrBuilder.substring(startPosition, endPostion).trim();
		Util.logI(startPosition + "===substring==" + endPostion + "/end");
		Util.logI(unpackData.length() + "===unpackData==" + unpackData + "/end");
		// mStrBuilder 截除掉已拿出的数据
		mStrBuilder.delete(0, endPostion + 1);
		try {
			String checkCode = getCheckCode(unpackData);
			Util.logI("===checkCode==" + checkCode + "/end");
			if (checkCode != null) {
				// Skips the code and both brackets; for example "(ab12)QQ==" with the code "ab12"
				// yields "QQ==".
				String base64Txt = unpackData.substring(checkCode.length() + 2);
				Util.logI("===base64Str==" + base64Txt + "/end");
				String resultcheckCode = CRC32.getHexValue(base64Txt);
				Util.logI("===resultcheckCode==" + resultcheckCode + "/end");
				if (resultcheckCode.equalsIgnoreCase(checkCode)) {
					byte[] decodeTxt = Base64.decode(base64Txt, Base64.DEFAULT);
					result = new String(decodeTxt);
				}
				Util.logI("===decode result==" + result);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mStrBuilder.delete(0, mStrBuilder.length());
		}
		return result;
	}

	private String cutTo24(String code) {
		String cutTxt = code;
		if (code.length() > ConstantUtil.DATA_LEN) {
			cutTxt = code.substring(0, ConstantUtil.DATA_LEN);
		}
		return cutTxt;
	}

	/**
	 * 取出开头括号内的check 码
	 */
	private String getCheckCode(String body) {
		String result = null;
		int checkStart = body.indexOf("(");
		int checkEnd = body.indexOf(")");
		// Requires '(' at the very start and a ')' after it; otherwise it returns null and the
		// packet yields no text.
		if (checkStart == 0 && checkEnd > checkStart) {
			result = body.substring(1, checkEnd);
		}
		return result;
	}

	public void clear() {
		mStrBuilder.delete(0, mStrBuilder.length());
	}

}
