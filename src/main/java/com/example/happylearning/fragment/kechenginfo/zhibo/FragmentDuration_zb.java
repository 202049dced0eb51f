/*
 * Hosts a tabbed two-page pager for a live course, with a tab indicator bound to it. onCreateView
 * reads the course item from its arguments and hands it to both page fragments, built on demand by
 * the pager adapter. Views must be found in init before bindingDate attaches the adapter and
 * indicator.
 */
package com.example.happylearning.fragment.kechenginfo.zhibo;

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
import com.example.happylearning.modle.GouWuChe;
import com.example.happylearning.modle.User_Teacher;
import com.viewpagerindicator.TabPageIndicator;

/**
 * 直播课程介绍的fragment
 */
public class FragmentDuration_zb extends Fragment{

	private ViewPager pager_duration;
	private TabPageIndicator indicator_duration;
	private GouWuChe.GouWuInfo zhibodata;
	private User_Teacher.Teacher user;
	private String type;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_duration_info, container,false);
		/*******用户信息******/
		Bundle bundle=getArguments();
		// The arguments Bundle is expected to carry "user", "zhibodata" and "type"; a missing
		// Bundle fails here.
		user=(User_Teacher.Teacher) bundle.getSerializable("user");
		zhibodata=(GouWuChe.GouWuInfo) bundle.getSerializable("zhibodata");
		type=bundle.getString("type");
		init(view);
		bindingDate();
		return view;
	}

	/**
	 * 控件创建
	 * @param view
	 */
	private void init(View view) {
		pager_duration=(ViewPager) view.findViewById(R.id.pager_duration);
		indicator_duration=(TabPageIndicator) view.findViewById(R.id.indicator_duration);
	}


	/**
	 * 给控件填充数据
	 */
	private void bindingDate() {
		// The pages are managed by this fragment's child manager.
		pager_duration.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager()));
		// The indicator reads the pager's adapter, so it must be bound after setAdapter.
		indicator_duration.setViewPager(pager_duration);
	}


	/**
	 * 设置缓存的Adapter
	 */
	private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Tab titles; their count sets getCount, so adding a page needs a title here and a case in
		 * getItem.
		 */
		private final String[] CONTENT = new String[] { "课程介绍", "讲师介绍" };
		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Only positions 0 and 1 occur because getCount returns 2; any other position would
			// return null.
			Fragment fragment=null;
			switch (position) {
				case 0:
					fragment=new FragmentDurationItem_zb_1(zhibodata);
					break;
				case 1:
					fragment=new FragmentDurationItem_zb_2(zhibodata);
					break;
			}
			return fragment;
		}
		@SuppressLint("DefaultLocale")
		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index within the two titles, e.g. position 3 maps to 1.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}
		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}
}
