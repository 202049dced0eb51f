/*
 * Fragment that serves as a student's homework hub, with three rows that open the homework,
 * wrong-question and self-test screens. onCreateView reads the user from the arguments before init
 * runs, and both onResume and the click handler rely on that user. Each time the fragment resumes
 * it requests a count from the server and shows it on a draggable badge. The badge is hidden when
 * the count is zero or the request reports failure.
 */
package com.example.happylearning.fragment.myzuoye;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.example.happylearning.R;
import com.example.happylearning.activity.MyZuoYeActivity;
import com.example.happylearning.activity.My_ZY_stu_WDCTActivity;
import com.example.happylearning.activity.My_ZY_stu_WDZYActivity;
import com.example.happylearning.activity.My_ZY_stu_ZWCSActivity;
import com.example.happylearning.modle.ShouCangState;
import com.example.happylearning.modle.User_Teacher;
import com.example.happylearning.util.GsonUtil;
import com.example.happylearning.util.HttpUtil;
import com.example.happylearning.view.yuandian.CoverManager;
import com.example.happylearning.view.yuandian.WaterDrop;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 我的作业
 **/

public class MyZuoye_stu extends Fragment implements View.OnClickListener {

	/**
	 * Count request URL, rebuilt on every resume from the user's class and id.
	 */
	private String Surl;

	private User_Teacher.Teacher user;
	private String type;

	@ViewInject(R.id.zuoye_r)
	private RelativeLayout zuoye_r;
	@ViewInject(R.id.cuoti_r_relat)
	private RelativeLayout cuoti_r_relat;
	@ViewInject(R.id.ziwojiance_r_relat)
	private RelativeLayout ziwojiance_r_relat;
	private View view;

	/**
	 * Badge showing the server count.
	 */
	@ViewInject(R.id.wodezuoye_tongzhi_img)
	private WaterDrop drop;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_myzuoye_stu, container, false);
		ViewUtils.inject(this, view);
		// The arguments must carry a serialized "user"; without it onResume and onClick fail.
		Bundle bundle = getArguments();
		user = (User_Teacher.Teacher) bundle.getSerializable("user");
		type = bundle.getString("type");
		init();
		return view;
	}

	private void init() {
		zuoye_r.setOnClickListener(this);
		cuoti_r_relat.setOnClickListener(this);
		ziwojiance_r_relat.setOnClickListener(this);
		// Requires the host activity to be a MyZuoYeActivity, because the cast fails otherwise;
		// drag distance and explosion time are both set to 150.
		CoverManager.getInstance().init((MyZuoYeActivity) getActivity());
		CoverManager.getInstance().setMaxDragDistance(150);
		CoverManager.getInstance().setExplosionTime(150);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Building the request here rather than in onCreateView refreshes the badge each time the
		// screen returns to the foreground.
		Surl = "http://learning-host.example:9080/appwar/Getnum?type=2&cId="
				+ user.getC_id() + "&tsId=" + user.getId();
		HttpUtil.getConn(getActivity(), Surl, 1, new HttpUtil.DoParse() {

			@Override
			public void doParse(String response, int sig) {
				ShouCangState stateGM = GsonUtil.jsonParse(response,
						ShouCangState.class);
				// Return code 0 carries the count in datas; any other code hides the badge.
				if (stateGM.returnCode == 0) {
					int count = stateGM.datas;
					drop.setText(String.valueOf(count));
					if (count == 0) {
						drop.setVisibility(View.GONE);
					}
				} else {
					drop.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// All three rows pass the same extras (user id, class id, picture URL, name) and add
		// FLAG_ACTIVITY_NEW_TASK, differing only in the target activity.
		case R.id.zuoye_r: // 我的作业
			intent = new Intent(getActivity(), My_ZY_stu_WDZYActivity.class);
			intent.putExtra("userid", user.getId());
			intent.putExtra("cid", user.getC_id());
			intent.putExtra("imgurl", user.getPic());
			intent.putExtra("name", user.getName());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.cuoti_r_relat: // 我的错题
			Intent ct_intent = new Intent(getActivity(),
					My_ZY_stu_WDCTActivity.class);
			ct_intent.putExtra("userid", user.getId());
			ct_intent.putExtra("cid", user.getC_id());
			ct_intent.putExtra("imgurl", user.getPic());
			ct_intent.putExtra("name", user.getName());
			ct_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(ct_intent);
			break;
		case R.id.ziwojiance_r_relat: // 自我检测
			Intent cs_intent = new Intent(getActivity(),
					My_ZY_stu_ZWCSActivity.class);
			cs_intent.putExtra("userid", user.getId());
			cs_intent.putExtra("cid", user.getC_id());
			cs_intent.putExtra("imgurl", user.getPic());
			cs_intent.putExtra("name", user.getName());
			cs_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(cs_intent);
			break;
		default:
			break;
		}
	}
}
