/*
 * Shows one course's lesson list and starts playback on the host activity, which must be
 * VideoDetailActivity_wk because init casts to it. onCreateView reads the saved setting and
 * network flags once, then isNetDuration asks the host to play the passed-in item's video or show
 * its picture and fetches the lesson list asynchronously. doParse fills the ListView and attaches
 * a click handler that repeats the same network choice for the tapped lesson. All playback
 * requests go through managePath as Handler messages, and the adapter's currentItem decides which
 * row is highlighted.
 */
package com.example.happylearning.fragment.kechenginfo.wk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.happylearning.MainActivity;
import com.example.happylearning.R;
import com.example.happylearning.activity.VideoDetailActivity_wk;
import com.example.happylearning.adapter.BaseAdapterUtil;
import com.example.happylearning.modle.GouWuChe;
import com.example.happylearning.util.GsonUtil;
import com.example.happylearning.util.NetWorks;
import com.example.happylearning.util.OkHttpClientManager;
import com.example.happylearning.util.SharedpreferencesUtil;
import com.example.loglibrary.LogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

public class FragmentDurationItem_wk_1 extends Fragment{
	@ViewInject(R.id.lv_durationItem_jp)
	private ListView lv_durationItem_jp;
	private MyExpandBodyAdapter adapter;
	private GouWuChe.GouWuInfo jingpindata;
	private GouWuChe.GouWuInfo pdata;
	private VideoDetailActivity_wk detailActivity;
	/**
	 * Read once in init; true means video plays only on wifi and mobile data gets the picture
	 * instead.
	 */
	private boolean isCheck;
	private String Surl;
	/**
	 * Backing list shared with the adapter; cleared and refilled on each successful parse.
	 */
	private List<GouWuChe.GouWuInfo> plist=new ArrayList<GouWuChe.GouWuInfo>();
	@ViewInject(R.id.iv_kemulu)
	private ImageView iv_kemulu;
	private boolean wifiFlag;
	private boolean netFlag;

	public FragmentDurationItem_wk_1() {
	}

