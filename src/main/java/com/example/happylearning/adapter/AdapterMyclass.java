/*
 * Pager adapter that serves fragments and tab titles from arrays and lists the caller sets.
 * setList and setTitle must both be called before the pager asks for pages, and the title array
 * needs at least as many entries as there are fragments.
 */
package com.example.happylearning.adapter;

import java.util.List;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 我的课堂(学生) 培优/直播 两页的适配器
 */
public class AdapterMyclass extends FragmentPagerAdapter {
	private List<Fragment> list;
	private String[] title;

	public AdapterMyclass(FragmentManager fm) {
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
