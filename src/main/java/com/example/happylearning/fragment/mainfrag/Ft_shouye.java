/*
 * Home screen for a logged-in teacher. It reads the "type" and "user" arguments, shows the school
 * logo and name, and wires the tiles either to open activities or to switch tabs in MainActivity.
 * It loads a rolling banner carousel with its indicator dots once, after the activity is created,
 * and refreshes two count badges on every resume. The "user" argument supplies the ids for every
 * request and the header data, so every path through the fragment relies on it being present.
 */
package com.example.happylearning.fragment.mainfrag;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.happylearning.MainActivity;
import com.example.happylearning.R;
import com.example.happylearning.activity.MyClassActivity;
import com.example.happylearning.activity.MyZuoYeActivity;
import com.example.happylearning.activity.PingAnXiaoYuanActivity;
import com.example.happylearning.activity.TongZhiActivity;
import com.example.happylearning.modle.Banners;
import com.example.happylearning.modle.ShouCangState;
import com.example.happylearning.modle.User_Teacher;
import com.example.happylearning.util.CommonUtil;
import com.example.happylearning.util.GsonUtil;
import com.example.happylearning.util.HttpUtil;
import com.example.happylearning.util.OkHttpClientManager;
import com.example.happylearning.view.RollViewPager;
import com.example.happylearning.view.yuandian.CoverManager;
import com.example.happylearning.view.yuandian.WaterDrop;
import com.example.loglibrary.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class Ft_shouye extends Fragment implements View.OnClickListener {

	private View view;
	private String type;
	private User_Teacher.Teacher user;
	private DisplayImageOptions options;
	private AnimateFirstDisplayListener listener;
	private LinearLayout ll_tz , ll_wdkc , ll_paxy , ll_zy;
	private ImageView iv_sy_peiyou , iv_sy_zhibo , iv_sy_jingpin , iv_sy_weike,ib_return;
	private TextView tv_title;
	private WaterDrop drop,dropZY;
	 private Banners banners;
	    private String banner_imgurl;
	    /**
	     * Reused across banner responses and cleared before each refill, so index i of lbanner and
	     * index i of imageurllist always describe the same banner.
	     */
	    private List<Banners.Banner> lbanner=new ArrayList<Banners.Banner>();
	    private String Surl;
	    private LinearLayout LL_toutiaonewsviewpager,LL_yuandian;
		/**
		 * Rebuilt by initYuandian with one dot view per banner, then handed to RollViewPager so it
		 * can switch the focused dot.
		 */
		private List<View> topnewsimageyuandian;
		private List<String> imageurllist=new ArrayList<String>();
		private TextView tv_toutiao_biaoti;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.shouye_main, container, false);
		// The arguments must be non-null and hold a User_Teacher.Teacher under "user"; a missing
		// bundle throws a NullPointerException here.
		Bundle bundle=getArguments();
		type=bundle.getString("type");
		user=(User_Teacher.Teacher) bundle.getSerializable("user");
		// The host is cast to MainActivity, so this fragment only works inside MainActivity; any
		// other host throws ClassCastException. CoverManager is set up here, before the WaterDrop
		// badges are looked up in initView.
		CoverManager.getInstance().init((MainActivity)getActivity());
		CoverManager.getInstance().setMaxDragDistance(150);
		CoverManager.getInstance().setExplosionTime(150);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView runs first because the banner code in initViewTouTiao writes into LL_yuandian
		// and LL_toutiaonewsviewpager, which initView looks up.
		initView();
		initViewTouTiao();
	}
	private void initView() {
		ll_tz=(LinearLayout) view.findViewById(R.id.ll_tongzhi);
		ll_wdkc=(LinearLayout) view.findViewById(R.id.ll_wodekecheng);
		ll_paxy=(LinearLayout) view.findViewById(R.id.ll_pinganxiaoyuan);
		ll_zy=(LinearLayout) view.findViewById(R.id.ll_zuoye);
		iv_sy_peiyou=(ImageView) view.findViewById(R.id.iv_sy_peiyou);
		iv_sy_zhibo=(ImageView) view.findViewById(R.id.iv_sy_zhibo);
		iv_sy_jingpin=(ImageView) view.findViewById(R.id.iv_sy_jinpin);
		iv_sy_weike=(ImageView) view.findViewById(R.id.iv_sy_wike);
		ib_return = (ImageView) view.findViewById(R.id.ib_return);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		drop=(WaterDrop) view.findViewById(R.id.tv_tongzhishuliang);
		dropZY=(WaterDrop) view.findViewById(R.id.tv_zyshuliang);
		LL_toutiaonewsviewpager=(LinearLayout) view.findViewById(R.id.LL_toutiaonewsviewpager);
		LL_yuandian=(LinearLayout) view.findViewById(R.id.LL_yuandian);
		tv_toutiao_biaoti=(TextView) view.findViewById(R.id.tv_toutiao_biaoti);
		ll_tz.setOnClickListener(this);
		ll_wdkc.setOnClickListener(this);
		ll_paxy.setOnClickListener(this);
		ll_zy.setOnClickListener(this);
		iv_sy_peiyou.setOnClickListener(this);
		iv_sy_zhibo.setOnClickListener(this);
		iv_sy_weike.setOnClickListener(this);
		iv_sy_jingpin.setOnClickListener(this);
		// The same bg_listview drawable is shown while loading, for an empty URI and on failure;
		// loaded images are cached in memory and on disc.
		options = new DisplayImageOptions.Builder().cacheOnDisc().cacheInMemory()
				.showStubImage(R.drawable.bg_listview)
				.showImageForEmptyUri(R.drawable.bg_listview)
				.showImageOnFail(R.drawable.bg_listview).build();
		// The logo path from the user is appended to a fixed host to form the full URL, and the
		// image is shown in ib_return.
		ImageLoader.getInstance().displayImage("http://www.school-portal.example"+user.getLogo(), ib_return,
				options, listener);
		tv_title.setText(user.getSchool_name() );		
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the badges update again when the user returns from an activity
		// started in onClick.
		initMC();
		initZC();
		}
	private void initZC() {
		// Unlike initMC, this request uses type=2 and sends no position parameter. Its result
		// drives dropZY.
		Surl = "http://school-portal.example:9080/leexuewar/Getnum?type=2"+"&cId="
				+ user.getC_id() + "&tsId=" + user.getId();
		// Surl is a shared field, but its current value is passed here when the call is made.
		// Overwriting it in the next method does not affect this request.
		HttpUtil.getConn(getActivity(), Surl, 1, new HttpUtil.DoParse() {
			@Override
			public void doParse(String response, int sig) {
				ShouCangState stateGM = GsonUtil.jsonParse(response,
						ShouCangState.class);
				// returnCode 0 means success, and datas is the count. For example, datas=3 shows
				// "3" and datas=0 hides the badge. Any other returnCode also hides it.
				if (stateGM.returnCode == 0) {
					int count = stateGM.datas;
					dropZY.setText(String.valueOf(count));
					dropZY.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
				} else {
					dropZY.setVisibility(View.GONE);
				}
			}
		});		
	}
	private void initMC() {
		// The type=1 request also sends the fragment's "type" argument as position. Its result
		// drives the drop badge.
		Surl = "http://school-portal.example:9080/leexuewar/Getnum?type=1&position="
				+ type + "&cId=" + user.getC_id() + "&tsId=" + user.getId();
		HttpUtil.getConn(getActivity(), Surl, 1, new HttpUtil.DoParse() {
			@Override
			public void doParse(String response, int sig) {
				ShouCangState stateGM = GsonUtil.jsonParse(response,
						ShouCangState.class);
				if (stateGM.returnCode == 0) {
					int count = stateGM.datas;
					drop.setText(String.valueOf(count));
					drop.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
				} else {
					drop.setVisibility(View.GONE);
				}
			}
		});
		
	}
	private void initViewTouTiao() {
        // Banners are requested per company id only, using user.getC_id().
        banner_imgurl = "http://school-portal.example:9080/leexuewar/GetBanners?cId="+user.getC_id();
        getBannerConn(banner_imgurl);		
	}
	private void getBannerConn(String url) {
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // The callback can arrive after the fragment has been detached. Returning when
                // there is no activity avoids a NullPointerException when building the Toast.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(),
                        e.getMessage(),1000).show();
            }
            @Override
            public void onResponse(String response) {
                // The same detached check protects doBannerParse, which calls getActivity() to
                // build views.
                if (getActivity() == null) {
                    return;
                }
                LogUtils.logI(MainActivity.class, response);
                doBannerParse(response);
            }

        });
	}
	private void doBannerParse(String result) {
        // Replaces banners on each response. Nothing is shown unless returnCode is 0, so an error
        // response leaves the current carousel in place.
        banners= GsonUtil.jsonParse(result, Banners.class);
        if (banners.returnCode==0)
        {
        	lbanner.clear();
        	imageurllist.clear();
        	lbanner.addAll(banners.datas);
        	for (int i = 0; i < lbanner.size(); i++) {
				// Each banner's relative path is prefixed with the host, giving one full image URL
				// per banner in the same order.
				imageurllist.add("http://www.school-portal.example"+lbanner.get(i).getUrls());
			}
            // The dots must exist before the pager is built, because RollViewPager receives the
            // dot list in its constructor.
            initYuandian(lbanner.size());
            RollViewPager rViewpager=new RollViewPager(getActivity(), topnewsimageyuandian,
            		R.drawable.dot_focus, R.drawable.dot_normal,
                    new RollViewPager.OnPagerClickCallBack() {
                        @Override
                        public void pagerClickCallBack(int position) {

                        }
                    });

            rViewpager.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            rViewpager.setImageUrlList(imageurllist);
            rViewpager.startRoll();
            // Clearing the container first makes a later response replace the carousel instead of
            // adding a second one.
            LL_toutiaonewsviewpager.removeAllViews();
            LL_toutiaonewsviewpager.addView(rViewpager);
        }
	}
	private void initYuandian(int size) {
        // A new list and a cleared container keep the dot count equal to the banner count. For
        // example, 3 banners give 3 dots, and only the first is focused.
        topnewsimageyuandian=new ArrayList<View>();
        LL_yuandian.removeAllViews();
        for (int i = 0; i < size; i++) {
            // Each dot is 5dp square, converted to pixels. The margins of 5 are raw pixels,
            // because setMargins takes pixel values.
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(CommonUtil.dip2px(getActivity(), 5), CommonUtil.dip2px(getActivity(), 5));
            View v=new View(getActivity());
            layoutParams.setMargins(5, 0, 5, 0);
            v.setLayoutParams(layoutParams);
            if (i==0) {
                v.setBackgroundResource(R.drawable.dot_focus);
            }else
            {
                v.setBackgroundResource(R.drawable.dot_normal);
            }
            LL_yuandian.addView(v);
            topnewsimageyuandian.add(v);
        }		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The notice, course and homework entries all pass the user under "user" plus "type". They
		// are started through the activity with request code 0, so any result goes to
		// MainActivity, not to this fragment.
		case R.id.ll_tongzhi:
			Intent intent=new Intent(getActivity(), TongZhiActivity.class);
    		
    		Bundle bundle=new Bundle();
    		bundle.putSerializable("user", user);
    		intent.putExtras(bundle);
    		
    		intent.putExtra("type", type);
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		getActivity().startActivityForResult(intent, 0);

			break;
		case R.id.ll_wodekecheng:
			Intent intent_kc = new Intent(getActivity(), MyClassActivity.class);
			Bundle bundle_kc = new Bundle();
			bundle_kc.putSerializable("user", user);
			intent_kc.putExtras(bundle_kc);

			intent_kc.putExtra("type", type);
			intent_kc.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getActivity().startActivityForResult(intent_kc, 0);
			break;
		case R.id.ll_pinganxiaoyuan:
			Intent p_intent = new Intent(getActivity(),
					PingAnXiaoYuanActivity.class);

			// The safe-campus entry gets the user's fields as separate extras instead of the
			// serialized user. It is started from the fragment itself with no request code.
			p_intent.putExtra("username", user.getUser());
			p_intent.putExtra("cid", user.getC_id());
			p_intent.putExtra("sid", user.getId());
			p_intent.putExtra("class_id", user.getClass_id());
			p_intent.putExtra("grade", user.getGrade());
			p_intent.putExtra("classs", user.getClass_name());

			p_intent.putExtra("type", type);
			p_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(p_intent);
			break;
		case R.id.ll_zuoye:
			Intent tozy = new Intent(getActivity(), MyZuoYeActivity.class);
			Bundle b_zy = new Bundle();
			b_zy.putSerializable("user", user);
			tozy.putExtras(b_zy);

			tozy.putExtra("type", type);
			tozy.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getActivity().startActivityForResult(tozy, 0);
			break;
		// The image tiles open no activity; they ask MainActivity to switch tabs. peiyou uses
		// index 0, jinpin 1 and wike 2 of initRadioGroupToClass, and zhibo uses
		// initRadioGroupToZhiBo(0).
		case R.id.iv_sy_peiyou:
			 ((MainActivity)getActivity()).initRadioGroupToClass(0);
			break;			
		case R.id.iv_sy_zhibo:
			((MainActivity)getActivity()).initRadioGroupToZhiBo(0);
			break;
		case R.id.iv_sy_wike:
			 ((MainActivity)getActivity()).initRadioGroupToClass(2);
			break;
		case R.id.iv_sy_jinpin:			
			 ((MainActivity)getActivity()).initRadioGroupToClass(1);
			break;

		default:
			break;
		}
		
	}

	/**
	 * Fades in each image the first time it is loaded.
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Holds the URIs that have already been faded in. The list is synchronized, and contains()
		 * is a linear scan.
		 */
		final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			super.onLoadingComplete(imageUri, view, loadedImage);
			// A null bitmap is skipped. The first load of a URI fades in over 10000 ms and is then
			// recorded, so later loads of the same URI appear without animation.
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
