/*
 * Shows a course's contents under a pager with one tab. onCreateView reads the course item passed
 * as the argument "jingpindata", then binds a child-fragment adapter and the tab indicator. The
 * adapter asks newItem for its single page, so subclasses swap in another contents fragment by
 * overriding newItem.
 */
package com.example.happylearning.fragment.kechenginfo.jinpin;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.happylearning.R;
import com.example.happylearning.modle.GouWuChe.GouWuInfo;
import com.viewpagerindicator.TabPageIndicator;

/**
 * 精品课程详情下方的目录
 */
public class FragmentDuration_jp extends Fragment {

	private ViewPager pager_duration;
	private TabPageIndicator indicator_duration;
	private GouWuInfo jingpindata;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_duration_info, container, false);
		//获取从详情中传过来的数据。
		Bundle bundle=getArguments();
		jingpindata=(GouWuInfo) bundle.getSerializable("jingpindata");
		init(view);
		bindingDate();
		return view;
	}
	
	private void init(View view){
		pager_duration=(ViewPager)view.findViewById(R.id.pager_duration);
		indicator_duration=(TabPageIndicator)view.findViewById(R.id.indicator_duration);
	}
	
	private void bindingDate(){
		// The child fragment manager ties the nested page to this fragment's lifecycle instead of
		// the activity's.
		pager_duration.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager()));
		// The indicator reads the pager's adapter, so the adapter is set first.
		indicator_duration.setViewPager(pager_duration);
	}
	
	/** 目录页，微课详情换成自己的目录 */
	protected Fragment newItem(GouWuInfo data) {
		return new FragmentDurationItem_jp_1(data);
	}

	private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		private final String[] CONTENT=new String[] {"课程目录"};
		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return newItem(jingpindata);
		}
		@SuppressLint("DefaultLocale")
		@Override
		public CharSequence getPageTitle(int position) {
			// With a single title the modulo always gives index 0, and upper-casing leaves the
			// Chinese title unchanged.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}
		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}
	
}
