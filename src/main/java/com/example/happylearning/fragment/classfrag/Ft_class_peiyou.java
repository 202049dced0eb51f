/*
 * Shows a pageable list of course videos that can be filtered by grade and subject, and opens a
 * detail screen when a row is tapped. Filter choices from two dropdown popups are saved in shared
 * preferences under "peiyou_gragId1" and "peiyou_subId1". Pull-to-refresh reads them back from
 * there, so every list request uses the current filter. Each request goes through getConn, and
 * doParse uses an integer tag to choose what to do with the reply: 1 is the video list, 2 is the
 * grade options and 3 is the subject options. The grade and subject lists start with an "all" row,
 * so popup positions are one ahead of the parsed Select data.
 */
package com.example.happylearning.fragment.classfrag;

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
import com.example.happylearning.activity.VideoDetailActivity_py;
import com.example.happylearning.adapter.BaseAdapterUtil;
import com.example.happylearning.modle.GouWuChe;
import com.example.happylearning.modle.Select;
import com.example.happylearning.modle.User_Teacher;
import com.example.happylearning.pop.ListPop;
import com.example.happylearning.util.CommonUtil;
import com.example.happylearning.util.GsonUtil;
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

public class Ft_class_peiyou extends Fragment implements View.OnClickListener {

	private View view;
	private PullToRefreshListView pullLV;
	/**
	 * Backing list for PeiYouAdapter. doParse clears and refills it, so it holds only the most
	 * recently loaded page.
	 */
	private List<GouWuChe.GouWuInfo> plist = new ArrayList<GouWuChe.GouWuInfo>();
	private PeiYouAdapter adapter;
	/**
	 * Grade labels shown in the grade popup. Index 0 is the "all" entry and index i maps to
	 * gradeSelect.datas at i - 1. The subject labels in kemlist follow the same layout against
	 * subjectSelect.
	 */
	private List<String> nianjlist = new ArrayList<String>();
	private List<String> kemlist = new ArrayList<String>();
	@ViewInject(R.id.ll_class_pupleft)
	private LinearLayout ll_class_pupleft;
	@ViewInject(R.id.ll_class_pupright)
	private LinearLayout ll_class_pupright;
	private ListPop listpopnj;
	private ListPop listpopkm;
	@ViewInject(R.id.iv_allg)
	private ImageView iv_allg;
	@ViewInject(R.id.iv_allc)
	private ImageView iv_allc;
	@ViewInject(R.id.tv_allg)
	private TextView tv_allg;
	@ViewInject(R.id.tv_allc)
	private TextView tv_allc;
	private ListView lv_nj; // 下拉列表
	private ListView lv_km; // 下拉列表
	private MyPOpAdapter popnjdapter;
	private CommonShowView mShowView;
	private MyPOpAdapter popkmdapter;
	private Select gradeSelect;
	private Select subjectSelect;
	/**
	 * surl holds the last dropdown request URL and Surl holds the last video list URL.
	 */
	private String surl;
	private String Surl;
	private String type;
	private User_Teacher.Teacher user;
	/**
	 * Paging state updated by doParse. nextPage and prevPage are the pages that pull-up and
	 * pull-down will request, and pages is the page count derived from totalCount.
	 */
	int totalCount;
	int nextPage = 1;
	int prevPage = 1;
	int pages = 1;
	int size;

	public Ft_class_peiyou() {
	}

