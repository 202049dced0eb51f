/*
 * Reuses the titled fragment pager adapter unchanged for the class tab pages and the live tab
 * pages.
 */
package com.example.happylearning.adapter;

import android.support.v4.app.FragmentManager;

/**
 * 课堂(培优/精品/微课)与直播(正在/往期/即将)三页的适配器，与我的课堂的相同
 */
public class ClassFgAdapter extends AdapterMyclass {

	public ClassFgAdapter(FragmentManager fm) {
		super(fm);
	}
}
