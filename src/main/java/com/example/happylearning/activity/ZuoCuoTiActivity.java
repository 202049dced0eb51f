/*
 * Shows a finished homework's questions one at a time for review, next to the student's recorded
 * answer, the correct answer and its explanation. onCreate injects the annotated views, then
 * initview reads the avatar path, name, time, the student's comma-separated answers and the
 * serialized question list from the launching Intent and fills the header. initData then renders
 * the question at index i. The next button increments i and calls initData again, so i and list
 * are the state shared between renders; on the last question the button closes the screen instead.
 */
package com.example.happylearning.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.happylearning.R;
import com.example.happylearning.modle.HomeWork_fb;
import com.example.happylearning.util.CommonUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Review screen for one homework, driven entirely by extras of the Intent that started it.
 */
public class ZuoCuoTiActivity extends Activity {
	@ViewInject(R.id.ziwoceshi_touxiang)
	private ImageView ziwoceshi_touxiang;

	@ViewInject(R.id.ziwoceshi_name)
	private TextView ziwoceshi_name;
	@ViewInject(R.id.ziwoceshi_data)
	private TextView ziwoceshi_data;
	@ViewInject(R.id.tihao_ziwoceshi_text)
	private TextView tihao_ziwoceshi_text;
	@ViewInject(R.id.xiyiti_button_ziwoceshi)
	private Button nextti;
	@ViewInject(R.id.ti_ziwoceshi_neirong)
	private TextView ti_ziwoceshi_neirong;
	@ViewInject(R.id.daan1_ziwoceshi)
	private TextView daan1;
	@ViewInject(R.id.daan2_ziwoceshi)
	private TextView daan2;
	@ViewInject(R.id.daan3_ziwoceshi)
	private TextView daan3;
	@ViewInject(R.id.daan4_ziwoceshi)
	private TextView daan4;
	@ViewInject(R.id.radioA_ziwoceshi)
	private CheckBox radio1;
	@ViewInject(R.id.radioB_ziwoceshi)
	private CheckBox radio2;
	@ViewInject(R.id.radioC_ziwoceshi)
	private CheckBox radio3;
	@ViewInject(R.id.radioD_ziwoceshi)
	private CheckBox radio4;
	
