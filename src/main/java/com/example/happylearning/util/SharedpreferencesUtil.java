package com.example.happylearning.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences存取；写入用commit，进程随后退出也不会丢
 */
public class SharedpreferencesUtil {
	private static final String NAME = "config";

	private static SharedPreferences getSP(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getStringSP(Context context, String key, String defValue) {
		return getSP(context).getString(key, defValue);
	}

	public static void setStringSP(Context context, String key, String value) {
		getSP(context).edit().putString(key, value).commit();
	}

	public static boolean getBooleanSP(Context context, String key, boolean defValue) {
		return getSP(context).getBoolean(key, defValue);
	}

	public static void setBooleanSP(Context context, String key, boolean value) {
		getSP(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * 清除所有保存的数据
	 */
	public static void clearData(Context context) {
		getSP(context).edit().clear().commit();
	}
}
