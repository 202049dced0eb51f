/*
 * Shows the sub-courses stored inside the course passed in, and tells the host video activity what
 * to play after asking the server whether the course is bought. Each onResume rebuilds the list
 * from peiyoudata.getPew() and sends a purchase query. Its reply, parsed as DingDan, becomes a
 * whole-course play message. Tapping a row sends the same query, and that reply becomes a play
 * message for the tapped row. The type argument, the saved isCheck setting and the network flags
 * read in init decide which message code goes to the host's Handler.
 */
package com.example.happylearning.fragment.kechenginfo.peiyou;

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
import com.example.happylearning.activity.VideoDetailActivity_py;
import com.example.happylearning.adapter.BaseAdapterUtil;
import com.example.happylearning.modle.DingDan;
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

public class FragmentDurationItem_py_1 extends Fragment {
	/**
	 * Only "1" and "2" lead to a play message in doParse. Any other value sends nothing, and it
	 * must not be null, because doParse calls equals on it.
	 */
	private String type;
	@ViewInject(R.id.lv_durationItem_py)
	private ListView lv_durationItem_py;//显示当前课程分级，从第2级开始
	private MyExpandBodyAdapter adapter;
	/**
	 * Host activity whose Handler receives all play messages; the fragment must be attached to a
	 * VideoDetailActivity_py.
	 */
	private VideoDetailActivity_py detailActivity;
	private GouWuChe.GouWuInfo peiyoudata;//从外界传过来的一级数据
	/**
	 * Row tapped last; it also travels to the purchase reply as info.
	 */
	private GouWuChe.GouWuInfo pdata;
	private List<GouWuInfo> plist=new ArrayList<GouWuChe.GouWuInfo>();
	/**
	 * URL of the latest purchase query, overwritten on each resume and each tap.
	 */
	private String Durl;
	private String cid;
	private int userid;
	/**
	 * Read once in init and not refreshed by onResume, so every decision uses the state from when
	 * the view was created.
	 */
	private boolean isCheck;
	private boolean wifiFlag;
	private boolean netFlag;

	public FragmentDurationItem_py_1() {
	}

