/*
 * Runs a timed quiz over a list of Question objects passed in the intent, showing one question at
 * a time and posting all answers to the server at the end. initview reads the intent extras, loads
 * the avatar and starts the chronometer. initData then renders the question at index i, rebinds
 * the option listeners and the button, and calls itself again after i is advanced. meanswer and
 * iszhengque gain one entry per answered question, and the submit handler joins them with the
 * question ids into the request URL.
 */
package com.example.happylearning.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.happylearning.R;
import com.example.happylearning.modle.HomeWork_fb.HomeWork_T.Question;
import com.example.happylearning.modle.ShouCangState;
import com.example.happylearning.util.CommonUtil;
import com.example.happylearning.util.GsonUtil;
import com.example.happylearning.util.HttpUtil;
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

public class ZiWoCeShiActivity extends Activity {

	@ViewInject(R.id.ziwoceshi_touxiang)//用户头像
	private ImageView ziwoceshi_touxiang;
	@ViewInject(R.id.ziwoceshi_data)//时间
	private TextView ziwoceshi_data;
	@ViewInject(R.id.ziwoceshi_name)//用户的名字
	private TextView ziwoceshi_name;

	@ViewInject(R.id.ziwoceshi_yongshi_r)//用时的控件所在layout
	private RelativeLayout ziwoceshi_yongshi_r;
	@ViewInject(R.id.chronometer)
	private Chronometer chronometer;//计时器

	@ViewInject(R.id.tihao_ziwoceshi_text)
	private TextView tihao_ziwoceshi_text;//第几题
	@ViewInject(R.id.ti_ziwoceshi_neirong)
	private TextView ti_ziwoceshi_neirong;//题目的内容
	@ViewInject(R.id.daan1_ziwoceshi)
	private TextView daan1;//A选项
	@ViewInject(R.id.daan2_ziwoceshi)
	private TextView daan2;//B选项
	@ViewInject(R.id.daan3_ziwoceshi)
	private TextView daan3;//C选项
	@ViewInject(R.id.daan4_ziwoceshi)
	private TextView daan4;//D选项
	
	@ViewInject(R.id.radioA_ziwoceshi)
	private CheckBox radio1;
	@ViewInject(R.id.radioB_ziwoceshi)
	private CheckBox radio2;
	@ViewInject(R.id.radioC_ziwoceshi)
	private CheckBox radio3;
	@ViewInject(R.id.radioD_ziwoceshi)
	private CheckBox radio4;
	
	@ViewInject(R.id.xiyiti_button_ziwoceshi)
	private Button nextti;
	/**
	 * Replaced in initview by the intent's question list; i indexes into it.
	 */
	private List<Question> list = new ArrayList<Question>();
	private List<String> meanswer = new ArrayList<String>();//存放提交的答案
	/**
	 * Collects the letters ticked for the current type-2 question; emptied each time the button
	 * moves past a question.
	 */
	private List<String> meanswerduo = new ArrayList<String>();//针对多选题存放提交的答案
	/**
	 * One "1" or "0" per question, from comparing the chosen letter, or the joined multi-choice
	 * string, with the question's answer.
	 */
	private List<String> iszhengque = new ArrayList<String>();//是否答案正确
	/**
	 * Index of the question shown; only the next button advances it.
	 */
	private int i = 0;
	private int length_list;
	private String Surl;
	
	private int userid;
	private String cid;
	private int tid;
	private String imgurl;
	private String name;
	private String ftime;
	private String aidname;
	private String bidname;
	private String title;

	private DisplayImageOptions options;
	private AnimateFirstDisplayListener listener;
	
	
	private ImageView ib_return;
	private TextView tv_title;

	// 四个选项中有勾选的才算做了这道题
	private boolean ischeck() {
		return radio1.isChecked() || radio2.isChecked() || radio3.isChecked() || radio4.isChecked();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zuozuoye_student);
		
		// Fills every @ViewInject field from the layout, so it must run after setContentView and
		// before initview touches those views.
		ViewUtils.inject(this);
		
		initview();
		
