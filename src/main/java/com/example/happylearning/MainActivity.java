/*
 * Hosts the app's four-tab main screen. On creation it sizes the tab icons, reads the saved login
 * credentials on a background thread and posts them to a main-thread Handler, which logs in again
 * over HTTP. Only a reply with returnCode 0 calls initRadioGroup, which shows the first tab and
 * attaches the tab listener, so tab switching stays inactive until then; empty credentials, a
 * network error or any other code open LoginActivity and finish this activity. Tab fragments are
 * created lazily, kept in fields and added to main_fram under fixed tags. Switching hides every
 * existing tab and shows or adds one in a single transaction, and onActivityResult maps request
 * and result codes onto a tab and sub-page.
 */
package com.example.happylearning;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.example.happylearning.activity.LoginActivity;
import com.example.happylearning.fragment.mainfrag.Ft_class;
import com.example.happylearning.fragment.mainfrag.Ft_me;
import com.example.happylearning.fragment.mainfrag.Ft_shouye;
import com.example.happylearning.fragment.mainfrag.Ft_zhibo;
import com.example.happylearning.modle.User_Teacher;
import com.example.happylearning.util.CloseActivityClass;
import com.example.happylearning.util.GsonUtil;
import com.example.happylearning.util.OkHttpClientManager;
import com.example.happylearning.util.SharedpreferencesUtil;
import com.example.loglibrary.LogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

public class MainActivity extends FragmentActivity {

