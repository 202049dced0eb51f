/*
 * Shows an "about product" screen with a header whose back icon closes the activity, the app's
 * version code formatted as "N.0", and a fixed introduction text. onCreate hides the title bar
 * before setting the layout. ViewUtils.inject then fills the annotated fields before initView and
 * initData use them.
 */
package com.example.happylearning.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.happylearning.R;
import com.example.happylearning.util.BanBenInfo;
import com.example.happylearning.util.CommonUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 关于产品
 */
public class GuanYuChanPin extends Activity{
	private TextView tv_title;
	private ImageView ib_return;
	@ViewInject(R.id.introduce)
	private TextView introduce;
	@ViewInject(R.id.banben)
	private TextView banben;
	private int banbenhao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, because the framework
		// rejects feature requests after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guyuchanpin);
		// Fills the @ViewInject fields introduce and banben; initData dereferences banben, so this
		// must run first.
		ViewUtils.inject(this);
		initView();
		initData();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		ib_return = (ImageView) findViewById(R.id.ib_return);
		
		tv_title.setText("关于产品");
		ib_return.setImageDrawable(getResources().getDrawable(R.drawable.return_selector));
		ib_return.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData() {
		banbenhao = BanBenInfo.getVersionCode(getApplicationContext());
		// The integer version code is shown with ".0" appended, so version code 3 displays as
		// "3.0".
		banben.setText("当前版本："+String.valueOf(banbenhao)+".0");
		String text = "　　 　　乐e学“云校园”是一款为学校提供的专属校本资源信息化平台，利用互联网信息化手段建立一套属于本校的在线教学系统，全面实现学校的个性化教育教学需求。智慧校园的出现，将会推动教育模式的转变，为学校注入新的互联网教学力量。";
		CommonUtil.ToDBC(text);
		introduce.setText(text);
	}
}
