/*
 * Hosts two tabbed pages for one course: the course directory and the course introduction.
 * onCreateView reads cid, userid, peiyoudata and type from the arguments and finds the ViewPager
 * and TabPageIndicator. It then gives the pager an adapter built on the child fragment manager and
 * links the indicator to the pager. The directory page receives all four values; the introduction
 * page receives only the course content.
 */
package com.example.happylearning.fragment.kechenginfo.peiyou;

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

public class FragmentDuration_py extends Fragment {

	private ViewPager pager_duration;
	private TabPageIndicator indicator_duration;
	private GouWuInfo peiyoudata;
	private int userid;
	private String cid;
	private String type;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_duration_info, container, false);
		//获取从详情中传过来的数据。
		Bundle bundle=getArguments();
		// The caller must set these keys; peiyoudata must not be null, because getItem reads its
		// content.
		cid=bundle.getString("cid");
		userid=bundle.getInt("userid");
		peiyoudata=(GouWuInfo) bundle.getSerializable("peiyoudata");
		type=bundle.getString("type");
		// The views must be found before bindingDate attaches the adapter and the indicator.
		init(view);
		bindingDate();
		return view;
	}
	
	private void init(View view){
		pager_duration=(ViewPager)view.findViewById(R.id.pager_duration);
		indicator_duration=(TabPageIndicator)view.findViewById(R.id.indicator_duration);
	}
	
	private void bindingDate(){
		// The child manager keeps the page fragments nested in this one, and the indicator is
		// linked only after the pager has its adapter.
		pager_duration.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager()));
		indicator_duration.setViewPager(pager_duration);
	}
	
	private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		private final String[] CONTENT=new String[] {"课程目录","课程介绍"};
		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// getCount returns 2, so only positions 0 and 1 are requested and the null default is
			// not reached.
			Fragment fragment=null;
			switch (position) {
			case 0:
				fragment=new FragmentDurationItem_py_1(peiyoudata,cid, userid, type);
				break;
			case 1:
				fragment=new FragmentDurationItem_py_2(peiyoudata.getContent());
				break;
			default:
				break;
			}
			return fragment;
		}
		@SuppressLint("DefaultLocale")
		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside the two titles; uppercasing leaves these Chinese
			// titles unchanged.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}
		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}
	
}
