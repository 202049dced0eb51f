/*
 * Shows a detail screen for one tutoring course item passed in through the Intent, fills its text
 * fields and embeds a tab fragment built from the same extras. A Handler, returned by getHandler,
 * receives messages whose what value picks a video player or a picture for the media area, sets
 * the visibility of the two purchase buttons and wires the favourite, cart and buy click
 * listeners. Every network call goes through getConn, which stores each response in shared
 * preferences under its URL and passes it to doParse. doParse switches on a request code to update
 * the favourite state or to chain a second cart request. The flag field is shared between the
 * favourite lookup at start-up and the favourite click listener.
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
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.happylearning.MainActivity;
import com.example.happylearning.R;
import com.example.happylearning.fragment.kechenginfo.peiyou.FragmentDuration_py;
import com.example.happylearning.fragment.video.FragmentPicture;
import com.example.happylearning.fragment.video.FragmentVideoVertical;
import com.example.happylearning.modle.GouMaiParam;
import com.example.happylearning.modle.GouWuChe;
import com.example.happylearning.modle.ShouCangState;
import com.example.happylearning.util.GsonUtil;
import com.example.happylearning.util.OkHttpClientManager;
import com.example.happylearning.util.SharedpreferencesUtil;
import com.example.loglibrary.LogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

public class VideoDetailActivity_py extends FragmentActivity {
	
	
	@ViewInject(R.id.ib_vo_gc2)
	private TextView ib_vo_gc2;

	/**
	 * Reassigned on every handler message, so each message builds and commits its own transaction.
	 */
	private FragmentManager fm;
	private FragmentTransaction ft;
	private String cid;
	private String type;
	/**
	 * Shared URL field that each request builder overwrites; getConn captures the value as a final
	 * parameter when called, so a later overwrite does not change a request already sent.
	 */
	private String Surl;
	/**
	 * Falls back to 0 when the Intent has no "userid" extra.
	 */
	private int userid;
	private GouMaiParam gmParam;

	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_shoucang)
	private TextView tv_shoucang;
	@ViewInject(R.id.ib_return)
	private ImageView ib_return;
	@ViewInject(R.id.iv_shoucang)
	private ImageView iv_shoucang;

	@ViewInject(R.id.tv_classname)
	private TextView tv_classname;

	@ViewInject(R.id.tv_vo_nj)
	private TextView tv_vo_nj;
	@ViewInject(R.id.tv_vo_km)
	private TextView tv_vo_km;
	@ViewInject(R.id.tv_vo_zjls)
	private TextView tv_vo_zjls;
	@ViewInject(R.id.tv_vo_price)
	private TextView tv_vo_price;

	@ViewInject(R.id.ib_vo_gc1)
	private TextView ib_vo_gc1;
	@ViewInject(R.id.ll_vo_bm)
	private LinearLayout ll_vo_bm;

	/**
	 * Required extra: initView dereferences it at once, so a missing "peiyoudata" would throw a
	 * NullPointerException.
	 */
	private GouWuChe.GouWuInfo peiyoudata;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The transaction is committed at the end whatever the what value is, so an
			// unrecognised value commits an empty transaction.
			fm = getSupportFragmentManager();
			ft = fm.beginTransaction();
			// Plays the video of the first entry in getPew(); an empty list would throw
			// IndexOutOfBoundsException. Both purchase buttons are hidden and only the favourite
			// listener is wired.
			if (msg.what == 0) {

				Bundle bdr = msg.getData();
				GouWuChe.GouWuInfo pd = (GouWuChe.GouWuInfo) bdr.getSerializable("pd");

				String path = "http://www.course-host.example"
						+ pd.getPew().get(0).getVideo();
				ft.replace(R.id.detail_video, new FragmentVideoVertical(path));

				ib_vo_gc1.setVisibility(View.GONE);
				ib_vo_gc2.setVisibility(View.GONE);

				onclickshoucang();

			}
			// Cases 1 and 3 do the same work: show the cover picture, set the buy buttons by type,
			// wire all three listeners and ask the user to buy before watching.
			if (msg.what == 1) {
				Bundle bdr = msg.getData();
				GouWuChe.GouWuInfo pd = (GouWuChe.GouWuInfo) bdr.getSerializable("pd");
				String path =  "http://www.course-host.example"+pd.getPic();
				ft.replace(R.id.detail_video, new FragmentPicture(path));

				
				// Type "1" hides both buttons and "2" shows them; any other value leaves their
				// visibility unchanged, and a null type would throw here.
				if(type.equals("1")){
					ib_vo_gc1.setVisibility(View.GONE);
					ib_vo_gc2.setVisibility(View.GONE);
				} else if (type.equals("2")) {
					ib_vo_gc1.setVisibility(View.VISIBLE);
					ib_vo_gc2.setVisibility(View.VISIBLE);
				} 

				onclickshoucang();
				
				onclickGWC();
				onclickGM();
				
				Toast.makeText(getApplicationContext(), "请购买后再点击观看", Toast.LENGTH_SHORT).show();
				
			}
			// Like case 0, but the video path comes from the item itself rather than from its
			// first getPew() entry.
			if (msg.what == 2) {
				Bundle bdr = msg.getData();
				GouWuChe.GouWuInfo pd = (GouWuChe.GouWuInfo) bdr.getSerializable("pd");
				String path = "http://www.course-host.example" + pd.getVideo();

				ft.replace(R.id.detail_video, new FragmentVideoVertical(path));

				ib_vo_gc1.setVisibility(View.GONE);
				ib_vo_gc2.setVisibility(View.GONE);

				onclickshoucang();
			}
			if (msg.what == 3) {
				Bundle bdr = msg.getData();
				GouWuChe.GouWuInfo pd = (GouWuChe.GouWuInfo) bdr.getSerializable("pd");
				String path = "http://www.course-host.example" + pd.getPic();
				ft.replace(R.id.detail_video, new FragmentPicture(path));

				if(type.equals("1")){
					ib_vo_gc1.setVisibility(View.GONE);
					ib_vo_gc2.setVisibility(View.GONE);
				} else if (type.equals("2")) {
					ib_vo_gc1.setVisibility(View.VISIBLE);
					ib_vo_gc2.setVisibility(View.VISIBLE);
				} 

				onclickshoucang();
				
				onclickGWC();
				onclickGM();
				
				Toast.makeText(getApplicationContext(), "请购买后再点击观看", Toast.LENGTH_SHORT).show();

			}
			// Cases 4 and 5 show the picture plus a toast asking the user to watch on wifi or
			// change the setting.
			if (msg.what == 4) {
				Bundle bdr = msg.getData();
				GouWuChe.GouWuInfo pd = (GouWuChe.GouWuInfo) bdr.getSerializable("pd");
				String path = "http://www.course-host.example" + pd.getPic();

				ft.replace(R.id.detail_video, new FragmentPicture(path));

				if(type.equals("1")){
					ib_vo_gc1.setVisibility(View.GONE);
					ib_vo_gc2.setVisibility(View.GONE);
				} else if (type.equals("2")) {
					ib_vo_gc1.setVisibility(View.VISIBLE);
					ib_vo_gc2.setVisibility(View.VISIBLE);
				} 
				
				Toast.makeText(getApplicationContext(), "请在wifi状态下观看或者去更改设置！",
						Toast.LENGTH_SHORT).show();

				onclickshoucang();
				
				onclickGWC();
				onclickGM();
				
			}
			if (msg.what == 5) {
				Bundle bdr = msg.getData();
				GouWuChe.GouWuInfo pd = (GouWuChe.GouWuInfo) bdr.getSerializable("pd");
				String path = "http://www.course-host.example" + pd.getPic();

				ft.replace(R.id.detail_video, new FragmentPicture(path));

				
				if(type.equals("1")){
					ib_vo_gc1.setVisibility(View.GONE);
					ib_vo_gc2.setVisibility(View.GONE);
				} else if (type.equals("2")) {
					ib_vo_gc1.setVisibility(View.VISIBLE);
					ib_vo_gc2.setVisibility(View.VISIBLE);
				} 
				
				
				Toast.makeText(getApplicationContext(), "请在wifi状态下观看或者去更改设置！",
						Toast.LENGTH_SHORT).show();
				
				
				onclickshoucang();
				
				onclickGWC();
				onclickGM();
				
			}
			ft.commit();
		}
	};
	/**
	 * True once the item counts as favourited; set from the start-up lookup (request code 1) and
	 * by the favourite click listener.
	 */
	private boolean flag = false;

	/**
	 * Injection has to run before initView, which writes to injected views, and initView before
	 * bundleFragment, which reads the fields initView fills.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_videodetail_peiyou);
		ViewUtils.inject(this);
		
		initView();
		bundleFragment();

	}

	private void initView() {
		
		peiyoudata = (GouWuChe.GouWuInfo) getIntent().getSerializableExtra("peiyoudata");
		
		userid = getIntent().getIntExtra("userid", 0);
		cid = getIntent().getStringExtra("cid");
		type = getIntent().getStringExtra("type");
		
		tv_title.setText("培优课堂");
		
		tv_classname.setText(peiyoudata.getTitle());
		tv_vo_nj.setText(peiyoudata.getCidname());
		tv_vo_km.setText(peiyoudata.getBidname());
		tv_vo_zjls.setText(peiyoudata.getTeacher());
		tv_vo_price.setText(String.valueOf(peiyoudata.getPrice()));
		
		// Only hides the buttons; for other types they keep the visibility from the layout until a
		// handler message changes it.
		if(type.equals("1")){
			ib_vo_gc1.setVisibility(View.GONE);
			ib_vo_gc2.setVisibility(View.GONE);
		} 
	
		// Asks whether this item is already a favourite; the reply is handled under request code
		// 1.
		Surl= "http://course-host.example:9080/leexuewar/GetIsShouCang?leixing="
				+ "3" + "&cId=" + cid +
				 "&type=" + type + "&sid=" + userid
				+ "&vId=" + peiyoudata.getId();
		
		getConn(Surl, 1);

		ib_return.setImageDrawable(getResources().getDrawable(
				R.drawable.return_selector));

		retrunBacke();
		// Result code 0 is Activity.RESULT_CANCELED.
		setResult(0);

	}

	private void retrunBacke() {
		ib_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

	}

	public Handler getHandler() {
		return handler;

	}
	/**
	 * Reads peiyoudata and the price when the button is tapped and passes them to PayActivity as
	 * one serialised GouMaiParam.
	 */
	protected void onclickGM(){
		ib_vo_gc1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gmParam = new GouMaiParam(0, cid, userid, peiyoudata.getId(), peiyoudata.getPrice(), peiyoudata.getTitle(), peiyoudata.getCidname(), peiyoudata.getBidname());
				
				Intent intent = new Intent(VideoDetailActivity_py.this, PayActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("gmParam", gmParam);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				startActivity(intent);
			}
		});
		
	}
	
	/**
	 * Sends the cart request under code 4; on success doParse sends a second request under code 5.
	 */
	protected void onclickGWC(){
		ib_vo_gc2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				
				Surl = "http://course-host.example:9080/leexuewar/SetGwcServlet?leixing="
						+ "1" + "&cId=" + cid 
						+  "&sid=" + userid
						+ "&vId=" + peiyoudata.getId()+"&price="+peiyoudata.getPrice();
				
				getConn(Surl, 4);
				
			}
		});
	}

	/**
	 * flag is set as soon as the request is sent, not when the reply arrives, so every later tap
	 * only shows the already-favourited toast.
	 */
	void onclickshoucang() {
		ll_vo_bm.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (!flag) {
					Surl = "http://course-host.example:9080/leexuewar/ShouCangVideo?leixing="
							+ "3" + "&cId=" + cid + "&type=" + type + "&sid="
							+ userid + "&vId=" + peiyoudata.getId();
					getConn(Surl, 2);
					flag = true;
				} else {
					Toast.makeText(getApplicationContext(), "您已收藏该课程",
							Toast.LENGTH_SHORT).show();
				}

			}

		});
	}

	

	/**
	 * Passes the same item, type, cid and userid to the tab fragment as arguments.
	 */
	private void bundleFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fs = fm.beginTransaction();
		FragmentDuration_py fragmentDuration = new FragmentDuration_py();
		
		Bundle bundle = new Bundle();
		bundle.putSerializable("peiyoudata", peiyoudata);
		bundle.putString("type",type);
		bundle.putString("cid",cid);
		bundle.putInt("userid", userid);
		fragmentDuration.setArguments(bundle);
		
		fs.replace(R.id.detail_tab, fragmentDuration);
		
		fs.commit();
	}

	/**
	 * si is the request code that doParse switches on; on success the raw response is cached under
	 * its full URL before it is parsed.
	 */
	private void getConn(final String url, final int si) {
		OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				Toast.makeText(getApplicationContext(), e.getMessage(), 1000)
						.show();
			}

			@Override
			public void onResponse(String response) {
				LogUtils.logI(MainActivity.class, response);
				SharedpreferencesUtil.setStringSP(getApplicationContext(), url,
						response);
				doParse(response, si);

			}

		});
	}

	/**
	 * Handles request codes 1, 2, 4 and 5; any other code does nothing.
	 */
	protected void doParse(String response, int sig) {
		switch (sig) {
		case 1:
			ShouCangState scstate = GsonUtil.jsonParse(response,
					ShouCangState.class);
			// returnCode 0 means favourited and -3 means not favourited; any other code leaves the
			// icon, text and flag unchanged.
			if (scstate.returnCode == 0) {
				iv_shoucang.setImageResource(R.drawable.shoucang_on);
				tv_shoucang.setText("已收藏");
				tv_shoucang.setTextColor(getResources().getColor(
						R.color.huangsegwc));
				flag = true;
			} else if (scstate.returnCode == -3) {
				iv_shoucang.setImageResource(R.drawable.shoucang_off);
				tv_shoucang.setText("加入收藏");
				flag = false;
				
			}
			break;
		case 2:
			ShouCangState state = GsonUtil.jsonParse(response,
					ShouCangState.class);
			// Only success updates the view; flag was already set to true by the click listener.
			if (state.returnCode == 0) {
				Toast.makeText(getApplicationContext(), "收藏成功",
						Toast.LENGTH_SHORT).show();
				iv_shoucang.setImageResource(R.drawable.shoucang_on);
				tv_shoucang.setText("已收藏");
				tv_shoucang.setTextColor(getResources().getColor(
						R.color.huangsegwc));
			}
			break;
		case 4: 
			ShouCangState stateGWC = GsonUtil.jsonParse(response,
					ShouCangState.class);
			// Example chain: tap cart, code 4 returns 0, the second request goes out as code 5,
			// which returns 0 and shows the success toast. -4 means the item is already in the
			// cart and stops the chain.
			if (stateGWC.returnCode == -4) {
				Toast.makeText(getApplicationContext(), "您已在购物车中添加本节课程，请前往购物车查看和购买。", Toast.LENGTH_SHORT).show();
			} else if (stateGWC.returnCode == 0) {
				
				Surl = "http://course-host.example:9080/leexuewar/ShouCangVideo?leixing="
						+ "1" + "&cId=" + cid 
						+  "&sid=" + userid
						+ "&vId=" + peiyoudata.getId()+"&price="+peiyoudata.getPrice();
				
				getConn(Surl, 5);
				
			}
			break;
		case 5: 
			ShouCangState staGWC = GsonUtil.jsonParse(response,
					ShouCangState.class);
			if (staGWC.returnCode == 0) {
				Toast.makeText(getApplicationContext(), "添加成功，请前往购物车查看和购买。", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	
}
