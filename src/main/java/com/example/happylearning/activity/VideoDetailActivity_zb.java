/*
 * Shows the detail screen for one live-class item: its title, grade, subject, teacher and price,
 * plus favorite, add-to-cart and buy controls. initView reads the item, user, type and result code
 * from the Intent, queries the favorite status, and posts message 1 to the handler. The handler
 * shows the cover picture and attaches the button listeners. Each onResume asks the server whether
 * an order exists; when it does, and the network settings read at creation allow it, the screen
 * opens ZhiBoWebView and finishes. Server replies flow through getConn into doParse, where sig 4
 * can start a second request that is read as sig 5.
 */
package com.example.happylearning.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.happylearning.MainActivity;
import com.example.happylearning.R;
import com.example.happylearning.fragment.kechenginfo.zhibo.FragmentDuration_zb;
import com.example.happylearning.fragment.video.FragmentPicture;
import com.example.happylearning.modle.DingDan;
import com.example.happylearning.modle.GouMaiParam;
import com.example.happylearning.modle.GouWuChe.GouWuInfo;
import com.example.happylearning.modle.ShouCangState;
import com.example.happylearning.modle.User_Teacher.Teacher;
import com.example.happylearning.util.GsonUtil;
import com.example.happylearning.util.HttpUtil;
import com.example.happylearning.util.HttpUtil.DoParse;
import com.example.happylearning.util.NetWorks;
import com.example.happylearning.util.OkHttpClientManager;
import com.example.happylearning.util.SharedpreferencesUtil;
import com.example.loglibrary.LogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

public class VideoDetailActivity_zb extends FragmentActivity {

