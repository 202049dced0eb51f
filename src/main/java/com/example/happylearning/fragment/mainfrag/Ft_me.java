/*
 * Shows the "me" page for a teacher (type "1") or a student (type "2"), each with its own layout.
 * On every resume it logs in again with the username and password saved in shared preferences.
 * After a successful login it fills in the name, avatar and class info, then makes a second
 * request for a count shown in a drag-to-dismiss badge. For a student, a further request gives the
 * homework count. The row click handlers open the matching activities, carrying the user returned
 * by the login, and do nothing except settings until that user has arrived.
 */
package com.example.happylearning.fragment.mainfrag;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.happylearning.MainActivity;
import com.example.happylearning.R;
import com.example.happylearning.activity.GeRenInfoActivity;
import com.example.happylearning.activity.GouWuCheActivity;
import com.example.happylearning.activity.LoginActivity;
import com.example.happylearning.activity.MyClassActivity;
import com.example.happylearning.activity.MyZuoYeActivity;
import com.example.happylearning.activity.PinAnXiaoYuanGMActivity;
import com.example.happylearning.activity.SheZhiActivity;
import com.example.happylearning.activity.ShouCangActivity;
import com.example.happylearning.activity.SuoZaiBanJiActivity;
import com.example.happylearning.activity.TongZhiActivity;
import com.example.happylearning.modle.ShouCangState;
import com.example.happylearning.modle.User_Teacher;
import com.example.happylearning.util.GsonUtil;
import com.example.happylearning.util.HttpUtil;
import com.example.happylearning.util.SharedpreferencesUtil;
import com.example.happylearning.view.CircleImg;
import com.example.happylearning.view.yuandian.CoverManager;
import com.example.happylearning.view.yuandian.WaterDrop;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Ft_me extends Fragment implements View.OnClickListener {
	@ViewInject(R.id.iv_me_stu_touxiang)
	private CircleImg iv_me_stu_touxiang;
	@ViewInject(R.id.iv_me_tea_touxiang)
	private CircleImg iv_me_tea_touxiang;
	@ViewInject(R.id.tv_me_teachername)
	private TextView tv_me_teachername;
	@ViewInject(R.id.tv_me_stu_bjinfo)
	private TextView tv_me_stu_banjiname;
	@ViewInject(R.id.tv_me_stu_name)
	private TextView tv_me_stu_name;
	@ViewInject(R.id.tv_me_tea_name)
	private TextView tv_me_tea_name;
	
	@ViewInject(R.id.tv_me_tea_shuliang)
	private WaterDrop dropT;
	@ViewInject(R.id.tv_me_stu_zy_shuliang)
	private WaterDrop dropSZY;
	@ViewInject(R.id.tv_me_stu_shuliang)
	private WaterDrop dropS;
	
	@ViewInject(R.id.rl_me_stu_geren)
	private RelativeLayout rl_me_stu_geren;
	@ViewInject(R.id.rl_me_tea_geren)
	private RelativeLayout rl_me_tea_geren;
	@ViewInject(R.id.rl_me_stu_gouwuche)
	private RelativeLayout rl_me_stu_gouwuche;
	@ViewInject(R.id.rl_me_stu_paxy)
	private RelativeLayout rl_me_stu_paxy;


	@ViewInject(R.id.rl_me_stu_shezhi)
	private RelativeLayout rl_me_stu_shezhi;
	@ViewInject(R.id.rl_me_tea_shezhi)
	private RelativeLayout rl_me_tea_shezhi;
	@ViewInject(R.id.rl_me_stu_shoucangjia)
	private RelativeLayout rl_me_stu_shoucangjia;
	@ViewInject(R.id.rl_me_tea_bottom)
	private RelativeLayout rl_me_tea_bottom;
	@ViewInject(R.id.rl_me_tea_shoucangjia)
	private RelativeLayout rl_me_tea_shoucangjia;
    
	@ViewInject(R.id.ll_me_stu_zuoye)
	private LinearLayout ll_me_stu_zy;
	@ViewInject(R.id.ll_me_tea_zuoye)
	private LinearLayout ll_me_tea_zy;
	@ViewInject(R.id.ll_me_stu_tz)
	private LinearLayout ll_me_stu_tz;
	@ViewInject(R.id.ll_me_tea_tz)
	private LinearLayout ll_me_tea_tz;
	@ViewInject(R.id.ll_me_stu_kecheng)
	private LinearLayout ll_me_stu_kc;


	private View view;
	private String type;
	private String Surl;

	private String username;
	private String password;
	/**
	 * Holds the logged-in user under the single key "user", written only by the login callback;
	 * until then it is empty, which onClick checks.
	 */
	private Map<String, User_Teacher.Teacher> map = new HashMap<String, User_Teacher.Teacher>();

	private DisplayImageOptions options;
	private AnimateFirstDisplayListener listener;


	/**
	 * Set from map by initTeaData, initStuData and onClick, and passed on to the launched
	 * activities.
	 */
	User_Teacher.Teacher user;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Arguments must carry "type"; "1" selects the teacher layout and "2" the student layout,
		// and the same value decides which views are wired below.
		type = getArguments().getString("type");
		// Credentials come from shared preferences, with an empty string when nothing has been
		// saved.
		username = SharedpreferencesUtil.getStringSP(getActivity(),
				"login_username", "");
		password = SharedpreferencesUtil.getStringSP(getActivity(),
				"login_password", "");
		if (type.equals("1")) {
			view = inflater.inflate(R.layout.me_mainforteacher, container,
					false);
		}
		if (type.equals("2")) {
			view = inflater.inflate(R.layout.me_mainforstudent, container,
					false);
		}
		ViewUtils.inject(this, view);// xutils injectview

		// The hosting activity must be MainActivity, or this cast throws a ClassCastException.
		CoverManager.getInstance().init((MainActivity)getActivity());  //初始化
		CoverManager.getInstance().setMaxDragDistance(150); //最大拖拽距离
		CoverManager.getInstance().setExplosionTime(150); //爆炸时间
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the profile and badge counts are fetched again each time the
		// page returns to the foreground.
		initView();
	}

	// 初始化控件
	private void initView() {
		// Both credentials are URL-encoded, so characters such as '&' or spaces in a password stay
		// inside its query value.
		Surl = "http://school.example:9080/appwar/Login?type=" + type
				+ "&username=" + Uri.encode(username) + "&password=" + Uri.encode(password);
		HttpUtil.getConn(getActivity(), Surl, 1, new HttpUtil.DoParse() {
			@Override
			public void doParse(String response, int sig) {
				User_Teacher Tuser = GsonUtil.jsonParse(response,
						User_Teacher.class);
				// returnCode 0 means the login succeeded and datas holds the user; -3 means the
				// saved login is no longer accepted; any other code leaves the page unchanged.
				if (Tuser.returnCode == 0) { // 成功
					User_Teacher.Teacher user = Tuser.datas;
					map.put("user", user);
					if (type.equals("1")) {
						    initTeaData();
					    }
					if (type.equals("2")) {
						tv_me_stu_banjiname.setText(user.getGrade()
							+ user.getClass_name() + "("
							+ user.getClass_mingcheng() + ")");
					    tv_me_teachername.setText(user.getTeacher_name());
					    initStuData();
					    }
					    // 获取数量，数量为0时不显示
					    Surl = "http://school.example:9080/appwar/Getnum?type=1"
					   			+ "&position=" + type + "&cId=" +  user.getC_id()
					   			+ "&tsId=" +  user.getId();
					   	// Chained inside the login callback because the count URL needs the c_id
					   	// and id of the user just returned; position carries the role so one
					   	// endpoint serves both layouts.
					   	HttpUtil.getConn(getActivity(), Surl, 1, new HttpUtil.DoParse() {

					   					@Override
					   					public void doParse(String response, int sig) {
					   						ShouCangState stateGM = GsonUtil.jsonParse
					   								(response,ShouCangState.class);
					   						 if (stateGM.returnCode == 0) {
					   							int count = stateGM.datas;
					   							if(type.equals("1")){
							   							dropT.setText(String.valueOf(count));
							   							// The badge hides when the count is zero. For
							   							// example, datas 0 hides the badge and datas 5 shows
							   							// "5".
							   							dropT.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
					   							}else if(type.equals("2"))
					   								{
					   								dropS.setText(String.valueOf(count));
					   								dropS.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
					   							  }
					   						}else {
					   					    	// A failed count request hides the badge, so the "1"
					   					    	// set below is not left showing.
					   					    	if (type.equals("1")) {
					   					    		dropT.setVisibility(View.GONE);
												} else if (type.equals("2")) {
	                                                dropS.setVisibility(View.GONE);
												}
					   					    }
					   					}
									});
					    }else if (Tuser.returnCode ==-3) {
						      // The saved login was rejected, so the user is sent back to the
						      // login screen and this activity is finished, which removes it from
						      // the back stack.
						      Toast.makeText(getActivity(),
								"登录信息有误，或者密码已经更改，请重新登录", Toast.LENGTH_LONG).show();
						      Intent intent = new Intent(getActivity(),
								LoginActivity.class);
						      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						      startActivity(intent);
						      getActivity().finish();
				        }
				   }
				});

		// Teacher layout wiring; it also registers rl_me_stu_gouwuche, so that id must exist in
		// the teacher layout, where a tap shows a toast.
		if (type.equals("1")) { // 教师
			rl_me_tea_bottom.setOnClickListener(this);
			ll_me_tea_tz.setOnClickListener(this);
			ll_me_tea_zy.setOnClickListener(this);
			rl_me_tea_geren.setOnClickListener(this);
			rl_me_tea_shezhi.setOnClickListener(this);
			rl_me_tea_shoucangjia.setOnClickListener(this);
			rl_me_stu_gouwuche.setOnClickListener(this);
		    // Badge text until the count callback overwrites it or hides the badge.
		    dropT.setText("1");
		}
		if (type.equals("2")) { // 学生
			ll_me_stu_tz.setOnClickListener(this);
			ll_me_stu_zy.setOnClickListener(this);
			ll_me_stu_kc.setOnClickListener(this);
			rl_me_stu_gouwuche.setOnClickListener(this);
			rl_me_stu_shoucangjia.setOnClickListener(this);
			rl_me_stu_geren.setOnClickListener(this);
			rl_me_stu_shezhi.setOnClickListener(this);
			rl_me_stu_paxy.setOnClickListener(this);
			dropS.setText("1");
		}

		// Image options used for the avatar: disk and memory caching, with bg_listview shown while
		// loading, for an empty URI and on failure.
		options = new DisplayImageOptions.Builder().cacheOnDisc()
				.cacheInMemory().showStubImage(R.drawable.bg_listview)
				.showImageForEmptyUri(R.drawable.bg_listview)
				.showImageOnFail(R.drawable.bg_listview).build();
	}
   

	@Override
	public void onStart() {
		super.onStart();

	}

	private void initTeaData() {
		// Called only from the login success callback, after map has been filled; the picture path
		// from the server is appended to the site root.
		user = map.get("user");
		ImageLoader.getInstance().displayImage(
				"http://www.school.example" + user.getPic(), iv_me_tea_touxiang,
				options, listener);// 显示图片

		tv_me_tea_name.setText(user.getName());
	}

	private void initStuData() {
		user = map.get("user");
		ImageLoader.getInstance().displayImage(
				"http://www.school.example" + user.getPic(), iv_me_stu_touxiang,
				options, listener);// 显示图片

		tv_me_stu_name.setText(user.getName());
	    // Student homework count: type=2 with the user's c_id and id, shown in its own badge,
	    // dropSZY.
	    Surl = "http://school.example:9080/appwar/Getnum?type=2"
		   			 + "&cId=" +  user.getC_id() + "&tsId=" +  user.getId();
	    // 获取数量，数量为0或获取失败时不显示
		HttpUtil.getConn(getActivity(), Surl, 1, new HttpUtil.DoParse() {
					@Override
					public void doParse(String response, int sig) {
				    ShouCangState stateGM = GsonUtil.jsonParse(response, ShouCangState.class);
					 if (stateGM.returnCode == 0) {
						 int count = stateGM.datas;
						 dropSZY.setText(String.valueOf(count));
						 // Same rule as the other badge: a count of 0 hides it, any other count
						 // shows it.
						 dropSZY.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
					 }else {
						dropSZY.setVisibility(View.GONE);
				    }
				
					}
			  });
	}

	@SuppressWarnings("static-access")
	@Override
	public void onClick(View v) {
		// Reads the user stored by the last successful login; before that, every tap except the
		// two settings rows is ignored.
		user = map.get("user");
		// 登录信息返回之前，只有设置不需要用户
		if (user == null && v.getId() != R.id.rl_me_stu_shezhi
				&& v.getId() != R.id.rl_me_tea_shezhi) {
			return;
		}
		switch (v.getId()) {
		// zuoye
		case R.id.ll_me_stu_zuoye:
		case R.id.ll_me_tea_zuoye:
			Intent tozy = new Intent(getActivity(), MyZuoYeActivity.class);
			Bundle b_zy = new Bundle();
			b_zy.putSerializable("user", user);
			tozy.putExtras(b_zy);
			tozy.putExtra("type", type);
			tozy.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Every activity opened from this page uses request code 3 and is started through the
			// host activity, so results go to the activity rather than this fragment.
			getActivity().startActivityForResult(tozy, 3);
			break;
		// tongzhi
		case R.id.ll_me_stu_tz:
		case R.id.ll_me_tea_tz:

			Intent intent = new Intent(getActivity(), TongZhiActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("user", user);
			intent.putExtras(bundle);
			intent.putExtra("type", type);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getActivity().startActivityForResult(intent, 3);
			break;
		case R.id.ll_me_stu_kecheng:
			Intent intent_kc = new Intent(getActivity(), MyClassActivity.class);
			Bundle bundle_kc = new Bundle();
			bundle_kc.putSerializable("user", user);
			intent_kc.putExtras(bundle_kc);
			intent_kc.putExtra("type", type);
			intent_kc.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getActivity().startActivityForResult(intent_kc, 3);
			break;
		// This activity is given individual user fields as extras instead of the serialized user.
		case R.id.rl_me_stu_paxy:
		     Intent paxy_intent = new Intent(getActivity(), PinAnXiaoYuanGMActivity.class);
			 paxy_intent.putExtra("cid", user.getC_id());
			 paxy_intent.putExtra("userid", user.getId());
			 paxy_intent.putExtra("grade", user.getGrade());
			 paxy_intent.putExtra("classs", user.getClass_name());
			 paxy_intent.putExtra("class_id", user.getClass_id());
	
			 paxy_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			 getActivity().startActivityForResult(paxy_intent, 3);	
		     break;
		// shopping
		case R.id.rl_me_stu_gouwuche:
			// The row is registered for both roles; only a student opens the cart, and a teacher
			// gets a notice that teacher orders are not supported.
			if (type.equals("2")) {
				Intent intent_gwc = new Intent(getActivity(),
						GouWuCheActivity.class);
				Bundle bundle_gwc = new Bundle();
				bundle_gwc.putSerializable("user", user);
				intent_gwc.putExtras(bundle_gwc);
				intent_gwc.putExtra("type", type);
				intent_gwc.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivityForResult(intent_gwc, 3);
			} else if (type.equals("1")) {
				Toast.makeText(getActivity(), "对不起，目前不支持讲师的订单处理。",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.rl_me_stu_shoucangjia:
		case R.id.rl_me_tea_shoucangjia:
			Intent intent_sc = new Intent(getActivity(), ShouCangActivity.class);
			Bundle bundle_sc = new Bundle();
			bundle_sc.putSerializable("user", user);
			intent_sc.putExtras(bundle_sc);
			intent_sc.putExtra("type", type);
			intent_sc.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getActivity().startActivityForResult(intent_sc, 3);
			break;
		// geren信息
		case R.id.rl_me_stu_geren:
		case R.id.rl_me_tea_geren:
			Intent itgeren = new Intent(getActivity(),
					GeRenInfoActivity.class);
			Bundle bundle_geren = new Bundle();
			bundle_geren.putSerializable("user", user);
			itgeren.putExtra("type", type);
			itgeren.putExtras(bundle_geren);
			itgeren.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getActivity().startActivityForResult(itgeren, 3);
			break;
		// shezhi
		case R.id.rl_me_stu_shezhi:
		case R.id.rl_me_tea_shezhi:
			// Settings is the one destination that needs no user, which is why the guard above
			// lets it through before login.
			Intent intent_sz = new Intent(getActivity(), SheZhiActivity.class);
			intent_sz.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getActivity().startActivityForResult(intent_sz, 3);

			break;
		// Opens the teacher's class view with the teacher's id and name.
		case R.id.rl_me_tea_bottom:
			Intent bj_intent = new Intent(getActivity(), SuoZaiBanJiActivity.class);
			bj_intent.putExtra("tid", user.getId());
			bj_intent.putExtra("name", user.getName());
			bj_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getActivity().startActivityForResult(bj_intent, 3);
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化动画
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * URIs already shown once, so the 500 ms fade runs only the first time each image appears;
		 * the synchronized wrapper makes each single list call thread-safe.
		 */
		final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			super.onLoadingComplete(imageUri, view, loadedImage);
			// A null bitmap is skipped, so a failed load is neither animated nor recorded.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
