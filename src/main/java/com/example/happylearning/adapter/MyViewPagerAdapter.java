/*
 * Pager adapter whose pages are the root views of BasePager objects. Each page view is built the
 * first time it is displayed, then added to or removed from the container. The view itself serves
 * as the page key.
 */
package com.example.happylearning.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.example.happylearning.base.BasePager;

import java.util.List;

/**
 * @describe 装载 BasePager 页面的 ViewPager 适配器，标题供 TabPageIndicator 使用
 */
public class MyViewPagerAdapter extends PagerAdapter {
	private List<BasePager> list;
	private String[] title;

	public MyViewPagerAdapter(List<BasePager> list) {
		this.list = list;
	}

	public void setTitle(String[] title) {
		this.title = title;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself, so an identity comparison is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = list.get(position).getRootView();
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only the view is detached; the BasePager keeps it, so returning to the page reuses it
		// without running initView again.
		container.removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return title[position];
	}
}
