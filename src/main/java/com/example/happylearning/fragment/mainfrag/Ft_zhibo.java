/*
 * Live-class screen. Three label tabs sit over a ViewPager of three child fragments, built from
 * the "user" and "type" arguments, and the screen opens on the "currentItem" page. Label clicks
 * move the pager, page swipes restyle the labels, and getselect keeps the highlighted label
 * matched to the page. Views, fragments and adapter are all rebuilt in onStart, so each start of
 * the fragment builds a new set.
 */
package com.example.happylearning.fragment.mainfrag;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.happylearning.R;
import com.example.happylearning.adapter.ClassFgAdapter;
import com.example.happylearning.fragment.zhibo.Ft_zhibo_ago;
import com.example.happylearning.fragment.zhibo.Ft_zhibo_now;
import com.example.happylearning.fragment.zhibo.Ft_zhibo_will;
import com.example.happylearning.modle.User_Teacher;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.viewpagerindicator.TabPageIndicator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Ft_zhibo extends Fragment implements View.OnClickListener {
	
	private View view;
	private ViewPager vp;
	private TabPageIndicator indicator;
	private int currentItem;	
	private User_Teacher.Teacher user;
	private List<Fragment> list;
	private ClassFgAdapter adapter;
	private String type;
	@ViewInject(R.id.tv_ceshi1)
	private TextView tv_ceshi1;
	@ViewInject(R.id.tv_ceshi2)
	private TextView tv_ceshi2;
	@ViewInject(R.id.tv_ceshi3)
	private TextView tv_ceshi3;
	private Ft_zhibo_now ft_zb_n;
	private Ft_zhibo_ago ft_zb_a;
	private Ft_zhibo_will ft_zb_w;
	/**
	 * These page titles go to the adapter. The visible tab text comes from the strings set on
	 * tv_ceshi1..3 in initView.
	 */
	private String titles[] =  { "0" , "1" , "2" };
	
	public Ft_zhibo() {
		super();
	}	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Uses reflection to set the support Fragment's private mChildFragmentManager to null
			// on every attach, so the next getChildFragmentManager() call creates a new one. If
			// the field is missing or inaccessible, attach fails with a RuntimeException.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}

	}		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.class_main, container, false);
		Bundle bundle = getArguments();
		// getInt returns 0 when "currentItem" is absent, so the pager then opens on the first
		// page.
		currentItem = bundle.getInt("currentItem");
		type = bundle.getString("type");
		user = (User_Teacher.Teacher) bundle.getSerializable("user");
		// Fills the @ViewInject fields from the inflated view. This must happen before initView
		// uses tv_ceshi1..3.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		initView();
		initData();
		setAdapter();
	}
	private void initView() {
		vp = (ViewPager) view.findViewById(R.id.myclass_viewpager);
		tv_ceshi1.setOnClickListener(this);
		tv_ceshi2.setOnClickListener(this);
		tv_ceshi3.setOnClickListener(this);
		// The labels read "live now", "past replays" and "upcoming live", matching pages 0, 1 and
		// 2 from initData.
		tv_ceshi1.setText("正在直播");
		tv_ceshi2.setText("往期回放");
		tv_ceshi3.setText("即将直播");
	}
	private void initData() {
		list = new ArrayList<Fragment>();
		// The list order fixes page indexes: now is 0, ago is 1 and will is 2. onChangeFragment
		// and getselect rely on this order.
		ft_zb_n = new Ft_zhibo_now(user, type);
		ft_zb_a = new Ft_zhibo_ago(user, type);
		ft_zb_w = new Ft_zhibo_will(user, type);
		list.add(ft_zb_n);
		list.add(ft_zb_a);
		list.add(ft_zb_w);
	}
	private void setAdapter() {
		adapter = new ClassFgAdapter(getChildFragmentManager());
		adapter.setList(list);
		adapter.setTitle(titles);
		vp.setAdapter(adapter);
		// The page-change listener is attached only after this call, so the first highlight is
		// applied by calling getselect directly.
		vp.setCurrentItem(currentItem);
		getselect(currentItem);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Re-selects the page that is already current, then restyles the labels for it.
				vp.setCurrentItem(position);
				getselect(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		}); 
	}

	/**
	 * 通过传入一个bundle来创建一个新的Fragemnt实例
	 */
	public static Ft_zhibo getInstance(Bundle nBundle) {
		Ft_zhibo f = new Ft_zhibo();
		f.setArguments(nBundle);
		return f;
	}

	@Override
	public void onClick(View v) {		
		onChangeFragment(v.getId());
	}

	private void onChangeFragment(int id) {
		switch (id) {
		case R.id.tv_ceshi1:
			// Moving the pager can also fire onPageSelected, so getselect may run twice for one
			// click. That only repeats the same styling.
			vp.setCurrentItem(0);
			getselect(0);
			break;
		case R.id.tv_ceshi2:
			vp.setCurrentItem(1);
			getselect(1);
			break;
		case R.id.tv_ceshi3:
			vp.setCurrentItem(2);
			getselect(2);
			break;

		default:
			break;
		}
	}
	/**
	 * The selected label gets its triple-digit drawable (for example tv_class001 for 0) and
	 * lansebg text. The other two get their normal drawable and white text. Values outside 0..2
	 * change nothing.
	 */
	public void getselect(int i){
		switch (i) {
		case 0:
			tv_ceshi1.setBackgroundResource(R.drawable.tv_class001);
			tv_ceshi1.setTextColor(getResources().getColor(R.color.lansebg));
			tv_ceshi2.setBackgroundResource(R.drawable.tv_class02);
			tv_ceshi2.setTextColor(getResources().getColor(R.color.white));
			tv_ceshi3.setBackgroundResource(R.drawable.tv_class03);
			tv_ceshi3.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			tv_ceshi1.setBackgroundResource(R.drawable.tv_class01);
			tv_ceshi1.setTextColor(getResources().getColor(R.color.white));
			tv_ceshi2.setBackgroundResource(R.drawable.tv_class002);
			tv_ceshi2.setTextColor(getResources().getColor(R.color.lansebg));
			tv_ceshi3.setBackgroundResource(R.drawable.tv_class03);
			tv_ceshi3.setTextColor(getResources().getColor(R.color.white));
			break;
		case 2:
			tv_ceshi1.setBackgroundResource(R.drawable.tv_class01);
			tv_ceshi1.setTextColor(getResources().getColor(R.color.white));
			tv_ceshi2.setBackgroundResource(R.drawable.tv_class02);
			tv_ceshi2.setTextColor(getResources().getColor(R.color.white));
			tv_ceshi3.setBackgroundResource(R.drawable.tv_class003);
			tv_ceshi3.setTextColor(getResources().getColor(R.color.lansebg));
			break;
		default:
			break;
		}
	}

}