	@ViewInject(R.id.chakancuoti_zhengquedaan_r)
	private RelativeLayout chakancuoti_zhengquedaan_r;
	@ViewInject(R.id.chakancuoti_wodedaan_daan)
	private TextView chakancuoti_wodedaan_daan;
	@ViewInject(R.id.chakancuoti_zhenquedaandaan)
	private TextView chakancuoti_zhenquedaandaan;
	@ViewInject(R.id.chakandaan_daanjiexi_jiexi)
	private TextView chakandaan_daanjiexi_jiexi;
	
	
	/**
	 * Replaced in initview by the list carried in the Intent's "allquest" extra; its order fixes
	 * the question numbering.
	 */
	private List<HomeWork_fb.HomeWork_T.Question> list = new ArrayList<HomeWork_fb.HomeWork_T.Question>();
	// 题目数
	private int length_list;
	/**
	 * i is the zero-based index into list of the question on screen; only the next button
	 * increases it.
	 */
	private int i = 0; private DisplayImageOptions options; private AnimateFirstDisplayListener listener;
	private TextView tv_title; private ImageView ib_return;
	private String imgurl;
	private String name;
	private String ftime;
	/**
	 * Comma-separated student answers, one entry per question in list order, read by index i in
	 * initData.
	 */
	private String wodedaan;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		setContentView(R.layout.zuozuoye_student);
		ViewUtils.inject(this);
		initview();
		initData();
	}
	
	private void initview() {
		imgurl=getIntent().getStringExtra("imgurl");
		name=getIntent().getStringExtra("name");
		ftime=getIntent().getStringExtra("ftime");
		wodedaan=getIntent().getStringExtra("wodedaan");
		// The raw ftime extra is converted by CommonUtil.getStrTime before being shown in the date
		// field.
		String time=CommonUtil.getStrTime(ftime);
		list.clear();
		list=(List<HomeWork_fb.HomeWork_T.Question>) getIntent().getSerializableExtra("allquest");

		// 下载的图片会进行四角圆化处理
		options = new DisplayImageOptions.Builder()
				.cacheOnDisc().cacheInMemory()
				.showStubImage(R.drawable.bg_listview)
				.showImageForEmptyUri(R.drawable.bg_listview)
				.showImageOnFail(R.drawable.bg_listview)
				.displayer(new RoundedBitmapDisplayer(100)).build();
		// 加载头像
		ImageLoader.getInstance().displayImage("http://www.portal.example"+imgurl,ziwoceshi_touxiang, options,
				listener);
		ziwoceshi_data.setText(time);
		ziwoceshi_name.setText(name);
		// The panel with the student's answer, the correct answer and the explanation is shown for
		// every question here and hidden again by the final button.
		chakancuoti_zhengquedaan_r.setVisibility(View.VISIBLE);
		
		
		
		
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		ib_return = (ImageView) findViewById(R.id.ib_return);
		tv_title.setText("做作业");
		ib_return.setImageDrawable(getResources().getDrawable(R.drawable.return_selector));
		ib_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	
	}

	private void initData() {

		// The same four boxes serve every question, so checks and unclickable states from the
		// previous question must be cleared first.
		radio1.setClickable(true);
		radio2.setClickable(true);
		radio3.setClickable(true);
		radio4.setClickable(true);
		radio1.setChecked(false);
		radio2.setChecked(false);
		radio3.setChecked(false);
		radio4.setChecked(false);
		length_list = list.size();
		int y = i + 1;
		// 设置题数
		String tihao=(y)+"/"+length_list;
		tihao_ziwoceshi_text.setText(tihao);
		// 设置题目
		ti_ziwoceshi_neirong.setText(list.get(i).getTitle());
		
		String ABCD=list.get(i).getXinxi();
		String answerzq=list.get(i).getAnswer();
		// The explanation text passes through StringFilter and then ToDBC before display.
		String centent = CommonUtil.ToDBC(CommonUtil.StringFilter(list.get(i).getCentent()));
		// Options are separated by "|,|": "yes|,|no" gives two parts, so rows C and D are blanked,
		// while "a|,|b|,|c" fills three rows and leaves D empty.
		String[] str=ABCD.split("\\|,\\|");
		if(str.length<3){//判断题
			daan1.setText(str[0]);
			daan2.setText(str[1]);
			daan3.setText("");
			daan4.setText("");
		}else{
			daan1.setText(str[0]);
			daan2.setText(str[1]);
			daan3.setText(str[2]);
			daan4.setText(str.length > 3 ? str[3] : "");
		}
		// 设置答案的情况
		if(answerzq.length()>2){
			// An answer longer than two characters is read as "|"-separated letters, e.g. "A|C"
			// (length 3) checks A and C; all boxes stay clickable in this case.
			String[] ans=answerzq.split("\\|");
			for(int n=0;n<ans.length;n++){
			//管你几个答案只要有判断对错就行了
			if(ans[n].equals("A")){radio1.setChecked(true);}
			if(ans[n].equals("B")){radio2.setChecked(true);}
			if(ans[n].equals("C")){radio3.setChecked(true);}
			if(ans[n].equals("D")){radio4.setChecked(true);}
			} 
		}else{
			// A single letter checks its box and makes the other three unclickable; a
			// two-character answer matches neither branch and leaves every box unchecked.
			if (answerzq.length() == 1) {
				if (answerzq.equals("A")) {
					radio1.setChecked(true);
					radio2.setClickable(false);
					radio3.setClickable(false);
					radio4.setClickable(false);
				}
				if (answerzq.equals("B")) {
					radio2.setChecked(true);
					radio1.setClickable(false);
					radio3.setClickable(false);
					radio4.setClickable(false);
				}
				if (answerzq.equals("C")) {
					radio3.setChecked(true);
					radio2.setClickable(false);
					radio1.setClickable(false);
					radio4.setClickable(false);
				}
				if (answerzq.equals("D")) {
					radio4.setChecked(true);
					radio2.setClickable(false);
					radio3.setClickable(false);
					radio1.setClickable(false);

				}
			}
		}
		// The student's answer for this question is the i-th comma entry, e.g. "A,A|C" at i=1
		// shows "A|C"; with fewer than i+1 entries the field is left blank.
		String[] daan=wodedaan.split(",");
		if(daan.length<=i){chakancuoti_wodedaan_daan.setText("");}
		else{chakancuoti_wodedaan_daan.setText(daan[i]);}
		chakancuoti_zhenquedaandaan.setText(answerzq);
		chakandaan_daanjiexi_jiexi.setText(centent);
		/**
		 * 点击下一题
		 */
		if (y < length_list) {
			// Before the last question the button shows the next one; a new listener is set on
			// each render.
			nextti.setText("下一题");
			nextti.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					i++;
					initData();
				}
			});
		} else if (y == length_list) {
			// On the last question (y equals the list size) the button only hides the answer panel
			// and finishes the activity.
			nextti.setText("提交");
			nextti.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					chakancuoti_zhengquedaan_r.setVisibility(View.GONE);
					finish();
				}
			});
		}
	}
	/**
	 * Fades in a loaded image over 10000 ms the first time its URI finishes loading; URIs seen
	 * before are shown without the animation.
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Records URIs already animated; entries are only added, never removed.
		 */
		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			super.onLoadingComplete(imageUri, view, loadedImage);
			// A null bitmap leaves nothing to animate, so the URI is not recorded.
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
