package com.example.happylearning.util;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;

/**
 * 退出程序：关闭所有登记的Activity
 */
public class CloseActivityClass {
	public static List<Activity> activityList = new ArrayList<Activity>();

	public static void exitClient(Context context) {
		for (int i = 0; i < activityList.size(); i++) {
			if (activityList.get(i) != null) {
				activityList.get(i).finish();
			}
		}
		activityList.clear();
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
		System.exit(0);
	}
}