	/**
	 * Also stores the item in the arguments Bundle so onCreate can restore it when the system
	 * re-creates the fragment through the no-argument constructor.
	 */
	public FragmentDurationItem_wk_1(GouWuChe.GouWuInfo jingpindata){
		this.jingpindata=jingpindata;
		Bundle b=new Bundle();
		b.putSerializable("jingpindata", jingpindata);
		setArguments(b);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the arguments set by the one-argument constructor; the field is always re-read
		// here, not taken from the constructor.
		jingpindata=(GouWuChe.GouWuInfo) getArguments().getSerializable("jingpindata");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_duration_item_1_jp, container,false);
		// Must run before init and isNetDuration so the injected views exist.
		ViewUtils.inject(this,view);
		init(view);
		isNetDuration();
		return view;
	}

	/**
	 * States 0 and 1 both send message what 0 carrying the path under key "video"; state 2 sends
	 * what 1; any other state sends nothing.
	 */
	private void managePath(Integer state,String video) {
		Handler handler=detailActivity.getHandler();
		if (state==0) {
			Bundle bundle=new Bundle();
			bundle.putString("video", video);
			Message msg=handler.obtainMessage(0);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}else if (state==1) {
			Bundle bundle=new Bundle();
			bundle.putString("video", video);
			Message msg=handler.obtainMessage(0);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}else if (state==2) {
			Bundle bundle=new Bundle();
			bundle.putString("video", video);
			Message msg=handler.obtainMessage(1);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * 读取设置和网络状态
	 * @param view
	 */
	private void init(View view) {
		// Fails with a ClassCastException if the host is any other activity.
		detailActivity=(VideoDetailActivity_wk) getActivity();
		// The flags are captured here only, so the click handler keeps using these values until
		// the view is re-created.
		isCheck = SharedpreferencesUtil.getBooleanSP(getActivity() , "isCheck" , false);
		wifiFlag=NetWorks.isWifiConnected(getActivity());
		netFlag=NetWorks.isNetworkConnected(getActivity());
	}

	/**
	 * 请求门类信息
	 */
	public void isNetDuration() {

		// With isCheck set, only wifiFlag plays the video, and otherwise the picture is shown.
		// Without it, netFlag plays the video, with a toast when wifiFlag is false, and otherwise only
		// a toast is shown.
		if (isCheck) {
			//是否走数据流量
			if (wifiFlag) {//是wifi
				managePath(0,jingpindata.getVideo());
			}else {//不是wifi
				managePath(2,jingpindata.getPic());
			}
		}else {
			if (netFlag) {
				managePath(0,jingpindata.getVideo());
				if (!wifiFlag) {
					Toast.makeText(getActivity(),"当前网络是移动网络，请注意流量 ......" , Toast.LENGTH_SHORT).show();
				}
			}else {
				Toast.makeText(getActivity(),"请检查网络 ......" , Toast.LENGTH_SHORT).show();
			}
		}

		// The query uses the passed-in item's C_id, Bid and Cid, so each course gets its own
		// lesson list.
		Surl ="http://courses.example:9080/app/Smallcontents?cId="+jingpindata.getC_id()+"&bid="+jingpindata.getBid()
				+"&&classId="+jingpindata.getCid();

		// The request is sent whatever the network branch above chose, even when no network was
		// found.
		getConn(Surl);
	}
	protected void getConn(final String url){
		//在此方法中,使用别人封装好的异步请求
		OkHttpClientManager.getAsyn(url,new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				// The callback can arrive after the fragment is detached, when there is no context
				// for a toast.
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), e.getMessage(), 1000).show();
			}

			@Override
			public void onResponse(String response) {
				if (getActivity() == null) {
					return;
				}
				LogUtils.logI(MainActivity.class,response);
				//缓存json字符串
				SharedpreferencesUtil.setStringSP(getActivity(), url, response);
				doParse(response);
			}
		});
	}

	protected void doParse(String result) {
		// The parse result is kept final so the click listener can index into its datas.
		final GouWuChe py=GsonUtil.jsonParse(result, GouWuChe.class);
		// Any other return code leaves the list and adapter as they were.
		if (py.returnCode==0) {
			plist.clear();
			// With a null datas the list stays empty and no adapter or click listener is set.
			if (py.datas!=null) {
				plist.addAll(py.datas);
				adapter=new MyExpandBodyAdapter(getActivity(), plist);
				lv_durationItem_jp.setAdapter(adapter);
				//监听点击事件
				lv_durationItem_jp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// py.datas holds the same items in the same order as plist, so position
						// maps to the tapped row.
						pdata=  py.datas.get(position);
						//是否走数据流量
						if (isCheck) {
							//是否走数据流量
							if (wifiFlag) {//是wifi
								managePath(1, pdata.getVideo());
							}else {//不是wifi
								managePath(2,pdata.getPic());
							}
						}else {
							if (netFlag) {
								managePath(1, pdata.getVideo());
								if (!wifiFlag) {
									Toast.makeText(getActivity(),"当前网络是移动网络，请注意流量 ......" , Toast.LENGTH_SHORT).show();
								}
							}else {
								Toast.makeText(getActivity(),"请检查网络 ......" , Toast.LENGTH_SHORT).show();
							}
						}
						// Moves the highlight to the tapped row, for example tapping row 3 makes
						// currentItem 3 and redraws.
						adapter.setcurrentItem(position);
					}
				});
			}
		}
	}

	/**
	 * Highlights one row, initially the one whose id matches the passed-in item.
	 */
	class MyExpandBodyAdapter extends BaseAdapterUtil<GouWuChe.GouWuInfo>{
		int currentItem;
		public MyExpandBodyAdapter(Context context,
								   List<GouWuChe.GouWuInfo> mData) {
			super(context, mData);
			//拿到传过来的参数
			int wid=	jingpindata.getId();
			//拿到list的id属性
			for (int i = 0; i < mData.size(); i++) {
				// If several rows share that id the last one wins; if none matches currentItem
				// stays 0, so the first row is highlighted.
				int vid=mData.get(i).getId();
				if (vid==wid) {
					currentItem=i;
				}
			}
		}
		public void setcurrentItem(int position){
			currentItem=position;
			// Goes through the fragment's adapter field, which doParse sets to this instance
			// before any click can happen.
			adapter.notifyDataSetInvalidated();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A reused row takes the holder stored in its tag, so this new holder is only used for
			// freshly inflated rows.
			ViewHolder holder=new ViewHolder();
			if (convertView==null) {
				convertView= View.inflate(context, R.layout.fragment_duration_item_1_pyandjp_item,null);
				holder.iv_kemulu=(ImageView) convertView.findViewById(R.id.iv_kemulu);
				holder.tv_kul_item_name=(TextView) convertView.findViewById(R.id.tv_kul_item_name);
				holder.tv_kul_item_time=(TextView) convertView.findViewById(R.id.tv_kul_item_time);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder)convertView.getTag();
			}
			holder.tv_kul_item_name.setText(String.valueOf(mData.get(position).getTitle()));
			holder.tv_kul_item_time.setText(String.valueOf(mData.get(position).getTeacher()));
			// Rows are colored every time because recycled views keep the previous row's styling.
			if (currentItem==position) {//点中
				holder.iv_kemulu.setImageResource(R.drawable.dot_normal);
				holder.tv_kul_item_name.setTextColor(getResources().getColor(R.color.huangsegwc));
				holder.tv_kul_item_time.setTextColor(getResources().getColor(R.color.huangsegwc));
			} else {
				holder.iv_kemulu.setImageResource(R.drawable.dot_focus);
				holder.tv_kul_item_name.setTextColor(getResources().getColor(R.color.gray));
				holder.tv_kul_item_time.setTextColor(getResources().getColor(R.color.gray));
			}
			return convertView;
		}}
	class ViewHolder{
		ImageView iv_kemulu;
		TextView tv_kul_item_name;
		TextView tv_kul_item_time;
	}
}
