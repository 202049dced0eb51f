/*
 * Shows a pull-to-refresh list of live lessons (LiveType=2) for the teacher's class, filtered by a
 * grade and a subject picked from two popup lists. onActivityCreated runs initView (popups,
 * listeners), initData (clears saved filters, requests page 1 and the grade list) and
 * initPulllistview in that order. Every server call goes through getConn, whose integer tag routes
 * the response to doParse: 1 fills the lesson list, 2 the grade labels, 3 the subject labels. The
 * chosen grade and subject ids live in shared preferences under "peiyou_gragId5" and
 * "peiyou_subId5", which popup clicks and pull-to-refresh both read back. Tapping a lesson queries
 * its order state, then opens a detail screen or a web player depending on type, that result and
 * the wifi settings.
 */
package com.example.happylearning.fragment.zhibo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.happylearning.MainActivity;
import com.example.happylearning.R;
import com.example.happylearning.activity.VideoDetailActivity_zb;
import com.example.happylearning.activity.ZhiBoWebView;
import com.example.happylearning.adapter.BaseAdapterUtil;
import com.example.happylearning.modle.DingDan;
import com.example.happylearning.modle.GouWuChe;
import com.example.happylearning.modle.Select;
import com.example.happylearning.modle.User_Teacher;
import com.example.happylearning.pop.ListPop;
import com.example.happylearning.util.CommonUtil;
import com.example.happylearning.util.GsonUtil;
import com.example.happylearning.util.HttpUtil;
import com.example.happylearning.util.NetWorks;
import com.example.happylearning.util.OkHttpClientManager;
import com.example.happylearning.util.SharedpreferencesUtil;
import com.example.happylearning.view.CommonShowView;
import com.example.loglibrary.LogUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements OnClickListener so the two filter bars and their arrow icons share one onClick
 * handler.
 */
public class Ft_zhibo_ago extends Fragment implements View.OnClickListener {

	private View view;
	@ViewInject(R.id.prlv_peiyou)
	private PullToRefreshListView pullLV; // 下拉刷新Listview
	/**
	 * Backs the lesson adapter; each list response clears and refills it, so it holds only the
	 * latest page, not an accumulation of pages.
	 */
	private List<GouWuChe.GouWuInfo> plist = new ArrayList<GouWuChe.GouWuInfo>();
	private PeiYouAdapter adapter; // 视频列表适配器
	private CommonShowView mShowView; // 加载失败时的界面提示
	private User_Teacher.Teacher user;
	private ListPop listpopnj;
	private ListPop listpopkm;

	@ViewInject(R.id.ll_class_pupleft)
	private LinearLayout ll_class_pupleft;
	@ViewInject(R.id.ll_class_pupright)
	private LinearLayout ll_class_pupright;
	@ViewInject(R.id.tv_allg)
	private TextView tv_allg;
	@ViewInject(R.id.tv_allc)
	private TextView tv_allc;

	@ViewInject(R.id.iv_allg)
	private ImageView iv_allg;
	@ViewInject(R.id.iv_allc)
	private ImageView iv_allc;
	private MyPOpAdapter popnjdapter;
	private MyPOpAdapter popkmdapter;

	private ListView lv_nj;
	private ListView lv_km;
	/**
	 * Last parsed grade response; popup position p (p > 0) maps to datas.get(p - 1) because
	 * position 0 is the fixed "all" entry. Null until the grade response arrives.
	 */
	private Select gradeSelect;
	private Select subjectSelect;
	/**
	 * Labels for the grade popup; index 0 is the "all grades" entry, re-added on every rebuild.
	 */
	private List<String> nianjlist = new ArrayList<String>();
	private List<String> kemlist = new ArrayList<String>();
	/**
	 * Read from the arguments; the row click compares it with "1" and "2" to pick what screen to
	 * open.
	 */
	private String type;

	private boolean wifiFlag; // 是否连接wifi
	private boolean netFlag; // 是否有网络
	/**
	 * Preference for watching only on wifi, per the check in the row click.
	 */
	private boolean isCheck;
	private String surl;

	public Ft_zhibo_ago() {
	}