	/**
	 * Bound by ViewUtils.inject in onCreate, so these fields are null until that call has run.
	 */
	@ViewInject(R.id.radio1)
	private RadioButton radio1;
	@ViewInject(R.id.radio2)
	private RadioButton radio2;
	@ViewInject(R.id.radio3)
	private RadioButton radio3;
	@ViewInject(R.id.radio4)
	private RadioButton radio4;
	@ViewInject(R.id.radioGroup)
	private RadioGroup radioGroup;
	/**
	 * Tab fragments are created on first use; a null field means that tab was never added, which
	 * getHidden and every switch branch check to choose between add and show.
	 */
	private Ft_shouye f_shouye;
	private Ft_class f_class;
	private Ft_zhibo f_zhibo;
	private Ft_me f_me;
	/**
	 * Set in initView, so initRadioGroup and every tab switch must run after initView.
	 */
	private FragmentManager fm;
	/**
	 * Teacher data from the last successful login reply, passed as the "user" argument to every
	 * tab except Ft_me.
	 */
	private User_Teacher.Teacher user;
	/**
	 * Written by the reader thread in initView and later read on the main thread when fragment
	 * arguments are built.
	 */
	private String type;
	private String username;
	private String password;
	private User_Teacher Tuser;
	/**
	 * Created during construction on the main thread, so handleMessage runs there, and the toasts
	 * and activity starts below happen on the UI thread rather than on the reader thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The thread in initView sends only what 1.
			switch (msg.what) {
			case 1:
				Bundle b = msg.getData();
				// These locals shadow the fields of the same names; the bundle is the source of
				// the values here.
				String type = b.getString("type");
				String username = b.getString("username");
				String password = b.getString("password");
				// All three values must be non-empty; the preference reads default to "", so any
				// missing value falls to the else branch and the login screen.
				if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(type)
						&& !TextUtils.isEmpty(password)) {
					// Each value is URI-encoded so that characters such as & or = cannot split the
					// query, e.g. a password "a&b" is sent as "a%26b".
					String Surl = "http://server.example:9080/leexuewar/Login?" + "type=" + Uri.encode(type)
							+ "&username=" + Uri.encode(username) + "&password=" + Uri.encode(password);
					OkHttpClientManager.getAsyn(Surl,
							new OkHttpClientManager.ResultCallback<String>() {
								@Override
								public void onError(Request request, Exception e) {
									Toast.makeText(getApplicationContext(),
											e.getMessage(), Toast.LENGTH_LONG)
											.show();
									// 连不上时回到登录页，不停在空白页上
									Intent i = new Intent(getApplicationContext(),
											LoginActivity.class);
									// finish() below removes this screen, so only the login screen
									// remains for the user.
									i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(i);
									finish();
								}

								@Override
								public void onResponse(String response) {
									LogUtils.logI(MainActivity.class, response);
									Tuser = GsonUtil.jsonParse(response,
											User_Teacher.class);
									// returnCode 0 is the only success value; any other code is
									// treated as wrong or changed credentials.
									if (Tuser.returnCode == 0) {
										user = Tuser.datas;
										// The tabs are built only here, once user is set, so every
										// fragment receives the logged-in teacher.
										initRadioGroup();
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
		setContentView(R.layout.activity_main);
		// Must run before initView, which uses the injected radio buttons.
		ViewUtils.inject(this);// xUtils
		initView();
		// Registers this activity in the shared list held by CloseActivityClass.
		CloseActivityClass.activityList.add(this);
	}

	private void initView() {
		// 动态添加图标
		Drawable drawable1 = getResources().getDrawable(
				R.drawable.shouye_selector);
		// setCompoundDrawables draws a drawable at its set bounds, so each icon is given fixed
		// 55×55 pixel bounds first.
		drawable1.setBounds(0, 0, 55, 55);
		radio1.setCompoundDrawables(null, drawable1, null, null);
		Drawable drawable2 = getResources().getDrawable(
				R.drawable.class_selector);
		drawable2.setBounds(0, 0, 55, 55);
		radio2.setCompoundDrawables(null, drawable2, null, null);
		Drawable drawable3 = getResources().getDrawable(
				R.drawable.zhibo_selector);
		drawable3.setBounds(0, 0, 55, 55);
		radio3.setCompoundDrawables(null, drawable3, null, null);
		Drawable drawable4 = getResources()
				.getDrawable(R.drawable.me_selector);
		drawable4.setBounds(0, 0, 55, 55);
		radio4.setCompoundDrawables(null, drawable4, null, null);
		fm = getSupportFragmentManager();
		// 在子线程读取保存的登录信息，交给handler自动登录
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The thread fills the fields and also copies the values into the message bundle,
				// which is what the handler reads.
				Message msg = handler.obtainMessage();
				username = SharedpreferencesUtil.getStringSP(
						getApplicationContext(), "login_username", "");
				password = SharedpreferencesUtil.getStringSP(
						getApplicationContext(), "login_password", "");
				type = SharedpreferencesUtil.getStringSP(
						getApplicationContext(), "type", "");
				msg.what = 1;
				Bundle b = new Bundle();
				b.putString("type", type);
				b.putString("username", username);
				b.putString("password", password);
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}).start();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	public void initRadioGroup() {
		// The listener is not attached yet, so check() triggers no switch; the first tab is added
		// directly below.
		radioGroup.check(R.id.radio1);// 默认为第一个
		FragmentTransaction ft = fm.beginTransaction();
		if (f_shouye == null) {
			f_shouye = new Ft_shouye();
			Bundle b = new Bundle();
			b.putSerializable("user", user);
			b.putString("type", type);
			f_shouye.setArguments(b);
			// The "SHOUYE" tag is the key that getFt_shouye looks up.
			ft.add(R.id.main_fram, f_shouye, "SHOUYE");
		} else {
			ft.show(f_shouye);
		}
		ft.commit();
		// 设置radiogroup改变监听
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						FragmentTransaction ft = fm.beginTransaction();
						// Hides every existing tab first, so only the tab shown or added by the
						// case below is visible after commit.
						getHidden(ft);// 隐藏之前显示的fragment
						// 判断点击的哪个按钮
						switch (checkedId) {
						case R.id.radio1:
							if (f_shouye == null) {
								f_shouye = new Ft_shouye();
								Bundle b = new Bundle();
								b.putSerializable("user", user);
								b.putString("type", type);
								f_shouye.setArguments(b);
								ft.add(R.id.main_fram, f_shouye, "SHOUYE");
							} else {
								ft.show(f_shouye);
							}
							break;
						case R.id.radio2:
							if (f_class == null) {
								f_class = new Ft_class();
								Bundle b = new Bundle();
								// Clicking the tab always opens sub-page 0; initRadioGroupToClass
								// can start at another index.
								b.putInt("currentItem", 0);
								b.putSerializable("user", user);
								b.putString("type", type);
								f_class.setArguments(b);
								ft.add(R.id.main_fram, f_class, "CLASS");
							} else {
								ft.show(f_class);
							}
							break;
						case R.id.radio3:
							if (f_zhibo == null) {
								f_zhibo = new Ft_zhibo();
								Bundle b = new Bundle();
								b.putInt("currentItem", 0);
								b.putSerializable("user", user);
								b.putString("type", type);
								f_zhibo.setArguments(b);
								ft.add(R.id.main_fram, f_zhibo, "ZHIBO");
							} else {
								ft.show(f_zhibo);
							}
							break;

						case R.id.radio4:
							// Ft_me receives only the type, not the user.
							if (f_me == null) {
								f_me = new Ft_me();
								Bundle b = new Bundle();
								b.putString("type", type);
								f_me.setArguments(b);
								ft.add(R.id.main_fram, f_me, "WODE");
							} else {
								ft.show(f_me);
							}
							break;
						}
						ft.commit();
					}
				});

	}

	/**
	 * 隐藏方法
	 * 
	 * @param ft
	 */
	protected void getHidden(FragmentTransaction ft) {
		// Null fragments were never added, so they are skipped.
		if (f_shouye != null) {
			ft.hide(f_shouye);
		}
		if (f_class != null) {
			ft.hide(f_class);
		}
		if (f_zhibo != null) {
			ft.hide(f_zhibo);
		}
		if (f_me != null) {
			ft.hide(f_me);
		}
	}