		initData();
	}

	private void initview() {
		userid = getIntent().getIntExtra("userid", 0);
		cid = getIntent().getStringExtra("cid");
		tid = getIntent().getIntExtra("tid", 0);
		imgurl = getIntent().getStringExtra("imgurl");
		name = getIntent().getStringExtra("name");
		ftime = getIntent().getStringExtra("ftime");
		aidname = getIntent().getStringExtra("aidname");
		bidname = getIntent().getStringExtra("bidname");
		title = getIntent().getStringExtra("title");
		
		String time = CommonUtil.getStrTime(ftime);
		
		// list itself is replaced by the intent extra right after, so a missing extra leaves it
		// null.
		list.clear();
		meanswer.clear();
		meanswerduo.clear();
		iszhengque.clear();
		list = (List<Question>) getIntent().getSerializableExtra("allquest");
		
		// Avatars are cached on disk and in memory, rounded with radius 100, and show bg_listview
		// while loading, for an empty URI or on failure.
		options = new DisplayImageOptions.Builder().cacheOnDisc().cacheInMemory()
		.showStubImage(R.drawable.bg_listview).showImageForEmptyUri(R.drawable.bg_listview)
		.showImageOnFail(R.drawable.bg_listview)
		.displayer(new RoundedBitmapDisplayer(100)).build();
		// imgurl is a path appended to the fixed host.
		ImageLoader.getInstance().displayImage("http://www.learning.example" + imgurl, ziwoceshi_touxiang, options, listener);
		ziwoceshi_data.setText(time);
		ziwoceshi_name.setText(name);
		ziwoceshi_yongshi_r.setVisibility(View.VISIBLE);
		//设置计时器并启动
		chronometer.setBase(SystemClock.elapsedRealtime());
		chronometer.start();
		
		
		// The header views are not injected fields, so they are looked up by hand.
		tv_title = (TextView) findViewById(R.id.tv_title);
		ib_return = (ImageView) findViewById(R.id.ib_return);
		tv_title.setText("做作业");
		ib_return.setImageDrawable(getResources().getDrawable(
				R.drawable.return_selector));
		ib_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
    protected void onResume() {
        super.onResume();
    }
	
    @Override 
    protected void onPause() { 
        super.onPause();
    }
    @Override
    protected void onStop() {
    	super.onStop();
    }

	//课后作业数据载入
	private void initData() {
		
		// y is the 1-based number shown, e.g. i = 2 with 5 questions gives "3/5".
		length_list = list.size();
		int y = i +1;
		String tihao = y + "/" + length_list;
		tihao_ziwoceshi_text.setText(tihao);
		ti_ziwoceshi_neirong.setText(list.get(i).getTitle());
		String ABCD = list.get(i).getXinxi();
		String answerzq = list.get(i).getAnswer();//正确答案
		// Options are separated by the literal sequence |,| . For example, "x|,|y" gives two
		// parts, so C and D are blanked, while exactly three parts leave D empty.
		String[] str = ABCD.split("\\|,\\|");
		if(str.length<3){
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
		//设置答案的是否能点击和点中
		radio1.setClickable(true);
		radio2.setClickable(true);
		radio3.setClickable(true);
		radio4.setClickable(true);
		// These unchecks run before the new listeners are set, so they fire the previous
		// question's listeners, which at most drop letters from meanswerduo.
		radio1.setChecked(false);
		radio2.setChecked(false);
		radio3.setChecked(false);
		radio4.setChecked(false);
		// For any type other than 2, a tick counts as a single choice. Entry i of meanswer and
		// iszhengque is dropped if present, the letter and its correctness are appended, and the
		// other boxes are unchecked; their listeners then only remove their own letters from
		// meanswerduo. For type 2 the letter is added to meanswerduo, and unticking removes it.
		radio1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					//点击选择A
					if(list.get(i).getLeixing() != 2){
					//如果是单选进入
						if(meanswer.size() >= i+1){
						meanswer.remove(i);
						}
					meanswer.add("A");
					if(iszhengque.size() >= i+1){
					iszhengque.remove(i);
					}
					if("A".equals(answerzq)){
					iszhengque.add("1");
					}else{
					iszhengque.add("0");	
					}
					radio2.setChecked(false);
					radio3.setChecked(false);
					radio4.setChecked(false);
					}else{
					//如果是多选进入
					meanswerduo.add("A");	
					}
				}else{meanswerduo.remove("A");}
					
			}
		});
		// Same logic as option A, for letter B.
		radio2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					//点击选择B
					if(list.get(i).getLeixing() != 2){
					//如果是单选进入
						if(meanswer.size() >= i+1){
						meanswer.remove(i);
						}	
					meanswer.add("B");
					if(iszhengque.size() >= i+1){
					iszhengque.remove(i);
					}
					if("B".equals(answerzq)){
					iszhengque.add("1");
					}else{
					iszhengque.add("0");	
					}
					radio1.setChecked(false);
					radio3.setChecked(false);
					radio4.setChecked(false);
					}else{
					//如果是多选进入
						meanswerduo.add("B");	
					}				
				}else{meanswerduo.remove("B");}
			}
		});
		// Type 3 shows only A and B; C and D are hidden but keep any listeners they already had.
		if(list.get(i).getLeixing() == 3){
			//如果是判断题 进入
			radio3.setVisibility(View.INVISIBLE);
			radio4.setVisibility(View.INVISIBLE);
		}else{
			radio3.setVisibility(View.VISIBLE);
			radio4.setVisibility(View.VISIBLE);
			// Same logic for C and D, each comparing against the answer captured for this
			// question.
			radio3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						//点击选择C
						if(list.get(i).getLeixing() != 2){
						//如果是单选进入
							if(meanswer.size() >= i+1){
							meanswer.remove(i);
							}	
							meanswer.add("C");
							if(iszhengque.size() >= i+1){
							iszhengque.remove(i);
							}
						if("C".equals(answerzq)){
						iszhengque.add("1");
						}else{
						iszhengque.add("0");	
						}
						radio2.setChecked(false);
						radio1.setChecked(false);
						radio4.setChecked(false);
						}else{
						//如果是多选进入
							meanswerduo.add("C");	
						}					
					}else{meanswerduo.remove("C");}
				}
			});
			radio4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					//点击选择D
					if(list.get(i).getLeixing() != 2){
					//如果是单选进入
						if(meanswer.size() >= i+1){
						meanswer.remove(i);
						}
					meanswer.add("D");
					if(iszhengque.size() >= i+1){
					iszhengque.remove(i);
					}
					if("D".equals(answerzq)){
					iszhengque.add("1");
					}else{
					iszhengque.add("0");	
					}
					radio2.setChecked(false);
					radio3.setChecked(false);
					radio1.setChecked(false);
					}else{
					//如果是多选进入
					meanswerduo.add("D");	
					}				
				}else{meanswerduo.remove("D");}
			}
			});
		}
		
		// Every question but the last gets a next button; the last one, where y equals the count,
		// gets a submit button.
		if(y < length_list){
			//第一题到倒数第二题进入
			nextti.setText("下一题");
			nextti.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					// A question counts as answered only if some box is ticked. A single choice is
					// already recorded by its listener, so only a multi-choice answer is recorded
					// here.
					if(ischeck()){
						String param_t="";
						// Letters are joined in tick order with |, e.g. A then C gives "A|C|",
						// trimmed to "A|C". The result goes through CommonUtil.getparm_t before it
						// is compared with the stored answer.
						if(meanswerduo.size() > 0){
							for(int x = 0 ;x <meanswerduo.size() ; x++){
								param_t = param_t + meanswerduo.get(x) + "|";
							}
							if(!TextUtils.isEmpty(param_t))
								param_t = param_t.substring(0, param_t.length() - 1);
						
							param_t=CommonUtil.getparm_t(param_t);
							if (param_t.equals(answerzq)) {
								iszhengque.add("1");
							} else {
								iszhengque.add("0");
							}
							meanswer.add(param_t);
						}
						meanswerduo.clear();
						// Advancing i and re-running initData rebuilds the screen and listeners
						// for the next question.
						i = i + 1;
						initData();
					}else{
						Toast.makeText(getApplicationContext(), "亲！还没有选择答案。", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}else if(y == length_list){
			//最后一题进入
			nextti.setText("提交");
			nextti.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					if(ischeck()){
						String daan="";
						String xuaxiang="";
						String tihao="";
						String param_t="";
						// The last question's multi-choice answer is recorded the same way as on
						// the next button, so it is included before the joins below.
						if(meanswerduo.size() > 0){
							for(int x = 0 ;x <meanswerduo.size() ; x++){
								param_t = param_t + meanswerduo.get(x) + "|";
							}
							if(!TextUtils.isEmpty(param_t))
						    param_t = param_t.substring(0, param_t.length() - 1);
						
							param_t=CommonUtil.getparm_t(param_t);
							if (param_t.equals(answerzq)) {
								iszhengque.add("1");
							} else {
								iszhengque.add("0");
							}
							meanswer.add(param_t);
						}
						meanswerduo.clear();
						// Each list is comma-joined with the trailing comma cut, e.g. answers A
						// and C become "A,C".
						for (int x = 0; x < meanswer.size(); x++) {
							xuaxiang = xuaxiang + meanswer.get(x) + ",";
						}
						if(!TextUtils.isEmpty(xuaxiang))
						    xuaxiang = xuaxiang.substring(0, xuaxiang.length() - 1);
						
						for (int x = 0; x < iszhengque.size(); x++) {
							daan = daan + iszhengque.get(x) + ",";
						}
						if(!TextUtils.isEmpty(daan))
						    daan = daan.substring(0, daan.length() - 1);
						
						// The ids come from list itself, so they cover every question regardless
						// of how many answers were recorded.
						for(int x = 0;x < list.size();x++){
							tihao = tihao + list.get(x).getId() + ",";
						}
						
						if(!TextUtils.isEmpty(tihao))
						    tihao = tihao.substring(0, tihao.length() - 1);
						
						//停止计时器
						chronometer.stop();
						
						String date = CommonUtil.formatDate();
						String tjtime = CommonUtil.getTime(date);
						
						// Only title, aidname and bidname are URI-encoded; the other values go
						// into the query unchanged.
						Surl = "http://learning.example:9080/app/SetStudananzc?cId=" + cid + "&sId="+userid+"&tId="+tid+"&title="+Uri.encode(title)+"&aidname="+Uri.encode(aidname)+"&bidname="+Uri.encode(bidname)+"&daan="+daan+"&tihao="+tihao+"&xuxiang="+xuaxiang+"&tjtime="+tjtime;
						Log.i("Surl", Surl);
						// The response is parsed into ShouCangState. returnCode 0 shows success
						// and closes the screen, 1 reports an earlier submission, and -1 to -4
						// report server-side failures. Any other code shows nothing and the screen
						// stays open.
						HttpUtil.getConn(getApplicationContext(), Surl, 1, new HttpUtil.DoParse() {
							@Override
							public void doParse(String response, int code) {
								ShouCangState stateGM = GsonUtil.jsonParse(response, ShouCangState.class);
								if(stateGM.returnCode==0){
									Toast.makeText(getApplicationContext(), "成功！", Toast.LENGTH_SHORT).show();
									finish();
								}
								if(stateGM.returnCode==1){
									Toast.makeText(getApplicationContext(), "题目已提交！", Toast.LENGTH_SHORT).show();
								}
								if(stateGM.returnCode==-1){
									Toast.makeText(getApplicationContext(), "初始化失败！", Toast.LENGTH_SHORT).show();
								}
								if(stateGM.returnCode==-2){
									Toast.makeText(getApplicationContext(), "获取参数失败！", Toast.LENGTH_SHORT).show();
								}
								if(stateGM.returnCode==-3){
									Toast.makeText(getApplicationContext(), "设置错题失败！", Toast.LENGTH_SHORT).show();
								}
								if(stateGM.returnCode==-4){
									Toast.makeText(getApplicationContext(), "设置答案失败！", Toast.LENGTH_SHORT).show();
								}
							}
						});
					}else{
						Toast.makeText(getApplicationContext(), "亲！还没有选择答案。", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	
	//加载头像
		private class AnimateFirstDisplayListener extends
				SimpleImageLoadingListener {
			/**
			 * Fades in an image over 10000 ms the first time its URI finishes loading. The
			 * synchronized list records URIs already shown, so later loads of the same URI skip
			 * the animation.
			 */
			final List<String> displayedImages = Collections
					.synchronizedList(new LinkedList<String>());
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				// A load that yields no bitmap is left without animation.
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						FadeInBitmapDisplayer
								.animate(imageView, 10000);
						displayedImages.add(imageUri);
					}
				}
			}
		}
}
