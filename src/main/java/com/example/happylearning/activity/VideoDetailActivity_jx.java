/*
 * Shows one premium course: a detail fragment in the tab area, a video or picture fragment chosen
 * by a Handler message, and a favourite button. Launch extras supply the course and user, and a
 * check request on start sets the favourite icon. The favourite click listener is attached only
 * once the Handler has handled a message. Replies from both server requests go through getConn and
 * doParse, which share the flag field.
 */
package com.example.happylearning.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.happylearning.MainActivity;
import com.example.happylearning.R;
import com.example.happylearning.fragment.kechenginfo.jinpin.FragmentDuration_jp;
import com.example.happylearning.fragment.video.FragmentPicture;
import com.example.happylearning.fragment.video.FragmentVideoVertical;
import com.example.happylearning.modle.GouWuChe;
import com.example.happylearning.modle.ShouCangState;
import com.example.happylearning.modle.User_Teacher;
import com.example.happylearning.util.GsonUtil;
import com.example.happylearning.util.OkHttpClientManager;
import com.example.happylearning.util.SharedpreferencesUtil;
import com.example.loglibrary.LogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

public class VideoDetailActivity_jx extends FragmentActivity {
	@ViewInject(R.id.iv_shoucang_jx)
	//收藏图标
	private ImageView iv_shoucang_jp;
	@ViewInject(R.id.tv_shoucang_jx)
	//收藏文字
	private TextView tv_shoucang_jx;
	//上一个页面传过来的精品对象
	private GouWuChe.GouWuInfo jingpindata;
	private FragmentManager fm;
	private FragmentTransaction ft;
	private String Surl;
	@ViewInject(R.id.ll_vo_bm_jp)
	private LinearLayout ll_vo_bm_jp;
	//用户
	private User_Teacher.Teacher user;
	private String type;
	//返回按钮
	private ImageView ib_return;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_videodetail_jingxuan);
		// Must run before initView, since the injected views are used by the favourite listener
		// and by doParse.
		ViewUtils.inject(this);
		initView();
		bundleFragment();
	}

	private void initView() {
		// Both user and jingpindata must be present in the Intent, or building the URL below
		// throws.
		jingpindata = (GouWuChe.GouWuInfo) getIntent().getSerializableExtra("jingpindata");
		user = (User_Teacher.Teacher) getIntent().getSerializableExtra("user");
		type = getIntent().getStringExtra("type");

		tv_title = (TextView)findViewById(R.id.tv_title);
		ib_return = (ImageView)findViewById(R.id.ib_return);

		// For example, cId 5, type "a", sid 7 and vId 9 give "?leixing=1&cId=5&type=a&sid=7&vId=9"
		// after the path.
		Surl = "http://app-server.example:9080/leexuewar/GetIsShouCang" + "?leixing=1" + "&cId=" + user.getC_id() + "&type=" + type + "&sid=" + user.getId()
				+ "&vId=" + jingpindata.getId();
		// Asynchronous; signal 1 makes doParse treat the reply as a favourite-state check.
		getConn(Surl, 1);
		tv_title.setText("精品课堂");
		ib_return.setImageDrawable(getResources().getDrawable(R.drawable.return_selector));
		this.retrunBacke();
		// The caller receives result code 1 however this screen is closed.
		setResult(1);
	}

	/**
	 * 设置返回按钮的点击事件
	 */
	private void retrunBacke() {
		ib_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			fm = getSupportFragmentManager();
			// 开启事务
			ft = fm.beginTransaction();
			Bundle data;
			String video;
			/* 消息标记0为视频，1为图片 */
			if (msg.what == 0) {
				data = msg.getData();
				video = data.getString("video");
				String path = "http://www.app-server.example" + video;
				ft.replace(R.id.detail_video_jx, new FragmentVideoVertical(path));
				onclickshoucang();
			} else if (msg.what == 1) {
				data = msg.getData();
				video = data.getString("video");
				String path = "http://www.app-server.example" + video;
				ft.replace(R.id.detail_video_jx, new FragmentPicture(path));
				Toast.makeText(getApplicationContext(), "请在wifi状态下观看或者去更改设置！", Toast.LENGTH_SHORT).show();
				onclickshoucang();
			}
			// 提交事务
			ft.commit();
		};
	};
	/**
	 * True once the course counts as favourited, either from the server check or after a tap has
	 * sent the request.
	 */
	private boolean flag = false;

	public Handler getHandler() {
		return handler;
	}

	/**
	 * May be called once per Handler message; each call replaces the previous listener.
	 */
	void onclickshoucang() {
		ll_vo_bm_jp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!flag) {
					Surl = "http://app-server.example:9080/leexuewar/ShouCangVideo"+"?leixing=1" + "&cId=" + user.getC_id() + "&type=" + type + "&sid=" + user.getId()
							+ "&vId=" + jingpindata.getId();
					getConn(Surl, 2);
					// Set before the reply arrives, so later taps only show the toast and send no
					// second request.
					flag = true;
				} else {
					Toast.makeText(getApplicationContext(), "您已收藏该课程", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Places the detail fragment in the tab container and passes it the same course object under
	 * "jingpindata".
	 */
	private void bundleFragment() {
		// 获取帧管理
		FragmentManager fm = getSupportFragmentManager();
		// 开启事务
		FragmentTransaction fs = fm.beginTransaction();
		// 拿到fragment
		FragmentDuration_jp fragment = new FragmentDuration_jp();
		Bundle bundle = new Bundle();
		bundle.putSerializable("jingpindata", jingpindata);
		fragment.setArguments(bundle);
		fs.replace(R.id.detail_tab_jx, fragment);
		// 提交事务
		fs.commit();
	}

	/**
	 * The si value is handed unchanged to doParse to pick the reply handling.
	 */
	private void getConn(final String url, final int si) {
		OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				Toast.makeText(getApplicationContext(), e.getMessage(), 1000).show();
			}

			@Override
			public void onResponse(String response) {
				LogUtils.logI(MainActivity.class, response);
				// Caches the raw reply in SharedPreferences, keyed by the full request URL.
				SharedpreferencesUtil.setStringSP(getApplicationContext(), url, response);
				doParse(response, si);
			}
		});
	}

	protected void doParse(String response, int sig) {
		switch (sig) {
		case 1:
			ShouCangState scstate = GsonUtil.jsonParse(response, ShouCangState.class);
			// Code 0 means already favourited and -3 means not favourited. Any other code leaves
			// the icon, text and flag unchanged.
			if (scstate.returnCode == 0) {
				iv_shoucang_jp.setImageResource(R.drawable.shoucang_on);
				tv_shoucang_jx.setTextColor(getResources().getColor(R.color.huangsegwc));
				tv_shoucang_jx.setText("已收藏");
				flag = true;
			} else if (scstate.returnCode == -3) {
				iv_shoucang_jp.setImageResource(R.drawable.shoucang_off);
				tv_shoucang_jx.setTextColor(getResources().getColor(R.color.black));
				tv_shoucang_jx.setText("加入收藏");
				flag = false;
			}
			break;
		// The favourite request; flag was already set on tap, so only the visuals change here, and
		// only on code 0.
		case 2:
			ShouCangState state = GsonUtil.jsonParse(response, ShouCangState.class);
			if (state.returnCode == 0) {
				Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
				iv_shoucang_jp.setImageResource(R.drawable.shoucang_on);
				tv_shoucang_jx.setTextColor(getResources().getColor(R.color.huangsegwc));
				tv_shoucang_jx.setText("已收藏");
			}
			break;
		}
	}
}
