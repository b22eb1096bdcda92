/*
 * Tests a string for null, empty or whitespace-only content, so "  " counts as empty.
 */
package com.altemex.lib.utils;

public class CommonUtils {

	public static boolean isNullorEmpty(String str) {
		if (str == null || str.trim().length() == 0) {
			return true;
		}
		return false;
	}
}
