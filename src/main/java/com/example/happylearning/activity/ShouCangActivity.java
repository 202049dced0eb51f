/*
 * Shows the signed-in user's saved items from a server as a pull-to-refresh list where each row
 * can be deleted or opened. Every onStart sets up the header, reads the "isCheck" preference and
 * the network state, requests the first list and wires pull-to-refresh. getConn fetches a URL
 * asynchronously, stores the raw response in shared preferences under that URL, and hands it to
 * doParse, which refills the shared plist and creates or notifies the adapter. Deleting a row
 * calls the server and then reloads the list; tapping a row opens a screen chosen by the item's
 * leixing value.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.happylearning.MainActivity;
import com.example.happylearning.R;
import com.example.happylearning.adapter.BaseAdapterUtil;
import com.example.happylearning.adapter.BaseAdapterUtil.MyClickListener;
import com.example.happylearning.modle.DingDan;
import com.example.happylearning.modle.GouWuChe;
import com.example.happylearning.modle.PeiYouModel;
import com.example.happylearning.modle.ShouCangState;
import com.example.happylearning.modle.User_Teacher;
import com.example.happylearning.util.CommonUtil;
import com.example.happylearning.util.GsonUtil;
import com.example.happylearning.util.HttpUtil;
import com.example.happylearning.util.HttpUtil.DoParse;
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
 *
 * 基本信息：这个类主要用于
 *打开该页面后显示所有的收藏列表，
 *	其中包含了精品课程、微课、培优及直播中的收藏列表，当点击每个列表时，会打开相对应的页面，并且根据
 *	判断请求的 type的值，决定跳转到录播直播的界面，当收藏夹中无值时，显示相应的提示信息
 *
 */