	@ViewInject(R.id.ib_return)
	private ImageView ib_return;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_classname)
	private TextView tv_classname;
	@ViewInject(R.id.tv_vo_nj)
	private TextView tv_vo_nj;
	@ViewInject(R.id.tv_vo_km)
	private TextView tv_vo_km;
	@ViewInject(R.id.tv_vo_zjls)
	private TextView tv_vo_zjls;
	private FragmentManager fm;
	private FragmentTransaction ft;
	private String Surl;
	@ViewInject(R.id.ll_vo_bm)
	private LinearLayout ll_vo_bm;
	@ViewInject(R.id.iv_shoucang)
	private ImageView iv_shoucang;
	@ViewInject(R.id.tv_shoucang)
	private TextView tv_shoucang;
	@ViewInject(R.id.tv_vo_price)
	private TextView tv_vo_price;

	private GouWuInfo zhibodata;
	private Teacher user;
	private String type;
	@ViewInject(R.id.ib_vo_gc1)
	private TextView ib_vo_gc1;
	@ViewInject(R.id.ib_vo_gc2)
	private TextView ib_vo_gc2;
	/**
	 * Rebuilt on every buy tap, so each purchase screen receives the price and title current at
	 * that moment.
	 */
	private GouMaiParam gmParam;
	private int code;
	private boolean isCheck;
	/**
	 * wifiFlag, netFlag and isCheck are read once in initView, so onResume judges the network as
	 * it was when the screen was created.
	 */
	private boolean wifiFlag;
	private boolean netFlag;

	/**
	 * Only what 1 does anything; any other value commits an empty transaction. type must be
	 * non-null, because equals is called on it. Type "1" hides the buy and cart buttons, "2" shows
	 * them, and any other value leaves them as initView set them.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
				fm = getSupportFragmentManager();
				ft = fm.beginTransaction();
				if (msg.what == 1) {
					String path = "http://www.study.example" + zhibodata.getPic();
					FragmentPicture fragmentPicture = new FragmentPicture(path);
					ft.replace(R.id.detail_video, fragmentPicture);
					if (type.equals("1")) {
						ib_vo_gc1.setVisibility(View.GONE);
						ib_vo_gc2.setVisibility(View.GONE);
					} else if (type.equals("2")) {
						ib_vo_gc1.setVisibility(View.VISIBLE);
						ib_vo_gc2.setVisibility(View.VISIBLE);
					}

					// The three listeners are attached only here, so the buttons stay inert until
					// the message posted from initView is handled on the main looper after
					// onCreate returns.
					onclickshoucang();/* 收藏 */
					onclickGWC();/* 加入购物车 */
					onclickGM();/* 购买按钮 */
				}
			ft.commit();
		};
	};
	private boolean flag = false;// 是否收藏

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_videodetail_peiyou);
		ViewUtils.inject(this);
		initView();/* 初始化 */
		bundleFragment();
	};

	private void initView() {
		zhibodata = (GouWuInfo) getIntent().getSerializableExtra("zhibodata");
		user = (Teacher) getIntent().getSerializableExtra("user");
		type = getIntent().getStringExtra("type");
		// Defaults to 0 when the extra is absent; it becomes the result code further down.
		code = getIntent().getIntExtra("code", 0);
		isCheck = SharedpreferencesUtil.getBooleanSP(getApplicationContext(), "isCheck", false);// 是否仅在WiFi网络下观看视频
		wifiFlag = NetWorks.isWifiConnected(getApplicationContext());// WiFi网络
		netFlag = NetWorks.isNetworkConnected(getApplicationContext());// 任意网络(WiFi或移动网络)
		tv_title.setText("直播课堂");
		tv_classname.setText(zhibodata.getTitle());
		tv_vo_nj.setText(zhibodata.getCidname());
		tv_vo_km.setText(zhibodata.getBidname());
		tv_vo_zjls.setText(zhibodata.getTeacher());
		tv_vo_price.setText(String.valueOf(zhibodata.getPrice()));
		if (type.equals("1")) {
			ib_vo_gc1.setVisibility(View.GONE);
			ib_vo_gc2.setVisibility(View.GONE);
		}
		// This favorite check uses leixing=4, while the order check in onResume uses leixing=2.
		Surl = "http://study.example:9080/leexuewar/GetIsShouCang?leixing=4&cId=" + user.getC_id()
				+ "&type=" + type + "&sid=" + user.getId() + "&vId=" + zhibodata.getId();
		getConn(Surl, 1);
		Message msg = handler.obtainMessage(1);
		handler.sendMessage(msg);

		ib_return.setImageDrawable(getResources().getDrawable(R.drawable.return_selector));
		retrunBacke();
		// Codes 0, 1 and 2 are passed back as the result; any other code leaves the activity's
		// default result.
		if (code == 0) {
			setResult(0);
		}
		if (code == 1) {
			setResult(1);
		}
		if (code == 2) {
			setResult(2);
		}
	}

	private void retrunBacke() {
		ib_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	// 进入直播界面
	protected void onResume() {
		super.onResume();
		Surl = "http://study.example:9080/leexuewar/Isdingdan?" + "leixing=2&cId="
				+ user.getC_id() + "&vid=" + zhibodata.getId() + "&sid=" + user.getId();
		HttpUtil.getConn(getApplicationContext(), Surl, 1, new DoParse() {
			
			@Override
			public void doParse(String response, int sig) {
				DingDan dingdan = GsonUtil.jsonParse(response, DingDan.class);
				// Any returnCode other than 0 leaves the screen as it is without a message.
				if (dingdan.returnCode == 0) {
					if (isCheck) { 
						if (wifiFlag) {
							Intent intent = new Intent(VideoDetailActivity_zb.this,
									ZhiBoWebView.class);
							intent.putExtra("path", zhibodata.getVideo());
							startActivityForResult(intent, 2);
							finish();
						} else {
							Toast.makeText(getApplicationContext(), "请在wifi状态下观看或者去更改设置！", 0).show();
						}
					} else {
						if (netFlag) {
							Intent intent = new Intent(VideoDetailActivity_zb.this,
									ZhiBoWebView.class);
							intent.putExtra("path", zhibodata.getVideo());
							startActivityForResult(intent, 2);
							finish();
							if (!wifiFlag) {
								Toast.makeText(getApplicationContext(),
										"当前网络是移动网络，请注意流量 ......", 0).show();
							}
						} else {
							Toast.makeText(getApplicationContext(), "请检查网络 ......", 0)
									.show();
						}
					}
				}
			}
		});
	}

	/**
	 * Passes 1 as the first GouMaiParam argument, followed by the ids, price, title, grade and
	 * subject, to PayActivity through the "gmParam" extra.
	 */
	protected void onclickGM() {
		ib_vo_gc1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gmParam = new GouMaiParam(1, user.getC_id(), user.getId(), zhibodata.getId(),
						zhibodata.getPrice(), zhibodata.getTitle(), zhibodata.getCidname(),
						zhibodata.getBidname());
				Intent intent = new Intent(VideoDetailActivity_zb.this, PayActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("gmParam", gmParam);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
	}

	/**
	 * Sends the add-to-cart request with sig 4; its reply may trigger a second request in doParse.
	 */
	protected void onclickGWC() {
		ib_vo_gc2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Surl = "http://study.example:9080/leexuewar/SetGwcServlet?leixing=2&cId="
						+ user.getC_id() + "&sid=" + user.getId() + "&vId="
						+ zhibodata.getId() + "&price=" + zhibodata.getPrice();
				getConn(Surl, 4);
			}
		});
	}

	/**
	 * Same rule as the status check: flag becomes true as soon as the request is sent, so repeat
	 * taps only show the already-favorited toast.
	 */
	void onclickshoucang() {
		ll_vo_bm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!flag) {
					Surl = "http://study.example:9080/leexuewar/ShouCangVideo?" + "leixing=4&cId="
							+ user.getC_id() + "&type=" + type + "&sid=" + user.getId() + "&vId="
							+ zhibodata.getId();
					getConn(Surl, 2);
					flag = true;
				} else {
					Toast.makeText(getApplicationContext(), "您已收藏该课程", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void bundleFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fs = fm.beginTransaction();
		FragmentDuration_zb fragmentDuration = new FragmentDuration_zb();
		Bundle bundle = new Bundle();
		bundle.putSerializable("user", user);
		bundle.putSerializable("zhibodata", zhibodata);
		bundle.putString("type", type);
		fragmentDuration.setArguments(bundle);
		fs.replace(R.id.detail_tab, fragmentDuration);
		fs.commit();
	}

	/**
	 * Caches each raw reply in shared preferences under its URL and then dispatches it by sig.
	 */
	private void getConn(final String path, final int sig) {
		OkHttpClientManager.getAsyn(path, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				Toast.makeText(getApplicationContext(), e.getMessage(), 1000).show();
			}

			@Override
			public void onResponse(String response) {
				LogUtils.logI(MainActivity.class, response);
				SharedpreferencesUtil.setStringSP(getApplicationContext(), path, response);
				doParse(response, sig);
			}
		});
	}

	/**
	 * sig 1 reads the favorite status (0 favorited, -3 not), and sig 2 confirms a favorite tap.
	 * sig 3 and 4 share one branch for cart replies, and sig 5 confirms the follow-up request.
	 * Codes that no branch tests are ignored without a message.
	 */
	protected void doParse(String response, int sig) {
		switch (sig) {
		case 1: {
			ShouCangState scstate = GsonUtil.jsonParse(response, ShouCangState.class);
			if (scstate.returnCode == 0) {
				iv_shoucang.setImageResource(R.drawable.shoucang_on);
				tv_shoucang.setText("已收藏");
				tv_shoucang.setTextColor(getResources().getColor(R.color.huangsegwc));
				flag = true;
			} else if (scstate.returnCode == -3) {
				iv_shoucang.setImageResource(R.drawable.shoucang_off);
				tv_shoucang.setText("加入收藏");
				tv_shoucang.setTextColor(getResources().getColor(R.color.black));
				flag = false;
			}
			break;
		}
		case 2: {
			ShouCangState state = GsonUtil.jsonParse(response, ShouCangState.class);
			if (state.returnCode == 0) {
				Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
				iv_shoucang.setImageResource(R.drawable.shoucang_on);
				tv_shoucang.setText("已收藏");
				tv_shoucang.setTextColor(getResources().getColor(R.color.huangsegwc));
				
			}
			break;
		}
		case 4:
		case 3: {
			ShouCangState stateGWC = GsonUtil.jsonParse(response, ShouCangState.class);
			// -4 means the item is already in the cart, so no further request is sent.
			if (stateGWC.returnCode == -4) {
				Toast.makeText(getApplicationContext(), "您已在购物车中添加本节课程，请前往购物车查看和购买。",
						Toast.LENGTH_SHORT).show();
			} else if (stateGWC.returnCode == 0) {
				// A cart returnCode of 0 leads to a ShouCangVideo request with leixing=1 and the
				// price. Its reply, read as sig 5, shows the added-to-cart toast when it is 0, so
				// one cart tap can produce two requests.
				Surl = "http://study.example:9080/leexuewar/ShouCangVideo?" + "leixing=1&cId="
						+ user.getC_id() + "&sid=" + user.getId() + "&vId=" + zhibodata.getId()
						+ "&price=" + zhibodata.getPrice();
				getConn(Surl, 5);
			}
			break;
		}
		case 5: {
			ShouCangState staGWC = GsonUtil.jsonParse(response, ShouCangState.class);
			if (staGWC.returnCode == 0) {
				Toast.makeText(getApplicationContext(), "添加成功，请前往购物车查看和购买。", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		}
	}


}
