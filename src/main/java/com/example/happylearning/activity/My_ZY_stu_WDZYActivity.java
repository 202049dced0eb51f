/*
 * Shows a student's homework for one class and opens the answering screen for homework that is not
 * yet finished. onCreate reads the student id, class id, image URL and name from the launching
 * intent. onStart then builds the request from these, and HttpUtil.getConn hands the response to
 * doParse. doParse parses it with Gson, refills the shared list and attaches a new adapter. Each
 * row's button is tagged with its position, and the click callback uses that tag to find the entry
 * in the same list, so the adapter and the callback must share that list.
 */
package com.example.happylearning.activity;

import android.annotation.SuppressLint;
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
import com.example.happylearning.util.CommonUtil;
import com.example.happylearning.util.GsonUtil;
import com.example.happylearning.util.HttpUtil;
import com.example.happylearning.util.HttpUtil.DoParse;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName:	My_ZY_stu_WDZYActivity 
 * @Description:我的作业
 *
 */
public class My_ZY_stu_WDZYActivity extends Activity {
	
	//请求网络地址
	private String Surl;
	private TextView tv_title;
	private ImageView ib_return;

	private String cid;
	private int userid;
	private String imgurl;
	private String name;
	/**
	 * Shared by the adapter and the click callback; the Integer position tag on each row button is
	 * an index into this list.
	 */
	private List<HomeWork_T> list = new ArrayList<HomeWork_T>();
	private ZuoYeAdapter adapter;
	
