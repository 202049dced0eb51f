package com.example.happylearning.adapter;

import java.util.List;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 课堂(培优/精品/微课)与直播(正在/往期/即将)三页的适配器
 */
public class ClassFgAdapter extends FragmentPagerAdapter {
	private List<Fragment> list;
	private String[] title;

	public ClassFgAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setList(List<Fragment> list) {
		this.list = list;
	}

	public void setTitle(String[] title) {
		this.title = title;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return title[position];
	}
}
