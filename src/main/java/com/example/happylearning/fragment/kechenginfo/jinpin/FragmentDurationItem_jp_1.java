/*
 * Shows the chapter list for one course and drives playback in the host video activity.
 * onCreateView reads the saved "isCheck" setting and the Wi-Fi and network state once. It then
 * asks the host to play the course passed in the arguments, and fetches the chapter list with an
 * asynchronous GET. The response is cached in SharedPreferences under its URL, parsed and bound to
 * the list. Tapping a row sends that row's video or picture to the host's Handler and moves the
 * highlight to that row.
 */
package com.example.happylearning.fragment.kechenginfo.jinpin;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.happylearning.MainActivity;
import com.example.happylearning.R;
import com.example.happylearning.activity.VideoDetailActivity_jx;
import com.example.happylearning.adapter.BaseAdapterUtil;
import com.example.happylearning.modle.GouWuChe;
import com.example.happylearning.modle.GouWuChe.GouWuInfo;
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

public class FragmentDurationItem_jp_1 extends Fragment {
	
	@ViewInject(R.id.lv_durationItem_jp)
	private ListView lv_durationItem_jp;
	@ViewInject(R.id.iv_kemulu)
	private ImageView iv_kemulu;
	private List<GouWuInfo> plist=new ArrayList<GouWuChe.GouWuInfo>();
	private MyExpandBodyAdapter adapter;
	/**
	 * Course passed in by the caller; onCreate restores it from the arguments, so it survives
	 * re-creation by the system.
	 */
	private GouWuChe.GouWuInfo jingpindata;
	private GouWuChe.GouWuInfo pdata;
	/**
	 * Host activity, cast in init; its Handler receives every play request, so this fragment must
	 * be attached to a VideoDetailActivity_jx.
	 */
	private VideoDetailActivity_jx detailActivity;
	/**
	 * Saved "isCheck" preference, default false; when true and there is no Wi-Fi, the picture is
	 * sent instead of the video.
	 */
	private boolean isCheck;
	/**
	 * Read once in init and never refreshed, so later row taps use the connection state from when
	 * the view was created.
	 */
	private boolean wifiFlag;
	private boolean netFlag;
	private String Surl;

	/**
	 * Empty constructor the framework uses when it re-creates the fragment; onCreate then relies
	 * on the arguments kept from the other constructor.
	 */
	public FragmentDurationItem_jp_1() {
	}