	/**
	 * Filled by ViewUtils.inject in onCreate and null before that call.
	 */
	@ViewInject(R.id.plv_my_class1)
	private PullToRefreshListView pullLV;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_zy_stu_wodezy);
		// Injection looks up views in the inflated layout, so it must come after setContentView or
		// pullLV stays null and doParse fails on it.
		ViewUtils.inject(this);
		initView();
	}
	private void initView() {
		// Falls back to 0 when the launching intent has no userid extra.
		userid = getIntent().getIntExtra("userid", 0);
		cid = getIntent().getStringExtra("cid");
		imgurl = getIntent().getStringExtra("imgurl");
		name = getIntent().getStringExtra("name");
		tv_title = (TextView) findViewById(R.id.tv_title);
		ib_return = (ImageView) findViewById(R.id.ib_return);
		tv_title.setText("我的作业");
		ib_return.setImageDrawable(getResources().getDrawable(R.drawable.return_selector));
		ib_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				My_ZY_stu_WDZYActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Loading in onStart rather than onCreate refetches the list each time the screen returns
		// to the foreground, so a status changed on the answering screen shows up on return.
		initData();
	}
	
	private void initData() {
		// Both values are appended as they are: cid "12" and userid 5 give
		// ...GetStuHomework?cId=12&sId=5, and a missing cid becomes the text "null".
		Surl = "http://school-server.example:9080/leexuewar/GetStuHomework?cId="+cid+"&sId="+userid;
		HttpUtil.getConn(getApplicationContext(), Surl ,1, new DoParse() {
			@Override
			public void doParse(String response, int sig) {
				HomeWork_fb zuoye = GsonUtil.jsonParse(response,HomeWork_fb.class);
				// A returnCode of 0 means success; the list is cleared before refilling so
				// repeated onStart calls do not duplicate rows.
				if(zuoye.returnCode==0) {					
					list.clear();
					if(zuoye.datas!=null) {
						list.addAll(zuoye.datas);
						adapter = new ZuoYeAdapter(getApplicationContext(), list
								, new ButtonCallBack() {
							@Override
							public void click(View v) {
								switch (v.getId()) {
								case R.id.wodezuoye_button:
									// The tag holds the row position set in getView; zt 1
									// (submitted) only shows a toast, zt 0 opens ZuoZuoYeActivity,
									// and any other value does nothing.
									if(list.get((Integer)v.getTag()).getZt() == 1) {
										Toast.makeText(getApplicationContext(), "亲！作业已经提交，这里不能在查看或修改。", Toast.LENGTH_SHORT).show();
									} else if(list.get((Integer)v.getTag()).getZt() == 0) {
										//传数组数据在bundle传过去
										Bundle bundle = new Bundle();
										// The cast succeeds only if the questions list object is
										// Serializable at runtime; otherwise a ClassCastException
										// is thrown here.
										bundle.putSerializable("allquest", (Serializable) list.get((Integer)v.getTag()).getQuestions());
										
										Intent intent = new Intent(My_ZY_stu_WDZYActivity.this, ZuoZuoYeActivity.class);
										intent.putExtras(bundle);
										intent.putExtra("userid", userid);
										intent.putExtra("cid", cid);
										intent.putExtra("imgurl", imgurl);
										intent.putExtra("name", name);
										intent.putExtra("taotiid", list.get((Integer)v.getTag()).getId());
										intent.putExtra("ftime", list.get((Integer)v.getTag()).getFtime());
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
									}
									break;
								default:
									break;
								}
							}
						});
						pullLV.getRefreshableView().setAdapter(adapter);
						pullLV.onRefreshComplete();
					}
				} else if(zuoye.returnCode==-3) {
					// A returnCode of -3 only ends the pull-to-refresh animation and leaves the
					// list as it was.
					pullLV.onRefreshComplete();	
				}
			}
		});
	}
	
	class ViewHolder {
		TextView biaoti_student_zuoye;
		TextView kemu_student_yuwen;
		TextView fabu_text_student_t;
		TextView youxiaoqi_riqi_text;
		TextView wanchengzhuangtai_text_t;
		TextView wodezuoye_button;
	}
	
	/**
	 * Binds homework rows and sends every click on a row's button to the ButtonCallBack given by
	 * the activity.
	 */
	class ZuoYeAdapter extends BaseAdapterUtil<HomeWork_T> implements OnClickListener{
		private ButtonCallBack callback;
		public ZuoYeAdapter(Context context, List<HomeWork_T> mData, ButtonCallBack callback) {
			super(context, mData, callback);
			this.callback=callback;
		}
		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Used only for a newly inflated row; a recycled row replaces it with the holder
			// stored in its tag.
			ViewHolder holder = new ViewHolder();
			if(convertView==null) {	
				convertView = View.inflate(context, R.layout.item_wodezuoye_student, null);
				holder.biaoti_student_zuoye = (TextView) convertView.findViewById(R.id.biaoti_student_zuoye);
				holder.kemu_student_yuwen = (TextView) convertView.findViewById(R.id.kemu_student_yuwen);
				holder.fabu_text_student_t = (TextView) convertView.findViewById(R.id.fabu_text_student_t);
				holder.youxiaoqi_riqi_text = (TextView) convertView.findViewById(R.id.youxiaoqi_riqi_text);
				holder.wanchengzhuangtai_text_t = (TextView) convertView.findViewById(R.id.wanchengzhuangtai_text_t);
				holder.wodezuoye_button = (TextView) convertView.findViewById(R.id.wodezuoye_button);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.biaoti_student_zuoye.setText(mData.get(position).getTitle());
			holder.kemu_student_yuwen.setText(mData.get(position).getBidname());
			holder.fabu_text_student_t.setText(mData.get(position).getTeacher_name());
			String time = CommonUtil.getStrTime(mData.get(position).getTime());
			holder.youxiaoqi_riqi_text.setText(time);
			// zt 0 shows the unfinished label and background, and zt 1 shows the finished ones.
			if(mData.get(position).getZt()==0) {
				holder.wanchengzhuangtai_text_t.setText("未完成");
				holder.wodezuoye_button.setBackgroundResource(R.drawable.shape_tv5);
			}if(mData.get(position).getZt()==1) {
				holder.wanchengzhuangtai_text_t.setText("完成");
				holder.wodezuoye_button.setBackgroundResource(R.drawable.shape_tv7);
			}
			// Reset on every bind because a recycled view still carries the previous row's
			// position.
			holder.wodezuoye_button.setTag(position);
			holder.wodezuoye_button.setOnClickListener(this);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// Passes the clicked button itself, so the callback reads the position from its tag.
			callback.click(v);
		}
	}
}
