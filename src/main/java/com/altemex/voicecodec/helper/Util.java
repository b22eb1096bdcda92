/*
 * Helper routines for little-endian conversion between shorts and bytes, for writing PCM samples
 * to files and reading them back, for debug logging gated by ConstantUtil.DEBUG, and for taking a
 * suffix of the device's Android ID.
 */
package com.altemex.voicecodec.helper;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Util {
	private Util() {

	}

	public static void createFile(short[] data) {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		// Always the same file under the external storage root, truncated and rewritten on each
		// call.
		String filePath = path + "/test3.pcm";
		File file = new File(filePath);
		try (FileOutputStream fos = new FileOutputStream(file)) {
			for (int idx = 0; idx < data.length; idx++) {
				byte[] b = shortToByte(data[idx]);
				fos.write(b);
			}
			fos.flush();
			fos.close();
			logI("===file success==");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void createFile(short[] data, String name, int plusNum) {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		String filePath = path + "/" + name + ".pcm";
		File file = new File(filePath);
		logI("===file start==" + name);
		try (FileOutputStream fos = new FileOutputStream(file)) {
			// Writes the whole array ten times back to back, so the file holds 20 bytes per
			// sample.
			for (int idx = 0; idx < 10; idx++) {
				for (int idy = 0; idy < data.length; idy++) {
					byte[] value = Util.shortToByte(data[idy]);
					fos.write(value);
				}
			}
			fos.flush();
			fos.close();
			logI("===file success==" + name);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static byte[] shortToByte(short number) {
		int temp = number;
		byte[] b = new byte[2];
		// Emits the low byte first, so 0x1234 gives {0x34, 0x12}; only the low 16 bits reach the
		// array.
		for (int i = 0; i < b.length; i++) {
			b[i] = new Integer(temp & 0xff).byteValue();// 将最低位保存在最低位
			temp = temp >> 8; // 向右移8位
		}
		return b;
	}

	public static short[] readFromFile(String filePath) {
		short[] result = null;
		FileInputStream in = null;
		List<Short> list = new ArrayList<Short>();
		try {
			in = new FileInputStream(filePath);
			byte[] buffer = new byte[1024];
			int readCount = -1;
			while ((readCount = in.read(buffer)) != -1) {
				for (int i = 0; i < readCount; i += 2) {
					list.add(getShort(buffer, i));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// If opening or reading fails, the samples read so far are returned, which can be an empty
		// array.
		result = new short[list.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = list.get(i);
		}
		return result;
	}

	/**
	 * 
	 * 向byte数组中保存short值,也就是向byte数组中写数据
	 * 
	 */
	public static void putShort(byte b[], short s, int index) {
		b[index + 1] = (byte) (s >> 8);
		b[index + 0] = (byte) (s >> 0);
	}

	/**
	 * 从byte数组中取出short值,也就是从byte数组中读数据
	 */
	public static short getShort(byte[] b, int index) {
		// & binds tighter than |, so only the low byte is masked: {0xFF, 0x00} gives 255, while a
		// high byte of 0xFF sign-extends and gives a negative value.
		return (short) (((b[index + 1] << 8) | b[index + 0] & 0xff));
	}

	public static void logI(String info) {
		if (ConstantUtil.DEBUG) {
			Log.i(ConstantUtil.TAG, info);
		}
	}

	public static String getAndroidID(Context context, int num) {
		// 获取android_id
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		int len = androidId.length();
		// Keeps the last num characters, or the last four when num is not smaller than the length;
		// for example a 16-character ID with num 6 starts at index 10.
		int start = len > num ? len - num : len - 4;
		String subId = androidId.substring(start, len);
		Util.logI("subId : " + subId);
		return subId;
	}

}