public class ShouCangActivity extends Activity  {
	/**
	 * ViewUtils.inject in onCreate fills these annotated views, so they are null before that call.
	 */
	@ViewInject(R.id.ib_return)
	private ImageView ib_return;
	
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.plv_my_class1)
	private PullToRefreshListView pullLV;	
	@ViewInject(R.id.shoucangjia_text_qxsc)
	private TextView shoucangjia_text_qxsc;
	
	/**
	 * The one list behind the adapter; doParse clears and refills it in place, and delete and row
	 * clicks index into it by position, so positions always refer to the last loaded response.
	 */
	private List<GouWuChe.GouWuInfo> plist=new ArrayList<GouWuChe.GouWuInfo>();
	private PeiYouAdapter adapter;
	/**
	 * i is the page asked for on pull-up (footer) and y the page asked for on pull-down (header);
	 * doParse advances both after each successful load.
	 */
	int i=1;
	int y=1;
	/**
	 * Set from totalCount in doParse only when totalCount exceeds 15; otherwise it stays at its
	 * previous value, starting at 1.
	 */
	int pages=1;
	int totalCount;
	private User_Teacher.Teacher user;
	int size;
	private String Surl;
	private CommonShowView mShowView;
	private String type;
	/**
	 * These three flags are read once per onStart in initData and are not refreshed later, so
	 * live-item clicks use the state from when the screen last became visible.
	 */
	private boolean isCheck;
	private boolean wifiFlag;
	private boolean netFlag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉窗口标题
		setContentView(R.layout.shoucangjia);
		ViewUtils.inject(this);
		// The "user" extra must be present, because initData and every request URL call
		// user.getC_id() and user.getId().
		user=(User_Teacher.Teacher) getIntent().getSerializableExtra("user");
		// Only "1" and "2" are tested in the shown code; they pick the delete endpoint and how
		// live items open.
		type=getIntent().getStringExtra("type");
	
	}
	 @Override
	protected void onStart() {
		super.onStart();
		retrunBacke();
		initData();
		initPulllistview();
	}
	private void retrunBacke() {
		tv_title.setText("收藏夹");
		ib_return.setImageDrawable(getResources().getDrawable(R.drawable.return_selector));
		ib_return.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				setResult(0);
				finish();
				
			}
		});
	}
	private void initData() {
		//初始化该结果页面
		mShowView=new CommonShowView(getApplicationContext(), pullLV);
		//查询后进行的wifi状态的获取
		isCheck=SharedpreferencesUtil.getBooleanSP(getApplicationContext(), "isCheck", false);
		//用来或者是wifi网络的方法值
		 wifiFlag=NetWorks.isWifiConnected(getApplicationContext());
		 //由于获取移动网络的值
	     netFlag=NetWorks.isNetworkConnected(getApplicationContext());
	     //拼接收藏列表的url地址
		Surl="http://learning.example:9080/leexuewar/GetShoucang?cId="+user.getC_id()+"&sid="+user.getId()+"&type="+type;
		//连接地址并返回结果参数
		getConn(Surl,1);
	}
	/**
	 * sig is passed through to doParse; only sig 1 is handled there, so other values leave the
	 * list unchanged.
	 */
	protected void getConn(final String url,final int sig) {
		OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				pullLV.onRefreshComplete();
				// Ending the refresh first stops the pull-to-refresh spinner even when the request
				// fails; the toast shows the exception message.
				Toast.makeText(getApplicationContext(),e.getMessage(), 1000).show();
			}
			@Override
			public void onResponse(String response) {
				LogUtils.logI(MainActivity.class, response);
				// The raw JSON is saved with the full URL as the key, so each page URL has its own
				// stored copy.
				SharedpreferencesUtil.setStringSP(getApplicationContext(), url, response);
				doParse(response, sig);
			}
		});
	} 
	/** 请求成功后返回的信息，并且进行的处理
	 * @param result
	 */
	protected void doParse(String result,int sig) {
		switch (sig) {
		case 1:
			//根据不同的地址对返回的结果进行判断
			PeiYouModel py = GsonUtil.jsonParse(result, PeiYouModel.class);
			// returnCode 0 fills the list; -1, -2 and -4 only end the refresh; -3 means no saved
			// items and shows the empty state.
			if (py.returnCode == 0) {
				totalCount = py.allCount;
				plist.clear();
				if (py.MyShoucang != null) {
					plist.addAll(py.MyShoucang);
					// The adapter keeps a reference to plist, so after it is created a notify is
					// enough to show the refilled data.
					if(adapter==null){
						adapter = new PeiYouAdapter(getApplicationContext(), plist,mListener);
						pullLV.getRefreshableView().setAdapter(adapter);
						mShowView.setContextView(pullLV);
					}else{
						adapter.notifyDataSetChanged();
					}
					// pages is totalCount divided by 15, rounded up: 30 gives 2 and 40 gives 3 (40
					// % 15 is 10, so 2 + 1).
					if (totalCount > 15 && totalCount % 15 == 0) {
						pages = totalCount / 15;
					} else if (totalCount > 15 && totalCount % 15 != 0) {
						pages = (totalCount / 15) + 1;
					}
					// Worked example with pages 3: the first load gives i=2 and y=0, raised to 1;
					// the second gives i=3, y=1; the third gives i=4, y=2, then i is capped at 3.
					i++;
					y = i - 2;
					if (y <= 0) {
						y = 1;
					}
					if (i >= pages) {
						i = pages;
					}
					pullLV.onRefreshComplete();
				}
			}  
			else if (py.returnCode == -1) {
				pullLV.onRefreshComplete();
			}
			else if (py.returnCode == -2) {
				pullLV.onRefreshComplete();
			}
			// 数据库中没有数据
			else if (py.returnCode == -3) {
				pullLV.onRefreshComplete();
				mShowView.showByType(1);
				
				Toast.makeText(getApplicationContext(), "空空如也~~~!", Toast.LENGTH_SHORT).show();
			}
			else if (py.returnCode == -4) {
				pullLV.onRefreshComplete();	
			}
			break;
		}
	}
	/**
	 * Called by the adapter with the row index of the tapped cancel view; position indexes plist.
	 */
	private MyClickListener mListener=new MyClickListener() {

		@Override
		public void myOnClick(int position, View v) {
			// type "1" and type "2" call different delete endpoints, each with the row's leixing
			// and id.
			if(type.equals("1")){
				Surl="http://learning.example:9080/LeYiXue_war/deleteshoucangt?cid="+user.getC_id()+"&sid="+user.getId()+"&leixing="+plist.get(position).getLeixing()+"&vid="+plist.get(position).getId();
			}
			if(type.equals("2")){
				Surl="http://learning.example:9080/LeYiXue_war/deleteshoucangs?cid="+user.getC_id()+"&sid="+user.getId()+"&leixing="+plist.get(position).getLeixing()+"&vid="+plist.get(position).getId();
			}
			// On returnCode 0 the list is requested again without a page parameter; -3 shows a
			// failure toast and other codes give no feedback.
			HttpUtil.getConn(getApplicationContext(), Surl, 2, new DoParse() {
				
				@Override
				public void doParse(String response, int sig) {
					ShouCangState scstate = GsonUtil.jsonParse(response, ShouCangState.class);
					if (scstate.returnCode == 0) {
						Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
						Surl="http://learning.example:9080/leexuewar/GetShoucang?cId="+user.getC_id()+"&sid="+user.getId()+"&type="+type;
						getConn(Surl, 1);
						
					} else if(scstate.returnCode ==-3){
						Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
					}
				}
			});

		}

	}; 
	/**
	 * The last-updated label is set to CommonUtil.formatDate() when the listener is installed, not
	 * after each refresh.
	 */
	private void initPulllistview() {
		String date=CommonUtil.formatDate();
		pullLV.setLastUpdatedLabel(date);
		pullLV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The footer and header checks are separate, so the footer requests page i and the
				// header requests page y.
				if (refreshView.isShownFooter()) {
					Surl="http://learning.example:9080/leexuewar/GetShoucang?cId="+user.getC_id()+"&sid="+user.getId()+"&type="+type+"&page="+i;
					getConn(Surl, 1);
				}
				if (refreshView.isShownHeader()) {
					Surl="http://learning.example:9080/leexuewar/GetShoucang?cId="+user.getC_id()+"&sid="+user.getId()+"&type="+type+"&page="+y;
					getConn(Surl, 1);
				}
			}
		});
	}
	
	/**
	 * 
	 * 基本信息：这个类主要用于 初始化适配器显示列表
	 *
	 */
	class PeiYouAdapter extends BaseAdapterUtil<GouWuChe.GouWuInfo> {
		private AnimateFirstDisplayListener listener;
		private DisplayImageOptions options;
		private MyClickListener mListener;

		public PeiYouAdapter(Context context, List<GouWuChe.GouWuInfo> mData,
				MyClickListener listener) {
			super(context, mData, listener);
			this.mListener = listener;
			// Images are cached in memory and on disk, and bg_listview is shown while loading, for
			// an empty URI and on failure.
			options = new DisplayImageOptions.Builder().cacheOnDisc()
					.cacheInMemory().showStubImage(R.drawable.bg_listview)
					.showImageForEmptyUri(R.drawable.bg_listview)
					.showImageOnFail(R.drawable.bg_listview).build();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A fresh holder is made on each call but replaced by the stored tag when a recycled
			// view is passed in.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_shoucangjia_list, null);
				holder.shoucangjia_tupain=(ImageView) convertView.findViewById(R.id.shoucangjia_tupain);
				holder.shoucangjia_text_title=(TextView) convertView.findViewById(R.id.shoucangjia_text_title);
				holder.shoucangjia_text_nianji=(TextView) convertView.findViewById(R.id.shoucangjia_text_nianji);
				holder.shoucangjia_text_kecheng=(TextView) convertView.findViewById(R.id.shoucangjia_text_kecheng);
				holder.shoucangjia_text_qxsc=(TextView) convertView.findViewById(R.id.shoucangjia_text_qxsc);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.shoucangjia_text_title.setText(mData.get(position).getTitle());
			holder.shoucangjia_text_nianji.setText(mData.get(position).getCidname());
			holder.shoucangjia_text_kecheng.setText(mData.get(position).getBidname());
			// The image URL is the fixed host prefix followed by the item's pic path.
			ImageLoader.getInstance().displayImage("http://www.learning.example"+ mData.get(position).getPic(), holder.shoucangjia_tupain, options, listener);
			// The row position is stored as the cancel view's tag so the shared mListener can tell
			// rows apart.
			holder.shoucangjia_text_qxsc.setTag(position);
			holder.shoucangjia_text_qxsc.setOnClickListener(mListener);
			// leixing 1, 2 and 3 open detail screens under different extra keys, with leixing 3
			// passing cid and userid instead of the user object; leixing 4 first asks the server
			// about an order.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mData.get(position).getLeixing()==1){
						Intent intent=new Intent(context,VideoDetailActivity_jx.class);
						Bundle bundle=new Bundle();
						bundle.putSerializable("jingpindata", mData.get(position));
						bundle.putSerializable("user", user);
						intent.putExtra("type", type);
						intent.putExtras(bundle);
						startActivityForResult(intent, 1);
					}
					if(mData.get(position).getLeixing()==2){
						Intent intent=new Intent(context,VideoDetailActivity_wk.class);
						Bundle bundle=new Bundle();
						bundle.putSerializable("weikedata", mData.get(position));
						bundle.putSerializable("user", user);
						intent.putExtra("type", type);
						intent.putExtras(bundle);
						startActivityForResult(intent, 1);
					}
					if(mData.get(position).getLeixing()==3){
						Intent intent=new Intent(context,VideoDetailActivity_py.class);
						Bundle bundle=new Bundle();
						bundle.putSerializable("peiyoudata", mData.get(position));
						intent.putExtra("cid", user.getC_id());
						intent.putExtra("userid", user.getId());
						intent.putExtra("type", type);
						intent.putExtras(bundle);
						startActivityForResult(intent, 1);
					}
					//直播
					if(	mData.get(position).getLeixing()==4){
						// Checks for an order for this live item; the reply decides whether type
						// "2" plays it directly.
						Surl="http://learning.example:9080/leexuewar/Isdingdan?leixing=2&cId="+user.getC_id()+"&vid="+mData.get(position).getId()+"&sid="+user.getId();
						HttpUtil.getConn(context, Surl,1, new DoParse() {
							
							@Override
							public void doParse(String response, int sig) {
								
								DingDan dingdan = GsonUtil.jsonParse(response, DingDan.class);
								// With type "1" the live detail screen always opens, whatever the
								// order reply; with type "2" returnCode 0 plays the video and any
								// other code opens the detail screen.
								if(type.equals("1")){
									Intent intent=new Intent(context, VideoDetailActivity_zb.class);
									Bundle bundle=new Bundle();
									bundle.putSerializable("zhibodata", mData.get(position));
									bundle.putSerializable("user", user);
									intent.putExtra("type", type);
									intent.putExtras(bundle);
									intent.putExtras(bundle);
									startActivityForResult(intent,2);
								}else{	
									if(type.equals("2")){
										if(dingdan.returnCode==0){
											// When isCheck is true, playback needs Wi-Fi and is
											// otherwise refused with a toast; when false, any
											// connection works and mobile data only triggers a
											// warning before playback.
											if (isCheck) {	
												if (wifiFlag) {
													Intent intent=new Intent(context,ZhiBoWebView.class);
													intent.putExtra("path", mData.get(position).getVideo());
													// Only this Wi-Fi-only branch adds the "code" extra.
													intent.putExtra("code", 0);
													startActivityForResult(intent, 2);
												} else {
													Toast.makeText(getApplicationContext(), "请在wifi状态下观看或者去更改设置！",0).show();
												}
											} else {
												if (netFlag) {
													if(!wifiFlag){
														Toast.makeText(getApplicationContext(), "当前网络是移动网络，请注意流量 ......",0).show();
													}
													Intent intent=new Intent(context,ZhiBoWebView.class);
													intent.putExtra("path",mData.get(position).getVideo());
													startActivityForResult(intent, 2);
												} else {
													Toast.makeText(getApplicationContext(), "请检查网络 ......",0).show();
												}
											}
										}else{
											Intent intent=new Intent(context,VideoDetailActivity_zb.class);
											Bundle bundle=new Bundle();
											bundle.putSerializable("zhibodata", mData.get(position));
											bundle.putSerializable("user", user);
											intent.putExtra("type", type);
											intent.putExtras(bundle);
											intent.putExtras(bundle);
											startActivityForResult(intent, 2);
										}
									}

								}
								
							}
						});
					
						
						
					}
					
				}
			});
			return convertView;
		}

		private class AnimateFirstDisplayListener extends
				SimpleImageLoadingListener {
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					// A URI fades in over 10000 ms only the first time it is shown, and later
					// loads of the same URI are not animated; the set of shown URIs lives in a
					// synchronized list held by this listener.
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView, 10000);
						displayedImages.add(imageUri);
					}
				}
			}

			final List<String> displayedImages = Collections
					.synchronizedList(new LinkedList<String>());
		}
	}

	/**
	 * Holds the five child views of a row so findViewById runs only when a row view is first
	 * inflated; it is stored as that view's tag.
	 */
	class ViewHolder {
		ImageView shoucangjia_tupain;
		TextView shoucangjia_text_title;
		TextView shoucangjia_text_nianji;
		TextView shoucangjia_text_kecheng;
		TextView shoucangjia_text_qxsc;
	}

}
