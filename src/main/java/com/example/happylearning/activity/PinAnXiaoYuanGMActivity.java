/*
 * Lets a user buy safe-campus video access for a class and lists the items they already own.
 * onCreate injects the views and reads the campus, grade, class and user ids from the launching
 * Intent. initData then starts two requests: getJGandNX fetches the price and period and chains
 * getHttpDataForSelectForNJ to fill the grade popup, while getPVideo fills the pull-to-refresh
 * list. Picking a grade loads that grade's classes into the second popup, and picking a class
 * rewires the purchase button. A purchase click re-fetches owned items into the shared plist, then
 * either warns that the class is already owned or starts PayActivity with a serialized
 * GouMaiParam.
 */
package com.example.happylearning.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.happylearning.R;
import com.example.happylearning.adapter.BaseAdapterUtil;
import com.example.happylearning.modle.FaBu_GetBJandStu;
import com.example.happylearning.modle.GouMaiParam;
import com.example.happylearning.modle.PingAnXiaoYuan_stu;
import com.example.happylearning.modle.School;
import com.example.happylearning.pop.ListPop;
import com.example.happylearning.util.CommonUtil;
import com.example.happylearning.util.GsonUtil;
import com.example.happylearning.util.HttpUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as the click listener for the two popup headers and their arrow icons; the purchase button,
 * the return icon and the list rows use their own anonymous listeners.
 */