	/**
	 * Arguments are stored in a Bundle so onCreate can restore user and type when the system
	 * recreates the fragment through the no-argument constructor.
	 */
	public Ft_zhibo_ago(User_Teacher.Teacher user, String type) {
		this.user = user;
		this.type = type;
		Bundle b = new Bundle();
		b.putSerializable("user", user);
		b.putString("type", type);
		setArguments(b);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments to be set, as the two-argument constructor does; both fields are
		// overwritten from them here.
		user = (User_Teacher.Teacher) getArguments().getSerializable("user");
		type = getArguments().getString("type");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.class_peiyouketang, container, false);
		// Fills the @ViewInject fields from the inflated layout; initView relies on them, so this
		// must run before onActivityCreated.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: initView creates the popups and their inner ListViews, which initData
		// then binds adapters to.
		initView();
		initData();
		initPulllistview();
	}

	private void initView() {
		// A snapshot at startup; the row click reads these settings and network flags again when
		// tapped.
		isCheck = SharedpreferencesUtil.getBooleanSP(getActivity(), "isCheck",
				false);
		wifiFlag = NetWorks.isWifiConnected(getActivity());
		netFlag = NetWorks.isNetworkConnected(getActivity());
		mShowView = new CommonShowView(getActivity(), pullLV);
		ll_class_pupleft.setOnClickListener(this);
		ll_class_pupright.setOnClickListener(this);

		iv_allg.setOnClickListener(this);
		iv_allc.setOnClickListener(this);
		listpopkm = new ListPop(getActivity(), R.layout.pup_win);
		listpopnj = new ListPop(getActivity(), R.layout.pup_win);

		// 弹窗关闭时恢复背景和箭头
		listpopnj.setOnDismissListener(new poponDismissListener());
		listpopkm.setOnDismissListener(new poponDismissListener());
		// Restores full window opacity in case a popup left it dimmed.
		backgroundAlpha(1f);
		// The ListView inside each popup; getNjAdapter and getKMAdapter attach adapters and click
		// handlers to it.
		lv_nj = listpopnj.getAllItemList();
		lv_km = listpopkm.getAllItemList();
	}

	private void initData() {
		// 新的列表不带上次的筛选
		SharedpreferencesUtil.setStringSP(getActivity(), "peiyou_gragId5", "");
		SharedpreferencesUtil.setStringSP(getActivity(), "peiyou_subId5", "");
		// Null grade and subject take the unfiltered branch of getHttpDataForAll for page 1.
		getHttpDataForAll(null, null, 1);
		nianjlist.clear();
		nianjlist.add("全部年级");
		kemlist.clear();
		kemlist.add("全部科目");
		// The grade list loads asynchronously; doParse case 2 refills nianjlist in place, the same
		// list instance the adapter below holds.
		getHttpDataForSelectForNJ();
		getNjAdapter();
		// The subject popup holds only "all subjects" until a grade is chosen and its subjects are
		// fetched.
		getKMAdapter();
	}

	private void getNjAdapter() {

		popnjdapter = new MyPOpAdapter(getActivity(), nianjlist);
		lv_nj.setAdapter(popnjdapter);
		lv_nj.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Dismissing fires poponDismissListener, which restores the arrows and window
				// alpha.
				if (listpopnj.isShowing()) {
					listpopnj.dismiss();
					tv_allg.setTextColor(getResources().getColor(R.color.black));
				}
				tv_allg.setText(nianjlist.get(position));
				String gradeid = "";
				// Position 0 stores an empty grade id; otherwise position - 1 indexes
				// gradeSelect.datas, e.g. position 3 reads datas.get(2).
				if (position == 0) {
					gradeid = "";
					SharedpreferencesUtil.setStringSP(getActivity(),
							"peiyou_gragId5", gradeid);
				} else {
					gradeid = String.valueOf(gradeSelect.datas.get(position - 1)
							.getId());
					SharedpreferencesUtil.setStringSP(getActivity(),
							"peiyou_gragId5", gradeid);
					// Picking a grade also fetches that grade's subjects, passing its sid rather
					// than its id as the gragId parameter.
					getHttpDataForSelectForKM(String.valueOf(gradeSelect.datas.get(
							position - 1).getSid()));
				}
				// Combines the new grade with the stored subject id and reloads from page 1.
				String suid = SharedpreferencesUtil.getStringSP(getActivity(),
						"peiyou_subId5", "");
				if (suid != null) {
					getHttpDataForAll(gradeid, suid, 1);
				}
			}
		});

	}

	private void getKMAdapter() {

		popkmdapter = new MyPOpAdapter(getActivity(), kemlist);
		lv_km.setAdapter(popkmdapter);
		lv_km.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (listpopkm.isShowing()) {
					listpopkm.dismiss();
					tv_allc.setTextColor(getResources().getColor(R.color.black));
				}
				tv_allc.setText(kemlist.get(position));
				String subId = "";
				// Mirrors the grade popup: position 0 clears the subject id, otherwise
				// subjectSelect.datas.get(position - 1) supplies it.
				if (position == 0) {
					subId = "";
					SharedpreferencesUtil.setStringSP(getActivity(),
							"peiyou_subId5", subId);
				} else {
					subId = String
							.valueOf(subjectSelect.datas.get(position - 1).getId());
					SharedpreferencesUtil.setStringSP(getActivity(),
							"peiyou_subId5", subId);
				}
				// Both branches below request page 1 with the stored grade id and the new subject
				// id.
				String grdid = SharedpreferencesUtil.getStringSP(getActivity(),
						"peiyou_gragId5", "");
				if (grdid == null) {
					getHttpDataForAll(null, subId, 1);
				} else if (grdid != null) {
					getHttpDataForAll(grdid, subId, 1);
				}
			}
		});
	}

	private void getHttpDataForSelectForNJ() {
		// The response is tagged 2, so doParse rebuilds the grade labels.
		surl = "http://lessons.example:9080/portal/DropGrade?type=" + type + "&username="
				+ user.getUser();
		getConn(surl, 2);
	}

	private void getHttpDataForSelectForKM(String sid) {
		// Tagged 3, so doParse rebuilds the subject labels and re-creates the subject adapter.
		surl = "http://lessons.example:9080/portal/DropSubject?type=" + type + "&username="
				+ user.getUser() + "&gragId=" + sid;
		getConn(surl, 3);
	}

	/**
	 * Picks the query form by which filters are null or empty. Example: nianji "5", kemu "" takes
	 * the second branch and adds only &gragId=5. With both "" (the refresh case with no filter
	 * set), the second branch also matches and sends an empty gragId.
	 */
	private void getHttpDataForAll(String nianji, String kemu, int page) {

		// Resets the pull-up page to the requested one before doParse advances it.
		nextPage = page; // 下一页从所请求的页算起
		if (nianji == null && kemu == null) {
			Surl = "http://lessons.example:9080/portal/LiveVideoServlet?LiveType=2&cId="
					+ user.getC_id() + "&page=" + page;
			getConn(Surl, 1);
		} else if (nianji != null && TextUtils.isEmpty(kemu)) {
			Surl = "http://lessons.example:9080/portal/LiveVideoServlet?LiveType=2&cId="
					+ user.getC_id() + "&page=" + page + "&gragId=" + nianji;
			getConn(Surl, 1);
		} else if (TextUtils.isEmpty(nianji) && kemu != null) {
			Surl = "http://lessons.example:9080/portal/LiveVideoServlet?LiveType=2&cId="
					+ user.getC_id() + "&page=" + page + "&subId=" + kemu;
			SharedpreferencesUtil.getStringSP(getActivity(), Surl, "");

			getConn(Surl, 1);
		} else if (!TextUtils.isEmpty(nianji) && !TextUtils.isEmpty(kemu)) {
			Surl = "http://lessons.example:9080/portal/LiveVideoServlet?LiveType=2&cId="
					+ user.getC_id() + "&gragId=" + nianji + "&subId=" + kemu
					+ "&page=" + page;
			getConn(Surl, 1);
		} else if (TextUtils.isEmpty(nianji) && TextUtils.isEmpty(kemu)) {
			Surl = "http://lessons.example:9080/portal/LiveVideoServlet?LiveType=2&cId="
					+ user.getC_id() + "&page=" + page;
			getConn(Surl, 1);
		}
	}

	/**
	 * A footer pull loads nextPage and a header pull loads headerPage, each with the filter ids
	 * saved in preferences.
	 */
	private void initPulllistview() {

		// The last-updated label is set once, when the list is set up.
		String date = CommonUtil.formatDate();
		pullLV.setLastUpdatedLabel(date); // 设置下拉列表最后更新时间
		pullLV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshView.isShownFooter()) {
					String suid = SharedpreferencesUtil.getStringSP(
							getActivity(), "peiyou_subId5", "");
					String grdid = SharedpreferencesUtil.getStringSP(
							getActivity(), "peiyou_gragId5", "");
					getHttpDataForAll(grdid, suid, nextPage);
				}
				if (refreshView.isShownHeader()) {
					String suid = SharedpreferencesUtil.getStringSP(
							getActivity(), "peiyou_subId5", "");
					String grdid = SharedpreferencesUtil.getStringSP(
							getActivity(), "peiyou_gragId5", "");
					getHttpDataForAll(grdid, suid, headerPage);
				}
			}
		});
	}

	/**
	 * Last lesson-list or order-check URL built.
	 */
	private String Surl;

	/**
	 * Page for the next pull-up; doParse case 1 advances it and caps it at pages.
	 */
	int nextPage = 1;
	/**
	 * Page for a pull-down; doParse only lowers it by 2 and floors it at 1, so starting from 1 it
	 * stays 1 and a pull-down reloads page 1.
	 */
	int headerPage = 1;

	/**
	 * Asynchronous GET; si selects the doParse branch that handles the response.
	 */
	protected void getConn(final String url, final int si) {
		OkHttpClientManager.getAsyn(url,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						// The callback may arrive after the fragment is detached, when
						// getActivity() is null, so UI work is skipped.
						if (getActivity() == null) {
							return;
						}
						Toast.makeText(getActivity(), e.getMessage(), 1000)
								.show();
						pullLV.onRefreshComplete();
					}

					@Override
					public void onResponse(final String response) {
						if (getActivity() == null) {
							return;
						}
						LogUtils.logI(MainActivity.class, response);
						// Caches the raw response in preferences, keyed by the request URL.
						SharedpreferencesUtil.setStringSP(getActivity(), url,
								response);
						doParse(response, si);
					}
				});
	}

	int totalCount;
	int pages = 1;

	/**
	 * Only case 1 changes paging and the lesson list; cases 2 and 3 change the popup labels.
	 */
	protected void doParse(String result, int sig) {
		switch (sig) {
		case 1:
			GouWuChe py = GsonUtil.jsonParse(result, GouWuChe.class);
			// returnCode 0 means success; otherwise the refresh ends and the failure view (type 1)
			// is shown.
			if (py.returnCode == 0) {
				totalCount = py.allCount;
				// Replaces rather than appends, so a footer pull shows the next page in place of
				// the current one.
				plist.clear();
				if (py.datas != null) {
					plist.addAll(py.datas);
				}
				if (py.datas != null) {
					adapter = new PeiYouAdapter(getActivity(), plist);
					pullLV.getRefreshableView().setAdapter(adapter);
					mShowView.setContextView(pullLV);
					// pages = totalCount / 15 rounded up, e.g. 31 lessons give 2 remainder 1, so 3
					// pages; 30 give exactly 2.
					if (totalCount % 15 == 0) {
						pages = totalCount / 15;
					} else if (totalCount % 15 != 0) {
						pages = (totalCount / 15) + 1;
					}
					// After loading page p, nextPage becomes p + 1, capped at pages: with 3 pages,
					// loading page 3 gives 4, capped to 3.
					nextPage = nextPage + 1;
					headerPage = headerPage - 2;
					if (headerPage <= 0) {
						headerPage = 1;
					}
					if (nextPage >= pages) {
						nextPage = pages;
					}
				}
				// Ends the pull animation whether or not datas was present.
				pullLV.onRefreshComplete();
			} else {
				pullLV.onRefreshComplete();
				mShowView.showByType(1);
			}
			break;
		case 2:
			// Titles are appended in datas order after the "all" entry, so label i + 1 matches
			// datas.get(i); a nonzero returnCode leaves only the "all" entry.
			gradeSelect = GsonUtil.jsonParse(result, Select.class);
			nianjlist.clear();
			nianjlist.add("全部年级");
			if (gradeSelect.returnCode == 0) {
				for (int i = 0; i < gradeSelect.datas.size(); i++) {
					nianjlist.add(gradeSelect.datas.get(i).getTitle());
				}
			}
			break;
		case 3:
			subjectSelect = GsonUtil.jsonParse(result, Select.class);
			kemlist.clear();
			kemlist.add("全部科目");
			if (subjectSelect.returnCode == 0) {
				for (int i = 0; i < subjectSelect.datas.size(); i++) {
					kemlist.add(subjectSelect.datas.get(i).getTitle());
				}
			}
			// A new adapter and item-click listener are attached to lv_km so the rebuilt labels
			// are shown.
			getKMAdapter();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// A bar and its arrow icon toggle the same popup; opening dims the window to 0.4, turns
		// the arrow on and colours the label.
		switch (v.getId()) {
		case R.id.ll_class_pupleft:
		case R.id.iv_allg:
			if (listpopnj != null) {
				if (listpopnj.isShowing()) {
					listpopnj.dismiss();
					tv_allg.setTextColor(getResources().getColor(R.color.black));
				} else {
					backgroundAlpha(0.4f);
					listpopnj.showAsDropDown(v);
					iv_allg.setImageResource(R.drawable.sanjiao_on);
					tv_allg.setTextColor(getResources().getColor(
							R.color.lansebg));
				}
			}
			break;
		case R.id.ll_class_pupright:
		case R.id.iv_allc:
			if (listpopkm != null) {
				if (listpopkm.isShowing()) {
					listpopkm.dismiss();
					tv_allc.setTextColor(getResources().getColor(R.color.black));
				} else {
					backgroundAlpha(0.4f);
					listpopkm.showAsDropDown(v);
					iv_allc.setImageResource(R.drawable.sanjiao_on);
					tv_allc.setTextColor(getResources().getColor(
							R.color.lansebg));
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * One text row per label, reusing convertView through the ViewHold stored in its tag.
	 */
	class MyPOpAdapter extends BaseAdapterUtil<String> {

		public MyPOpAdapter(Context context, List<String> mData) {
			super(context, mData);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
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
	 * Lesson rows; images use disk and memory caching with bg_listview shown while loading, for
	 * empty URIs and on failure.
	 */
	class PeiYouAdapter extends BaseAdapterUtil<GouWuChe.GouWuInfo> {
		private DisplayImageOptions options; // 图片显示配置
		private AnimateFirstDisplayListener listener; // 图片加载动画

		public PeiYouAdapter(Context context,
				List<GouWuChe.GouWuInfo> mData) {
			super(context, mData);
			options = new DisplayImageOptions.Builder().cacheOnDisc()
					.cacheInMemory().showStubImage(R.drawable.bg_listview) // 加载中默认显示图片
					.showImageForEmptyUri(R.drawable.bg_listview)// 图片Uri地址为空时显示图片
					.showImageOnFail(R.drawable.bg_listview)// 显示加载失败图片
					.build();
		}

		private class AnimateFirstDisplayListener extends
				SimpleImageLoadingListener {

			/**
			 * Remembers URIs already faded in, so each image animates only the first time this
			 * listener sees it.
			 */
			final List<String> displayedImages = Collections
					.synchronizedList(new LinkedList<String>());

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						// Fade-in of 10000 ms.
						FadeInBitmapDisplayer.animate(imageView, 10000);
						displayedImages.add(imageUri);
					}
				}
			}
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_peyouketang,
						null);
				holder.iv_pykt_item = (ImageView) convertView
						.findViewById(R.id.iv_pykt_item);
				holder.tv_classname = (TextView) convertView
						.findViewById(R.id.tv_classname);
				holder.tv_py_nj = (TextView) convertView
						.findViewById(R.id.tv_py_nj);
				holder.tv_py_km = (TextView) convertView
						.findViewById(R.id.tv_py_km);
				holder.tv_py_zjls = (TextView) convertView
						.findViewById(R.id.tv_py_zjls);
				holder.tv_py_price = (TextView) convertView
						.findViewById(R.id.tv_py_price);
				holder.ll_line = (LinearLayout) convertView
						.findViewById(R.id.ll_line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_classname.setText(mData.get(position).getTitle());
			holder.tv_py_nj.setText(mData.get(position).getCidname());
			holder.tv_py_km.setText(mData.get(position).getBidname());
			holder.tv_py_zjls.setText(mData.get(position).getTeacher());
			holder.tv_py_price.setText(String.valueOf(mData.get(position)
					.getPrice()));
			ImageLoader.getInstance().displayImage(
					"http://www.lessons.example" + mData.get(position).getPic(),
					holder.iv_pykt_item, options, listener);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 点击时的网络和设置
					isCheck = SharedpreferencesUtil.getBooleanSP(getActivity(), "isCheck", false);
					wifiFlag = NetWorks.isWifiConnected(getActivity());
					netFlag = NetWorks.isNetworkConnected(getActivity());
					// Asks the server about the order for this lesson (vid) and user (sid); the
					// response is parsed as DingDan.
					Surl = "http://lessons.example:9080/portal/Isdingdan?leixing=2&cId="
							+ user.getC_id() + "&vid="
							+ mData.get(position).getId() + "&sid="
							+ user.getId();
					HttpUtil.getConn(getActivity(), Surl, 1,
							new HttpUtil.DoParse() {
								@Override
								public void doParse(String response, int sig) {
									if (getActivity() == null) {
										return;
									}
									DingDan dingdan = GsonUtil.jsonParse(
											response, DingDan.class);
									// Type "1" opens the detail screen regardless of the order
									// result; type "2" plays the video only when returnCode is 0.
									// Both use request code 2.
									if (type.equals("1")) {
										Intent intent = new Intent(
												getActivity(),
												VideoDetailActivity_zb.class);
										Bundle bundle = new Bundle();
										bundle.putSerializable("zhibodata",
												mData.get(position));
										bundle.putSerializable("user", user);
										intent.putExtra("type", type);
										intent.putExtra("code", 1);
										intent.putExtras(bundle);
										((FragmentActivity) context)
												.startActivityForResult(intent,
														2);
									} else if (type.equals("2")) {
										if (dingdan.returnCode == 0) {
											// With wifi-only on, wifi is required; otherwise any
											// network works, with a data-usage warning when it is
											// not wifi.
											if (isCheck) {// 设置了仅wifi下观看
												// 判断网络
												if (wifiFlag) {
													Intent intent = new Intent(
															getActivity(),
															ZhiBoWebView.class);
													intent.putExtra(
															"path",
															mData.get(position)
																	.getVideo());
													intent.putExtra("code", 1);
													((FragmentActivity) context)
															.startActivityForResult(
																	intent, 2);
												} else {
													Toast.makeText(
															getActivity(),
															"请在wifi状态下观看或者去更改设置！",
															Toast.LENGTH_SHORT)
															.show();
												}
											} else {
												if (netFlag) {
													if (!wifiFlag) {
														Toast.makeText(
																getActivity(),
																"当前网络是移动网络，请注意流量 ......",
																Toast.LENGTH_SHORT)
																.show();
													}
													Intent intent = new Intent(
															getActivity(),
															ZhiBoWebView.class);
													intent.putExtra(
															"path",
															mData.get(position)
																	.getVideo());
													intent.putExtra("code", 1);
													((FragmentActivity) context)
															.startActivityForResult(
																	intent, 2);
												} else {
													Toast.makeText(
															getActivity(),
															"请检查网络 ......",
															Toast.LENGTH_SHORT)
															.show();
												}
											}
										} else {
											// A nonzero returnCode for type "2" opens the detail
											// screen with the lesson and user instead of playing.
											Intent intent = new Intent(
													getActivity(),
													VideoDetailActivity_zb.class);
											Bundle bundle = new Bundle();
											bundle.putSerializable("zhibodata",
													mData.get(position));
											bundle.putSerializable("user", user);
											intent.putExtra("type", type);
											intent.putExtra("code", 1);
											intent.putExtras(bundle);
											((FragmentActivity) context)
													.startActivityForResult(
															intent, 2);
										}
									}
								}
							});
				}
			});
			return convertView;
		}
	}

	class ViewHolder {
		ImageView iv_pykt_item;// 配优课程的图片
		TextView tv_classname; // 配优课程的标题
		TextView tv_py_nj; // 年级
		TextView tv_py_km; // 科目
		TextView tv_py_zjls;// 主讲老师
		TextView tv_py_price;// 课程价格
		LinearLayout ll_line;
	}

	/**
	 * Shared by both popups: restores opacity and resets both arrows and labels, whichever popup
	 * closed.
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
			iv_allg.setImageResource(R.drawable.sanjiao_off);
			iv_allc.setImageResource(R.drawable.sanjiao_off);
			tv_allg.setTextColor(getResources().getColor(R.color.black));
			tv_allc.setTextColor(getResources().getColor(R.color.black));
		}
	}

	/**
	 * Sets the hosting activity's window alpha, 0.4 to dim behind an open popup and 1 to restore;
	 * needs an attached activity.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getActivity().getWindow()
				.getAttributes();
		lp.alpha = bgAlpha;
		getActivity().getWindow().setAttributes(lp);
	}

}
