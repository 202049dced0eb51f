package com.example.happylearning.util;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

public class BanBenInfo {
	/**
	 * 获取当前版本号
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
