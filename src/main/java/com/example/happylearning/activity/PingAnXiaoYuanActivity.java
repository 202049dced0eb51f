/*
 * Shows a list of campus-safety cameras for a teacher or a student, and opens the camera screen
 * for the entry the user taps. init reads the intent extras once, and they set the role and the
 * request parameters. onResume then calls initData on every return to the screen; initData builds
 * a URL for the role, fetches it through HttpUtil and parses the JSON reply with GsonUtil. A
 * success code refills the list field and installs a fresh adapter and item click handler. For
 * students, code -3 instead swaps the list area for a purchase button.
 */
package com.example.happylearning.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.happylearning.R;
import com.example.happylearning.adapter.BaseAdapterUtil;
import com.example.happylearning.modle.Peace;
import com.example.happylearning.modle.PingAnXiaoYuan_stu;
import com.example.happylearning.modle.PingAnXiaoYuan_stu.PAXY_stu;
import com.example.happylearning.modle.PingAnXiaoYuan_tea;
import com.example.happylearning.util.GsonUtil;
import com.example.happylearning.util.HttpUtil;
import com.example.happylearning.util.HttpUtil.DoParse;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 平安校园界面
 */
public class PingAnXiaoYuanActivity extends Activity {
	@ViewInject(R.id.ib_return)
	private ImageView ib_return;
	@ViewInject(R.id.plv_my_class1)
	private PullToRefreshListView pullLV;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	// 类型：1 老师 2 学生
	private String type;
	// 用户名
	private String username;
	// 请求地址
	private String Surl;
	// 年级
	private String grade;
	// 班级
	private String classs;
	// 班级id
	private String class_id;
	/**
	 * Sent as cId in the student request and passed on to the purchase screen as "cid"; it is kept
	 * apart from class_id.
	 */
	private String cid;
	// 用户ID
	private int sid;
	// 是否观看界面
	@ViewInject(R.id.rl_scj_center)
	private RelativeLayout rl_scj_center;
	// 跳转购买界面
	@ViewInject(R.id.btn_tiaozhuan)
	private TextView btn_tiaozhuan;
	// 教师适配器
	private PeiYouAdapter adapter;
	// 学生适配器
	private PeiYouSAdapter sadapter;
	// 教师集合
	private List<Peace> list = new ArrayList<Peace>();
	// 学生集合
	private List<PAXY_stu> plist = new ArrayList<PAXY_stu>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shoucangjia);
		// Injection looks the views up in the layout that setContentView just inflated, and init
		// needs the injected fields, so the order is setContentView, inject, init.
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		username = getIntent().getStringExtra("username");
		type = getIntent().getStringExtra("type");
		grade = getIntent().getStringExtra("grade");
		classs = getIntent().getStringExtra("classs");
		class_id = getIntent().getStringExtra("class_id");
		cid = getIntent().getStringExtra("cid");
		// The sid extra is read as an int and defaults to 0 when the caller did not supply it.
		sid = getIntent().getIntExtra("sid", 0);

		tv_title.setText("平安校园");
		ib_return.setImageDrawable(getResources().getDrawable(
				R.drawable.return_selector));
		ib_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Runs on the first display after onCreate and again on each return from the camera or
	 * purchase screen, so the list is reloaded every time.
	 */
	protected void onResume() {
		super.onResume();
		initData();
	}

	private void initData() {
		// Only "1" (teacher) and "2" (student) send a request; for any other type the list stays
		// empty.
		if (type.equals("1")) {
			// The teacher request is keyed only by username.
			Surl = "http://server.example:9080/leexuewar/PeaceScServlet?type=1&username="
					+ username;
			HttpUtil.getConn(getApplicationContext(), Surl,
					1, new DoParse() {
						@Override
						public void doParse(String response, int sig) {
							// 解析
							PingAnXiaoYuan_tea pt = GsonUtil.jsonParse(
									response, PingAnXiaoYuan_tea.class);
							// returnCode 0 is success; any other code only stops the
							// pull-to-refresh indicator.
							if (pt.returnCode == 0) {
								// Clearing first keeps repeated resumes from appending the same
								// rows again.
								list.clear();
								if (pt.datas.getMyArrayList() != null) {
									list.addAll(pt.datas.getMyArrayList());
									// 添加适配器
									adapter = new PeiYouAdapter(
											getApplicationContext(), list);
									pullLV.getRefreshableView().setAdapter(
											adapter);
									// 条目点击事件
									pullLV.setOnItemClickListener(new OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											// 跳转摄像头界面
											Intent camera_intent = new Intent(
													PingAnXiaoYuanActivity.this,
													CameraActivity.class);
											// The pull-to-refresh list counts its header as
											// position 0, so a tap on the first data row arrives
											// as position 1 and reads list index 0.
											camera_intent
													.putExtra("sn", list.get(
															position - 1).getSn()
															.toString());
											camera_intent.putExtra("uid", list
													.get(position - 1).getId());
											camera_intent
													.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(camera_intent);
										}
									});
								}
								// onRefreshComplete is called in every branch so that the refresh
								// indicator never keeps spinning after a reply.
								pullLV.onRefreshComplete();
							} else {
								pullLV.onRefreshComplete();
							}
						}
					});
		} else if (type.equals("2")) {
			// The student request sends cid and sid, so sid is 0 here when the extra was missing.
			Surl = "http://server.example:9080/leexuewar/GetPeaceData?cId=" + cid + "&sId=" + sid;
			HttpUtil.getConn(getApplicationContext(), Surl,
					1, new DoParse() {

						@Override
						public void doParse(String response, int sig) {
							PingAnXiaoYuan_stu pt = GsonUtil.jsonParse(
									response, PingAnXiaoYuan_stu.class);
							if (pt.returnCode == 0) {
								// On success this shows the list area and hides the purchase
								// button, which undoes a -3 state from an earlier load.
								rl_scj_center.setVisibility(View.VISIBLE);
								btn_tiaozhuan.setVisibility(View.GONE);
								plist.clear();
								if (pt.datas != null) {
									plist.addAll(pt.datas);
									// 添加适配器
									sadapter = new PeiYouSAdapter(
											getApplicationContext(), plist);
									pullLV.getRefreshableView().setAdapter(
											sadapter);
									// 条目点击事件
									pullLV.setOnItemClickListener(new OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											// 跳转摄像头界面
											Intent camera_intent = new Intent(
													PingAnXiaoYuanActivity.this,
													CameraActivity.class);
											// For a student row the camera serial and id come from
											// the nested Peace object, not from the row itself.
											String sn = plist.get(position - 1).getPeace()
													.getSn();
											camera_intent.putExtra("sn", sn);
											camera_intent.putExtra(
													"uid",
													plist.get(position - 1).getPeace()
															.getId());
											camera_intent
													.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(camera_intent);
										}
									});
								}
								pullLV.onRefreshComplete();
							} else if (pt.returnCode == -3) {
								// Code -3 hides the list area and shows the purchase button; a
								// toast length of 0 is Toast.LENGTH_SHORT.
								rl_scj_center.setVisibility(View.GONE);
								btn_tiaozhuan.setVisibility(View.VISIBLE);
								Toast.makeText(getApplicationContext(),
										"请前往购买页面购买需要的视频！", 0).show();
								// 跳转购买界面
								btn_tiaozhuan
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												// The purchase screen receives sid under the key
												// "userid" along with the class details, and is
												// started with request code 3.
												Intent paxy_intent = new Intent(
														PingAnXiaoYuanActivity.this,
														PinAnXiaoYuanGMActivity.class);
												paxy_intent
														.putExtra("cid", cid);
												paxy_intent.putExtra("userid",
														sid);
												paxy_intent.putExtra("grade",
														grade);
												paxy_intent.putExtra("classs",
														classs);
												paxy_intent.putExtra("class_id",
														class_id);
												paxy_intent
														.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												startActivityForResult(
														paxy_intent, 3);
											}
										});
								pullLV.onRefreshComplete();
							} else {
								pullLV.onRefreshComplete();
							}
						}
					});
		}

	}

	/**
	 * Stored in each row's tag so that a recycled row reuses its two child views instead of
	 * looking them up again.
	 */
	class ViewHolder {
		ImageView iv_paxy_lb;
		TextView tv_paxy_lb;
	}

	// 教师适配器
	class PeiYouAdapter extends BaseAdapterUtil<Peace> {
		public PeiYouAdapter(Context context, List<Peace> mData) {
			super(context, mData);
		}

		/**
		 * The image loader caches in memory and on disk, shows bg_listview as the placeholder, for
		 * an empty URI and on failure, and rounds the corners with radius 50.
		 */
		private com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
				.cacheOnDisc().cacheInMemory().showStubImage(R.drawable.bg_listview)
				.showImageForEmptyUri(R.drawable.bg_listview)
				.showImageOnFail(R.drawable.bg_listview) // 加载失败展示的图片
				.displayer(new RoundedBitmapDisplayer(50)).build();// 设置为圆角

		private AnimateFirstDisplayListener listener;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			// A layout is inflated only when no recycled row is passed in; otherwise the holder
			// comes back from the row's tag.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_paxy, null);
				holder.tv_paxy_lb = (TextView) convertView
						.findViewById(R.id.tv_paxy_lb);
				holder.iv_paxy_lb = (ImageView) convertView
						.findViewById(R.id.iv_paxy_lb);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String nj = mData.get(position).getGrade();
			String bj = mData.get(position).getBanji();
			// Grade and class are joined with no separator, so "Grade 3" and "Class 2" show as
			// "Grade 3Class 2".
			holder.tv_paxy_lb.setText(nj + bj);
			// getPic is appended directly to the fixed host, so it must be a path on that host.
			ImageLoader.getInstance().displayImage(
					"http://www.server.example" + mData.get(position).getPic(),
					holder.iv_paxy_lb, options, listener);

			return convertView;
		}
	}

	// 学生适配器
	class PeiYouSAdapter extends BaseAdapterUtil<PAXY_stu> {
		public PeiYouSAdapter(Context context, List<PAXY_stu> mData) {
			super(context, mData);
		}

		private com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
				.cacheOnDisc().cacheInMemory().showStubImage(R.drawable.bg_listview)
				.showImageForEmptyUri(R.drawable.bg_listview)
				.showImageOnFail(R.drawable.bg_listview) // 加载失败展示的图片
				.displayer(new RoundedBitmapDisplayer(50)).build();// 设置为圆角

		private AnimateFirstDisplayListener listener;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_paxy, null);
				holder.tv_paxy_lb = (TextView) convertView
						.findViewById(R.id.tv_paxy_lb);
				holder.iv_paxy_lb = (ImageView) convertView
						.findViewById(R.id.iv_paxy_lb);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Same row binding as the teacher adapter, but each value is read through getPeace().
			String nj = mData.get(position).getPeace().getGrade();
			String bj = mData.get(position).getPeace().getBanji();
			holder.tv_paxy_lb.setText(nj + bj);
			String pic = mData.get(position).getPeace().getPic();
			ImageLoader.getInstance().displayImage("http://www.server.example" + pic,
					holder.iv_paxy_lb, options, listener);

			return convertView;
		}
	}

	/**
	 * 加载动画
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Remembers, for the life of this listener, which URIs have already been faded in; the
		 * list is wrapped so that it is synchronized.
		 */
		final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			super.onLoadingComplete(imageUri, view, loadedImage);

			if (loadedImage != null) {

				ImageView imageView = (ImageView) view;
				// The first completed load of a URI fades in over 10000 ms (10 s); later loads of
				// the same URI appear without the animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {

					FadeInBitmapDisplayer.animate(imageView, 10000);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
