/*
 * Lists a student's wrong questions fetched from the server and reloads them each time the screen
 * starts. Each row can be deleted on the server or opened in ZuoCuoTiActivity. onCreate reads the
 * intent extras and sets up the header; onStart then calls initData, which requests the list by
 * userid. A returnCode of 0 fills the shared list and installs a new ZuoYeAdapter, while the
 * negative codes show a message. Row buttons carry their row position as a tag, and the adapter
 * forwards their clicks to a ButtonCallBack that switches on the view id.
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
import com.example.happylearning.modle.ShouCangState;
import com.example.happylearning.util.CommonUtil;
import com.example.happylearning.util.GsonUtil;
import com.example.happylearning.util.HttpUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 学生错题
 */
public class My_ZY_stu_WDCTActivity extends Activity {
	private ImageView ib_return;
	private TextView tv_title;
	private ZuoYeAdapter adapter;
	/**
	 * Student id from the intent; it defaults to 0 when the extra is missing.
	 */
	private int userid;
	/**
	 * Shared by the adapter and the click callbacks; the position tags on row buttons index into
	 * this list.
	 */
	private List<HomeWork_fb.HomeWork_T> list = new ArrayList<HomeWork_fb.HomeWork_T>();
	/**
	 * Reused for both the list request and each delete request.
	 */
	private String Surl;
	private String cid;
	private String imgurl;
	private String name;
	@ViewInject(R.id.plv_my_class1)
	private PullToRefreshListView pullLV;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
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

		tv_title.setText("错题");
		ib_return.setImageDrawable(getResources().getDrawable(R.drawable.return_selector));
		ib_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Loading here rather than in onCreate refreshes the list whenever the screen becomes visible
	 * again, for example after returning from ZuoCuoTiActivity.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		initData();
	}

	private void initData() {
		// For userid 12 the request ends in "?sId=12".
		Surl = "http://school.example:9080/appwar/GetHomeworkct?sId="+userid;
		HttpUtil.getConn(getApplicationContext(), Surl, 1, new HttpUtil.DoParse() {
			@Override
			public void doParse(String response, int sig) {
				HomeWork_fb zuoye = GsonUtil.jsonParse(response, HomeWork_fb.class);
				// The list is cleared only on success, so on error codes the rows already shown
				// stay.
				if (zuoye.returnCode == 0) {
					list.clear();
					// When datas is null the cleared list stays empty and no new adapter is set.
					if (zuoye.datas != null) {
						list.addAll(zuoye.datas);
						// A new adapter is built on every successful load, but it wraps the same
						// list instance.
						adapter = new ZuoYeAdapter(getApplicationContext(), list, new ButtonCallBack() {
							@Override
							public void click(final View v) {
								switch (v.getId()) {
								case R.id.fubu_img_b_t:
									//删除错题
									Surl = "http://school.example:9080/appwar/DelectMyct?id="+list.get((Integer) v.getTag()).getId();
									HttpUtil.getConn(getApplicationContext(), Surl, 1, new HttpUtil.DoParse() {
										@Override
										public void doParse(String response, int sig) {
											ShouCangState state = GsonUtil.jsonParse(response, ShouCangState.class);
											if (state.returnCode == 0) {
												// The tag is read again when the response arrives,
												// and the item at that position is removed. Deleting
												// row 2 of 5 leaves 4 rows, and the later rows get
												// new position tags when they are redrawn.
												list.remove(list.get((Integer) v.getTag()));
												adapter.notifyDataSetInvalidated();
											}
										}
									});
									break;
								case R.id.chakan_img_b_t:
									// 将试题的集合传入
									Bundle bundle = new Bundle();
									// The cast requires the questions list to be Serializable at
									// runtime, otherwise it throws ClassCastException.
									bundle.putSerializable("allquest",(Serializable) list.get((Integer) v.getTag()).getQuestions());
									Intent intent = new Intent(My_ZY_stu_WDCTActivity.this, ZuoCuoTiActivity.class);
									intent.putExtras(bundle);
									intent.putExtra("imgurl", imgurl);
									intent.putExtra("name", name);
									intent.putExtra("wodedaan", list.get((Integer) v.getTag()).getDaan());
									intent.putExtra("ftime", list.get((Integer) v.getTag()).getCtime());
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
				} else if (zuoye.returnCode == -1) {
					Toast.makeText(getApplicationContext(), "初始化失败！", Toast.LENGTH_SHORT).show();
					pullLV.onRefreshComplete();
				} else if (zuoye.returnCode == -2) {
					Toast.makeText(getApplicationContext(), "获取参数失败!", Toast.LENGTH_SHORT).show();
					pullLV.onRefreshComplete();
				} else if (zuoye.returnCode == -3) {
					Toast.makeText(getApplicationContext(), "获取错题失败!", Toast.LENGTH_SHORT).show();
					pullLV.onRefreshComplete();
				} else if (zuoye.returnCode == -4) {
					Toast.makeText(getApplicationContext(), "该同学没有错题", Toast.LENGTH_SHORT).show();
					pullLV.onRefreshComplete();
				}
			}
		});			
	}
	
	/**
	 * Passes the callback to the superclass and also keeps its own reference, which onClick uses
	 * to forward row button clicks.
	 */
	class ZuoYeAdapter extends BaseAdapterUtil<HomeWork_fb.HomeWork_T>
			implements OnClickListener {
		private ButtonCallBack callback;

		public ZuoYeAdapter(Context context,
				List<HomeWork_fb.HomeWork_T> mData, ButtonCallBack callback) {
			super(context, mData, callback);
			this.callback = callback;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			// A layout is inflated only when there is no recycled view, and its holder is stored
			// as the view's tag for reuse.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_cuoti_student,
						null);
				holder.biaoti_text_b_t = (TextView) convertView
						.findViewById(R.id.biaoti_text_b_t);
				holder.kemu_text_k_t = (TextView) convertView
						.findViewById(R.id.kemu_text_k_t);
				holder.chuangjian_text_c_t = (TextView) convertView
						.findViewById(R.id.chuangjian_text_c_t);
				holder.chakan_img_b_t = (TextView) convertView
						.findViewById(R.id.chakan_img_b_t);
				holder.fubu_img_b_t = (TextView) convertView
						.findViewById(R.id.fubu_img_b_t);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows are rebound on every call because a recycled view may have shown a different
			// row.
			holder.biaoti_text_b_t.setText(mData.get(position).getTitle());
			holder.kemu_text_k_t.setText(mData.get(position).getAidname());
			String time = CommonUtil.getStrTime(mData.get(position).getCtime());
			holder.chuangjian_text_c_t.setText(time);
			// Position tags are reset on each bind so that a recycled button always refers to the
			// row currently shown.
			holder.chakan_img_b_t.setTag(position);
			holder.fubu_img_b_t.setTag(position);
			holder.chakan_img_b_t.setOnClickListener(this);
			holder.fubu_img_b_t.setOnClickListener(this);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			callback.click(v);
		}
	}

	/**
	 * Caches the five child views of a row; chakan_img_b_t and fubu_img_b_t are TextViews used as
	 * the open and delete buttons.
	 */
	class ViewHolder {
		TextView biaoti_text_b_t, kemu_text_k_t, chuangjian_text_c_t,
				chakan_img_b_t, fubu_img_b_t;
	}
}
