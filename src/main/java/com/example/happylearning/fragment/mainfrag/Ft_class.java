/*
 * Builds the course screen: three text tabs above a ViewPager whose three pages are the peiyou,
 * jingpin and weike course fragments, each created with the user and type read from the arguments.
 * onCreateView inflates the layout and reads the arguments. Every onStart then wires the tabs,
 * creates a fresh page list and attaches a new adapter. A tab tap and a page swipe both end in
 * getselect, so the highlighted tab always follows the visible page.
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
import com.example.happylearning.fragment.classfrag.Ft_class_jingpin;
import com.example.happylearning.fragment.classfrag.Ft_class_peiyou;
import com.example.happylearning.fragment.classfrag.Ft_class_weike;
import com.example.happylearning.modle.User_Teacher;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Ft_class extends Fragment implements View.OnClickListener {
	

	private View view;
	@ViewInject(R.id.tv_ceshi1)
	private TextView tv_ceshi1;
	@ViewInject(R.id.tv_ceshi2)
	private TextView tv_ceshi2;
	@ViewInject(R.id.tv_ceshi3)
	private TextView tv_ceshi3;

	/**
	 * Given to the adapter as page titles, one per page in the same order as list.
	 */
	private String titles[] = { "0", "1", "2" };
	private ClassFgAdapter adapter;
	private ViewPager vp;
	private Ft_class_peiyou ft_py;
	private Ft_class_jingpin ft_jp;
	private Ft_class_weike ft_weike;
	/**
	 * Index of the page to open first, read from the "currentItem" argument; getselect styles a
	 * tab only for 0, 1 or 2.
	 */
	private int currentItem;
	private User_Teacher.Teacher user;
	private List<Fragment> list;
	private String type;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Clears the superclass's private child fragment manager, so a later
		// getChildFragmentManager() call creates a new one for this attachment; if the field is
		// missing or inaccessible, attaching fails with a RuntimeException.
		try {
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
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

	        ViewUtils.inject(this, view);// xutils injectview
   		 // Arguments must have been set before this runs; getInt gives 0 when "currentItem" is
   		 // absent, which opens the first page.
   		 Bundle bundle = getArguments();
		 currentItem=bundle.getInt("currentItem");
		 type = bundle.getString("type");
		 user = (User_Teacher.Teacher) bundle.getSerializable("user");
	        return view;
	    }
	 
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	

	@Override
	public void onStart() {
		super.onStart();
		// Order matters: initView sets vp and the tab listeners, initData fills list, and
		// setAdapter needs both; because this runs on every onStart, pages and adapter are rebuilt
		// each time the fragment starts.
		initView();
		initData();
		setAdapter();
	}

	// 初始化其他控件
	private void initView() {
		vp = (ViewPager) view.findViewById(R.id.myclass_viewpager);
		tv_ceshi1.setOnClickListener(this);
		tv_ceshi2.setOnClickListener(this);
		tv_ceshi3.setOnClickListener(this);
		tv_ceshi1.setText("培优课堂");
		tv_ceshi2.setText("精品课堂");
		tv_ceshi3.setText("微课");
	}

	// 初始化数据初始化fagment的list;
	private void initData() {
		// A new list is built on each call, so the previous page fragments are dropped rather than
		// added to twice.
		list = new ArrayList<Fragment>();
		list.clear();
		ft_py= new Ft_class_peiyou(user, type);
		ft_jp=new  Ft_class_jingpin(user, type);
		ft_weike=new Ft_class_weike(user, type);
		// Insertion order fixes the page indices: 0 is tv_ceshi1's page, 1 is tv_ceshi2's, 2 is
		// tv_ceshi3's, matching onChangeFragment and getselect.
		list.add(ft_py);
		list.add(ft_jp);
		list.add(ft_weike);
	}

	@Override
	public void onClick(View v) {
		onChangeFragment(v.getId());
	}

	/**
	 * Maps a tab's view id to its page index and restyles the tabs; ids of other views are
	 * ignored.
	 */
	private void onChangeFragment(int id) {
		switch (id) {
		case R.id.tv_ceshi1:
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
	 * 设置适配器
	 */

	private void setAdapter() {
		// The pages live inside this fragment, so they are managed by the child fragment manager
		// rather than the activity's.
		adapter = new ClassFgAdapter(getChildFragmentManager());
		adapter.setList(list);
		adapter.setTitle(titles);
		vp.setAdapter(adapter);
		// The adapter must be attached before the start page is chosen; getselect then styles the
		// tabs for that page. For example, currentItem 1 shows the jingpin page with tab two
		// highlighted.
		vp.setCurrentItem(currentItem);
		getselect(currentItem);
		// 设置滑动监听
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            //当滑动状态改变时调用, state滑动状态
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			//当前页面被滑动时调用，position表示第几个页面，positionOffset表示滑动距离屏幕的百分比，positionOffsetPixels表示实际滑动的像素
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			//当新的页面被选中时调用,position表示跳转到第几页
			@Override
			public void onPageSelected(int position) {
				// Fires for swipes and for setCurrentItem calls, keeping the tab styling in step
				// with whichever page is now shown.
				vp.setCurrentItem(position);
				getselect(position);
			}
		});
	}

	/**
	 * Gives the selected tab its "00x" background and lansebg text color, and the other two their
	 * plain background and white text. For example, index 2 gives tv_ceshi3 tv_class003 and
	 * lansebg. Any other index leaves every tab unchanged.
	 */
	public void getselect(int index) {
		switch (index) {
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