	/**
	 * 功能:按tag返回各个Fragment的界面类，未找到时返回null
	 */
	public Ft_shouye getFt_shouye() {
		// Returns null when no fragment with this tag has been added, for example before login has
		// succeeded.
		Ft_shouye f = (Ft_shouye) getSupportFragmentManager()
				.findFragmentByTag("SHOUYE");
		return f;
	}

	public Ft_class getFt_class() {
		Ft_class f = (Ft_class) getSupportFragmentManager().findFragmentByTag(
				"CLASS");
		return f;
	}

	public Ft_zhibo getFt_zhibo() {
		Ft_zhibo f = (Ft_zhibo) getSupportFragmentManager()
				.findFragmentByTag("ZHIBO");
		return f;
	}

	public Ft_me getFt_me() {
		Ft_me f = (Ft_me) getSupportFragmentManager().findFragmentByTag(
				"WODE");
		return f;
	}

	/**
	 * 改变RadioGroup的选项
	 */
	public void initRadioGroupToShouYe() {
		// If the selection changes and the listener is already attached, check() first runs
		// onCheckedChanged with its own transaction, and the transaction below then hides and
		// shows again.
		radioGroup.check(R.id.radio1);
		FragmentTransaction ft = fm.beginTransaction();
		getHidden(ft);// 隐藏之前显示的fragment
		if (f_shouye == null) {
			f_shouye = new Ft_shouye();
			Bundle b = new Bundle();
			b.putSerializable("user", user);
			b.putString("type", type);
			f_shouye.setArguments(b);
			ft.add(R.id.main_fram, f_shouye, "SHOUYE");
		} else {
			ft.show(f_shouye);
		}
		ft.commit();
	}

