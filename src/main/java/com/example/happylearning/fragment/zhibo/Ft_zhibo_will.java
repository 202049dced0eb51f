/*
 * Shows a pull-to-refresh list of live-video entries fetched from a server, which can be filtered
 * by grade and subject through two popup lists. onActivityCreated runs initView, then initData,
 * then initPulllistview, and every request goes through getConn. getConn tags each request with a
 * sig value, and doParse switches on it: 1 for the video list, 2 for grades, 3 for subjects. The
 * chosen grade and subject ids are stored in SharedPreferences under "peiyou_gragId6" and
 * "peiyou_subId6", so the popups and the refresh listener share the same filter. Tapping a row
 * checks the order status on the server and then opens either VideoDetailActivity_zb or
 * ZhiBoWebView, depending on type and the result.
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
 * Reads user and type from its arguments in onCreate. If the no-argument constructor is used,
 * "user" and "type" must be set with setArguments before onCreate runs, or getArguments() returns
 * null there.
 */
public class Ft_zhibo_will extends Fragment implements View.OnClickListener {

	private View view;
	@ViewInject(R.id.prlv_peiyou)
	private PullToRefreshListView pullLV;
	private PeiYouAdapter adapter;
	/**
	 * Holds the last parsed grade response. A popup position p maps to datas index p-1, because
	 * position 0 is the "all" placeholder.
	 */
	private Select gradeSelect;
	/**
	 * Holds the last parsed subject response, indexed with the same p-1 offset as gradeSelect.
	 */
	private Select subjectSelect;
	@ViewInject(R.id.ll_class_pupleft)
	private LinearLayout ll_class_pupleft;
	@ViewInject(R.id.ll_class_pupright)
	private LinearLayout ll_class_pupright;
	@ViewInject(R.id.tv_allg)
	private TextView tv_allg;
	@ViewInject(R.id.iv_allg)
	private ImageView iv_allg;
	@ViewInject(R.id.tv_allc)
	private TextView tv_allc;
	@ViewInject(R.id.iv_allc)
	private ImageView iv_allc;
	/**
	 * Holds the URL for the grade or subject dropdown requests. The list and order-check URLs go
	 * into Surl instead.
	 */
	private String surl;
	private User_Teacher.Teacher user;
	private CommonShowView mShowView;
	/**
	 * Backs the video list. It is cleared and refilled on each successful sig 1 response, so it
	 * holds one page at a time.
	 */
	private List<GouWuChe.GouWuInfo> plist = new ArrayList<GouWuChe.GouWuInfo>();
	private String Surl;
	private ListView lv_nj;
	private ListPop listpopnj;
	private ListPop listpopkm;
	private ListView lv_km;
	/**
	 * Entry 0 is always the "全部年级" placeholder; fetched grade titles follow it.
	 */
	private List<String> nianjlist = new ArrayList<String>();
	/**
	 * Entry 0 is always the "全部科目" placeholder; fetched subject titles follow it.
	 */
	private List<String> kemlist = new ArrayList<String>();
	private MyPOpAdapter popnjdapter;
	private MyPOpAdapter popkmdapter;
	/**
	 * Captured in initView and read again on every row tap, so the play decision uses the current
	 * network state.
	 */
	private boolean wifiFlag;
	private boolean netFlag;
	private boolean isCheck;
	int totalCount;
	/**
	 * Set to the requested page by getHttpDataForAll, then incremented and capped at pages after a
	 * successful parse. With pages 3 and page 1 loaded, nextPage becomes 2.
	 */
	int nextPage = 1;
	/**
	 * Decreased by 2 after each successful list parse and floored at 1.
	 */
	int prevPage = 1;
	int pages = 1;
	int size;
	private String type;

	public Ft_zhibo_will() {
	}

