/*
 * Logs info messages tagged with the class's simple name; a null message is logged as "null".
 */
package com.example.loglibrary;

import android.util.Log;

public class LogUtils {
	public static void logI(Class<?> tag, String msg) {
		Log.i(tag.getSimpleName(), String.valueOf(msg));
	}
}