public class PinAnXiaoYuanGMActivity extends Activity implements
		android.view.View.OnClickListener {
	/**
	 * Campus id from the Intent, appended as cId to every request URL.
	 */
	private String cid;
	/**
	 * Class id from the Intent as a string; the default purchase listener parses it with
	 * Integer.valueOf at click time, so by then it must hold a decimal integer.
	 */
	private String class_id;
	/**
	 * Class name shown by default; a class picked in the popup replaces it, and that later value
	 * is what goes into GouMaiParam.
	 */
	private String classs;
	/**
	 * Grade from the Intent; a grade picked in the popup changes only the labels, never this
	 * field.
	 */
	private String grade;
	/**
	 * User id, 0 when the extra is absent; sent as sId when fetching owned items.
	 */
	private int userid;
	@ViewInject(R.id.ll_class_pupleft)
	private LinearLayout ll_class_pupleft;
	@ViewInject(R.id.ll_class_pupright)
	private LinearLayout ll_class_pupright;
	@ViewInject(R.id.iv_allc)
	private ImageView iv_allc;
	@ViewInject(R.id.iv_allg)
	private ImageView iv_allg;
	@ViewInject(R.id.tv_allc)
	private TextView tv_allc;
	@ViewInject(R.id.tv_allg)
	private TextView tv_allg;
	@ViewInject(R.id.plv_my_class1)
	private PullToRefreshListView pullLV;
	@ViewInject(R.id.ll_paxy_price)
	private LinearLayout ll_paxy_price;
	@ViewInject(R.id.ll_paxy_usetime)
	private LinearLayout ll_paxy_usetime;
	@ViewInject(R.id.imb_paxy_gm)
	private Button imb_paxy_gm;
	private TextView tv_title;
	private MyPOpAdapter adapter;
	private PeiYouSAdapter sadapter;
	private ImageView ib_return;
	/**
	 * Holds whichever request URL was built last; each request overwrites it before calling
	 * HttpUtil.getConn, so it carries nothing from one request to the next.
	 */
	private String Surl;
	@ViewInject(R.id.iv_class_line)
	private ImageView iv_class_line;
	// 年级
	private ListPop listpopnj;
	// 班级
	private ListPop listpopkm;
	/**
	 * Grades from the type=1 response, repeats included; njlist is the de-duplicated list actually
	 * bound to the grade popup.
	 */
	private List<String> nianjlist = new ArrayList<String>();
	private List<String> njlist = new ArrayList<String>();
	/**
	 * Class names of the last picked grade, in the same order as that response's datas, so one
	 * popup position indexes both lists.
	 */
	private List<String> kemlist = new ArrayList<String>();
	private ListView lv_nj;
	private ListView lv_km;
	@ViewInject(R.id.paxy_njc)
	private TextView paxy_njc;
	@ViewInject(R.id.paxy_bjc)
	private TextView paxy_bjc;
	@ViewInject(R.id.paxy_jgc)
	private TextView paxy_jgc;
	@ViewInject(R.id.paxy_sjc)
	private TextView paxy_sjc;

	
	// 购买参数类
	private GouMaiParam gmParam;
	/**
	 * Set true once a grade is picked; getJGandNX installs its default purchase listener only
	 * while this is still false.
	 */
	boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_paxygm);

		// Must run before initView, since the @ViewInject fields stay null until injection fills
		// them.
		ViewUtils.inject(this);
		initView();
		// Requests start only after the popups and their ListViews exist, because the response
		// callbacks write into them.
		initData();
	}

	private void initView() {
		// Missing string extras stay null and are concatenated into URLs as the text null.
		cid = getIntent().getStringExtra("cid");
		grade = getIntent().getStringExtra("grade");
		classs = getIntent().getStringExtra("classs");
		class_id = getIntent().getStringExtra("class_id");
		userid = getIntent().getIntExtra("userid", 0);

		tv_title = (TextView) findViewById(R.id.tv_title);
		ib_return = (ImageView) findViewById(R.id.ib_return);
		
		iv_class_line.setVisibility(View.GONE);
		tv_allg.setText("年级");
		tv_allc.setText("班级");
		ll_paxy_price.setVisibility(View.VISIBLE);
		ll_paxy_usetime.setVisibility(View.VISIBLE);
		


		tv_title.setText("平安校园购买");
		ib_return.setImageDrawable(getResources().getDrawable(
				R.drawable.return_selector));
		ib_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 弹出框的处理=====================================
		ll_class_pupleft.setOnClickListener(this);
		ll_class_pupright.setOnClickListener(this);
		iv_allg.setOnClickListener(this);
		iv_allc.setOnClickListener(this);

		// 年级和班级pupwindow
		listpopkm = new ListPop(this, R.layout.pup_win);
		// Both popups use the pup_win layout, and each exposes its own ListView through
		// getAllItemList.
		listpopnj = new ListPop(this, R.layout.pup_win);

		// 设置popwindow消失监听器 ---- 箭头向下
		listpopnj.setOnDismissListener(new poponDismissListener());
		// One listener class serves both popups, restoring full brightness and both arrows
		// whichever popup closes.
		listpopkm.setOnDismissListener(new poponDismissListener());

		// Starts at full opacity; onClick dims the window to 0.4 and the dismiss listener brings
		// it back to 1.0.
		backgroundAlpha(1.0f);

		// These ListViews stay empty until the grade and class responses attach adapters to them.
		lv_nj = listpopnj.getAllItemList();
		lv_km = listpopkm.getAllItemList();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initData() {
		// The two requests run independently; the grade request is chained inside getJGandNX
		// because its handlers need the price and period.
		getJGandNX();
		getPVideo();
	}

	// 获取价格和试用期限
	private void getJGandNX() {
		Surl = "http://school-cloud.example:9080/leexuewar/GetPeaceNx?cId=" + cid;
		HttpUtil.getConn(getApplicationContext(), Surl,
				1, new HttpUtil.DoParse() {
					@Override
					public void doParse(String response, int sig) {
						School school = GsonUtil.jsonParse(response,
								School.class);
						// Only the first entry of datas is read; a non-zero code leaves the labels
						// and the purchase button unset, so clicking the button does nothing.
						if (school.returnCode == 0) {
							final String price = String.valueOf(school.datas
									.get(0).getPeace_price());
							final int usetime = school.datas.get(0)
									.getPeace_leibie();
							// Chained here so the grade and class handlers capture the price and
							// period they display and later pass on.
							getHttpDataForSelectForNJ(price, usetime);
							tv_allg.setText(grade);
							tv_allc.setText(classs);
							paxy_njc.setText(grade);
							paxy_bjc.setText(classs);
							paxy_jgc.setText(price);
							// Period code 1, 2 or 3 maps to a month, a term or a year; any other
							// code leaves the label as it was.
							if (usetime == 1) {
								paxy_sjc.setText("一个月");
							} else if (usetime == 2) {
								paxy_sjc.setText("一个学期");
							} else if (usetime == 3) {
								paxy_sjc.setText("一年");
							}

							// Skipped after a grade has been picked, so this listener cannot
							// replace the one installed for a chosen class.
							if (!flag) {
								imb_paxy_gm
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												// Parsed at click time, so a non-numeric class_id
												// throws here rather than at startup.
												final int classid = Integer
														.valueOf(class_id);
												// Owned items are fetched again on every click, so
												// the check sees purchases made after getPVideo ran.
												Surl = "http://school-cloud.example:9080/leexuewar/GetPeaceData?cId="
														+ cid + "&sId=" + userid;
												HttpUtil.getConn(
														getApplicationContext(),
														Surl,
														1,
														new HttpUtil.DoParse() {

															private PingAnXiaoYuan_stu pt;
															// Lives in the DoParse object created for each
															// click, so every click starts the scan from false.
															private boolean flag_class = false;

															@Override
															public void doParse(
																	String response,
																	int sig) {
																pt = GsonUtil
																		.jsonParse(
																				response,
																				PingAnXiaoYuan_stu.class);
																if (pt.returnCode == 0) {
																	// plist is the list the video adapter was built
																	// with; here it is refilled from the fresh response.
																	plist.clear();

																	// A code of 0 with null datas shows neither the
																	// warning nor the payment screen.
																	if (pt.datas != null) {
																		plist.addAll(pt.datas);
																		// Checks every owned item; a single match marks the
																		// class as owned. For example, owned class ids 3 and
																		// 7 with target 7 give the warning.
																		for (int i = 0; i < plist
																				.size(); i++) {
																			int class_id = plist
																					.get(i)
																					.getPeace()
																					.getClass_id();
																			if (class_id == classid) {
																				flag_class = true;
																			}
																		}
																		if (flag_class) {
																			Toast.makeText(
																					getApplicationContext(),
																					"你已拥有该班视频，不用再次购买！",
																					Toast.LENGTH_SHORT)
																					.show();
																		} else {
																			// The price text from the server, e.g. 30, is parsed
																			// back to 30.0f; grade and class are the current
																			// field values.
																			gmParam = new GouMaiParam(
																					2,
																					cid,
																					userid,
																					Float.valueOf(price),
																					"购买平安校园",
																					classid,
																					usetime,
																					grade,
																					classs);
																			Intent intent = new Intent(
																					PinAnXiaoYuanGMActivity.this,
																					PayActivity.class);
																			Bundle bundle = new Bundle();
																			bundle.putSerializable(
																					"gmParam",
																					gmParam);
																			intent.putExtras(bundle);
																			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
																			startActivity(intent);
																		}
																	}
																} else if (pt.returnCode == -3) {
																	// Code -3 goes straight to payment without the
																	// ownership scan; any other code does nothing.
																	gmParam = new GouMaiParam(
																			2,
																			cid,
																			userid,
																			Float.valueOf(price),
																			"购买平安校园",
																			classid,
																			usetime,
																			grade,
																			classs);
																	Intent intent = new Intent(
																			PinAnXiaoYuanGMActivity.this,
																			PayActivity.class);
																	Bundle bundle = new Bundle();
																	bundle.putSerializable(
																			"gmParam",
																			gmParam);
																	intent.putExtras(bundle);
																	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
																	startActivity(intent);

																}
															}
														});

											}
										});

							}

						}

					}

				});
	}

	/**
	 * Loads the grade popup with type=1. A grade pick loads that grade's classes with type=2 into
	 * the class popup, and a class pick rewires the purchase button. price and usetime are
	 * captured for the labels and for GouMaiParam.
	 */
	private void getHttpDataForSelectForNJ(final String price,
			final int usetime) {
		Surl = "http://school-cloud.example:9080/leexuewar/GetPeaceGB?type=1&cId="
				+ cid;
		HttpUtil.getConn(getApplicationContext(), Surl,
				1, new HttpUtil.DoParse() {

					// The inner callback declares its own fabu, which shadows this one, so the
					// class handlers read the type=2 response.
					private FaBu_GetBJandStu fabu;

					@Override
					public void doParse(String response, int sig) {
						fabu = GsonUtil.jsonParse(response,
								FaBu_GetBJandStu.class);
						if (fabu.returnCode == 0) {
							nianjlist.clear();
							for (int i = 0; i < fabu.datas.size(); i++) {
								nianjlist.add(fabu.datas.get(i).getGrade());
							}
							// The de-duplicated result replaces njlist, so grade popup positions
							// index njlist, not nianjlist.
							njlist = CommonUtil.removeDuplicate(nianjlist);

							adapter = new MyPOpAdapter(
									getApplicationContext(), njlist);
							lv_nj.setAdapter(adapter);

							lv_nj.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									flag = true;
									if (listpopnj.isShowing()) {
										listpopnj.dismiss();
									}
									// This local shadows the grade field, which keeps the Intent
									// value.
									String grade = njlist.get(position).toString();
									tv_allg.setText(grade);

									Surl = "http://school-cloud.example:9080/leexuewar/GetPeaceGB?type=2&cId="
											+ cid + "&grade=" + grade;
									HttpUtil.getConn(
											getApplicationContext(),
											Surl,
											1,
											new HttpUtil.DoParse() {

												private FaBu_GetBJandStu fabu;

												@Override
												public void doParse(
														String response, int sig) {
													fabu = GsonUtil.jsonParse(
															response,
															FaBu_GetBJandStu.class);
													// A failed class response keeps whatever adapter and
													// handler the class popup had from an earlier grade.
													if (fabu.returnCode == 0) {
														kemlist.clear();
														for (int i = 0; i < fabu.datas
																.size(); i++) {
															kemlist.add(fabu.datas
																	.get(i)
																	.getName());
														}

														// The adapter field is reassigned to the class list;
														// the grade ListView still holds its own adapter.
														adapter = new MyPOpAdapter(
																getApplicationContext(),
																kemlist);
														lv_km.setAdapter(adapter);

														lv_km.setOnItemClickListener(new AdapterView.OnItemClickListener() {

															@Override
															public void onItemClick(
																	AdapterView<?> parent,
																	View view,
																	final int position,
																	long id) {
																if (listpopkm
																		.isShowing()) {
																	listpopkm
																			.dismiss();
																}
																String picked = kemlist
																		.get(position);
																// A null or blank name shows a toast and leaves the
																// purchase button untouched.
																if (picked == null
																		|| picked
																				.equals("")) {
																	Toast.makeText(
																			getApplicationContext(),
																			"请选择一个头有效的班级",
																			Toast.LENGTH_SHORT)
																			.show();
																} else {
																	// The picked class replaces the field, so later
																	// purchase clicks carry it.
																	classs = picked;
																	tv_allc.setText(classs);
																	// The grade comes from the response row at the same
																	// position, which lines up because kemlist was built
																	// from datas in order.
																	paxy_njc.setText(fabu.datas
																			.get(position)
																			.getGrade());
																	paxy_bjc.setText(classs);
																	paxy_jgc.setText(price);
																	if (usetime == 1) {
																		paxy_sjc.setText("一个月");
																	} else if (usetime == 2) {
																		paxy_sjc.setText("一个学期");
																	} else if (usetime == 3) {
																		paxy_sjc.setText("一年");
																	}

																	// Replaces any earlier purchase listener, including
																	// the default one from getJGandNX.
																	imb_paxy_gm
																			.setOnClickListener(new View.OnClickListener() {

																				@Override
																				public void onClick(
																						View v) {
																					// The class id now comes from the picked row's id
																					// instead of the Intent's class_id.
																					final int classid = fabu.datas
																							.get(position)
																							.getId();
																					Surl = "http://school-cloud.example:9080/leexuewar/GetPeaceData?cId="
																							+ cid
																							+ "&sId="
																							+ userid;
																					HttpUtil.getConn(
																							getApplicationContext(),
																							Surl,
																							1,
																							new HttpUtil.DoParse() {
																								private PingAnXiaoYuan_stu pt;
																								private boolean flag_class = false;

																								@Override
																								public void doParse(
																										String response,
																										int sig) {
																									pt = GsonUtil
																											.jsonParse(
																													response,
																													PingAnXiaoYuan_stu.class);
																									// Same ownership check as the default listener, but
																									// against the picked class id, with the picked row's
																									// grade placed in GouMaiParam.
																									if (pt.returnCode == 0) {
																										plist.clear();
																										if (pt.datas != null) {
																											plist.addAll(pt.datas);
																											for (int i = 0; i < plist
																													.size(); i++) {
																												int class_id = plist
																														.get(i)
																														.getPeace()
																														.getClass_id();
																												if (class_id == classid) {
																													flag_class = true;
																												}
																											}
																											if (flag_class) {
																												Toast.makeText(
																														getApplicationContext(),
																														"你已拥有该班视频，不用再次购买！",
																														Toast.LENGTH_SHORT)
																														.show();
																											} else {
																												gmParam = new GouMaiParam(
																														2,
																														cid,
																														userid,
																														Float.valueOf(price),
																														"购买平安校园",
																														classid,
																														usetime,
																														fabu.datas
																																.get(position)
																																.getGrade(),
																														classs);
																												Intent intent = new Intent(
																														PinAnXiaoYuanGMActivity.this,
																														PayActivity.class);
																												Bundle bundle = new Bundle();
																												bundle.putSerializable(
																														"gmParam",
																														gmParam);
																												intent.putExtras(bundle);
																												intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
																												startActivity(intent);
																											}
																										}
																									} else if (pt.returnCode == -3) {
																										// Code -3 skips the scan on this path as well.
																										gmParam = new GouMaiParam(
																												2,
																												cid,
																												userid,
																												Float.valueOf(price),
																												"购买平安校园",
																												classid,
																												usetime,
																												fabu.datas
																														.get(position)
																														.getGrade(),
																												classs);
																										Intent intent = new Intent(
																												PinAnXiaoYuanGMActivity.this,
																												PayActivity.class);
																										Bundle bundle = new Bundle();
																										bundle.putSerializable(
																												"gmParam",
																												gmParam);
																										intent.putExtras(bundle);
																										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
																										startActivity(intent);
																									}
																								}
																							});

																				}
																			});

																}
															}
														});

													}
												}
											});
								}
							});

						}
					}
				});
	}

	/**
	 * Alpha 1.0 draws the window opaque; 0.4 dims the activity behind an open popup.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			// Resets both arrows whichever popup was closed, since at most one is opened at a time
			// through onClick.
			backgroundAlpha(1f);
			iv_allg.setImageResource(R.drawable.sanjiao_off);
			iv_allc.setImageResource(R.drawable.sanjiao_off);
		}
	}

	// 重写onClick（）
	@Override
	public void onClick(View v) {
		// Each popup's header container and its arrow icon share a case, so either one toggles the
		// same popup.
		switch (v.getId()) {
		case R.id.ll_class_pupleft:
		case R.id.iv_allg:
			if (listpopnj != null) {
				if (listpopnj.isShowing()) {
					listpopnj.dismiss();
				} else {
					// Dims before showing; the dismiss listener undoes it.
					backgroundAlpha(0.4f);
					listpopnj.showAsDropDown(v);
					iv_allg.setImageResource(R.drawable.sanjiao_on);
				}

			}
			break;
		case R.id.ll_class_pupright:
		case R.id.iv_allc:
			if (listpopkm != null) {
				if (listpopkm.isShowing()) {
					listpopkm.dismiss();
				} else {
					backgroundAlpha(0.4f);
					listpopkm.showAsDropDown(v);
					iv_allc.setImageResource(R.drawable.sanjiao_on);
				}
			}
			break;

		}
	}

	/**
	 * Binds a list of strings to item_pupwin rows; used for both the grade and the class popups.
	 */
	class MyPOpAdapter extends BaseAdapterUtil<String> {
		public MyPOpAdapter(Context context, List<String> mData) {
			super(context, mData);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new holder is made on each call, but it is replaced by the tagged one when a row
			// view is recycled.
			ViewHold vh = new ViewHold();
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_pupwin, null);
				vh.tv_pup = (TextView) convertView.findViewById(R.id.tv_pup);
				convertView.setTag(vh);
			} else {
				vh = (ViewHold) convertView.getTag();
			}
			vh.tv_pup.setText(mData.get(position));
			return convertView;
		}
	}

	class ViewHold {
		TextView tv_pup;
	}

	/**
	 * Owned items from the latest GetPeaceData response, shared by the video list and both
	 * ownership checks.
	 */
	private List<PingAnXiaoYuan_stu.PAXY_stu> plist = new ArrayList<PingAnXiaoYuan_stu.PAXY_stu>();

	/**
	 * 获取视频
	 */

	private void getPVideo() {
		Surl = "http://school-cloud.example:9080/leexuewar/GetPeaceData?cId=" + cid
				+ "&sId=" + userid;

		HttpUtil.getConn(getApplicationContext(), Surl,
				1, new HttpUtil.DoParse() {
					private PingAnXiaoYuan_stu pt;

					@Override
					public void doParse(String response, int sig) {
						pt = GsonUtil.jsonParse(response,
								PingAnXiaoYuan_stu.class);
						// Any non-zero code only ends the refresh animation and leaves the list as
						// it was.
						if (pt.returnCode == 0) {
							plist.clear();

							if (pt.datas != null) {
								plist.addAll(pt.datas);
								// A new adapter and click handler are built each time a response
								// with data arrives.
								sadapter = new PeiYouSAdapter(
										getApplicationContext(), plist);
								pullLV.getRefreshableView()
										.setAdapter(sadapter);

								pullLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										Intent camera_intent = new Intent(
												PinAnXiaoYuanGMActivity.this,
												CameraActivity.class);
										// The pull-to-refresh header occupies position 0, so
										// position 1 maps to plist index 0.
										String sn = plist.get(position - 1).getPeace()
												.getSn();
										camera_intent.putExtra("sn", sn);

										camera_intent
												.putExtra("uid", plist.get(position - 1)
														.getPeace().getId());
										camera_intent
												.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(camera_intent);
									}
								});
							}

							// Called in both branches so the refresh indicator stops whatever the
							// result.
							pullLV.onRefreshComplete();
						} else {
							pullLV.onRefreshComplete();
						}

					}
				});
	}

	/**
	 * Shows one row per owned item, with grade-and-class text and a rounded image.
	 */
	class PeiYouSAdapter extends BaseAdapterUtil<PingAnXiaoYuan_stu.PAXY_stu> {
		public PeiYouSAdapter(Context context,
				List<PingAnXiaoYuan_stu.PAXY_stu> mData) {
			super(context, mData);
		}

		private DisplayImageOptions options;
		private AnimateFirstDisplayListener listener;

		{
			// Runs at construction, after the superclass constructor, so options exists before any
			// getView call.
			options = new DisplayImageOptions.Builder().cacheOnDisc()
					.cacheInMemory()
					.showStubImage(R.drawable.bg_listview) // 设置图片下载期间显示的图片
					.showImageForEmptyUri(R.drawable.bg_listview) // 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.bg_listview) // 设置图片加载或解码过程中发生错误显示的图片
					.displayer(new RoundedBitmapDisplayer(50)) // 设置成圆角图片
					.build(); // 创建配置过得DisplayImageOption对象
		}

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
			String nj = mData.get(position).getPeace().getGrade();
			String bj = mData.get(position).getPeace().getBanji();
			// Grade and class are joined with no separator; for example, Grade 3 and Class 2
			// display as Grade 3Class 2.
			holder.tv_paxy_lb.setText(nj + bj);

			String pic = mData.get(position).getPeace().getPic();
			// pic is appended to the host as it is, so it needs a leading slash to form a path.
			ImageLoader.getInstance().displayImage(
					"http://www.school-cloud.example" + pic, holder.iv_paxy_lb,
					options, listener);

			return convertView;
		}
	}

	class ViewHolder {
		TextView tv_paxy_lb;
		ImageView iv_paxy_lb;
	}

	/**
	 * Fades an image in only the first time its URI finishes loading; later loads of the same URI,
	 * such as on recycled rows, appear without the fade.
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * URIs that have already faded in; the list lives as long as the listener and grows by one
		 * for each distinct URI.
		 */
		final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			super.onLoadingComplete(imageUri, view, loadedImage);
			// A null bitmap skips the fade and is not recorded, so a later successful load of that
			// URI still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The fade lasts 10000 ms.
					FadeInBitmapDisplayer.animate(imageView, 10000);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
