/*
 * Splash screen that waits three seconds, then reads the saved credentials on the timer thread and
 * posts them to a main-thread Handler, which logs in again over HTTP. A reply with returnCode 0
 * opens MainActivity, which logs in again from the same preferences; empty credentials, a network
 * error or any other code open LoginActivity. Every branch of the handler finishes this activity.
 * It also holds views for a top-news banner and a helper that builds that banner's indicator dots.
 */
package com.example.happylearning;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.happylearning.activity.LoginActivity;
import com.example.happylearning.modle.User_Teacher;
import com.example.happylearning.util.CommonUtil;
import com.example.happylearning.util.GsonUtil;
import com.example.happylearning.util.OkHttpClientManager;
import com.example.happylearning.util.SharedpreferencesUtil;
import com.example.loglibrary.LogUtils;
import com.lidroid.xutils.ViewUtils;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends Activity {

	/** 投放头条新闻图片的LinearLayout */
	private LinearLayout LL_toutiaonewsviewpager;
	/** 小圆点的LinearLayout */
	private LinearLayout LL_yuandian;
	/** 头条新闻的标题 */
	private TextView tv_toutiao_biaoti;
	/** 头条新闻小圆点集合 */
	private List<View> topnewsimageyuandian;
	/** 图片地址集合 */
	private List<String> imageurllist = new ArrayList<String>();
	boolean flag = false;
	private String type;
	private String username;
	private String password;
	private User_Teacher.Teacher user;
	private User_Teacher Tuser;
	/**
	 * Created on the main thread, so the login result is handled on the UI thread rather than on
	 * the timer thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bundle b = msg.getData();
				String type = b.getString("type");
				String username = b.getString("username");
				String password = b.getString("password");
				// All three values must be non-empty; preference reads default to "", so a missing
				// value goes straight to the login screen.
				if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(type)
						&& !TextUtils.isEmpty(password)) {
					String Surl = "http://server.example:9080/leexuewar/Login?" + "type=" + Uri.encode(type)
							+ "&username=" + Uri.encode(username) + "&password=" + Uri.encode(password);
					OkHttpClientManager.getAsyn(Surl,
							new OkHttpClientManager.ResultCallback<String>() {
								@Override
								public void onError(Request request, Exception e) {
									Toast.makeText(getApplicationContext(),
											e.getMessage(), Toast.LENGTH_LONG)
											.show();
									// 连不上时回到登录页，不停在启动页上
									Intent i = new Intent(getApplicationContext(),
											LoginActivity.class);
									i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(i);
									finish();
								}

								@Override
								public void onResponse(String response) {
									LogUtils.logI(MainActivity.class, response);
									Tuser = GsonUtil.jsonParse(response,
											User_Teacher.class);
									// On success, MainActivity is opened, and it reads the same
									// preferences and repeats the login itself.
									if (Tuser.returnCode == 0) {
										Intent i = new Intent(
												getApplicationContext(),
												MainActivity.class);
										i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(i);
										finish();
									} else {
										Toast.makeText(
												getApplicationContext(),
												"登录信息有误，或者密码已经更改，请重新登录",
												Toast.LENGTH_LONG).show();
										Intent i = new Intent(
												getApplicationContext(),
												LoginActivity.class);
										i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(i);
										finish();
									}
								}
							});
				} else {
					Intent i = new Intent(getApplicationContext(),
							LoginActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					finish();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		// 注入所有控件
		ViewUtils.inject(this);
		init();
	}

	public void init() {
		// These views are looked up directly with findViewById.
		LL_toutiaonewsviewpager = (LinearLayout) findViewById(R.id.LL_w_toutiaonewsviewpager);
		LL_yuandian = (LinearLayout) findViewById(R.id.LL_w_yuandian);
		tv_toutiao_biaoti = (TextView) findViewById(R.id.tv_w_toutiao_biaoti);

		// 3秒后读取保存的登录信息，交给handler自动登录
		Timer t = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				username = SharedpreferencesUtil.getStringSP(
						getApplicationContext(), "login_username", "");
				password = SharedpreferencesUtil.getStringSP(
						getApplicationContext(), "login_password", "");
				type = SharedpreferencesUtil.getStringSP(
						getApplicationContext(), "type", "");
				Message msg = handler.obtainMessage();
				msg.what = 1;
				Bundle b = new Bundle();
				b.putString("type", type);
				b.putString("username", username);
				b.putString("password", password);
				msg.setData(b);
				handler.sendMessage(msg);
			}
		};
		// Delay is in milliseconds, so the login check starts about 3 seconds after init.
		t.schedule(task, 3000);

	}

	@SuppressWarnings("deprecation")
	private void initViewTouTiao() {
	}

	/** 初始化轮播图下边的所有小圆点 */
	private void initYuandian(int size) {
		// A new list and removeAllViews make a repeated call replace the dots rather than add to
		// them; a size of 0 leaves an empty container.
		topnewsimageyuandian = new ArrayList<View>();
		LL_yuandian.removeAllViews();
		for (int i = 0; i < size; i++) {
			// Each dot is 8 dp converted to pixels by CommonUtil.dip2px, while the 20 side margins
			// are raw pixels.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					CommonUtil.dip2px(getApplicationContext(), 8), CommonUtil.dip2px(getApplicationContext(), 8));
			View v = new View(getApplicationContext());
			layoutParams.setMargins(20, 0, 20, 0);
			v.setLayoutParams(layoutParams);
			// Only index 0 gets the focus drawable, e.g. a size of 4 gives one focused dot
			// followed by three normal ones.
			if (i == 0) {
				v.setBackgroundResource(R.drawable.dot_focus);
			} else {
				v.setBackgroundResource(R.drawable.dot_normal);
			}
			LL_yuandian.addView(v);
			topnewsimageyuandian.add(v);
		}
	}

}
