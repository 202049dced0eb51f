/*
 * Loads a student's live classes from the server and shows them in a pull-to-refresh list.
 * onCreateView inflates the layout, injects pullLV and calls initV, which builds the request from
 * the user's C_id and id and passes it to getConn. The asynchronous reply is stored in shared
 * preferences under the request URL and then handed to doParse. On success, doParse refills plist,
 * attaches a new PeiYouAdapter and works out the page count at 15 items per page. Tapping a row
 * starts VideoDetailActivity_zb with that item, the user and type, using request code 2.
 */
package com.example.happylearning.myclasspage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.happylearning.MainActivity;
import com.example.happylearning.R;
import com.example.happylearning.activity.VideoDetailActivity_py;
import com.example.happylearning.adapter.BaseAdapterUtil;
import com.example.happylearning.modle.GouWuChe;
import com.example.happylearning.modle.GouWuChe.GouWuInfo;
import com.example.happylearning.modle.User_Teacher;
import com.example.happylearning.util.GsonUtil;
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

public class MyClass_stu_py extends Fragment {

	private List<GouWuInfo> plist = new ArrayList<GouWuInfo>();
	@ViewInject(R.id.plv_my_class)
	private PullToRefreshListView pullLV;
	private PeiYouAdapter adapter;
	private String Surl;
	int currentPage=1;
	int pages=1;
	private View view;
	private User_Teacher.Teacher user;
	private String type;
	public MyClass_stu_py() {
	}
	public MyClass_stu_py(User_Teacher.Teacher user,String type) {
		this.user=user;
		this.type=type;
		Bundle b = new Bundle();
		b.putSerializable("user", user);
		b.putString("type", type);
		setArguments(b);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = (User_Teacher.Teacher) getArguments().getSerializable("user");
		type = getArguments().getString("type");
	}
	int totalCount;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		view=inflater.inflate(R.layout.class_myclass_pullv, container,false);
		ViewUtils.inject(this,view);
		initV();
		return view;
		
	}
	int size;
	private void initV() {
		Surl="http://courses.example:9080/app/MyCourseData"+"?cId="+user.getC_id()+"&sid="+user.getId();
		getConn(Surl,1);
	}
	/**
	 * 我定义的get请求
	 * 
	 * @param url
	 * @param sig
	 *            请求标识
	 */
	protected void getConn(final String url,int sig) {
		OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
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
				// 设置sp集合
				SharedpreferencesUtil.setStringSP(getActivity(), url, response);

				doParse(response,sig);
			}
		});
	}

	/**
	 * 解析json
	 * 
	 * @param result
	 *            结果
	 * @param sig
	 *            标识
	 */
	protected void doParse(String result,int sig) {
		GouWuChe py;
		switch (sig) {
		case 1:
			py = GsonUtil.jsonParse(result,
					GouWuChe.class);
			if (py.returnCode == 0) {
				totalCount=py.allCount;
				plist.clear();
				// 显示数据
				if (py.datas != null) {
					plist.addAll(py.datas);
					adapter=new PeiYouAdapter(getActivity(), plist);
					pullLV.getRefreshableView().setAdapter(adapter);
					if(totalCount>15&&totalCount%15==0){
						pages=totalCount/15;
					}else if(totalCount>15&&totalCount%15!=0){
						pages=totalCount/15+1;
					}
					// Advances the page counter but never past pages. With pages at 1, the first
					// load takes currentPage from 1 to 2 and the clamp sets it back to 1.
					currentPage++;
					if (currentPage >= pages) {
						currentPage = pages;
					}
					// 结束刷新
					pullLV.onRefreshComplete();
				}
			} else if (py.returnCode == -3) {
				pullLV.onRefreshComplete();
				return;
			}
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * 陪优适配器
	 */
	class PeiYouAdapter extends BaseAdapterUtil<GouWuInfo> {
		public PeiYouAdapter(Context context, List<GouWuInfo> mData) {
			super(context,mData);
			this.options = new DisplayImageOptions.Builder().cacheOnDisc()
					.cacheInMemory().showStubImage(R.drawable.bg_listview)
					.showImageForEmptyUri(R.drawable.bg_listview)
					.showImageOnFail(R.drawable.bg_listview)
					.build();
		}

		private DisplayImageOptions options;
		private AnimateFirstDisplayListener listener;

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.item_peyouketang, null);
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
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			//给控件赋值
			holder.tv_classname.setText(mData.get(position).getTitle());
			holder.tv_py_nj.setText(mData.get(position).getCidname());
			holder.tv_py_km.setText(mData.get(position).getBidname());
			holder.tv_py_zjls.setText(mData.get(position).getTeacher());
			holder.tv_py_price.setText(mData.get(position).getPrice()+"");
			ImageLoader.getInstance().displayImage(
					"http://www.courses.example"+mData.get(position).getPic(), holder.iv_pykt_item, options,
					listener);
			//item的点击事件
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context, VideoDetailActivity_py.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("peiyoudata",mData.get(position));
					bundle.putSerializable("user", user);
					intent.putExtra("type", type);
					intent.putExtras(bundle);
					((FragmentActivity) context).startActivityForResult(intent, 1);
				}
			});
			return convertView;
		}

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

	class ViewHolder {
		ImageView iv_pykt_item;// imageview控件
		TextView tv_classname, tv_py_nj, tv_py_km, tv_py_zjls, tv_py_price;
	}
	
}
