/*
 * Lists a student's self-test papers for one class and opens the test screen for the one tapped.
 * Like the homework list, it reads the student, class, image and name extras in onCreate and
 * fetches again in each onStart. doParse parses the reply, refills the shared list and attaches a
 * new adapter whose button clicks come back through a callback keyed by the row-position tag.
 * Unlike the homework list, no status is checked: any paper can be opened. The return codes -1 to
 * -4 each show their own message.
 */
package com.example.happylearning.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.happylearning.R;
import com.example.happylearning.adapter.BaseAdapterUtil;
import com.example.happylearning.adapter.BaseAdapterUtil.ButtonCallBack;
import com.example.happylearning.modle.HomeWork_fb;
import com.example.happylearning.modle.HomeWork_fb.HomeWork_T;
import com.example.happylearning.util.GsonUtil;
import com.example.happylearning.util.HttpUtil;
import com.example.happylearning.util.HttpUtil.DoParse;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class My_ZY_stu_ZWCSActivity extends Activity {

	//请求网络地址
	private String Surl;
	private TextView tv_title;
	private ImageView ib_return;

	private String cid;
	private int userid;
	private String imgurl;
	private String name;
	
	/**
	 * Indexed by the position tag on each row button; the adapter and the callback both read this
	 * same list.
	 */
	private List<HomeWork_T> list = new ArrayList<HomeWork_T>();
	
	@ViewInject(R.id.plv_my_class1)
	private PullToRefreshListView pullLV;
	private ZuoYeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Reuses the homework list layout, which supplies the injected plv_my_class1 list.
		setContentView(R.layout.activity_zy_stu_wodezy);
		ViewUtils.inject(this);

		initView();
	}
	private void initView() {
		userid = getIntent().getIntExtra("userid", 0);
		cid = getIntent().getStringExtra("cid");
		imgurl = getIntent().getStringExtra("imgurl");
		name = getIntent().getStringExtra("name");
		tv_title = (TextView) findViewById(R.id.tv_title);
		ib_return = (ImageView) findViewById(R.id.ib_return);
		tv_title.setText("自我检测");
		ib_return.setImageDrawable(getResources().getDrawable(R.drawable.return_selector));
		ib_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				My_ZY_stu_ZWCSActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on each return to the foreground, so the papers are refetched every time.
		initData();
	}
	
	private void initData() {
		// With cid "12" and userid 5 this gives ...GetMypaper?cId=12&sId=5.
		Surl = "http://school-server.example:9080/leexuewar/GetMypaper?cId="+cid+"&sId="+userid;
		HttpUtil.getConn(getApplicationContext(), Surl, 1, new DoParse() {
			@Override
			public void doParse(String response, int sig) {
				HomeWork_fb zuoye = GsonUtil.jsonParse(response,HomeWork_fb.class);
				if(zuoye.returnCode==0) {					
					// Cleared before adding so that repeated fetches replace the rows instead of
					// appending to them.
					list.clear();
					if(zuoye.datas!=null) {
						list.addAll(zuoye.datas);
						adapter = new ZuoYeAdapter(getApplicationContext(), list , new ButtonCallBack() {
							@Override
							public void click(View v) {
									switch (v.getId()) {
									// Only the row button's id is handled, and it opens
									// ZiWoCeShiActivity for whichever paper was tapped.
									case R.id.ziwojiance_button:
										//传数组题库相关和界面数据
										Bundle bundle = new Bundle();
										// The questions list must be Serializable at runtime for
										// this cast to succeed.
										bundle.putSerializable("allquest", (Serializable) list.get((Integer)v.getTag()).getQuestions());
										
										Intent intent = new Intent(My_ZY_stu_ZWCSActivity.this, ZiWoCeShiActivity.class);
										intent.putExtras(bundle);
										intent.putExtra("userid", userid);
										intent.putExtra("cid", cid);
										intent.putExtra("imgurl", imgurl);
										intent.putExtra("name", name);
										// The test screen gets the paper's t_id and its ctime as
										// "ftime", where the homework list sends the record id and
										// getFtime.
										intent.putExtra("tid", list.get((Integer)v.getTag()).getT_id());
										intent.putExtra("title", list.get((Integer)v.getTag()).getTitle());
										intent.putExtra("aidname", list.get((Integer)v.getTag()).getAidname());
										intent.putExtra("bidname", list.get((Integer)v.getTag()).getBidname());
										intent.putExtra("ftime", list.get((Integer)v.getTag()).getCtime());
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
										
										break;
									default:
										break;
									}
								} 
							});
						pullLV.getRefreshableView().setAdapter(adapter);
						pullLV.onRefreshComplete();
					} 
				} else if(zuoye.returnCode==-1) {
					Toast.makeText(getApplicationContext(), "初始化失败!", Toast.LENGTH_SHORT).show();
					pullLV.onRefreshComplete();
				} else if(zuoye.returnCode==-2) {
					Toast.makeText(getApplicationContext(), "获取参数失败!", Toast.LENGTH_SHORT).show();
					pullLV.onRefreshComplete();
				} else if(zuoye.returnCode==-3) {
					Toast.makeText(getApplicationContext(), "获取题库失败!", Toast.LENGTH_SHORT).show();
					pullLV.onRefreshComplete();		
				} else if(zuoye.returnCode==-4) {
					Toast.makeText(getApplicationContext(), "没有该年级的作业!", Toast.LENGTH_SHORT).show();
					pullLV.onRefreshComplete();
				}
			}
		});
	}

	class ViewHolder {
		TextView ziwojiance_biaoti_bt;
		TextView ziwojiance_kemu_km;
		TextView ziwojiance_button;
	}


	/**
	 * Binds the title and subject of each paper and sends button clicks to the activity's
	 * callback.
	 */
	class ZuoYeAdapter extends BaseAdapterUtil<HomeWork_T> implements OnClickListener{
		private ButtonCallBack callback;
		public ZuoYeAdapter(Context context, List<HomeWork_T> mData, ButtonCallBack callback) {
			super(context, mData, callback);
			this.callback=callback;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Used only for a newly inflated row; a recycled row uses the holder kept in its tag
			// instead.
			ViewHolder holder = new ViewHolder();
			if(convertView==null) {	
				convertView = View.inflate(context, R.layout.item_ziwojiance_list, null);
				holder.ziwojiance_biaoti_bt = (TextView) convertView.findViewById(R.id.ziwojiance_biaoti_bt);
				holder.ziwojiance_kemu_km = (TextView) convertView.findViewById(R.id.ziwojiance_kemu_km);
				holder.ziwojiance_button = (TextView) convertView.findViewById(R.id.ziwojiance_button);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.ziwojiance_biaoti_bt.setText(mData.get(position).getTitle());
			holder.ziwojiance_kemu_km.setText(mData.get(position).getBidname());
			// Set again on each bind so that a recycled row's button points at its current
			// position.
			holder.ziwojiance_button.setTag(position);
			holder.ziwojiance_button.setOnClickListener(this);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// Passes the clicked view on unchanged, and the callback reads the row position from
			// its tag.
			callback.click(v);
		}
	}
}