	/**
	 * Stores the arguments in a Bundle as well as in fields, so that a copy rebuilt by the system
	 * through the empty constructor can restore user and type in onCreate.
	 */
	public Ft_class_peiyou(User_Teacher.Teacher user, String type) {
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
		// Read back from the arguments rather than relying on the fields, which are unset when the
		// no-argument constructor was used.
		user = (User_Teacher.Teacher) getArguments().getSerializable("user");
		type = getArguments().getString("type");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.class_peiyouketang, container, false);
		// Fills the @ViewInject fields from the inflated layout; initView uses them, so this has
		// to run first.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: initView creates the list view and both popups, initData then attaches
		// adapters to the popup lists, and the pull listener needs pullLV.
		initView();
		initData();
		initPulllistview();
	}

	private void initView() {
		pullLV = (PullToRefreshListView) view.findViewById(R.id.prlv_peiyou);
		mShowView = new CommonShowView(getActivity(), pullLV);
		ll_class_pupleft.setOnClickListener(this);
		ll_class_pupright.setOnClickListener(this);
		iv_allg.setOnClickListener(this);
		iv_allc.setOnClickListener(this);
		listpopkm = new ListPop(getActivity(), R.layout.pup_win);
		listpopnj = new ListPop(getActivity(), R.layout.pup_win);
		listpopnj.setOnDismissListener(new poponDismissListener());
		listpopkm.setOnDismissListener(new poponDismissListener());
		// Resets any window dimming left from an earlier popup.
		backgroundAlpha(1f);
		// The item click listeners and adapters for these lists are set in getNjAdapter and
		// getKMAdapter.
		lv_nj = listpopnj.getAllItemList();
		lv_km = listpopkm.getAllItemList();
	}

	private void initData() {
		// 新的列表不带上次的筛选
		SharedpreferencesUtil.setStringSP(getActivity(), "peiyou_gragId1", "");
		// Resetting both ids to "" also means the pull listeners read "" rather than a stale id.
		SharedpreferencesUtil.setStringSP(getActivity(), "peiyou_subId1", "");
		// An unfiltered first page, since both arguments are null.
		getHttpDataForAll(null, null, 1);
		nianjlist.clear();
		nianjlist.add("全部年级");
		kemlist.clear();
		kemlist.add("全部科目");
		// The request is asynchronous. The adapters below wrap the same nianjlist and kemlist
		// instances that doParse later refills.
		getHttpDataForSelectForNJ();
		getNjAdapter();
		getKMAdapter();
	}

	private void getNjAdapter() {
		popnjdapter = new MyPOpAdapter(getActivity(), nianjlist);
		lv_nj.setAdapter(popnjdapter);
		lv_nj.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (listpopnj.isShowing()) { // PopupWindow存在 点击隐藏
					listpopnj.dismiss();
					tv_allg.setTextColor(getResources().getColor(R.color.black));
				}
				tv_allg.setText(nianjlist.get(position));
				String gradeid = "";
				// Row 0 is "all grades": the grade id is cleared and the subject options are left
				// as they are.
				if (position == 0) {
					gradeid = "";
					SharedpreferencesUtil.setStringSP(getActivity(),
							"peiyou_gragId1", gradeid);
				} else {
					gradeid = String
							.valueOf(gradeSelect.datas.get(position - 1).getId());
					SharedpreferencesUtil.setStringSP(getActivity(),
							"peiyou_gragId1", gradeid);
					// The subject dropdown is reloaded for the chosen grade using its sid, which
					// is a different value from the id stored as the filter.
					getHttpDataForSelectForKM(String.valueOf(gradeSelect.datas
							.get(position - 1).getSid()));
				}
				String suid = SharedpreferencesUtil.getStringSP(getActivity(),
						"peiyou_subId1", "");
				// The default is "", so suid is normally non-null. The list restarts at page 1
				// with the new grade and the saved subject.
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
				if (listpopkm.isShowing()) { // PopupWindow存在 点击隐藏
					listpopkm.dismiss();
					tv_allc.setTextColor(getResources().getColor(R.color.black));
				}
				tv_allc.setText(kemlist.get(position));
				String subId = "";
				if (position == 0) {
					subId = "";
					SharedpreferencesUtil.setStringSP(getActivity(),
							"peiyou_subId1", subId);
				} else {
					// Same offset as the grade list: row 0 is "all", so the item in subjectSelect is at
					// position - 1.
					subId = String.valueOf(subjectSelect.datas.get(position - 1)
							.getId());
					SharedpreferencesUtil.setStringSP(getActivity(),
							"peiyou_subId1", subId);
				}
				String grdid = SharedpreferencesUtil.getStringSP(getActivity(),
						"peiyou_gragId1", "");
				// Same pattern as the grade handler: the saved grade id is paired with the new
				// subject id and the list restarts at page 1.
				if (grdid == null) {
					getHttpDataForAll(null, subId, 1);
				} else if (grdid != null) {
					getHttpDataForAll(grdid, subId, 1);
				}
			}
		});
	}

	private void getHttpDataForSelectForNJ() {
		// Tag 2 routes the reply to the grade branch of doParse.
		surl = "http://edu-server.example:9080/server/DropGrade" + "?type=" + type + "&username=" + user.getUser();
		getConn(surl, 2);

	}

	private void getHttpDataForSelectForKM(String sid) {
		surl = "http://edu-server.example:9080/server/DropSubject" + "?type=" + type + "&username=" + user.getUser() + "&gragId="
				+ sid;
		// Tag 3 routes the reply to the subject branch, which rebuilds the subject list and its
		// adapter.
		getConn(surl, 3);
	}

	private void getHttpDataForAll(String nianji, String kemu, int page) {
		nextPage = page; // doParse counts the next and previous pages from the page asked
		// Branches are tested in order and the first match builds the URL. For example, grade "3"
		// with subject "" matches the second branch and sends only gragId. Grade "" with subject
		// "7" matches the third branch and sends only subId.
		if (nianji == null && kemu == null) {
			Surl = "http://edu-server.example:9080/server/PewVideoSelevt" + "?cId=" + user.getC_id() + "&page="
					+ page;
			getConn(Surl, 1);
		} else if (nianji != null && TextUtils.isEmpty(kemu)) {
			Surl = "http://edu-server.example:9080/server/PewVideoSelevt" + "?cId=" + user.getC_id() + "&page="
					+ page + "&gragId=" + nianji;
			getConn(Surl, 1);
		} else if (TextUtils.isEmpty(nianji) && kemu != null) {
			Surl = "http://edu-server.example:9080/server/PewVideoSelevt" + "?cId=" + user.getC_id() + "&page="
					+ page + "&subId=" + kemu;
			getConn(Surl, 1);
		} else if (TextUtils.isEmpty(nianji) == false && TextUtils.isEmpty(kemu) == false) {
			Surl = "http://edu-server.example:9080/server/PewVideoSelevt" + "?cId=" + user.getC_id() + "&gragId="
					+ nianji + "&subId=" + kemu + "&page=" + page;
			getConn(Surl, 1);
		} else if (TextUtils.isEmpty(nianji) && TextUtils.isEmpty(kemu)) {
			Surl = "http://edu-server.example:9080/server/PewVideoSelevt" + "?cId=" + user.getC_id() + "&page="
					+ page;
			getConn(Surl, 1);
		}

	}

	private void initPulllistview() {
		String date = CommonUtil.formatDate();
		pullLV.setLastUpdatedLabel(date);
		pullLV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull on the footer loads nextPage and a pull on the header loads prevPage.
				// Both use the filter saved in shared preferences.
				if (refreshView.isShownFooter()) {
					String suid = SharedpreferencesUtil.getStringSP(
							getActivity(), "peiyou_subId1", "");
					String grdid = SharedpreferencesUtil.getStringSP(
							getActivity(), "peiyou_gragId1", "");
					getHttpDataForAll(grdid, suid, nextPage);
				}
				if (refreshView.isShownHeader()) {
					String suid = SharedpreferencesUtil.getStringSP(
							getActivity(), "peiyou_subId1", "");
					String grdid = SharedpreferencesUtil.getStringSP(
							getActivity(), "peiyou_gragId1", "");
					getHttpDataForAll(grdid, suid, prevPage);
				}

			}
		});
	}

	protected void getConn(final String url, final int si) {
		OkHttpClientManager.getAsyn(url,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						// Replies can arrive after the fragment is detached. Without the activity
						// there is nothing to toast or store into, so the reply is dropped.
						if (getActivity() == null) {
							return;
						}
						Toast.makeText(getActivity(), e.getMessage(), 1000)
								.show();
						// Ends the refresh spinner so the list can be pulled again after a
						// failure.
						pullLV.onRefreshComplete();
					}

					@Override
					public void onResponse(String response) {
						if (getActivity() == null) {
							return;
						}
						LogUtils.logI(MainActivity.class, response);
						// Each reply is also stored in shared preferences, keyed by the full
						// request URL.
						SharedpreferencesUtil.setStringSP(getActivity(), url,
								response);
						doParse(response, si);
					}
				});
	}

	protected void doParse(String result, int sig) {
		switch (sig) {
		case 1:
			GouWuChe py = GsonUtil.jsonParse(result, GouWuChe.class);
			// A non-zero returnCode leaves the current list and paging values as they are.
			if (py.returnCode == 0) {
				totalCount = py.allCount;
				plist.clear();
				if (py.datas != null) {
					plist.addAll(py.datas);
				}
				if (py.datas != null) {
					// A new adapter is set for each reply, so a page load replaces the rows
					// instead of appending to them.
					adapter = new PeiYouAdapter(getActivity(), plist);
					pullLV.getRefreshableView().setAdapter(adapter);
					mShowView.setContextView(pullLV);
					// Pages hold 15 items and the count is rounded up: 30 items give 2 pages, 31
					// give 3. At 15 or fewer, one page.
					if (totalCount % 15 == 0) {
						pages = totalCount / 15;
					} else if (totalCount % 15 != 0) {
						pages = totalCount / 15 + 1;
					}
					// 每次上拉nextpage+1
					nextPage++;
					// 下拉时请求的页为nextpage-2
					prevPage = nextPage - 2;
					// prevpage不大于0时 把它赋值为1
					if (prevPage <= 0) {
						prevPage = 1;
					}
					// 当nextpage大于等于page时 把page赋值给nextpage page最大值
					if (nextPage >= pages) {
						nextPage = pages;
					}
				}
				pullLV.onRefreshComplete();
			} else {
				pullLV.onRefreshComplete();
				// On a non-zero returnCode the list area is handed to mShowView with type 1.
				mShowView.showByType(1);
			}
			break;
		case 2:
			gradeSelect = GsonUtil.jsonParse(result, Select.class);
			// The list is cleared and refilled in place because popnjdapter holds this same list
			// instance. The "all" entry goes first so that row positions stay one ahead of
			// gradeSelect.datas.
			nianjlist.clear();
			nianjlist.add("全部年级");
			// On a non-zero returnCode only the "all" row remains, so the popup still has a valid
			// first entry.
			if (gradeSelect.returnCode == 0) {
				for (int i = 0; i < gradeSelect.datas.size(); i++) {
					nianjlist.add(gradeSelect.datas.get(i).getTitle());
				}
			}
			break;
		case 3:
			subjectSelect = GsonUtil.jsonParse(result, Select.class);
			// Same rebuild as the grade list, keeping row 0 as "all subjects".
			kemlist.clear();
			kemlist.add("全部科目");
			if (subjectSelect.returnCode == 0) {
				for (int i = 0; i < subjectSelect.datas.size(); i++) {
					kemlist.add(subjectSelect.datas.get(i).getTitle());
				}
			}
			// Creates a new adapter over kemlist and re-attaches the item click listener, so the
			// popup shows the refilled subjects.
			getKMAdapter();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_class_pupleft:
		// The container and its arrow icon share one handler, so a tap on either opens or closes
		// the grade popup.
		case R.id.iv_allg:
			if (listpopnj != null) {
				if (listpopnj.isShowing()) { // PopupWindow存在 点击隐藏
					listpopnj.dismiss();
				} else {
					// Dims the window and highlights the arrow and label while the popup is open.
					// Closing it runs poponDismissListener, which restores them.
					backgroundAlpha(0.4f);
					listpopnj.showAsDropDown(v);
					iv_allg.setImageResource(R.drawable.sanjiao_on);
					tv_allg.setTextColor(getResources()
							.getColor(R.color.lansebg));
				}
			}
			break;
		case R.id.ll_class_pupright:
		// Subject popup counterpart of the grade toggle above.
		case R.id.iv_allc:
			if (listpopkm != null) {
				if (listpopkm.isShowing()) { // PopupWindow存在 点击隐藏
					listpopkm.dismiss();
				} else {
					backgroundAlpha(0.4f);
					listpopkm.showAsDropDown(v);
					iv_allc.setImageResource(R.drawable.sanjiao_on);
					tv_allc.setTextColor(getResources()
							.getColor(R.color.lansebg));
				}
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Changes the alpha of the whole host window and needs an attached activity, since it goes
	 * through getActivity().
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getActivity().getWindow()
				.getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getActivity().getWindow().setAttributes(lp);
	}

	/**
	 * Shared by both popups. On any dismiss it restores full opacity and resets both arrows and
	 * both labels, not only those of the popup that closed.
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
	 * Binds one loaded video record per row and opens VideoDetailActivity_py when a row is tapped.
	 */
	class PeiYouAdapter extends BaseAdapterUtil<GouWuChe.GouWuInfo> {
		private DisplayImageOptions options;
		{
			// Images are cached on disk and in memory. bg_listview is shown while loading, for an
			// empty URI and on failure.
			options = new DisplayImageOptions.Builder().cacheOnDisc()
					.cacheInMemory().showStubImage(R.drawable.bg_listview)
					.showImageForEmptyUri(R.drawable.bg_listview)
					.showImageOnFail(R.drawable.bg_listview).build();
		}
		private AnimateFirstDisplayListener listener;

		public PeiYouAdapter(Context context, List<GouWuChe.GouWuInfo> mData) {
			super(context, mData);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A fresh holder is built each call but is only kept when a new row is inflated.
			// Recycled rows take theirs from the tag.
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
			// The item's pic value is joined directly onto the host prefix to form the image URL.
			ImageLoader.getInstance().displayImage(
					"http://www.edu-server.example" + mData.get(position).getPic(),
					holder.iv_pykt_item, options, listener);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							VideoDetailActivity_py.class);
					Bundle bundle = new Bundle();
					// position is final so the click handler sends the record of the row it was
					// bound to, together with type and the user's c_id and id.
					bundle.putSerializable("peiyoudata", mData
							.get(position));
					intent.putExtra("type", type);
					intent.putExtra("cid", user.getC_id());
					intent.putExtra("userid", user.getId());
					intent.putExtras(bundle);
					((FragmentActivity) context).startActivityForResult(intent,
							1);
				}
			});
			return convertView;
		}

		/**
		 * Fades an image in only the first time its URI loads. Later loads of the same URI show it
		 * without animation.
		 */
		private class AnimateFirstDisplayListener extends
				SimpleImageLoadingListener {
			/**
			 * Remembers URIs that have already been shown, inside a synchronized list wrapper.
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
						// The fade lasts 10000 ms.
						FadeInBitmapDisplayer.animate(imageView, 10000);
						displayedImages.add(imageUri);
					}
				}
			}
		}
	}

	/**
	 * Shows one text row per string for both filter popups, including the leading "all" row.
	 */
	class MyPOpAdapter extends BaseAdapterUtil<String> {

		public MyPOpAdapter(Context context, List<String> mData) {
			super(context, mData);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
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

	/**
	 * Caches a video row's child views in the row's tag so recycled rows skip findViewById.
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

	/**
	 * Same caching for a popup row's single label.
	 */
	class ViewHold {
		TextView tv_pup;
	}
}