	public void initRadioGroupToClass(int currentItem) {
		// Example: with radio1 selected and f_class null, check() makes the listener add a
		// Ft_class with currentItem 0; f_class is then non-null, so it is removed below and
		// replaced with one using the requested index.
		radioGroup.check(R.id.radio2);
		FragmentTransaction ft = fm.beginTransaction();
		getHidden(ft);
		if (f_class != null) {
			ft.remove(f_class);// 换成新页，不留隐藏的旧页
		}
		// A new instance is always made so the requested currentItem takes effect; an existing
		// fragment would keep its earlier arguments.
		f_class = new Ft_class();
		Bundle b = new Bundle();
		b.putInt("currentItem", currentItem);
		b.putSerializable("user", user);
		b.putString("type", type);
		f_class.setArguments(b);
		ft.add(R.id.main_fram, f_class, "CLASS");
		ft.commit();
	}
	public void initRadioGroupToZhiBo(int currentItem) {
		radioGroup.check(R.id.radio3);
		FragmentTransaction ft = fm.beginTransaction();
		getHidden(ft);
		if (f_zhibo != null) {
			ft.remove(f_zhibo);
		}
		f_zhibo = new Ft_zhibo();
		Bundle b = new Bundle();
		b.putInt("currentItem", currentItem);
		b.putSerializable("user", user);
		b.putString("type", type);
		f_zhibo.setArguments(b);
		ft.add(R.id.main_fram, f_zhibo,"ZHIBO");
		ft.commit();
	}

	public void initRadioGroupToMe() {
		radioGroup.check(R.id.radio4);
		FragmentTransaction ft = fm.beginTransaction();
		getHidden(ft);// 隐藏之前显示的fragment
		if (f_me == null) {
			f_me = new Ft_me();
			Bundle b = new Bundle();
			b.putString("type", type);
			f_me.setArguments(b);
			ft.add(R.id.main_fram, f_me, "WODE");
		} else {
			ft.show(f_me);
		}
		ft.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode picks the tab (0 home, 3 me, 1 class, 2 live) and resultCode the sub-page
		// for 1 and 2, e.g. requestCode 2 with resultCode 1 calls initRadioGroupToZhiBo(1);
		// resultCode 0 equals Activity.RESULT_CANCELED, so a screen closed with Back also lands
		// here.
		if (requestCode == 0 && resultCode == 0) {
			radioGroup.check(R.id.radio1);
			FragmentTransaction ft = fm.beginTransaction();
			getHidden(ft);// 隐藏之前显示的fragment
			if (f_shouye == null) {
				f_shouye = new Ft_shouye();
				Bundle b = new Bundle();
				b.putSerializable("user", user);
				b.putString("type", type);
				f_shouye.setArguments(b);
				ft.add(R.id.main_fram, f_shouye, "SHOUYE");
			} else {
				ft.show(f_shouye);
			}
			ft.commit();
		}
		if (requestCode == 3 && resultCode == 0) {
			radioGroup.check(R.id.radio4);
			FragmentTransaction ft = fm.beginTransaction();
			getHidden(ft);// 隐藏之前显示的fragment
			if (f_me == null) {
				f_me = new Ft_me();
				Bundle b = new Bundle();
				b.putString("type", type);
				f_me.setArguments(b);
				ft.add(R.id.main_fram, f_me, "WODE");
			} else {
				ft.show(f_me);
			}
			ft.commit();
		}
		if (requestCode == 1 && resultCode == 0) {
			initRadioGroupToClass(0);
		}
		if (requestCode == 1 && resultCode == 1) {
			initRadioGroupToClass(1);
		}
		if (requestCode == 1 && resultCode == 2) {
			initRadioGroupToClass(2);
		}
		if (requestCode == 2 && resultCode == 0) {
			initRadioGroupToZhiBo(0);
		}
		if (requestCode == 2 && resultCode == 1) {
			initRadioGroupToZhiBo(1);
		}
		if (requestCode == 2 && resultCode == 2) {
			initRadioGroupToZhiBo(2);
		}
	}

	/**
	 * Time in ms of the last Back press that showed the hint; 0 until the first press.
	 */
	private long exitTime = 0;

	// 返回按钮，点击两次退出程序
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long currentTime = System.currentTimeMillis();
			// A first press, or one more than 2000 ms after the last hint, shows the hint and
			// returns without calling super, so the default Back action does not run; e.g. hints
			// at 10000 then a press at 11500 finishes, but a press at 13000 shows the hint again.
			if (currentTime - exitTime == 0
					|| (currentTime - exitTime) > 2000) {
				exitTime = System.currentTimeMillis();
				Toast.makeText(MainActivity.this, "再按一次退出程序", 1000 * 1)
						.show();
				return false;
			} else {
				// After finish(), the key is still passed on to super.
				this.finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
