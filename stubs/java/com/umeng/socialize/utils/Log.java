// Stand-in for the Umeng social share SDK's logger (com.umeng.socialize.utils.Log), which is not
// served: writes to the Android log.
package com.umeng.socialize.utils;

public class Log {
	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
