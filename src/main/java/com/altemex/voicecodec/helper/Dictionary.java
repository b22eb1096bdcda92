package com.altemex.voicecodec.helper;

import java.util.HashMap;

public class Dictionary {
	/**
	 * 80 values; the maps below use 10 digits + 26 + 26 letters + 8 control characters = 70 of
	 * them, in this order, so reordering changes every code.
	 */
	private static Short[] mValue = { (short) 0, (short) 1, (short) 2, (short) 4, (short) 5, (short) 6, (short) 8,
			(short) 9, (short) 10, (short) 16, (short) 17, (short) 18, (short) 20, (short) 21, (short) 22, (short) 24,
			(short) 25, (short) 26, (short) 32, (short) 33, (short) 34, (short) 36, (short) 37, (short) 38, (short) 40,
			(short) 41, (short) 42, (short) 64, (short) 65, (short) 66, (short) 68, (short) 69, (short) 70, (short) 72,
			(short) 73, (short) 74, (short) 80, (short) 81, (short) 82, (short) 84, (short) 85, (short) 86, (short) 88,
			(short) 89, (short) 90, (short) 96, (short) 97, (short) 98, (short) 100, (short) 101, (short) 102,
			(short) 104, (short) 105, (short) 106, (short) 128, (short) 129, (short) 130, (short) 132, (short) 133,
			(short) 134, (short) 136, (short) 137, (short) 138, (short) 144, (short) 145, (short) 146, (short) 148,
			(short) 149, (short) 150, (short) 152, (short) 153, (short) 154, (short) 160, (short) 161, (short) 162,
			(short) 164, (short) 165, (short) 166, (short) 168, (short) 169, (short) 170, };
	private static HashMap<Character, Short> mVKMap = new HashMap<Character, Short>();
	private static HashMap<Short, Character> mKVMap = new HashMap<Short, Character>();

	/**
	 * 依次映射 '0' - '9', 'a' - 'z', 'A' - 'Z', 控制字符和换行符
	 */
	static {
		// Inclusive code-point pairs: '0'-'9', 'a'-'z', 'A'-'Z'.
		int charArray[] = { 48, 57, 97, 122, 65, 90 };
		Character controlChar[] = { '!', '#', '(', ')', '+', '=', '/', '\n' };
		int index = 0;
		for (int idx = 0; idx < charArray.length; idx += 2) {
			int startChar = charArray[idx];
			int endChar = charArray[idx + 1];
			for (int p = startChar; p <= endChar; p++) {
				// Each character and its value are stored in both directions, so every mapping
				// stays reversible.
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
			Short remapVal = mVKMap.get(charArray[idx]);
			// A character outside the map yields null here and unboxing throws
			// NullPointerException.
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
			Character charValue = mKVMap.get(txt[idx]);
			// An unknown value appends the text "null" instead of failing.
			result.append(charValue);
		}
		return result.toString();
	}
}
