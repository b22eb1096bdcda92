/*
 * Maps each character of the packet alphabet to a short symbol and back. Digits, lowercase
 * letters, uppercase letters and eight control characters ('!', '#', '(', ')', '+', '=', '/' and
 * newline) take the first 70 of the 81 table values in order. Both maps are filled once in the
 * static initializer and are only read afterwards.
 */
package com.altemex.voicecodec.helper;

import java.util.HashMap;

public class Dictionary {
	private static Short[] mValue = { 0, 1, 2, 4, 5, 6, 8,
			9, 10, 16, 17, 18, 20, 21, 22, 24,
			25, 26, 32, 33, 34, 36, 37, 38, 40,
			41, 42, 64, 65, 66, 68, 69, 70, 72,
			73, 74, 80, 81, 82, 84, 85, 86, 88,
			89, 90, 96, 97, 98, 100, 101, 102,
			104, 105, 106, 128, 129, 130, 132, 133,
			134, 136, 137, 138, 144, 145, 146, 148,
			149, 150, 152, 153, 154, 160, 161, 162,
			164, 165, 166, 168, 169, 170, };
	private static HashMap<Character, Short> mVKMap = new HashMap<Character, Short>();
	private static HashMap<Short, Character> mKVMap = new HashMap<Short, Character>();

	/**
	 * 依次映射 '0' - '9', 'a' - 'z', 'A' - 'Z', 控制字符和换行符
	 */
	static {
		int charArray[] = { 48, 57, 97, 122, 65, 90 };
		Character controlChar[] = { '!', '#', '(', ')', '+', '=', '/', '\n' };
		int index = 0;
		// Walks each inclusive range given by a pair in charArray: '0' gets 0, '9' gets mValue[9],
		// which is 16, and 'a' gets mValue[10], which is 17.
		for (int idx = 0; idx < charArray.length; idx += 2) {
			int startChar = charArray[idx];
			int endChar = charArray[idx + 1];
			for (int p = startChar; p <= endChar; p++) {
				mVKMap.put((char) p, mValue[index]);
				mKVMap.put(mValue[index], (char) p);
				index++;
			}
		}

		for (int idx = 0; idx < controlChar.length; idx++) {
			mVKMap.put(controlChar[idx], mValue[index]);
			mKVMap.put(mValue[index], controlChar[idx]);
			index++;
		}
	}

	private Dictionary() {

	}

	/**
	 * 文本数据编码
	 */
	public static synchronized short[] encode(String txt) {
		int length = txt.length();
		short result[] = new short[length];
		char[] charArray = txt.toCharArray();
		for (int idx = 0; idx < length; idx++) {
			// A character outside the alphabet returns null here, and unboxing it throws
			// NullPointerException.
			Short remapVal = mVKMap.get(charArray[idx]);
			result[idx] = remapVal.shortValue();
		}
		return result;
	}

	/**
	 * 文本数据解码
	 */
	public static synchronized String decode(short txt[]) {
		StringBuilder result = new StringBuilder();
		for (int idx = 0; idx < txt.length; idx++) {
			// An unknown symbol returns null, which StringBuilder appends as the text "null".
			Character charValue = mKVMap.get(txt[idx]);
			result.append(charValue);
		}
		return result.toString();
	}
}
