/*
 * Fragment that lists the signed-in student's live classes and opens a playback web view when one
 * is tapped. The two-argument constructor stores the user and type in the arguments, and onCreate
 * reads them back. onCreateView then injects the views and calls initV, which records the stored
 * preference and the current network state before starting an asynchronous fetch. getConn caches
 * the raw response under its URL and hands it to doParse, which fills the shared list and installs
 * a fresh PeiYouAdapter. The adapter binds rows and decides on tap, from that recorded preference
 * and network state, whether playback may start.
 */
package com.example.happylearning.fragment.myclass.myclasspage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.happylearning.MainActivity;
import com.example.happylearning.R;
import com.example.happylearning.activity.ZhiBoWebView;
import com.example.happylearning.adapter.BaseAdapterUtil;
import com.example.happylearning.modle.GouWuChe;
import com.example.happylearning.modle.PeiYouModel;
import com.example.happylearning.modle.User_Teacher;
import com.example.happylearning.util.CommonUtil;
import com.example.happylearning.util.GsonUtil;
import com.example.happylearning.util.NetWorks;
import com.example.happylearning.util.OkHttpClientManager;
import com.example.happylearning.util.SharedpreferencesUtil;
import com.example.loglibrary.LogUtils;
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

// 我的直播课堂列表
public class MyClass_stu_zb extends Fragment {
	/**
	 * Bound by ViewUtils.inject in onCreateView, so it is null before that call and doParse
	 * depends on it.
	 */
	@ViewInject(R.id.plv_my_class1)
	private PullToRefreshListView pullLV;
	/**
	 * Preference read once in initV; when true, playback is allowed only over Wi-Fi.
	 */
	private boolean isCheck;
	/**
	 * Network state recorded once when the view is created and not refreshed afterwards, so taps
	 * use the state from that moment.
	 */
	private boolean wifiFlag ;
	private boolean netFlag ;
	private String Surl;
	private PeiYouAdapter adapter;
	/**
	 * Backing list handed to each new adapter; doParse clears and refills it.
	 */
	private List<GouWuChe.GouWuInfo> plist = new ArrayList<GouWuChe.GouWuInfo>();
	/**
	 * Paging counters; doParse assumes 15 items per page.
	 */
	int currentPage = 1, pages = 1, size, totalCount;
	private View view;

