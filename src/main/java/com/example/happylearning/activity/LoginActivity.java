/*
 * Login screen hosting two pages, teacher login then student login, in a ViewPager with a tab
 * indicator. onCreate looks up the views, builds the page list, attaches an adapter carrying the
 * tab titles, and registers a page-change listener through the indicator. The screen opens on the
 * student page. The back key needs two presses to exit: the first shows a toast, and a second
 * press within two seconds clears stored preferences and closes the app through
 * CloseActivityClass.
 */
package com.example.happylearning.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.example.happylearning.R;
import com.example.happylearning.adapter.MyViewPagerAdapter;
import com.example.happylearning.base.BasePager;
import com.example.happylearning.loginpage.LoginPager_student;
import com.example.happylearning.loginpage.LoginPager_teacher;
import com.example.happylearning.util.CloseActivityClass;
import com.example.happylearning.util.SharedpreferencesUtil;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe 程序登录界面
 */
public class LoginActivity extends Activity {
	private ViewPager vp;
	/**
	 * Tab titles are matched by index to the pages in list: 0 is teacher and 1 is student.
	 */
	private String[] title = new String[] { "教师登录", "学生登录" };
	private TabPageIndicator indicator;
	private MyViewPagerAdapter adapter;
	private List<BasePager> list = new ArrayList<BasePager>();
	/**
	 * Time of the last back press that showed the toast; 0 means no such press yet.
	 */
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login_main);
		initView();
		getData();
		setAdatper();
		setIndicator();
	}

	private void initView() {
		vp = (ViewPager) findViewById(R.id.my_viewpager);
		indicator = (TabPageIndicator) findViewById(R.id.my_indicator);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * 以集合形式装载
	 */
	private void getData() {
		// Clearing first keeps repeated calls from adding the two pages twice.
		list.clear();
		list.add(new LoginPager_teacher(getApplicationContext()));
		list.add(new LoginPager_student(getApplicationContext()));
	}

	/**
	 * 设置ViewPager的适配器
	 */
	private void setAdatper() {
		adapter = new MyViewPagerAdapter(list);
		adapter.setTitle(title);
		vp.setAdapter(adapter);
		// Item 1 is the student login page; the indicator is given the same start position so the
		// tab and the page agree.
		vp.setCurrentItem(1);
		indicator.setViewPager(vp, 1);
	}

	/**
	 * 设置ViewPager的页面切换监听
	 */
	private void setIndicator() {
		// onPageSelected only re-selects the page already chosen; the other two callbacks do
		// nothing.
		indicator.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				vp.setCurrentItem(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long currentTime = System.currentTimeMillis();
			// A new two-second window starts when the gap is over 2000 ms, which includes the
			// first press measured against exitTime 0. For example, a press at time T shows the
			// toast, a press at T+1500 exits, and a press at T+2500 shows the toast again.
			if ((currentTime - exitTime) == 0
					|| (currentTime - exitTime) > 2000) {
				exitTime = System.currentTimeMillis();
				Toast.makeText(LoginActivity.this, "再按一次退出程序", 1000).show();
				// Returning false without calling super keeps the activity open on the first
				// press.
				return false;
			} else {
				// Stored preferences are cleared before the app is closed, and the press then
				// falls through to super.onKeyDown.
				SharedpreferencesUtil.clearData(getApplicationContext());
				CloseActivityClass.exitClient(LoginActivity.this);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