	/**
	 * Every value also goes into the arguments Bundle that onCreate reads back, so the fragment
	 * keeps them when the system re-creates it with the empty constructor.
	 */
	public FragmentDurationItem_py_1(GouWuInfo peiyoudata,String cid,  int userid, String type) {
		this.peiyoudata=peiyoudata;
		this.cid=cid;
		this.userid=userid;
		this.type=type;
		Bundle b=new Bundle();
		b.putSerializable("peiyoudata", peiyoudata);
		b.putString("cid", cid);
		b.putInt("userid", userid);
		b.putString("type", type);
		setArguments(b);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects arguments from the four-argument constructor or a Bundle with the same keys; a
		// missing "userid" reads as 0.
		Bundle b=getArguments();
		peiyoudata=(GouWuInfo) b.getSerializable("peiyoudata");
		cid=b.getString("cid");
		userid=b.getInt("userid");
		type=b.getString("type");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_duration_item_1_py, container, false);
		ViewUtils.inject(this, view);
		// Only the host and the flags are gathered here; building the list and sending requests
		// wait for onResume.
		init(view);
		return view;
	}
	/*播放路径 state 0/1/4:发送整套课程数据  2/3/5:发送所点击的课程数据，消息号与state相同 */
	private void managePath(Integer state,GouWuInfo pd) {
		Handler handler = detailActivity.getHandler();
		if (state == 0) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("pd", peiyoudata);
			Message msg = handler.obtainMessage(0);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}else if(state == 1){
			Bundle bundle = new Bundle();
			bundle.putSerializable("pd", peiyoudata);
			Message msg = handler.obtainMessage(1);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}else if(state == 2){
			Bundle bundle = new Bundle();
			bundle.putSerializable("pd", pd);
			Message msg = handler.obtainMessage(2);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}else if(state == 3){
			Bundle bundle = new Bundle();
			bundle.putSerializable("pd", pd);
			Message msg = handler.obtainMessage(3);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}else if(state == 4){
			Bundle bundle = new Bundle();
			bundle.putSerializable("pd", peiyoudata);
			Message msg = handler.obtainMessage(4);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}else if(state == 5){
			Bundle bundle = new Bundle();
			bundle.putSerializable("pd", pd);
			Message msg = handler.obtainMessage(5);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	private void init(View view){
		detailActivity = (VideoDetailActivity_py) getActivity();
		isCheck=SharedpreferencesUtil.getBooleanSP(getActivity(), "isCheck", false);
		wifiFlag=NetWorks.isWifiConnected(getActivity());
		netFlag=NetWorks.isNetworkConnected(getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		isNetDuration();
	}
	/**
	 * 加载目录，并查询课程是否已购
	 */
	public void isNetDuration() {
		// Clearing first keeps repeated resumes from stacking duplicate rows.
		plist.clear();
		if (peiyoudata.getPew()!=null) {
			plist.addAll(peiyoudata.getPew());
			adapter=new MyExpandBodyAdapter(getActivity(), plist);
			lv_durationItem_py.setAdapter(adapter);
			lv_durationItem_py.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// The highlight moves before the reply arrives, even if the reply later plays
					// nothing.
					pdata = plist.get(position);
					adapter.setcurrentItem(position);
					// The query uses the parent course id rather than the tapped row's, so every
					// row asks the same question; the row itself is carried along as info.
					Durl="http://courses.example:9080/leexuewar/Isdingdan?leixing=1&cId="+cid+"&vid="+peiyoudata.getId()+"&sid="+userid;
					getConn(Durl, 3, pdata);
				}
			});
		}else{
			Toast.makeText(getActivity(), "未找到相匹配的课程信息......", Toast.LENGTH_SHORT).show();
		}
		// Sent on every call, even when there are no sub-courses and the toast above was shown.
		Durl="http://courses.example:9080/leexuewar/Isdingdan?leixing=1&cId="+cid+"&vid="+peiyoudata.getId()+"&sid="+userid;
		getConn(Durl, 2, null);
	}
	protected void getConn(final String url,final int sig,final GouWuInfo info) {
		OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				// Replies that arrive after detach find getActivity() null and are dropped, so no
				// message is sent to a host that has gone.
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
				LogUtils.logI(MainActivity.class, response);
				// Caches the raw reply keyed by the query URL.
				SharedpreferencesUtil.setStringSP(getActivity(), url, response);
				doParse(response, sig, info);
			}
		});
	}
	protected void doParse(String result,int sig,GouWuInfo info) {
		// sig 2 comes from isNetDuration and sig 3 from a row tap; other values do nothing.
		switch (sig) {
		case 2:
			//播放整个课程
			DingDan dingdan=GsonUtil.jsonParse(result, DingDan.class);
			// Type "1" sends code 1 without looking at the reply. For type "2", returnCode 0 goes
			// through the setting and network checks, and any other code sends 1.
			if (type.equals("1")) {
				managePath(1, null);
			} else if(type.equals("2")){
				if (dingdan.returnCode==0) {
					// With isCheck on, Wi-Fi sends 0 and no Wi-Fi sends 4. With isCheck off, a
					// connection sends 0 and warns on mobile data, and no connection only shows a
					// toast. Example: type "2", returnCode 0, isCheck off on mobile data gives
					// managePath(0, null) plus the warning.
					if(isCheck){
						if(wifiFlag){
							managePath(0,null);
						}else{
							managePath(4, null);
						}
					}else if(netFlag){
						managePath(0, null);
						if(!wifiFlag){
							Toast.makeText(getActivity(),"当前网络是移动网络，请注意流量 ......", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(getActivity(),"请检查网络 ......", Toast.LENGTH_SHORT).show();
					}
				}else{
					managePath(1,null);
				}
			}
			
			break;
		case 3:
			//播放所点击的课程
			DingDan dingd=GsonUtil.jsonParse(result, DingDan.class);
			// Same rules as case 2, applied to the tapped row: codes 1, 0 and 4 become 3, 2 and 5,
			// and info is the row passed to getConn.
			if (type.equals("1")) {
				managePath(3,info);
			}else if(type.equals("2")){
				if (dingd.returnCode==0) {
					if(isCheck){
						if(wifiFlag){
							managePath(2,info);
						}else{
							managePath(5, info);
						}
					}else if(netFlag){
						managePath(2, info);
						if(!wifiFlag){
							Toast.makeText(getActivity(),"当前网络是移动网络，请注意流量 ......", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(getActivity(),"请检查网络 ......", Toast.LENGTH_SHORT).show();
					}
				}else{
					managePath(3,info);
				}
			}
			
			break;
		default:
			break;
		}
	}
	
	class MyExpandBodyAdapter extends BaseAdapterUtil<GouWuInfo> {
		/**
		 * Starts at 0, so the first row is highlighted until a tap moves it.
		 */
		int currentItem=0;
		public MyExpandBodyAdapter(Context context, List<GouWuInfo> mData) {
			super(context, mData);
		}
		/**
		 * 设置当前点击的item
		 * @param position */
		public void setcurrentItem(int position){
			currentItem=position;
			// Goes through the fragment's adapter field, which isNetDuration sets to this instance
			// before it attaches the click listener.
			adapter.notifyDataSetInvalidated();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh holder is kept only for a newly inflated row; recycled rows read theirs back
			// from the view tag.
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
			// The selected row gets dot_normal and huangsegwc text; the others get dot_focus and
			// gray.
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
