/*
 * Displays a homework's questions one at a time for viewing, with the correct answers pre-checked,
 * reusing the homework layout but hiding its student header. onCreate injects the annotated views,
 * initview takes the serialized question list from the Intent and sets up the title bar, and
 * initData renders the question at index i. The next button increments i and calls initData again;
 * on the last question it closes the activity.
 */
package com.example.happylearning.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.happylearning.R;
import com.example.happylearning.modle.HomeWork_fb;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class ZuoYeChaKanActivity extends Activity {
	@ViewInject(R.id.ziwoceshi_student_tit)private LinearLayout ziwoceshi_student_tit;
	@ViewInject(R.id.tihao_ziwoceshi_text)private TextView tihao_ziwoceshi_text;
	@ViewInject(R.id.xiyiti_button_ziwoceshi)private Button nextti;
	@ViewInject(R.id.ti_ziwoceshi_neirong)private TextView ti_ziwoceshi_neirong;
	@ViewInject(R.id.daan1_ziwoceshi)private TextView daan1;
	@ViewInject(R.id.daan2_ziwoceshi)private TextView daan2;
	@ViewInject(R.id.daan3_ziwoceshi)private TextView daan3;
	@ViewInject(R.id.daan4_ziwoceshi)private TextView daan4;
	
	/**
	 * Replaced in initview by the Intent's "allquest" list; i indexes into it.
	 */
	private List<HomeWork_fb.HomeWork_T.Question> list = new ArrayList<HomeWork_fb.HomeWork_T.Question>();
	private int length_list;// 题目数
	
	private int i = 0; private TextView tv_title; private ImageView ib_return;	
	private String name;private String imgurl;private String ftime;private String wodedaan;
	@ViewInject(R.id.radioA_ziwoceshi) private CheckBox radio1;
	@ViewInject(R.id.radioB_ziwoceshi)private CheckBox radio2;
	@ViewInject(R.id.radioC_ziwoceshi)private CheckBox radio3;
	@ViewInject(R.id.radioD_ziwoceshi)private CheckBox radio4;
	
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
		list.clear();
		list=(List<HomeWork_fb.HomeWork_T.Question>) getIntent().getSerializableExtra("allquest");
		// The header block holding the avatar, name and date is hidden, since this screen takes
		// only the question list from the Intent.
		ziwoceshi_student_tit.setVisibility(View.GONE);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		ib_return = (ImageView) findViewById(R.id.ib_return);
		tv_title.setText("查看作业");
		ib_return.setImageDrawable(getResources().getDrawable(R.drawable.return_selector));
		ib_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	
	}

	private void initData() {
		// Boxes are reused for each question, so clickability and checks left by the previous
		// render must be reset.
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
		// Options split on "|,|"; fewer than three parts is treated as a true/false question with
		// rows C and D cleared, and a three-part list leaves D empty.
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
			// Multi-answer strings such as "B|D" (length 3) check B and D and keep all boxes
			// clickable.
			String[] ans=answerzq.split("\\|");
			for(int n=0;n<ans.length;n++){
			//管你几个答案只要有判断对错就行了
			if(ans[n].equals("A")){radio1.setChecked(true);}
			if(ans[n].equals("B")){radio2.setChecked(true);}
			if(ans[n].equals("C")){radio3.setChecked(true);}
			if(ans[n].equals("D")){radio4.setChecked(true);}
			} 
		}else{
			// A single-letter answer checks its box and locks the other three; a two-character
			// answer checks nothing.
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

	
		/**
		 * 点击下一题
		 */
		if (y < length_list) {
			// Not yet at the last question: clicking advances i and redraws through initData.
			nextti.setText("下一题");
			nextti.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					i++;
					initData();
				}
			});
		} else if (y == length_list) {
			// At the last question the button just closes the activity.
			nextti.setText("确定");
			nextti.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
}