	private User_Teacher.Teacher user;
	private String type;
	public MyClass_stu_zb() {
	}
	/**
	 * Putting user and type into the arguments lets onCreate restore them when the system
	 * recreates the fragment through the no-argument constructor.
	 */
	public MyClass_stu_zb(User_Teacher.Teacher user, String type) {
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
		// Requires arguments that contain these keys, as the two-argument constructor sets them.
		user = (User_Teacher.Teacher) getArguments().getSerializable("user");
		type = getArguments().getString("type");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.class_myclass_pullv1, container, false);
		// Injection must run before initV so pullLV is bound by the time a response reaches
		// doParse.
		ViewUtils.inject(this, view);
		initV();
		return view;
	}

	private void initV() {
		// Key "isCheck" defaults to false, which allows playback on any connection.
		isCheck = SharedpreferencesUtil.getBooleanSP(getActivity(),
				"isCheck", false);
		wifiFlag = NetWorks.isWifiConnected(getActivity());
		netFlag = NetWorks.isNetworkConnected(getActivity());
		// 本人课堂
		Surl = "http://learning-host.example:9080/appwar/MyCourseData?cId="
				+ user.getC_id() + "&sid=" + user.getId();
		// Signal 1 selects the live-class parsing branch in doParse.
		getConn(Surl, 1);
	}


	// 请求网络
	protected void getConn(final String url, final int sig) {
		OkHttpClientManager.getAsyn(url,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						// The callback can arrive after the fragment has been detached; returning
						// on a null activity avoids using a missing context.
						if (getActivity() == null) {
							return;
						}
						Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						if (getActivity() == null) {
							return;
						}
						LogUtils.logI(MainActivity.class, response);
						// The raw response is stored in shared preferences with the request URL as
						// its key.
						SharedpreferencesUtil.setStringSP(getActivity(), url,
								response);
						doParse(response, sig);
					}
				});
	}

	protected void doParse(String result, int sig) {
		switch (sig) {
		case 1:
			PeiYouModel py = GsonUtil.jsonParse(result, PeiYouModel.class);
			// A return code of 0 repopulates the list; -3 only stops the refresh indicator; any
			// other code changes nothing.
			if (py.returnCode == 0) {
				totalCount = py.allCount;
				plist.clear();
				// When Ldatas is null the list stays cleared and the old adapter remains attached.
				if (null != py.Ldatas) {
					plist.addAll(py.Ldatas);
					adapter = new PeiYouAdapter(getActivity(), plist);
					pullLV.getRefreshableView().setAdapter(adapter);
					// pages is the ceiling of totalCount/15: 31 gives 2 plus a remainder, so 3; 30
					// gives 2; a total of 15 or fewer leaves pages at its previous value,
					// initially 1.
					if (totalCount > 15 && totalCount % 15 == 0) {
						pages = totalCount / 15;
					} else if (totalCount > 15 && totalCount % 15 != 0) {
						pages = totalCount / 15 + 1;
					}
					// Advances the page and clamps it to pages; with pages at 1, currentPage goes
					// to 2 and is reset to 1.
					currentPage++;
					if (currentPage >= pages) {
						currentPage = pages;
					}
					pullLV.onRefreshComplete();
				}
			} else if (py.returnCode == -3) {
				pullLV.onRefreshComplete();
			}
			break;
		default:
			break;
		}
	}

	class PeiYouAdapter extends BaseAdapterUtil<GouWuChe.GouWuInfo> {
		private DisplayImageOptions options;
		private AnimateFirstDisplayListener listener;

		public PeiYouAdapter(Context context, List<GouWuChe.GouWuInfo> mData) {
			super(context, mData);
			// The bg_listview drawable is shown while loading, for an empty URI and on failure;
			// images are cached in memory and on disk.
			options = new DisplayImageOptions.Builder()
					.cacheOnDisc()
					.cacheInMemory()
					.showStubImage(R.drawable.bg_listview)
					.showImageForEmptyUri(R.drawable.bg_listview)
					.showImageOnFail(R.drawable.bg_listview).build();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// When a recycled row arrives, its tagged holder replaces this new one.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.item_peyouketang, null);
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
				holder.tv_zb_zt = (TextView) convertView
						.findViewById(R.id.tv_zb_zt);
				holder.iv_price_img = (ImageView) convertView
						.findViewById(R.id.iv_price_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_classname.setText(mData.get(position).getTitle());
			holder.tv_py_nj.setText(mData.get(position).getCidname());
			holder.tv_py_km.setText(mData.get(position).getBidname());
			holder.tv_py_zjls.setText(mData.get(position).getTeacher());
			// did 1, 2 and 3 map to not started, live and ended; any other value leaves whatever
			// text the recycled row already had.
			holder.tv_zb_zt.setVisibility(View.VISIBLE);
			int did = mData.get(position).getDid();
			if (did == 1) {
				holder.tv_zb_zt.setText("(未开始)");
			} else if (did == 2) {
				holder.tv_zb_zt.setText("(正在直播)");
			} else if (did == 3) {
				holder.tv_zb_zt.setText("(已结束)");
			}
			holder.iv_price_img.setVisibility(View.GONE);
			// 到期时间
			String ctime = mData.get(position).getCtime();
			// The item's ctime goes through CommonUtil.getYearAgo and is shown as the expiry time
			// in black 14sp text.
			String usertime = CommonUtil.getYearAgo(ctime);
			holder.tv_py_price.setText("到期时间为：" + usertime);
			holder.tv_py_price.setTextColor(getResources().getColor(
					R.color.black));
			holder.tv_py_price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			// The item's relative picture path is appended to the site prefix.
			ImageLoader.getInstance().displayImage(
					"http://www.learning-host.example" + mData.get(position).getPic(),
					holder.iv_pykt_item, options, listener);
			// A new listener is attached on every bind and captures this row's position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点击直播条目，跳转播放
					if (isCheck) {
						// With the preference on, playback needs Wi-Fi.
						if (wifiFlag){
							Intent intent = new Intent(getActivity(),
									ZhiBoWebView.class);
							intent.putExtra("path", mData.get(position)
									.getVideo());
							// Request code 2 sends the result to the hosting activity's
							// onActivityResult; context is the activity passed in doParse.
							intent.putExtra("code", 0);
							((FragmentActivity) context).startActivityForResult(intent,
									2);
						} else {
							Toast.makeText(getActivity(), "请在wifi状态下观看或者去更改设置！",
									Toast.LENGTH_SHORT).show();	
						}
					} else {
						// With the preference off, any connection works, and a mobile connection
						// only triggers a data-usage warning.
						if (netFlag) {
							if (!wifiFlag) {
								Toast.makeText(getActivity(),
										"当前网络是移动网络，请注意流量 ......",
										Toast.LENGTH_SHORT).show();
							}
							Intent intent = new Intent(getActivity(),
									ZhiBoWebView.class);
							intent.putExtra("path", mData.get(position)
									.getVideo());
							intent.putExtra("code", 0);
							((FragmentActivity) context).startActivityForResult(intent,
									2);
						} else {
							Toast.makeText(getActivity(), "请检查网络 ......",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			return convertView;
		}

		/**
		 * Fades in each image URI the first time it loads; later loads of the same URI show it
		 * without animation.
		 */
		private class AnimateFirstDisplayListener extends
				SimpleImageLoadingListener {
			/**
			 * A synchronized list, so concurrent loading callbacks can check and add URIs.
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
	 * Caches the row's child views on the row's tag so findViewById runs only when a row is
	 * inflated.
	 */
	class ViewHolder {
		ImageView iv_pykt_item, iv_price_img;
		TextView tv_classname, tv_py_price, tv_zb_zt, tv_py_nj, tv_py_km,
				tv_py_zjls;
	}
}