	/**
	 * Stores the values both in fields and in the arguments bundle, so onCreate can restore them
	 * when the system recreates the fragment.
	 */
	public Ft_zhibo_will(User_Teacher.Teacher user,String type) {
		super();
		this.user = user;
		this.type=type;
		Bundle b = new Bundle();
		b.putSerializable("user", user);
		b.putString("type", type);
		setArguments(b);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Overwrites the fields with the argument values, which is how a recreated instance gets
		// its user and type.
		user = (User_Teacher.Teacher) getArguments().getSerializable("user");
		type = getArguments().getString("type");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.class_peiyouketang, container, false);
		// Fills the @ViewInject fields from the inflated layout. It must run before initView
		// touches pullLV or the filter views.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: initView creates the popups and lv_nj/lv_km, and initData then binds
		// adapters to them.
		initView();
		initData();
		initPulllistview();
	}

	private void initView() {
		this.isCheck = SharedpreferencesUtil.getBooleanSP(getActivity(),
				"isCheck", false);
		this.wifiFlag = NetWorks.isWifiConnected(getActivity());
		this.netFlag = NetWorks.isNetworkConnected(getActivity());
		// Wraps the list so that doParse can switch to an alternate display with showByType(1)
		// when the server returns a non-zero code.
		mShowView = new CommonShowView(getActivity(), pullLV);
		ll_class_pupleft.setOnClickListener(this);
		ll_class_pupright.setOnClickListener(this);
		iv_allg.setOnClickListener(this);
		iv_allc.setOnClickListener(this);
		listpopkm = new ListPop(getActivity(), R.layout.pup_win);
		listpopnj = new ListPop(getActivity(), R.layout.pup_win);

		listpopnj.setOnDismissListener(new poponDismissListener());
		listpopkm.setOnDismissListener(new poponDismissListener());
		// Starts with the host window fully opaque; onClick dims it while a popup is open.
		backgroundAlpha(1f);

		// These list views live inside the popups and receive their adapters in getNjAdapter and
		// getKMAdapter.
		lv_nj = listpopnj.getAllItemList();
		lv_km = listpopkm.getAllItemList();

	}

	private void initData() {
		// 新的列表不带上次的筛选
		SharedpreferencesUtil.setStringSP(getActivity(), "peiyou_gragId6", "");
		SharedpreferencesUtil.setStringSP(getActivity(), "peiyou_subId6", "");
		// 获取网络数据直播
		getHttpDataForAll(null, null, 1);
		nianjlist.clear();
		nianjlist.add("全部年级");
		kemlist.clear();
		kemlist.add("全部科目");
		// The grade response arrives asynchronously and doParse case 2 refills nianjlist in place.
		// The adapter created below wraps the same list instance.
		getHttpDataForSelectForNJ();
		getNjAdapter();
		getKMAdapter();

	}

	/**
	 * When a grade is picked, position 0 clears the stored grade id. Any other position stores
	 * that grade's id and fetches its subjects. Both paths then reload page 1 with the stored
	 * subject id.
	 */
	private void getNjAdapter() {
		popnjdapter = new MyPOpAdapter(getActivity(), nianjlist);
		lv_nj.setAdapter(popnjdapter);
		lv_nj.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (listpopnj.isShowing()) {
					listpopnj.dismiss();
					tv_allg.setTextColor(getResources()
							.getColor(R.color.black));
				}
				tv_allg.setText(nianjlist.get(position));
				String gradeid = null;
				// Tapping position 2, for example, uses gradeSelect.datas.get(1).
				if (position == 0) {
					gradeid = "";
					SharedpreferencesUtil.setStringSP(getActivity(),
							"peiyou_gragId6", gradeid);

				} else {
					gradeid = String.valueOf(gradeSelect.datas.get(position - 1)
							.getId());
					SharedpreferencesUtil.setStringSP(getActivity(),
							"peiyou_gragId6", gradeid);
					// The subject request is keyed by the grade's sid, not by the id stored as the
					// filter.
					getHttpDataForSelectForKM(String.valueOf(gradeSelect.datas
							.get(position - 1).getSid()));
				}
				// The default is "", so suid is "" when no subject has been chosen.
				String suid = SharedpreferencesUtil.getStringSP(getActivity(),
						"peiyou_subId6", "");
				if (suid != null) {
					// For example, grade "5" with subject "" selects the grade-only branch of
					// getHttpDataForAll.
					getHttpDataForAll(gradeid, suid, 1);
				}
			}
		});
	}

	/**
	 * Also called from doParse case 3 after new subjects arrive, which builds a fresh adapter over
	 * the refilled kemlist.
	 */
	private void getKMAdapter() {
		popkmdapter = new MyPOpAdapter(getActivity(), kemlist);
		lv_km.setAdapter(popkmdapter);
		lv_km.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (listpopkm.isShowing()) {
					listpopkm.dismiss();
					tv_allc.setTextColor(getResources()
							.getColor(R.color.black));
				}
				tv_allc.setText(kemlist.get(position));
				String subId = null;
				// Position 0 clears the subject filter; any other position p stores
				// subjectSelect.datas.get(p-1).getId().
				if (position == 0) {
					subId = "";
					SharedpreferencesUtil.setStringSP(getActivity(),
							"peiyou_subId6", subId);
				} else {
					subId = String.valueOf(subjectSelect.datas.get(position - 1)
							.getId());
					SharedpreferencesUtil.setStringSP(getActivity(),
							"peiyou_subId6", subId);
				}
				// Reads back the stored grade id so that a subject change keeps the current grade
				// filter.
				String grdid = SharedpreferencesUtil.getStringSP(getActivity(),
						"peiyou_gragId6", "");
				if (grdid == null) {
					getHttpDataForAll(null, subId, 1);
				} else if (grdid != null) {
					getHttpDataForAll(grdid, subId, 1);
				}

			}
		});
	}

	/**
	 *  联网获取年级
	 */
	private void getHttpDataForSelectForNJ() {
		// The response is routed to doParse case 2 through sig 2.
		surl = "http://cloud.example:9080/leexuewar/"
				+ "DropGrade?type="+type+"&username=" + user.getUser();
		getConn(surl, 2);
	}

	/**
	 * 联网获取科目
	 */
	private void getHttpDataForSelectForKM(String sid) {
		// The response is routed to doParse case 3, which also rebinds the subject popup's
		// adapter.
		surl = "http://cloud.example:9080/leexuewar/"
				+ "DropSubject?type="+type+"&username=" + user.getUser()
				+ "&gragId=" + sid;
		getConn(surl, 3);
	}

	/**
	 * 联网
	 * 
	 * @param nianji
	 * @param kemu
	 */
	private void getHttpDataForAll(String nianji, String kemu, int page) {
		nextPage = page; // 下一页从所请求的页算起
		// A branch is picked by whether each filter is null or empty. With both "" (the values
		// stored by initData), the second branch matches and sends an empty gragId parameter. With
		// null grade and "" subject, the third branch sends an empty subId.
		if (nianji == null && kemu == null) {
			Surl = "http://cloud.example:9080/leexuewar/"
					+ "LiveVideoServlet?LiveType=3&cId="
					+ user.getC_id() + "&page=" + page;
			getConn(Surl, 1);
		} else if (nianji != null && TextUtils.isEmpty(kemu)) {
			Surl = "http://cloud.example:9080/leexuewar/"
					+ "LiveVideoServlet?LiveType=3&cId="
					+ user.getC_id() + "&page=" + page + "&gragId=" + nianji;
			getConn(Surl, 1);
		} else if (TextUtils.isEmpty(nianji) && kemu != null) {
			Surl = "http://cloud.example:9080/leexuewar/"
					+ "LiveVideoServlet?LiveType=3&cId="
					+ user.getC_id() + "&page=" + page + "&subId=" + kemu;
			getConn(Surl, 1);
		} else if (!TextUtils.isEmpty(nianji) && !TextUtils.isEmpty(kemu)) {
			Surl = "http://cloud.example:9080/leexuewar/"
					+ "LiveVideoServlet?LiveType=3&cId="
					+ user.getC_id() + "&gragId=" + nianji + "&subId=" + kemu
					+ "&page=" + page;
			getConn(Surl, 1);
		} else if (TextUtils.isEmpty(nianji) && TextUtils.isEmpty(kemu)) {
			Surl = "http://cloud.example:9080/leexuewar/"
					+ "LiveVideoServlet?LiveType=3&cId="
					+ user.getC_id() + "&page=" + page;
			getConn(Surl, 1);
		}
	}

	private void initPulllistview() {
		String date = CommonUtil.formatDate();
		// The last-updated label shows the date from CommonUtil.formatDate at setup time.
		pullLV.setLastUpdatedLabel(date);
		pullLV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A footer pull loads nextPage and a header pull loads prevPage. Both reuse the
				// stored filter ids, so paging stays within the current grade and subject.
				if (refreshView.isShownFooter()) {
					String suid = SharedpreferencesUtil.getStringSP(
							getActivity(), "peiyou_subId6", "");
					String grdid = SharedpreferencesUtil.getStringSP(
							getActivity(), "peiyou_gragId6", "");
					getHttpDataForAll(grdid, suid, nextPage);
				}
				if (refreshView.isShownHeader()) {
					String suid = SharedpreferencesUtil.getStringSP(
							getActivity(), "peiyou_subId6", "");
					String grdid = SharedpreferencesUtil.getStringSP(
							getActivity(), "peiyou_gragId6", "");
					getHttpDataForAll(grdid, suid, prevPage);
				}
			}
		});
	}

	/**
	 * Performs an asynchronous GET. Both callbacks return early when the fragment has no activity,
	 * so a detached fragment never touches its views.
	 */
	protected void getConn(final String url, final int sig) {
		OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), e.getMessage(), 1000).show();
				// Ends the refresh animation so the list does not stay in its refreshing state
				// after a failure.
				pullLV.onRefreshComplete();
			}

			@Override
			public void onResponse(String response) {
				if (getActivity() == null) {
					return;
				}
				LogUtils.logI(MainActivity.class, response);
				// Caches the raw response in preferences, using the request URL as the key.
				SharedpreferencesUtil.setStringSP(getActivity(), url, response);
				doParse(response, sig);
			}
		});
	}

	/**
	 * 解析数据
	 */
	protected void doParse(String result, int sig) {
		switch (sig) {
		case 1:
			GouWuChe gouWuChe = GsonUtil.jsonParse(result, GouWuChe.class);
			// returnCode 0 is treated as success. Any other code ends the refresh and calls
			// showByType(1).
			if (gouWuChe.returnCode == 0) {
				totalCount = gouWuChe.allCount;
				plist.clear();
				// 先判断是否为有数据
				if (gouWuChe.datas != null) {
					plist.addAll(gouWuChe.datas);
					// A new adapter is built and set on each successful response instead of
					// notifying the old one.
					adapter = new PeiYouAdapter(getActivity(), plist);
					pullLV.getRefreshableView().setAdapter(adapter);
					mShowView.setContextView(pullLV);
					// pages is totalCount divided by 15, rounded up. For totalCount 31: 31 % 15 =
					// 1, so pages = 2 + 1 = 3. For 30 it is exactly 2.
					if (totalCount % 15 == 0) {
						pages = totalCount / 15;

					} else if (totalCount % 15 != 0) {
						pages = totalCount / 15 + 1;
					}
					nextPage++;
					// Starting from 1, prevPage becomes -1 and is floored back to 1.
					prevPage = prevPage - 2;
					if (prevPage <= 0) {
						prevPage = 1;
					}
					// With pages 3, nextPage never goes past 3, so repeated footer pulls keep
					// requesting the last page.
					if (nextPage >= pages) {
						nextPage = pages;
					}

				}
				// Runs even when datas is null, so the pull view always leaves its refreshing
				// state after a success code.
				pullLV.onRefreshComplete();

			} else {
				pullLV.onRefreshComplete();
				mShowView.showByType(1);

			}

			break;

		case 2:
			gradeSelect = GsonUtil.jsonParse(result, Select.class);
			// Rebuilds the list with the placeholder first, which keeps the p-1 index mapping in
			// the item click handler correct.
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
			// Rebinds the subject popup to the refreshed kemlist.
			getKMAdapter();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// The row containers fall through to the arrow cases, so tapping either the container or
		// the arrow toggles the same popup.
		switch (v.getId()) {
		case R.id.ll_class_pupleft:
			// 年级下拉列表
		case R.id.iv_allg:
			if (listpopnj != null) {
				if (listpopnj.isShowing()) {
					listpopnj.dismiss();
					tv_allg.setTextColor(getResources()
							.getColor(R.color.black));
				} else {
					// Dims the activity window while the popup is open; poponDismissListener
					// restores it to 1f.
					backgroundAlpha(0.4f);
					listpopnj.showAsDropDown(v);
					iv_allg.setImageResource(R.drawable.sanjiao_on);
					tv_allg.setTextColor(getResources().getColor(
							R.color.lansebg));
				}
			}
			break;
		case R.id.ll_class_pupright:
			// 科目下拉列表
		case R.id.iv_allc:
			if (listpopkm != null) {
				if (listpopkm.isShowing()) {
					listpopkm.dismiss();
					tv_allc.setTextColor(getResources()
							.getColor(R.color.black));
				} else {
					backgroundAlpha(0.4f);
					listpopkm.showAsDropDown(v);
					iv_allc.setImageResource(R.drawable.sanjiao_on);
					tv_allc.setTextColor(getResources().getColor(
							R.color.lansebg));
				}
			}
			break;
		}
	}

	/**
	 * Changes the host activity's window attributes, so it needs an attached activity. lp.alpha is
	 * expected to be between 0.0 and 1.0.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getActivity().getWindow()
				.getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getActivity().getWindow().setAttributes(lp);
	}

	// 消失监听
	class poponDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			// Both popups share this listener class, so any dismissal resets both arrows, both
			// label colors and the window alpha.
			backgroundAlpha(1f);
			iv_allg.setImageResource(R.drawable.sanjiao_off);
			iv_allc.setImageResource(R.drawable.sanjiao_off);
			tv_allg.setTextColor(getResources().getColor(R.color.black));
			tv_allc.setTextColor(getResources().getColor(R.color.black));

		}

	}

	// 年级和科目筛选框适配器
	class MyPOpAdapter extends BaseAdapterUtil<String> {

		public MyPOpAdapter(Context context, List<String> mData) {
			super(context, mData);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the row's TextView from the view tag when Android passes in a recycled
			// convertView.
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

	class PeiYouAdapter extends BaseAdapterUtil<GouWuChe.GouWuInfo> {
		// 加载图片
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisc().cacheInMemory().showStubImage(R.drawable.bg_listview)
				.showImageForEmptyUri(R.drawable.bg_listview).showImageOnFail(R.drawable.bg_listview).build();
		private AnimateFirstDisplayListener listener;

		public PeiYouAdapter(Context context, List<GouWuChe.GouWuInfo> mData) {
			super(context, mData);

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
			// Each row shows the title, cidname, bidname, teacher and price of the item at its
			// position.
			holder.tv_classname.setText(mData.get(position).getTitle());
			holder.tv_py_nj.setText(mData.get(position).getCidname());
			holder.tv_py_km.setText(mData.get(position).getBidname());
			holder.tv_py_zjls.setText(mData.get(position).getTeacher());
			holder.tv_py_price.setText(String.valueOf(mData.get(position)
					.getPrice()));
			// The image URL is a fixed host prefix plus the item's pic path; the options show
			// bg_listview while loading, for an empty URI and on failure.
			ImageLoader.getInstance().displayImage("http://www.cloud.example" + mData.get(position).getPic(),
					holder.iv_pykt_item, options, listener);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 点击时的网络和设置
					isCheck = SharedpreferencesUtil.getBooleanSP(getActivity(), "isCheck", false);
					// The setting and network state are re-read at tap time, so changes made since
					// initView take effect.
					wifiFlag = NetWorks.isWifiConnected(getActivity());
					netFlag = NetWorks.isNetworkConnected(getActivity());
					// Asks the server about the order state for this item id, the user's c_id and
					// the user's id. The answer comes back through HttpUtil's doParse callback.
					Surl="http://cloud.example:9080/leexuewar/"+ "Isdingdan?leixing=2&cId="+user.getC_id()+"&vid="+mData.get(position).getId()+"&sid="+user.getId();
					HttpUtil.getConn(getActivity(), Surl, 1, new HttpUtil.DoParse() {

						@Override
						public void doParse(String response, int sig) {
							if (getActivity() == null) {
								return;
							}
							DingDan dingdan=GsonUtil.jsonParse(response, DingDan.class);
							// When type is "1", the detail activity always opens, whatever dingdan
							// says. When type is "2", returnCode 0 plays the video and any other
							// code opens the detail activity.
							if(type.equals("1")){
								Intent intent=new Intent(getActivity(),VideoDetailActivity_zb.class);
								Bundle bundle =new Bundle();
								bundle.putSerializable("zhibodata", mData.get(position));
								bundle.putSerializable("user", user);
								intent.putExtra("type", type);
								intent.putExtra("code", 2);
								// startActivityForResult on the host activity delivers the result
								// to that activity's onActivityResult with request code 2.
								intent.putExtras(bundle);
								((FragmentActivity) context).startActivityForResult(intent, 2);
							}else if(type.equals("2")){
								//表示已经订阅了
								if(dingdan.returnCode==0){
									//如果在wifi下只观看wifi网络
									if(isCheck){
										// With isCheck set, playback starts only on wifi;
										// otherwise a toast is shown and nothing opens.
										if(wifiFlag){
											Intent intent = new Intent(getActivity(),
													ZhiBoWebView.class);
											intent.putExtra("path", mData.get(position).getVideo());
											intent.putExtra("code", 2);
											((FragmentActivity) context).startActivityForResult(intent, 2);
										}else{
											Toast.makeText(getActivity(), "请在wifi状态下观看或者去更改设置！", Toast.LENGTH_SHORT).show();
										}
									}else{
										// Without isCheck, any connection is enough. On a non-wifi
										// connection a data-usage toast is shown before playback
										// still starts.
										if (netFlag) {
											if(!wifiFlag){
												Toast.makeText(getActivity(), "当前网络是移动网络，请注意流量 ......", Toast.LENGTH_SHORT).show();
											}
											Intent intent = new Intent(getActivity(),
													ZhiBoWebView.class);
											intent.putExtra("path", mData.get(position).getVideo());
											intent.putExtra("code", 2);
											((FragmentActivity) context).startActivityForResult(intent, 2);
										} else {
											Toast.makeText(getActivity(), "请检查网络 ......", Toast.LENGTH_SHORT).show();
										}
									}
									
								}else{
									//没有订阅
									Intent intent=new Intent(getActivity(),VideoDetailActivity_zb.class);
									Bundle bundle =new Bundle();
									bundle.putSerializable("zhibodata", mData.get(position));
									bundle.putSerializable("user", user);
									intent.putExtra("type", type);
									intent.putExtra("code", 2);
									intent.putExtras(bundle);
									((FragmentActivity) context).startActivityForResult(intent, 2);
								}
							}
							
						}
					});
				}
			});

			return convertView;
		}

		/**
		 * Records every URI it has animated, so an image fades in only on its first display. Each
		 * fade lasts 10000 ms.
		 */
		private class AnimateFirstDisplayListener extends
				SimpleImageLoadingListener {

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
						FadeInBitmapDisplayer.animate(imageView, 10000);
						displayedImages.add(imageUri);
					}
				}
			}
		}
	}

	/**
	 * Caches the row's child views in the view tag, so getView skips findViewById on recycled
	 * rows.
	 */
	class ViewHolder {
		ImageView iv_pykt_item;
		TextView tv_classname;
		TextView tv_py_nj;
		TextView tv_py_km;
		TextView tv_py_zjls;
		TextView tv_py_price;
		LinearLayout ll_line;
	}

}
