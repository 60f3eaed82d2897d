/*
 * Static helpers: a one-byte additive checksum, and typed get/set pairs over one shared
 * preferences file, each set committing synchronously before it returns.
 */
package com.eldatro.youzicarhelper.bt_util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 校验和与升级状态的存取，状态保存在 "eldatro" 配置中
 */
public class UtilityClass {

	/**
	 * 前 len 个字节之和的低字节
	 */
	public static byte addCheckSum(byte[] data, int len) {
		// Example: bytes 0xF0 and 0x20 add to 0x110, and the cast keeps 0x10. A len of 0 gives 0,
		// and a len beyond data.length throws.
		int sum = 0;
		for (int i = 0; i < len; i++) {
			sum += data[i] & 0xff;
		}
		return (byte) sum;
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("eldatro", Context.MODE_PRIVATE);
	}

	public static boolean getPrefrenceUpdate(Context context, String key) {
		// A missing key reads as false here and as 0 in getPrefrenceIndex.
		return getPreferences(context).getBoolean(key, false);
	}

	public static void setPrefrenceUpdate(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static int getPrefrenceIndex(Context context, String key) {
		return getPreferences(context).getInt(key, 0);
	}

	public static void setPrefrenceIndex(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}

	public static String getPrefrenceBytes(Context context, String key) {
		return getPreferences(context).getString(key, "");
	}

	public static void setPrefrenceBytes(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}
}