	/**
	 * Puts the course into the arguments Bundle as well as the field, because only the arguments
	 * come back after re-creation.
	 */
	public FragmentDurationItem_jp_1(GouWuChe.GouWuInfo jingpindata) {
		this.jingpindata=jingpindata;
		Bundle b=new Bundle();
		b.putSerializable("jingpindata", jingpindata);
		setArguments(b);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs arguments set by the one-argument constructor; for a fragment built with the empty
		// constructor and no arguments, getArguments() is null.
		jingpindata=(GouWuChe.GouWuInfo) getArguments().getSerializable("jingpindata");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_duration_item_1_jp, container, false);
		// Fills the @ViewInject fields from the inflated view, so it must run before the ListView
		// is used.
		ViewUtils.inject(this, view);
		// init must come before isNetDuration, which reads the host activity and the flags that
		// init sets.
		init(view);
		isNetDuration();
		return view;
	}
	/*设置播放路径*/
	private void managePath(Integer state, String video) {
		Handler handler = detailActivity.getHandler();
		if (state == 0) {
			Bundle bundle = new Bundle();
			bundle.putString("video", video);
			Message msg = handler.obtainMessage(0);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}else if(state == 1){
			Bundle bundle = new Bundle();
			bundle.putString("video", video);
			Message msg = handler.obtainMessage(0);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}else if(state == 2){
			Bundle bundle = new Bundle();
			bundle.putString("video", video);
			Message msg = handler.obtainMessage(1);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	private void init(View view){
		detailActivity = (VideoDetailActivity_jx) getActivity();
		isCheck = SharedpreferencesUtil.getBooleanSP(getActivity(), "isCheck", false);
		wifiFlag = NetWorks.isWifiConnected(getActivity());
		netFlag=NetWorks.isNetworkConnected(getActivity());
	}
	/**
	 * 按网络状态播放课程，并加载目录
	 */
	public void isNetDuration() {
		// The isCheck setting is checked first, then connectivity. With isCheck on, Wi-Fi plays
		// the video and no Wi-Fi sends the picture. With isCheck off, any connection plays the
		// video and warns when it is not Wi-Fi, and no connection only shows a toast. Example:
		// isCheck off on mobile data gives managePath(0, video) plus the warning.
		if(isCheck){
			if(wifiFlag){
				managePath(0,jingpindata.getVideo());
			}else{
				managePath(2,jingpindata.getPic());
			}
		}else if(netFlag){
			managePath(0, jingpindata.getVideo());
			if(!wifiFlag){
				Toast.makeText(getActivity(),"当前网络是移动网络，请注意流量 ......", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(getActivity(),"请检查网络 ......", Toast.LENGTH_SHORT).show();
		}
		// The query carries the course's C_id, Bid and Cid, and the request is sent in every
		// branch above, including the no-network one.
		Surl="http://courses.example:9080/leexuewar/Jingpicontents?cId="+jingpindata.getC_id()+"&bid="+jingpindata.getBid()+"&&classId="
		+jingpindata.getCid();
		getConn(Surl);
	}
	protected void getConn(final String url) {
		OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						// Callbacks can arrive after the fragment is detached; getActivity() is
						// then null and the result is dropped.
						if (getActivity() == null) {
							return;
						}
						Toast.makeText(getActivity(), e.getMessage(), 1000)
						.show();
					}
					@Override
					public void onResponse(String response) {
						if (getActivity() == null) {
							return;
						}
						LogUtils.logI(MainActivity.class, response);
						// Caches the raw response keyed by the full request URL.
						SharedpreferencesUtil.setStringSP(getActivity(), url, response);
						doParse(response);
					}
				});
	}
	protected void doParse(String result) {
		final GouWuChe py=GsonUtil.jsonParse(result, GouWuChe.class);
		// Only returnCode 0 changes the list; any other code leaves the current rows as they are.
		if (py.returnCode==0) {
			// Clearing first keeps a repeated response from duplicating rows. When datas is null
			// the list is left empty and no new adapter or listener is set.
			plist.clear();
			if (py.datas!=null) {
				plist.addAll(py.datas);
				// A new adapter is built for each response, which recomputes the highlighted row
				// from the course id.
				adapter=new MyExpandBodyAdapter(getActivity(), plist);
				lv_durationItem_jp.setAdapter(adapter);
				lv_durationItem_jp.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// py.datas holds the same rows as plist, so the position maps directly.
						pdata = py.datas.get(position);
						if(isCheck){
							if(wifiFlag){
								managePath(1,pdata.getVideo());
							}else{
								managePath(2, pdata.getPic());//预览图片
							}
						}
						else if(netFlag){
							managePath(1,pdata.getVideo());
							if(!wifiFlag){
								Toast.makeText(getActivity(),"当前网络是移动网络，请注意流量 ......", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(getActivity(),"请检查网络 ......", Toast.LENGTH_SHORT).show();
						}
						// The highlight moves to the tapped row in every branch, even when nothing
						// was played.
						adapter.setcurrentItem(position);
					}
				});
			}
		}
	}
	class MyExpandBodyAdapter extends BaseAdapterUtil<GouWuInfo> {
		int currentItem;
		public MyExpandBodyAdapter(Context context, List<GouWuInfo> mData) {
			super(context, mData);
			// Highlights the row whose id matches the course passed in. With several matches the
			// last one wins, and with none currentItem stays 0. Example: ids [5, 8, 8] and course
			// id 8 give currentItem 2.
			int wid=jingpindata.getId();
			for (int i = 0; i < mData.size(); i++) {
				int vid=mData.get(i).getId();
				if (vid==wid) {
					currentItem=i;
				}
			}
		}
		/**
		 * 设置当前点击的item
		 * @param position */
		public void setcurrentItem(int position){
			currentItem=position;
			// Goes through the fragment's adapter field, which doParse sets to this instance
			// before any tap can reach here.
			adapter.notifyDataSetInvalidated();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A holder is made on every call but kept only when a new row view is inflated;
			// recycled views reuse the holder stored in their tag.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = View.inflate(context,R.layout.fragment_duration_item_1_pyandjp_item, null);
				holder.iv_kemulu = (ImageView) convertView.findViewById(R.id.iv_kemulu);
				holder.tv_kul_item_name = (TextView) convertView.findViewById(R.id.tv_kul_item_name);
				holder.tv_kul_item_time = (TextView) convertView.findViewById(R.id.tv_kul_item_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_kul_item_name.setText(String.valueOf(mData.get(position).getTitle()));
			holder.tv_kul_item_time.setText(String.valueOf(mData.get(position).getTeacher()));
			// The selected row gets dot_normal and the huangsegwc colour; every other row gets
			// dot_focus and gray.
			if(currentItem==position){
				holder.iv_kemulu.setImageResource(R.drawable.dot_normal);
	            holder.tv_kul_item_name.setTextColor(getResources().getColor(R.color.huangsegwc));
	            holder.tv_kul_item_time.setTextColor(getResources().getColor(R.color.huangsegwc));
			}else{
				holder.iv_kemulu.setImageResource(R.drawable.dot_focus);
	            holder.tv_kul_item_name.setTextColor(getResources().getColor(R.color.gray));
	            holder.tv_kul_item_time.setTextColor(getResources().getColor(R.color.gray));
			}
			return convertView;
		}
	}
	class ViewHolder {
		ImageView iv_kemulu;//课程图标
		TextView tv_kul_item_name;//课程名称
		TextView tv_kul_item_time;//授课老师
	}
}
