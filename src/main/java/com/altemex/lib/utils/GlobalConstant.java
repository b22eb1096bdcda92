/*
 * Keeps one static Android Context; getContext returns null until setContext has stored one.
 */
package com.altemex.lib.utils;

import android.content.Context;

public class GlobalConstant {

	private static Context mContext;

	public static Context getContext() {
		return mContext;
	}

	public static void setContext(Context mContext) {
		GlobalConstant.mContext = mContext;
	}
}
